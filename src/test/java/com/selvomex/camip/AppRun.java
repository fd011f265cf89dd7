package com.selvomex.camip;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Test helper: points the app at the stand-ins on this machine and runs the main looper while background work finishes. */
public final class AppRun {

    private AppRun() {
    }

    /** The settings of PLAN.md section 3: the cloud stand-in on 127.0.0.1; set before the app's classes read them. */
    public static void pointAtStandIns() {
        ProductConfig.CLOUD_WEB_ADDR = "http://127.0.0.1:8380";
        ProductConfig.CLOUD_HTTP_REPOSITORY_ADDR = "127.0.0.1";
        ProductConfig.CLOUD_FTP_REPOSITORY_ADDR = "127.0.0.1";
    }

    /** Runs the main looper (and its delayed tasks) until the condition holds, or fails after the timeout. */
    public static void waitUntil(String what, long timeoutMillis, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
