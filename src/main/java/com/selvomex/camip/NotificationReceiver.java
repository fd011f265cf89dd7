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
                Intent j = new Intent(context, MainActivity.class);
                j.putExtra("Notification", true);
                j.putExtra("PhotoName", intent.getStringExtra("PhotoName"));
                j.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

                context.startActivity(j);

            } else {
                // If the app is inactive, launch it
                PackageManager manager = context.getPackageManager();
                Intent launchIntent = manager.getLaunchIntentForPackage(context.getPackageName());
                context.startActivity(launchIntent);
            }

        }
    }


}
