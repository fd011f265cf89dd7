package com.selvomex.camip;

import android.os.Bundle;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** J1: the launcher shows the splash, then the login screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() {
        AppRun.pointAtStandIns();
        StartingActivity.item = 0;
    }

    @Test
    public void splashThenLoginScreen() {
        StartingActivity activity = Robolectric.buildActivity(StartingActivity.class).setup().get();
        assertEquals(null, activity.findViewById(R.id.connect));
        AppRun.waitUntil("the login screen", 20000, () -> activity.findViewById(R.id.connect) != null);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.login).getVisibility());
        assertNotNull(activity.findViewById(R.id.pass));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.connect).getVisibility());
    }

    /** After the process is restored from saved state, the login screen is built again. */
    @Test
    public void loginScreenAfterRestore() {
        ActivityController<StartingActivity> first = Robolectric.buildActivity(StartingActivity.class).setup();
        AppRun.waitUntil("the login screen", 20000, () -> first.get().findViewById(R.id.connect) != null);
        Bundle saved = new Bundle();
        first.saveInstanceState(saved);
        StartingActivity restored = Robolectric.buildActivity(StartingActivity.class).setup(saved).get();
        AppRun.waitUntil("the login screen again", 20000, () -> restored.findViewById(R.id.connect) != null);
        assertEquals(View.VISIBLE, restored.findViewById(R.id.login).getVisibility());
    }

    /** An uncaught exception goes on from the app's handler to the platform's one, which ends the process. */
    @Test
    public void uncaughtExceptionReachesThePlatformHandler() throws InterruptedException {
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> platform = new ArrayList<>();
        Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> platform.add(ex));
        RuntimeEnvironment.getApplication().onCreate();   // the app puts its handler in front of the platform's
        Thread crash = new Thread(() -> {
            throw new IllegalStateException("crash");
        });
        crash.start();
        crash.join();
        Thread.setDefaultUncaughtExceptionHandler(current);
        assertEquals("[java.lang.IllegalStateException: crash]", platform.toString());
    }
}
