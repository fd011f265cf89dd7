/*
 * Stand-in for Firebase Crash Reporting (com.google.firebase.crash): the members the app calls.
 * Nothing is sent anywhere; reports and messages are logged.
 */
package com.google.firebase.crash;

import android.util.Log;

public final class FirebaseCrash {

    private static final String TAG = "FirebaseCrash";

    private FirebaseCrash() {
    }

    public static void report(Throwable throwable) {
        Log.e(TAG, "report", throwable);
    }

    public static void log(String message) {
        Log.d(TAG, "log " + message);
    }
}
