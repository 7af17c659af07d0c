package com.valteto;

import android.content.Context;

import com.sysafen.commonlibrary.NetworkLayer;

/**
 * Connectivity check bound to a context.
 */
public class InternetConnection {

    private Context context;

    public InternetConnection(Context context) {
        this.context = context;
    }

    /** True when the active network is connected or connecting. */
    public boolean isConnectingToInternet() {
        // The state is checked fresh on each call; the context is held for as long as this object
        // lives.
        return NetworkLayer.isNetworkAvailable(context);
    }
}
