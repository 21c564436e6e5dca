/*
 * Wraps a Context to read the active network's type name from the system ConnectivityManager,
 * giving NONE when no network is active.
 */
package com.priroro.networkinformation;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkManager {
    Context mContext;

    public NetworkManager(Context c) {
        mContext = c;
    }

    // The type of the active network, such as WIFI or MOBILE; NONE when there is none
    public String get_Current_Network_Type() {
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo gives null with no active network, so without this check
        // getTypeName would throw.
        if (ni == null) { return "NONE"; }
        return ni.getTypeName();
    }
}
