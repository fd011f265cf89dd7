package com.selvomex.camip;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ToggleButton;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import standin.CameraServer;
import standin.CloudServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Test helper: points the app at the stand-ins on this machine, starts them, and runs the main looper while background work finishes. */
public final class AppRun {

    public static CloudServer cloud;
    public static final List<CameraServer> cameras = new ArrayList<>();

    private AppRun() {
    }

    /** The settings of PLAN.md section 3: the cloud stand-in on 127.0.0.1; set before the app's classes read them. */
    public static void pointAtStandIns() {
        ProductConfig.CLOUD_WEB_ADDR = "http://127.0.0.1:8380";
        ProductConfig.CLOUD_HTTP_REPOSITORY_ADDR = "127.0.0.1";
        ProductConfig.CLOUD_FTP_REPOSITORY_ADDR = "127.0.0.1";
    }

    /** Starts the cloud stand-in (fresh state from its seed) and the cameras of the seed, and points the app at them. */
    public static void startStandIns() throws Exception {
        pointAtStandIns();
        cloud = CloudServer.start(Paths.get("stubs/servers/cloud-data"));
        cameras.add(CameraServer.start("127.0.0.2", "A1B2C3D4E5F6", "admin", "Hall2pass", "IPX-100", "554"));
        cameras.add(CameraServer.start("127.0.0.3", "B2C3D4E5F6A1", "admin", "Garden3pass", "IPX-100", "-"));
        cameras.add(CameraServer.start("127.0.0.4", "C3D4E5F6A1B2", "admin", "admin", "IPX-100", "554"));
    }

    public static void stopStandIns() {
        if (cloud != null) {
            cloud.stop();
            cloud = null;
        }
        for (CameraServer camera : cameras) {
            camera.stop();
        }
        cameras.clear();
    }

    /** The phone's network: connected Wi-Fi (with its access point), or none. */
    public static void network(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, connected,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        shadowOf(cm).setActiveNetworkInfo(connected ? wifi : null); // clears the per-type infos: set them after
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, false,
                NetworkInfo.State.DISCONNECTED));
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setBSSID(connected ? "a4:2b:b0:11:22:33" : null);
        shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.WIFI_SERVICE))
                .setConnectionInfo(info);
    }

    /** Starts the app at its launcher and waits for the login screen. */
    public static StartingActivity start() {
        StartingActivity activity = Robolectric.buildActivity(StartingActivity.class).setup().get();
        waitUntil("the login screen", 20000, () -> activity.findViewById(R.id.connect) != null);
        return activity;
    }

    /** From the app's start: types the login, ticks "remember me" if asked, connects, and opens the MainActivity the app starts. */
    public static MainActivity login(String email, String password, boolean remember) {
        StartingActivity start = start();
        ((EditText) start.findViewById(R.id.login)).setText(email);
        ((EditText) start.findViewById(R.id.pass)).setText(password);
        ((ToggleButton) start.findViewById(R.id.save_button)).setChecked(remember);
        start.findViewById(R.id.connect).performClick();
        return openStartedMainActivity();
    }

    /** Waits for the app to start MainActivity and opens it from the intent the app sent. */
    public static MainActivity openStartedMainActivity() {
        Application app = RuntimeEnvironment.getApplication();
        waitUntil("MainActivity to be started", 20000, () -> {
            Intent next = shadowOf(app).peekNextStartedActivity();
            return next != null && MainActivity.class.getName().equals(next.getComponent().getClassName());
        });
        Intent intent = shadowOf(app).getNextStartedActivity();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, intent).setup();
        waitUntil("the camera list", 20000, () -> main.get().findViewById(R.id.grid_cam) != null);
        return main.get();
    }

    /** Waits until every AsyncTask the app queued so far (serial executor) has ended and posted its result. */
    public static void settle() {
        AtomicBoolean done = new AtomicBoolean();
        AsyncTask.SERIAL_EXECUTOR.execute(() -> done.set(true));
        waitUntil("the app's queued tasks", 60000, done::get);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for a shown alert with this message. */
    public static AlertDialog alert(int message) {
        String text = RuntimeEnvironment.getApplication().getString(message);
        waitUntil("the alert \"" + text + "\"", 20000, () -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            return d != null && d.isShowing() && text.equals(String.valueOf(shadowOf(d).getMessage()));
        });
        return ShadowAlertDialog.getLatestAlertDialog();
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
