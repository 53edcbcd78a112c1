/*
 * A lazily created single instance that reports whether the active network is connected.
 */
package com.garvelor.bollywoodadda.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkConnection {
    private static NetworkConnection networkConnection;

    public static synchronized NetworkConnection getInstance() {
        if (networkConnection == null) {
            networkConnection = new NetworkConnection();
        }
        return networkConnection;
    }

    public boolean isConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // False when there is no active network, and also when one exists but is still connecting.
        return networkInfo != null && networkInfo.isConnected();
    }
}
