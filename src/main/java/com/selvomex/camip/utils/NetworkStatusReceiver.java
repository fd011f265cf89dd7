package com.selvomex.camip.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.view.View;

import com.selvomex.camip.MainActivity;

/**
 * Toggles the static connexion layout of MainActivity on each connectivity broadcast.
 */
public class NetworkStatusReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobileInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

        // Before MainActivity has been created in this process there is no layout to update.
        if (MainActivity.connexionLayout == null) {
            return;
        }
        // The layout stays hidden while either Wi-Fi or mobile reports isAvailable, which means a
        // connection is possible, not that one is up. A device without a mobile radio (or
        // without Wi-Fi) has no info for that type.
        if ((wifiInfo != null && wifiInfo.isAvailable()) || (mobileInfo != null && mobileInfo.isAvailable())) {
            Log.d("Network Available ", "Flag No 1");

            // update layout
            MainActivity.connexionLayout.setVisibility(View.INVISIBLE);

        } else {
            Log.d("Network not Available ", "Flag No 1");

            MainActivity.connexionLayout.setVisibility(View.VISIBLE);
        }
    }
};
