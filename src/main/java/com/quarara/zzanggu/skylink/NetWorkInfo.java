/*
 * Tells whether the device has a connected active network.
 */
package com.quarara.zzanggu.skylink;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetWorkInfo {
    /**
     * Whether the active network is connected.
     */
    public static boolean isNetworkConnected(Context context) {
	NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
	// No active network counts as not connected.
	return info != null && info.isConnected();
    }
}
