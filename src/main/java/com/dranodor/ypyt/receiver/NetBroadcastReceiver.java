/*
 * The static listener is read at each broadcast, so it reaches whichever screen set it last; when
 * none is set, changes are ignored. Only CONNECTIVITY_ACTION is handled, and the state passed on
 * is read at that moment.
 */
package com.dranodor.ypyt.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.dranodor.ypyt.activity.ConnectDeviceActivity;
import com.dranodor.ypyt.utils.NetUtil;

/** Tells the pairing screen registered in ConnectDeviceActivity.netListener of network changes. */
public class NetBroadcastReceiver extends BroadcastReceiver {

    public interface NetEvent {
        /** netMobile: NetUtil's state, 1 Wi-Fi, 2 another network, 0 none. */
        void onNetChange(int netMobile);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())
                && ConnectDeviceActivity.netListener != null) {
            ConnectDeviceActivity.netListener.onNetChange(NetUtil.getNetWorkState(context));
        }
    }
}
