/*
 * Stand-in for the Vitamio video library (io.vov.vitamio): the initialisation check the app calls.
 * The stand-in player needs no native libraries, so it is always ready.
 */
package io.vov.vitamio;

import android.content.Context;

public final class Vitamio {

    private Vitamio() {
    }

    public static boolean isInitialized(Context context) {
        return true;
    }
}
