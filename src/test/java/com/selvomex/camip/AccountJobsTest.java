package com.selvomex.camip;

import android.app.AlertDialog;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.selvomex.camip.ressources.CamIpManager;
import com.selvomex.camip.utils.PreferenceConnector;
import com.google.android.gcm.GCMRegistrar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The account jobs J2-J6, J19-J21 and J22's registration, from the app's start against the cloud stand-in; then their rules. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    private static final String ALICE = "alice@example.com";
    private Application app;

    @Before
    public void setUp() throws Exception {
        AppRun.startStandIns();
        AppRun.network(true);
        app = RuntimeEnvironment.getApplication();
        StartingActivity.item = 0;
        CamIpManager.getInstance().setAllUPNPcam(new ArrayList<>());
    }

    @After
    public void tearDown() {
        AppRun.stopStandIns();
    }

    /** J2: the right login loads the user and shows the synced cameras with their state; "remember me" logs in by itself next time. */
    @Test
    public void logInAndRememberMe() {
        MainActivity main = AppRun.login(ALICE, "Secret12", true);
        ListView list = main.findViewById(R.id.grid_cam);
        AppRun.waitUntil("two cameras listed", 20000, () -> list.getChildCount() == 2);
        assertEquals(Color.GREEN, cameraRow(list, "Hall"));
        assertEquals(Color.RED, cameraRow(list, "Garden"));
        assertEquals("42", prefs().getString("USER_ID", ""));

        StartingActivity again = AppRun.start();
        assertEquals(ALICE, ((EditText) again.findViewById(R.id.login)).getText().toString());
        AppRun.openStartedMainActivity();
    }

    /** J3: from the login screen's link: an empty field asks to fill it, an unknown e-mail gets the server's message, a known one the reset mail. */
    @Test
    public void forgottenPassword() {
        StartingActivity start = AppRun.start();
        Dialog empty = forgotDialog(start);
        expectAlert(() -> empty.findViewById(R.id.reset).performClick(), app.getString(R.string.check_param));
        Dialog unknown = forgotDialog(start);
        ((EditText) unknown.findViewById(R.id.edit)).setText("nobody@example.com");
        expectAlert(() -> unknown.findViewById(R.id.reset).performClick(), "No account uses this e-mail address");
        assertTrue(AppRun.cloud.passwordResets().isEmpty());
        Dialog known = forgotDialog(start);
        ((EditText) known.findViewById(R.id.edit)).setText(ALICE);
        expectAlert(() -> known.findViewById(R.id.reset).performClick(), app.getString(R.string.succes_reset));
        assertEquals(ALICE, String.join(",", AppRun.cloud.passwordResets()));
        AppRun.cloud.stop();
        Dialog down = forgotDialog(start);
        ((EditText) down.findViewById(R.id.edit)).setText(ALICE);
        expectAlert(() -> down.findViewById(R.id.reset).performClick(), app.getString(R.string.connection_failed));
    }

    /** J4: the help link opens the tutorial pages of the device language (English here); back returns to the start. */
    @Test
    public void helpPagesThenBack() {
        AppRun.start().findViewById(R.id.help).performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Help.class.getName(), intent.getComponent().getClassName());
        Help help = Robolectric.buildActivity(Help.class, intent).setup().get();
        ViewPager pager = help.findViewById(R.id.pager);
        assertEquals(9, pager.getAdapter().getCount());
        AppRun.waitUntil("the first pages", 5000, () -> pager.getChildCount() == 2);
        List<Integer> shown = new ArrayList<>();
        for (int i = 0; i < pager.getChildCount(); i++) {
            shown.add(shadowOf(((ImageView) pager.getChildAt(i)).getDrawable()).getCreatedFromResId());
        }
        assertTrue(shown.containsAll(Arrays.asList(R.drawable.page1, R.drawable.page2)));

        help.onBackPressed();
        assertTrue(help.isFinishing());
        Intent back = shadowOf(app).getNextStartedActivity();
        assertEquals(StartingActivity.class.getName(), back.getComponent().getClassName());
        StartingActivity start = Robolectric.buildActivity(StartingActivity.class, back).setup().get();
        AppRun.waitUntil("the login screen", 20000, () -> start.findViewById(R.id.connect) != null);
    }

    /** J5: log out clears the saved login and starts the app's launch intent, which shows the login screen again. */
    @Test
    public void logOut() {
        MainActivity main = AppRun.login(ALICE, "Secret12", true);
        AppRun.settle(); // the list's sync started on resume has ended
        main.onOptionsItemSelected(new RoboMenuItem(R.id.deconnect));
        assertEquals("", prefs().getString("USER_LOGIN", "x") + prefs().getString("USER_PASS", "x")
                + prefs().getString("USER_ID", "x"));
        assertFalse(prefs().getBoolean("IS_SAVING", true));
        assertTrue(CamIpManager.getInstance().getAllUPNPcam().isEmpty());

        Intent launch = shadowOf(app).getNextStartedActivity();
        assertEquals(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).getComponent(), launch.getComponent());
        assertTrue((launch.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        StartingActivity start = Robolectric.buildActivity(StartingActivity.class, launch).setup().get();
        AppRun.waitUntil("the login screen", 20000, () -> start.findViewById(R.id.connect) != null);
        assertEquals("", ((EditText) start.findViewById(R.id.login)).getText().toString());
        assertFalse(((ToggleButton) start.findViewById(R.id.save_button)).isChecked());
    }

    /** J6: back on the start screen and on the camera list asks to quit. */
    @Test
    public void backAsksToQuit() {
        StartingActivity start = AppRun.start();
        expectAlert(() -> start.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)),
                app.getString(R.string.close_app));
        MainActivity main = AppRun.login(ALICE, "Secret12", false);
        expectAlert(() -> main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)),
                app.getString(R.string.close_app));
    }

    /** J19: the profile shows the account with its country selected; the date picker fills the birth date; "edit" stores the changes. */
    @Test
    public void editProfile() {
        MainActivity main = AppRun.login("bob@example.com", "Secret34", false);
        main.onOptionsItemSelected(new RoboMenuItem(R.id.profile));
        AppRun.waitUntil("the profile", 20000, () -> main.findViewById(R.id.edit) != null);
        Spinner country = main.findViewById(R.id.country);
        AppRun.waitUntil("the countries", 20000, () -> country.getAdapter() != null && country.getSelectedView() != null);
        assertTrue(((ToggleButton) main.findViewById(R.id.male)).isChecked());
        assertEquals("Bob|Peeters|1985-11-03|5 avenue Louise|bob@example.com|Brussels|1000",
                text(main, R.id.name) + "|" + text(main, R.id.sh_name) + "|" + text(main, R.id.birth) + "|"
                        + text(main, R.id.address) + "|" + text(main, R.id.mail) + "|" + text(main, R.id.town) + "|"
                        + text(main, R.id.postcode));
        assertEquals(3, country.getCount());
        assertEquals(1, country.getSelectedItemPosition());
        View row = country.getSelectedView();
        assertEquals(R.id.relativelayout_spinner, row.getId());
        assertEquals("Belgium", ((TextView) row.findViewById(R.id.txtspinner)).getText().toString());

        main.findViewById(R.id.birth).performClick();
        AppRun.waitUntil("the date picker", 5000, () -> ShadowAlertDialog.getLatestAlertDialog() instanceof DatePickerDialog);
        DatePickerDialog picker = (DatePickerDialog) ShadowAlertDialog.getLatestAlertDialog();
        picker.updateDate(2001, 6, 9);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        AppRun.waitUntil("the picked date", 5000, () -> "2001-7-9".equals(text(main, R.id.birth)));

        ((EditText) main.findViewById(R.id.town)).setText("Namur");
        main.findViewById(R.id.female).performClick();
        country.setSelection(2);
        expectAlert(() -> main.findViewById(R.id.edit).performClick(), app.getString(R.string.confirm_up));
        Map<String, Object> stored = AppRun.cloud.profile(43);
        assertEquals("Namur|0|2001-07-09T00:00:00|3|United Kingdom",
                stored.get("Town") + "|" + stored.get("Gender") + "|" + stored.get("Birthday") + "|" + stored.get("CountryId") + "|" + stored.get("Country"));
    }

    /** J20: the right current password changes it on the cloud; the next login needs the new one. */
    @Test
    public void changePassword() {
        MainActivity main = AppRun.login(ALICE, "Secret12", false);
        Dialog change = passwordDialog(main, "Secret12", "Autumn7!leaf#", "Autumn7!leaf#");
        expectAlert(() -> change.findViewById(R.id.change_pass).performClick(), app.getString(R.string.success_change));
        assertEquals("Autumn7!leaf#", AppRun.cloud.password(42));
        AppRun.login(ALICE, "Autumn7!leaf#", false);
    }

    /** J21: the dialog reads the server state, the checkbox switches it on the server, the local switch is kept in preferences. */
    @Test
    public void notificationSettings() {
        MainActivity main = AppRun.login(ALICE, "Secret12", false);
        Dialog notif = notifDialog(main);
        CheckBox all = notif.findViewById(R.id.notif_activator_checkbox);
        CheckBox local = notif.findViewById(R.id.local_notif_activator_checkbox);
        assertTrue(all.isChecked());
        all.performClick();
        AppRun.waitUntil("notifications off on the server", 20000, () -> !AppRun.cloud.notificationsOn(42));
        AppRun.waitUntil("the toast", 5000, () -> app.getString(R.string.notifDesactivated).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(local.isChecked());
        assertFalse(prefs().getBoolean("LOCAL_NOTIF_STATE", true));
        notif.dismiss();

        notif = notifDialog(main);
        CheckBox all2 = notif.findViewById(R.id.notif_activator_checkbox);
        CheckBox local2 = notif.findViewById(R.id.local_notif_activator_checkbox);
        assertFalse(all2.isChecked());
        assertFalse(local2.isClickable());
        all2.performClick();
        AppRun.waitUntil("notifications on on the server", 20000, () -> AppRun.cloud.notificationsOn(42));
        assertTrue(prefs().getBoolean("LOCAL_NOTIF_STATE", false));
        local2.performClick();
        assertFalse(prefs().getBoolean("LOCAL_NOTIF_STATE", true));
        assertTrue(AppRun.cloud.notificationsOn(42));
    }

    /** J21 with the server out of reach: the switch is not confirmed by a toast. */
    @Test
    public void notificationSwitchUnconfirmedWithoutServer() {
        MainActivity main = AppRun.login(ALICE, "Secret12", false);
        CheckBox all = notifDialog(main).findViewById(R.id.notif_activator_checkbox);
        AppRun.cloud.stop();
        AppRun.cloud = null;
        all.performClick();
        AppRun.waitUntil("the request ended", 20000, () -> all.getVisibility() == View.VISIBLE);
        assertFalse(app.getString(R.string.notifDesactivated).equals(ShadowToast.getTextOfLatestToast()));
    }

    /** J22, first half: at login the push stand-in's registration reaches GCMIntentService, which registers the id with the cloud. */
    @Test
    public void pushRegistrationAtLogin() {
        AppRun.login(ALICE, "Secret12", false);
        Intent service = null;
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            if (GCMIntentService.class.getName().equals(i.getComponent().getClassName())) {
                service = i;
            }
        }
        assertEquals("com.google.android.c2dm.intent.REGISTRATION", service.getAction());
        Robolectric.buildIntentService(GCMIntentService.class, service).create().handleIntent();
        String regId = GCMRegistrar.getRegistrationId(app);
        assertTrue(regId.startsWith("standin-"));
        AppRun.waitUntil("the id on the cloud", 20000, () -> regId.equals(AppRun.cloud.registrationKey(42)));
        assertEquals(regId, prefs().getString("GCM_REGISTER_ID", ""));
    }

    /** Login rules: empty or non-e-mail login, wrong password, no network. */
    @Test
    public void loginRefusals() {
        StartingActivity start = AppRun.start();
        EditText login = start.findViewById(R.id.login);
        EditText pass = start.findViewById(R.id.pass);
        View connect = start.findViewById(R.id.connect);
        pass.setText("Secret12");
        expectAlert(connect::performClick, app.getString(R.string.invalid_cred));
        login.setText("alice");
        expectAlert(connect::performClick, app.getString(R.string.invalid_cred));
        login.setText(ALICE);
        pass.setText("");
        expectAlert(connect::performClick, app.getString(R.string.invalid_cred));
        pass.setText("Secret13");
        expectAlert(connect::performClick, app.getString(R.string.connect_fail));
        AppRun.network(false);
        pass.setText("Secret12");
        expectAlert(connect::performClick, app.getString(R.string.connection_failed));
        assertNull(shadowOf(app).getNextStartedActivity());
        // the service goes down between the accepted login and the camera list
        AppRun.network(true);
        connect.performClick();
        AtomicBoolean loggedIn = new AtomicBoolean();
        AsyncTask.SERIAL_EXECUTOR.execute(() -> loggedIn.set(true));
        while (!loggedIn.get()) Thread.yield();
        AppRun.cloud.stop();
        expectAlert(() -> { }, app.getString(R.string.connection_failed));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** Password rules before any request: every field filled, at least 8 characters with digit, lower, upper and special. */
    @Test
    public void passwordRules() {
        MainActivity main = AppRun.login(ALICE, "Secret12", false);
        String[][] cases = {
                {"", "Newpass9.", "Newpass9.", app.getString(R.string.check_param)},
                {"Secret12", "Newpass9.", "", app.getString(R.string.check_param)},
                {"Secret12", "Npass9.", "Npass9.", app.getString(R.string.invalid_password)},
                {"Secret12", "Newpass9", "Newpass9", app.getString(R.string.invalid_password)},
                {"Secret12", "newpass9.", "newpass9.", app.getString(R.string.invalid_password)},
                {"Secret12", "NEWPASS9.", "NEWPASS9.", app.getString(R.string.invalid_password)},
                {"Secret12", "Newpass.", "Newpass.", app.getString(R.string.invalid_password)},
        };
        for (String[] c : cases) {
            Dialog change = passwordDialog(main, c[0], c[1], c[2]);
            expectAlert(() -> change.findViewById(R.id.change_pass).performClick(), c[3]);
        }
        assertEquals("Secret12", AppRun.cloud.password(42));
    }

    /** The cloud's refusals of a password change, shown with its message: wrong current password, differing new passwords. */
    @Test
    public void passwordChangeRefusals() {
        MainActivity main = AppRun.login(ALICE, "Secret12", false);
        Dialog wrong = passwordDialog(main, "Secret13", "Newpass9.", "Newpass9.");
        expectAlert(() -> wrong.findViewById(R.id.change_pass).performClick(), "The current password is wrong");
        Dialog differ = passwordDialog(main, "Secret12", "Newpass9.", "Newpass8.");
        expectAlert(() -> differ.findViewById(R.id.change_pass).performClick(), "The new passwords differ");
        assertEquals("Secret12", AppRun.cloud.password(42));
    }

    // ---------------------------------------------------------------- helpers

    private SharedPreferences prefs() {
        return app.getSharedPreferences(PreferenceConnector.PREF_NAME, PreferenceConnector.MODE);
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** The background colour of the camera row named so. */
    private static int cameraRow(ListView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(R.id.camName);
            if (name.contentEquals(t.getText())) {
                return ((ColorDrawable) t.getBackground()).getColor();
            }
        }
        throw new AssertionError("no camera row " + name);
    }

    /** Runs the action and waits for a new alert with the message. */
    private static void expectAlert(Runnable action, String message) {
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        action.run();
        AppRun.waitUntil("the alert \"" + message + "\"", 20000, () -> {
            AlertDialog now = ShadowAlertDialog.getLatestAlertDialog();
            return now != null && now != before && now.isShowing() && message.contentEquals(String.valueOf(shadowOf(now).getMessage()));
        });
    }

    private static Dialog forgotDialog(StartingActivity start) {
        start.findViewById(R.id.forgot_pass).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static Dialog passwordDialog(MainActivity main, String current, String now, String confirm) {
        main.onOptionsItemSelected(new RoboMenuItem(R.id.change));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.current_pass)).setText(current);
        ((EditText) dialog.findViewById(R.id.new_pass)).setText(now);
        ((EditText) dialog.findViewById(R.id.confirm_new_pass)).setText(confirm);
        return dialog;
    }

    /** Opens the notification settings and waits for the server state to be read. */
    private static Dialog notifDialog(MainActivity main) {
        main.onOptionsItemSelected(new RoboMenuItem(R.id.notif));
        Dialog dialog = ShadowDialog.getLatestDialog();
        AppRun.waitUntil("the server state", 20000,
                () -> dialog.findViewById(R.id.notif_activator_checkbox).getVisibility() == View.VISIBLE);
        return dialog;
    }
}
