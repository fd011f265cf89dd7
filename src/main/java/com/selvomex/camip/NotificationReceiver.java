/*
 * Turns the app's notification broadcast into a screen. If an activity reported itself visible, it
 * brings MainActivity forward with the photo name attached; otherwise it starts the app from its
 * launcher intent.
 */
package com.selvomex.camip;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public class NotificationReceiver extends BroadcastReceiver {
    private MainActivity mParent;
    public static final String ACTION_NOTIF = "com.selvomex.homesecure.notif";

    public NotificationReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String actionnotif = intent.getAction();
        System.out.println("actionnotif" + actionnotif);

        if (actionnotif.equals(ACTION_NOTIF)) {
            if (MainApp.isActivityVisible()) {
                Intent mainIntent = new Intent(context, MainActivity.class);
                mainIntent.putExtra("Notification", true);
                mainIntent.putExtra("PhotoName", intent.getStringExtra("PhotoName"));
                // NEW_TASK is required to start an activity from a receiver context. CLEAR_TOP
                // reuses an existing MainActivity and closes the activities above it.
                mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

                context.startActivity(mainIntent);

            } else {
                // If the app is inactive, launch it
                PackageManager manager = context.getPackageManager();
                // The launcher intent carries no Notification or PhotoName extras, so on this path
                // the photo name from the broadcast is not passed on.
                Intent launchIntent = manager.getLaunchIntentForPackage(context.getPackageName());
                context.startActivity(launchIntent);
            }

        }
    }


}
