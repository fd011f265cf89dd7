/*
 * Stand-in for the GCM client library (com.google.android.gcm): the receiver of the push host's
 * c2dm broadcasts (REGISTRATION, RECEIVE). It passes each one on to the app's intent service.
 */
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class GCMBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String className = getGCMIntentServiceClassName(context);
        Log.d("GCMBroadcastReceiver", intent.getAction() + " -> " + className);
        Intent service = new Intent(intent.getAction());
        if (intent.getExtras() != null) {
            service.putExtras(intent.getExtras());
        }
        service.setClassName(context, className);
        context.startService(service);
    }

    /** The intent service that gets the messages; apps override it. */
    protected String getGCMIntentServiceClassName(Context context) {
        return context.getPackageName() + ".GCMIntentService";
    }
}
