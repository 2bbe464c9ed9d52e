/*
 * Broadcast receiver that, for each delivered intent, asks ConnectivityManager for the Wi-Fi and
 * mobile NetworkInfo. It then sorts the state into one of three cases: no connection, mobile
 * connected, or Wi-Fi connected.
 */
package com.dranodor.ypyt.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.List;

public class ConnectionChangeReceiver extends BroadcastReceiver {
	/**
	 * Static, so one value is shared by all instances; inside onReceive, the parameter of the same
	 * name shadows it.
	 */
	public static Context context;
	private List<String> macs;
	private String mac;
  	
	@Override
	public void onReceive(Context context, Intent intent) {
		// 获得ConnectivityManager对象  
        ConnectivityManager connMgr = (ConnectivityManager) context  
                .getSystemService(Context.CONNECTIVITY_SERVICE);  
        // 获取ConnectivityManager对象对应的NetworkInfo对象  
        // 获取WIFI连接的信息  
        NetworkInfo wifiNetworkInfo = connMgr  
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);  
        // 获取移动数据连接的信息  
        NetworkInfo dataNetworkInfo = connMgr  
                .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);  
        // Mobile is tested before Wi-Fi, so with both connected the mobile branch is taken. The
        // last branch is reached only when mobile is down, and the first test then guarantees that
        // wifiNetworkInfo is non-null and connected.
        if ((dataNetworkInfo == null || !dataNetworkInfo.isConnected())  
                && (wifiNetworkInfo == null || !wifiNetworkInfo.isConnected())) {
        } else if (((dataNetworkInfo != null && dataNetworkInfo.isConnected()))) {
         	
        } else if ((wifiNetworkInfo.isConnected())) {
        }
	}
}
