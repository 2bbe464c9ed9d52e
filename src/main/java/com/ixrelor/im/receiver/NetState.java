/*
 * Handles connectivity broadcasts by looking up mobile and Wi-Fi network info through
 * ConnectivityManager, keeping the last context received.
 */
package com.ixrelor.im.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetState extends BroadcastReceiver{
	
	private Context mContext;
	
    @Override 
    public void onReceive(Context context, Intent intent) { 
    	mContext = context;
		ConnectivityManager connectivityManager = (ConnectivityManager) context.
				getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo infoMobile =connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo infoWifi =connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// Wi-Fi is queried only when mobile info exists but is disconnected and Wi-Fi info exists,
		// and its result is not kept.
		if(infoMobile!=null && !infoMobile.isConnected() && infoWifi!= null){
			infoWifi.isConnected();
		}
    }

}
