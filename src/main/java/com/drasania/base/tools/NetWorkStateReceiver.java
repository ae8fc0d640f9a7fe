package com.drasania.base.tools;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

/**
 * Registered by Cocos2dxApp for android.net.conn.CONNECTIVITY_CHANGE while it is resumed; logs
 * whether the active network is connected, and its type.
 */
public class NetWorkStateReceiver extends BroadcastReceiver {

    private static final String SIG = "NetWorkStateReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // A null network info means no active network, and an existing network that is not yet
        // connected counts the same: both log as disconnected.
        if (networkInfo != null && networkInfo.isConnected()) {
            Log.d(SIG, "network connected, type = " + networkInfo.getTypeName());
        } else {
            Log.d(SIG, "network disconnected");
        }
    }
}
