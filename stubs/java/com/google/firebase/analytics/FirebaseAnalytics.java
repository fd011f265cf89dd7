/*
 * Stand-in for Firebase Analytics (com.google.firebase.analytics): the members the app calls.
 * Nothing is sent anywhere; each call is logged.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.util.Log;

public final class FirebaseAnalytics {

    private static final String TAG = "FirebaseAnalytics";
    private static FirebaseAnalytics instance;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void setAnalyticsCollectionEnabled(boolean enabled) {
        Log.d(TAG, "setAnalyticsCollectionEnabled " + enabled);
    }

    public void setMinimumSessionDuration(long milliseconds) {
        Log.d(TAG, "setMinimumSessionDuration " + milliseconds);
    }
}
