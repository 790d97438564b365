/*
 * Tells whether the device has an active network that is connected.
 */
package com.live.iptv.New;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class util {
    public static boolean isConnectedToInternet(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = manager.getActiveNetworkInfo();
        // No active network gives null and so false; a connected network does not prove that a
        // server is reachable.
        return activeNetwork != null && activeNetwork.isConnected();
    }

    public static boolean isDeviceConnectedToInternet(Context context) {
        return isConnectedToInternet(context);
    }
}
