/*
 * Static network check, in a class with a private constructor so it cannot be instantiated.
 */
package com.selrono.controlapp.utilities;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

public final class WifiUtils {

    private WifiUtils() {
    }

    /**
     * True when the active network is a Wi-Fi network.
     */
    public static boolean isConnected(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity == null) {
            return false;
        }
        Network network = connectivity.getActiveNetwork();
        // A missing active network, or a network without capabilities, counts as not Wi-Fi, so a
        // device that is offline gives false.
        NetworkCapabilities capabilities = network != null ? connectivity.getNetworkCapabilities(network) : null;
        return capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
    }
}
