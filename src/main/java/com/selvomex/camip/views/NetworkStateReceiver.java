package com.selvomex.camip.views;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Connectivity receiver that tells its listeners whether the active network is up on each
 * CONNECTIVITY_ACTION broadcast. Registered in code, e.g. by StreamingCam.
 */
public class NetworkStateReceiver extends BroadcastReceiver {

    public interface NetworkStateReceiverListener {
        void networkAvailable();

        void networkUnavailable();
    }

    private final List<NetworkStateReceiverListener> listeners = new ArrayList<NetworkStateReceiverListener>();

    public NetworkStateReceiver() {
    }

    public void addListener(NetworkStateReceiverListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm != null ? cm.getActiveNetworkInfo() : null;
        boolean connected = activeNetwork != null && activeNetwork.isConnected();

        // Registering for the sticky CONNECTIVITY_ACTION replays the last broadcast at once. A
        // replayed "connected" is no change for the listener, which starts out assuming a
        // network (StreamingCam starts playing on its own when its surface is created).
        if (connected && isInitialStickyBroadcast()) {
            return;
        }

        for (NetworkStateReceiverListener listener : new ArrayList<NetworkStateReceiverListener>(listeners)) {
            if (connected) {
                listener.networkAvailable();
            } else {
                listener.networkUnavailable();
            }
        }
    }
}
