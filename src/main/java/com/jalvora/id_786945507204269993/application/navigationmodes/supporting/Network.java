/*
 * Answers, through the system connectivity service, whether the device currently has an active
 * network that is connected.
 */
package com.jalvora.id_786945507204269993.application.navigationmodes.supporting;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Connectivity of the device.
 */
public class Network {

    /**
     * @return true when a network is connected
     */
    public static boolean isUserConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service is treated the same as being offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
