/*
 * Stand-in for the GCM client library (com.google.android.gcm): the registrar the app calls.
 * There is no push host on these machines: register() makes a registration id itself and hands it
 * to the app the way the host does, as the broadcast com.google.android.c2dm.intent.REGISTRATION.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import java.util.UUID;

public final class GCMRegistrar {

    static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
    static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

    private static final String TAG = "GCMRegistrar";
    private static final String PREFS = "gcm_standin";
    private static final String KEY_REG_ID = "regId";
    private static final String KEY_ON_SERVER = "onServer";

    private GCMRegistrar() {
    }

    /** Every device here can take push messages. */
    public static void checkDevice(Context context) {
        Log.d(TAG, "checkDevice: ok");
    }

    /** The stored registration id, "" until the app has been registered. */
    public static String getRegistrationId(Context context) {
        return prefs(context).getString(KEY_REG_ID, "");
    }

    /** Makes a new registration id and delivers it to the app's receiver. */
    public static void register(Context context, String... senderIds) {
        String regId = "standin-" + UUID.randomUUID();
        String pkg = context.getPackageName();
        Log.d(TAG, "register: senders " + TextUtils.join(",", senderIds) + " -> " + regId);
        Intent intent = new Intent(ACTION_REGISTRATION);
        intent.setPackage(pkg);
        intent.addCategory(pkg);
        intent.putExtra("registration_id", regId);
        context.sendBroadcast(intent);
    }

    public static void setRegisteredOnServer(Context context, boolean flag) {
        prefs(context).edit().putBoolean(KEY_ON_SERVER, flag).apply();
    }

    public static boolean isRegisteredOnServer(Context context) {
        return prefs(context).getBoolean(KEY_ON_SERVER, false);
    }

    /** Kept by GCMBaseIntentService when the REGISTRATION intent arrives ("" clears it). */
    static void setRegistrationId(Context context, String regId) {
        prefs(context).edit().putString(KEY_REG_ID, regId).putBoolean(KEY_ON_SERVER, false).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
