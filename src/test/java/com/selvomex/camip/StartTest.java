package com.selvomex.camip;

import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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
}
