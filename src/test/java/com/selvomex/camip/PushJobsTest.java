package com.selvomex.camip;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;

import com.google.android.gcm.GCMRegistrar;
import com.selvomex.camip.views.GalleryPhoto;
import com.selvomex.camip.views.dialogs.NotifDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 7: push alerts (J22), connection banner (J23), NFC tag (J24), store update check (J25), and the push rules. */
@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {

    private static final String PHOTO = "A1B2C3D4E5F6/event20240301_101500.jpg";
    private static final String TEXT = "Motion detected: Hall";

    private Application app;
    private NotificationManager nm;

    @Before
    public void setUp() throws Exception {
        AppRun.startStandIns();
        AppRun.network(true);
        StartingActivity.item = 0;
        app = RuntimeEnvironment.getApplication();
        nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @After
    public void tearDown() {
        AppRun.stopStandIns();
    }

    /** J22: registered at login; a motion message for alice gives a notification with its picture; the tap opens the motion gallery. */
    @Test
    public void j22MotionPushShowsPictureAndTapOpensMotionGallery() throws Exception {
        AppRun.login("alice@example.com", "Secret12", true);
        runStartedService("com.google.android.c2dm.intent.REGISTRATION");
        AppRun.waitUntil("the registration id on the cloud", 20000,
                () -> GCMRegistrar.getRegistrationId(app).equals(AppRun.cloud.registrationKey(42)));

        push("42", PHOTO);
        AppRun.waitUntil("the motion notification", 20000, () -> shadowOf(nm).size() == 1);
        Notification n = shadowOf(nm).getNotification(0);
        assertEquals(TEXT, n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(Notification.BigPictureStyle.class.getName(), n.extras.getString(Notification.EXTRA_TEMPLATE));
        Bitmap picture = n.extras.getParcelable(Notification.EXTRA_PICTURE);
        // the repository's 480x270 picture, scaled down by the notification to its maximum width
        assertTrue(picture.getWidth() > 0 && Math.abs(picture.getWidth() * 270 - picture.getHeight() * 480) < 480);

        n.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertTrue(open.getBooleanExtra("Notification", false));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment top = main.getSupportFragmentManager().findFragmentById(R.id.contentFragment);
        assertTrue(top instanceof GalleryPhoto);
        assertEquals(0, top.getArguments().getInt("index"));
        GridView grid = top.getView().findViewById(R.id.grid_gallery);
        AppRun.waitUntil("the motion pictures", 20000, () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3);
    }

    /** Push rules, user filter: a message for another account, and any message once logged out, give no notification. */
    @Test
    public void pushUserFilter() throws Exception {
        MainActivity main = login();
        push("43", PHOTO);
        AppRun.settle();
        assertEquals(0, shadowOf(nm).size());

        main.onOptionsItemSelected(new RoboMenuItem(R.id.deconnect));
        push("42", PHOTO);
        AppRun.settle();
        assertEquals(0, shadowOf(nm).size());
    }

    /** Push rules, local switch (through NotifDialog) and the picture: off gives none; on again, no or a missing picture gives a text alert. */
    @Test
    public void pushLocalSwitchAndPictureBranches() throws Exception {
        MainActivity main = login();
        main.onOptionsItemSelected(new RoboMenuItem(R.id.notif));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof NotifDialog);
        CheckBox all = dialog.findViewById(R.id.notif_activator_checkbox);
        CheckBox local = dialog.findViewById(R.id.local_notif_activator_checkbox);
        AppRun.waitUntil("the server state", 20000, () -> all.getVisibility() == View.VISIBLE && all.isChecked());
        local.performClick();
        assertFalse(local.isChecked());
        push("42", PHOTO);
        AppRun.settle();
        assertEquals(0, shadowOf(nm).size());

        local.performClick();
        push("42", "");
        AppRun.waitUntil("the text alert", 20000, () -> shadowOf(nm).size() == 1);
        assertTextOnly(shadowOf(nm).getNotification(0));

        nm.cancelAll();
        push("42", "A1B2C3D4E5F6/event20240309_000000.jpg");
        AppRun.waitUntil("the alert without its missing picture", 20000, () -> shadowOf(nm).size() == 1);
        assertTextOnly(shadowOf(nm).getNotification(0));
    }

    /** J23: the banner follows connectivity broadcasts; losing the network shows the camera list's alert. */
    @Test
    public void j23ConnectionBannerAndCameraListAlert() {
        login();
        assertEquals(View.INVISIBLE, MainActivity.connexionLayout.getVisibility());

        AppRun.network(false);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, MainActivity.connexionLayout.getVisibility());
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        assertEquals(app.getString(R.string.connection_failed), shadowOf(alert).getMessage().toString());

        AppRun.network(true);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.INVISIBLE, MainActivity.connexionLayout.getVisibility());
    }

    /** J23 on a phone without a mobile radio: a broadcast before the camera list was ever opened changes nothing; losing Wi-Fi shows the banner. */
    @Test
    public void j23ConnectionBannerWithoutMobileRadio() {
        MainActivity.connexionLayout = null;   // as in a new process, before MainActivity
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        login();
        assertEquals(View.INVISIBLE, MainActivity.connexionLayout.getVisibility());

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);   // clears the per-type infos: no mobile info at all
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, MainActivity.connexionLayout.getVisibility());
    }

    /** J24: an NFC tag broadcast opens the notification settings, which read the account's state. */
    @Test
    public void j24NfcTagOpensNotificationSettings() {
        login();
        app.sendBroadcast(new Intent("android.nfc.action.TAG_DISCOVERED"));
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof NotifDialog);
        assertTrue(dialog.isShowing());
        CheckBox all = dialog.findViewById(R.id.notif_activator_checkbox);
        AppRun.waitUntil("the server state", 20000, () -> all.getVisibility() == View.VISIBLE && all.isChecked());
    }

    /** J25: the store can't be reached: MainActivity runs on, the check ends with no store version and no prompt. */
    @Test
    public void j25StoreUnreachableNoUpdatePrompt() {
        ShadowLog.clear();
        MainActivity main = login();
        AppRun.settle();
        assertFalse(main.isFinishing());
        assertEquals("[251, 0]", ShadowLog.getLogsForTag("store").stream().map(l -> l.msg).toList().toString());
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            assertFalse(d instanceof AlertDialog && "Mise a Jour disponnible".equals(String.valueOf(shadowOf((AlertDialog) d).getTitle())));
        }
    }

    /** Logs alice in (remember me ticked) and drops the registration the login started (run only by J22). */
    private MainActivity login() {
        MainActivity main = AppRun.login("alice@example.com", "Secret12", true);
        shadowOf(app).clearStartedServices();
        return main;
    }

    /** The push host's delivery: c2dm RECEIVE broadcast to the app, whose receiver starts the service, which is then run. */
    private void push(String userId, String photo) {
        Intent c2dm = new Intent("com.google.android.c2dm.intent.RECEIVE");
        c2dm.setPackage(app.getPackageName());
        c2dm.addCategory(app.getPackageName());
        c2dm.putExtra("message", TEXT);
        c2dm.putExtra("userId", userId);
        c2dm.putExtra("UserNotificationID", "901");
        c2dm.putExtra("PhotoName", photo);
        app.sendBroadcast(c2dm);
        shadowOf(Looper.getMainLooper()).idle();
        runStartedService("com.google.android.c2dm.intent.RECEIVE");
    }

    private void runStartedService(String action) {
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(GCMIntentService.class.getName(), service.getComponent().getClassName());
        assertEquals(action, service.getAction());
        Robolectric.buildIntentService(GCMIntentService.class, service).create().handleIntent();
    }

    private static void assertTextOnly(Notification n) {
        assertEquals(TEXT, n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertNull(n.extras.getParcelable(Notification.EXTRA_PICTURE));
        assertTrue(n.contentIntent != null);
    }
}
