/*
 * Turns every connectivity broadcast it receives into a single connected-or-not call on its
 * listener.
 */
package com.zalmerio.zero2hero.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Reports CONNECTIVITY_CHANGE broadcasts as connected or not to its listener.
 */
public class ConnectivityReceiver extends BroadcastReceiver {

    public interface ConnectivityListener {
        void onConnectionChanged(boolean isConnected);
    }

    private final ConnectivityListener listener;

    public ConnectivityReceiver(ConnectivityListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The intent's contents are ignored; the current active-network state is read at delivery
        // time.
        listener.onConnectionChanged(FormatHelper.isReachable(context));
    }
}
