package com.selvomex.camip;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;
import android.widget.ViewFlipper;

import com.selvomex.camip.models.CamImage;
import com.selvomex.camip.parser.Parser;
import com.selvomex.camip.utils.Tools;
import com.selvomex.camip.views.MotionFullScreen;
import com.selvomex.camip.views.NotifActivity;
import com.selvomex.camip.views.SnapShotFullScreen;
import com.selvomex.camip.views.StreamingCam;
import com.selvomex.camip.views.VideoPlayerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;

import standin.CameraServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 6: live stream, snapshots, motion galleries and videos, each from the app's start, against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class MediaJobsTest {

    private static final String HALL = "A1B2C3D4E5F6";
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        AppRun.startStandIns();
        AppRun.network(true);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        StartingActivity.item = 0;
    }

    @After
    public void tearDown() {
        AppRun.stopStandIns();
    }

    /** J15: a tap on the Hall's picture streams from its internal address; taps slide the panels; the network's loss and return. */
    @Test
    public void liveStreamFromCameraList() {
        CameraServer hall = AppRun.cameras.get(0);
        StreamingCam stream = openStream(AppRun.login("alice@example.com", "Secret12", false));
        String requests = hall.requests().toString();
        assertTrue(requests, requests.contains("GET /cgi-bin/admin/param.cgi?action=list&EvtdSnapshot -> 200, DESCRIBE rtsp://127.0.0.2:554/stream1 -> 200"));
        assertNull(ShadowToast.getTextOfLatestToast());   // no switch to the relay

        View left = stream.findViewById(R.id.left_option_layout), right = stream.findViewById(R.id.right_option_layout);
        View snapshot = stream.findViewById(R.id.snapshot);
        assertEquals(View.GONE, left.getVisibility());
        tap(stream, stream.findViewById(R.id.surface));
        assertEquals(View.VISIBLE, left.getVisibility());
        assertEquals(View.VISIBLE, right.getVisibility());
        assertTrue(snapshot.isEnabled());
        tap(stream, stream.findViewById(R.id.surface));
        assertFalse(snapshot.isEnabled());
        assertFalse(stream.findViewById(R.id.home).isEnabled());

        View connection = stream.findViewById(R.id.layoutconnexion);
        AppRun.network(false);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppRun.waitUntil("the connection layout", 5000, () -> connection.getVisibility() == View.VISIBLE);
        AppRun.network(true);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppRun.waitUntil("the stream back", 5000, () -> connection.getVisibility() == View.GONE);
        AppRun.waitUntil("the stream reopened", 10000, () -> hall.requests().toString().split("DESCRIBE").length == 3);
    }

    /** J15's settings button while the phone's Wi-Fi is still connecting, with no access point yet: the camera answers, its settings open. */
    @Test
    public void streamSettingsWhileWifiConnects() {
        StreamingCam stream = openStream(AppRun.login("alice@example.com", "Secret12", false));
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTING,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTING));
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setBSSID(null);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        tap(stream, stream.findViewById(R.id.surface));
        stream.findViewById(R.id.settings).performClick();
        AppRun.waitUntil("the settings opened", 20000, stream::isFinishing);
    }

    /** J16: a snapshot of the stream is saved for this user and camera, listed in the local gallery and shown full screen. */
    @Test
    public void snapshotSavedListedAndFullScreen() {
        MainActivity main = AppRun.login("alice@example.com", "Secret12", false);
        StreamingCam stream = openStream(main);
        tap(stream, stream.findViewById(R.id.surface));
        stream.findViewById(R.id.snapshot).performClick();
        AppRun.waitUntil("the saved message", 10000, () -> alertShown(R.string.img_saved));
        File[] saved = new File(Environment.getExternalStorageDirectory(), "IPCam/images/42/" + HALL).listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".jpg"));

        stream.findViewById(R.id.save).performClick();
        assertTrue(stream.isFinishing());
        AbsListView grid = waitForGrid(main, 1);
        assertEquals("320x180", size(grid.getChildAt(0).findViewById(R.id.camImg)));   // the 640x360 frame, decoded at half size

        tapItem(main, grid, 0);
        SnapShotFullScreen full = open(SnapShotFullScreen.class);
        View page = waitForPage(full);
        assertEquals("320x180", size(page.findViewById(R.id.img_view)));
    }

    /** J17: the motion gallery from the camera row's popup: the cloud's pictures with thumbnails, the full-screen pager, multi-select delete. */
    @Test
    public void motionGalleryPagerAndDelete() throws Exception {
        MainActivity main = AppRun.login("alice@example.com", "Secret12", false);
        row(main, 0).findViewById(R.id.gallery).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnmotions).performClick();
        AbsListView grid = waitForGrid(main, 3);
        AppRun.waitUntil("the thumbnails", 20000, () -> {
            for (int i = 0; i < 3; i++) {
                if (picture(grid.getChildAt(i).findViewById(R.id.camImg)) == null) return false;
            }
            return true;
        });
        assertEquals("160x90", size(grid.getChildAt(0).findViewById(R.id.camImg)));
        assertEquals("2024-03-01 11:15:00", ((TextView) grid.getChildAt(1).findViewById(R.id.camName)).getText().toString());

        tapItem(main, grid, 1);
        SnapShotFullScreen full = open(SnapShotFullScreen.class);
        View page = waitForPage(full);
        assertEquals("2024-03-01 11:15:00", ((TextView) page.findViewById(R.id.datetime_text)).getText().toString());
        AppRun.waitUntil("the picture", 20000, () -> picture(page.findViewById(R.id.img_view)) != null);
        assertEquals("480x270", size(page.findViewById(R.id.img_view)));

        deleteTicked(main, grid, 0, 1, 2, 1);
        AppRun.waitUntil("the deletion", 20000, () -> AppRun.cloud.motionIds(HALL).equals(List.of("902", "904")));
        AppRun.waitUntil("the grid", 5000, () -> grid.getAdapter().getCount() == 1);
    }

    /** J18: the motion videos from the camera row's refresh icon; a tap plays the video's URL. */
    @Test
    public void motionVideosPlay() throws Exception {
        MainActivity main = AppRun.login("alice@example.com", "Secret12", false);
        row(main, 0).findViewById(R.id.refreshCam).performClick();
        AbsListView grid = waitForGrid(main, 2);
        assertEquals("2024-03-01 10:15:00", ((TextView) grid.getChildAt(0).findViewById(R.id.camName)).getText().toString());
        tapItem(main, grid, 1);
        VideoPlayerActivity player = open(VideoPlayerActivity.class);
        String url = "http://127.0.0.1:4001/" + HALL + "/record/4E5F6/event20240301_111500.mp4";
        assertEquals(url, player.getIntent().getStringExtra("path"));
        VideoView video = findView(player.getWindow().getDecorView(), VideoView.class);
        assertEquals(url, shadowOf(video).getVideoURIString());
        assertEquals(200, ((HttpURLConnection) new URL(url).openConnection()).getResponseCode());
    }

    /** J26: MotionFullScreen shows the .png motion pictures of the tmp folder, from its index, and swipes between them. */
    @Test
    public void motionFullScreenSwipes() throws Exception {
        File tmp = new File(Environment.getExternalStorageDirectory(), "IPCam/images/tmp");
        tmp.mkdirs();
        writePicture(new File(tmp, "motion1.png"), 200, 100);
        writePicture(new File(tmp, "motion2.png"), 300, 150);
        writePicture(new File(tmp, "other.jpg"), 400, 200);
        MotionFullScreen full = Robolectric.buildActivity(MotionFullScreen.class,
                new Intent(app, MotionFullScreen.class).putExtra("index", 1)).setup().get();
        ViewFlipper flipper = findView(full.findViewById(R.id.frame), ViewFlipper.class);
        assertEquals(2, flipper.getChildCount());
        assertEquals(1, flipper.getDisplayedChild());
        String second = size(flipper.getCurrentView());
        assertTrue(second, "200x100".equals(second) || "300x150".equals(second));
        swipe(full, flipper, -200);
        assertEquals(0, flipper.getDisplayedChild());
        String first = size(flipper.getCurrentView());
        assertTrue(first, first != null && !first.equals(second));
        swipe(full, flipper, 200);
        assertEquals(1, flipper.getDisplayedChild());
    }

    /** J27: NotifActivity, opened with userId and PhotoName, shows that picture from the cloud's image repository. */
    @Test
    public void notificationShowsPicture() {
        AppRun.login("alice@example.com", "Secret12", false);
        Intent intent = new Intent(app, NotifActivity.class).putExtra("notifId", "901").putExtra("userId", "42")
                .putExtra("PhotoName", HALL + "/event20240301_101500.jpg");
        NotifActivity notif = Robolectric.buildActivity(NotifActivity.class, intent).setup().get();
        View content = notif.findViewById(android.R.id.content);
        AppRun.waitUntil("the picture", 20000, () -> findView(content, ImageView.class) != null);
        assertEquals("480x270", size(findView(content, ImageView.class)));
    }

    /** The stream URL: the external address when the internal one does not answer, the relay when the camera is off, the relay's refusal. */
    @Test
    public void streamFallsBackToExternalThenRelay() throws Exception {
        CameraServer hall = AppRun.cameras.get(0);
        cloudApi("/api/cam/AddUpdateCam?UserId=42&CamSN=" + HALL + "&IpInt=127.0.0.9");   // the phone is away from the camera's network
        MainActivity main = AppRun.login("alice@example.com", "Secret12", false);
        openStream(main).finish();
        String requests = hall.requests().toString();
        assertTrue(requests, requests.contains("DESCRIBE rtsp://127.0.0.2:554/stream1 -> 200"));
        assertFalse(requests, requests.contains("EvtdSnapshot"));
        assertNull(ShadowToast.getTextOfLatestToast());

        hall.stop();
        AppRun.cameras.remove(hall);
        openStream(main).finish();
        assertEquals(app.getString(R.string.switching_relai), ShadowToast.getTextOfLatestToast());
        assertFalse(alertShown(R.string.connection_failed));

        cloudApi("/api/cam/RemoveCam?camSN=" + HALL);   // the relay serves only the account's cameras
        openStream(main);
        AppRun.waitUntil("the relay's refusal", 10000, () -> alertShown(R.string.connection_failed));
    }

    /** Video gallery delete: only the ticked entries go, in the cloud and the grid; a camera without motion shows "no images". */
    @Test
    public void videoDeleteAndEmptyGallery() {
        MainActivity main = AppRun.login("alice@example.com", "Secret12", false);
        row(main, 0).findViewById(R.id.refreshCam).performClick();
        AbsListView grid = waitForGrid(main, 2);
        deleteTicked(main, grid, 0, 1, 1);
        AppRun.waitUntil("the deletion", 20000, () -> grid.getAdapter().getCount() == 1);
        assertEquals(List.of("902", "903", "904"), AppRun.cloud.motionIds(HALL));

        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        row(main, 1).findViewById(R.id.gallery).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnmotions).performClick();
        AppRun.waitUntil("no images", 20000, () -> {
            View none = main.findViewById(R.id.noImages);
            return none != null && none.getVisibility() == View.VISIBLE;
        });
    }

    /** The cloud's motion list: pictures skip the blank entries, videos the "off" ones (no video); a refusal or a bad answer gives none. */
    @Test
    public void motionListParsing() {
        String list = "{\"Success\":true,\"Errors\":[],\"Results\":{\"PageNumber\":1,\"CamNotificationlist\":["
                + motion("1", "S/a.jpg") + "," + motion("2", "S/b_off.jpg") + "," + motion("3", "S/offline_blanc.jpg") + "]}}";
        List<CamImage> pictures = Parser.getAllMotionImgs(list);
        assertEquals("1 S/a.jpg 2 S/b_off.jpg", ids(pictures));
        assertEquals("2024-03-01 19:45:00", Tools.truncateTime(pictures.get(0).creation_date));
        assertEquals("1 S/a.jpg", ids(Parser.getAllMotionVideos(list)));
        String refused = "{\"Success\":false,\"Errors\":[\"Not a camera of this account\"],\"Results\":null}";
        assertEquals("", ids(Parser.getAllMotionImgs(refused)) + ids(Parser.getAllMotionVideos(refused)));
        assertEquals("", ids(Parser.getAllMotionImgs("<html>")) + ids(Parser.getAllMotionVideos("<html>")));
    }

    // ---- helpers ----

    private static String motion(String id, String photo) {
        return "{\"UserNotificationID\":\"" + id + "\",\"Date\":\"2024-03-01T19:45:00\",\"PhotoName\":\"" + photo + "\"}";
    }

    private static String ids(List<CamImage> images) {
        StringBuilder sb = new StringBuilder();
        for (CamImage image : images) sb.append(sb.length() > 0 ? " " : "").append(image.id).append(' ').append(image.fileName);
        return sb.toString();
    }

    private static void writePicture(File file, int width, int height) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** On a slow mobile network, tapping a camera's picture warns with the connection alert (shown on the UI thread). */
    @Test
    public void slowNetworkWarnsAtStreamTap() {
        MainActivity main = AppRun.login("alice@example.com", "Secret12", false);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE,
                        TelephonyManager.NETWORK_TYPE_EDGE, true, NetworkInfo.State.CONNECTED));
        row(main, 0).findViewById(R.id.camImg).performClick();
        String warning = app.getString(R.string.connection_failed);
        AppRun.waitUntil("the connection alert", 20000, () -> ShadowDialog.getShownDialogs().stream().anyMatch(
                d -> d instanceof AlertDialog && warning.contentEquals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))));
    }

    /** A finger moved dx pixels across the view, from its centre. */
    private void swipe(Activity activity, View view, float dx) {
        int[] xy = new int[2];
        view.getLocationInWindow(xy);
        float x = xy[0] + view.getWidth() / 2f - dx / 2, y = xy[1] + view.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_MOVE, x + dx / 2, y, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(down, down + 200, MotionEvent.ACTION_UP, x + dx, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
    }

    private View row(MainActivity main, int position) {
        ListView list = main.findViewById(R.id.grid_cam);
        AppRun.waitUntil("the camera rows", 20000, () -> list.getChildCount() > position);
        return list.getChildAt(position);
    }

    /** Taps the picture of the Hall's row, opens the StreamingCam the app starts with its surface created, and waits for the stream. */
    private StreamingCam openStream(MainActivity main) {
        row(main, 0).findViewById(R.id.camImg).performClick();
        StreamingCam stream = open(StreamingCam.class);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) stream.findViewById(R.id.surface)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        View progress = stream.findViewById(R.id.progressBar);
        AppRun.waitUntil("the stream", 20000, () -> progress.getVisibility() == View.GONE);
        return stream;
    }

    /** Waits for the app to start the activity and opens it from the app's intent. */
    private <T extends Activity> T open(Class<T> activity) {
        AppRun.waitUntil(activity.getSimpleName() + " to be started", 20000, () -> {
            Intent next = shadowOf(app).peekNextStartedActivity();
            if (next != null && !activity.getName().equals(next.getComponent().getClassName())) {
                shadowOf(app).getNextStartedActivity();
                return false;
            }
            return next != null;
        });
        return Robolectric.buildActivity(activity, shadowOf(app).getNextStartedActivity()).setup().get();
    }

    private AbsListView waitForGrid(MainActivity main, int count) {
        AppRun.waitUntil(count + " gallery entries", 20000, () -> {
            AbsListView grid = main.findViewById(R.id.grid_gallery);
            return grid != null && grid.getAdapter() != null && grid.getAdapter().getCount() == count && grid.getChildCount() == count;
        });
        return main.findViewById(R.id.grid_gallery);
    }

    /** The page of the full-screen pager the user sees. */
    private View waitForPage(FragmentActivity full) {
        AppRun.waitUntil("the pager's page", 10000, () -> visiblePage(full) != null);
        return visiblePage(full);
    }

    private static View visiblePage(FragmentActivity full) {
        for (Fragment f : full.getSupportFragmentManager().getFragments()) {
            if (f != null && f.getUserVisibleHint() && f.getView() != null) return f.getView();
        }
        return null;
    }

    private void tap(Activity activity, View view) {
        touch(activity, view, 50);
    }

    private void tapItem(Activity activity, AbsListView grid, int position) {
        touch(activity, grid.getChildAt(position), 50);
    }

    /** A finger down on the view's centre, held for holdMillis, then up. */
    private void touch(Activity activity, View view, long holdMillis) {
        int[] xy = new int[2];
        view.getLocationInWindow(xy);
        float x = xy[0] + view.getWidth() / 2f, y = xy[1] + Math.min(view.getHeight() / 2f, 20);
        long down = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(holdMillis));
        activity.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    /** Long-presses the first position (multi-select starts), taps the others (each tap ticks or unticks), then deletes and confirms. */
    private void deleteTicked(Activity activity, AbsListView grid, int... positions) {
        touch(activity, grid.getChildAt(positions[0]), 1000);
        for (int i = 1; i < positions.length; i++) {
            tapItem(activity, grid, positions[i]);
        }
        View delete = activity.getWindow().getDecorView().findViewById(R.id.pic_delete);
        delete.performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private boolean alertShown(int message) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AlertDialog && d.isShowing() && app.getString(message).equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))) {
                return true;
            }
        }
        return false;
    }

    private static Bitmap picture(View image) {
        Drawable d = ((ImageView) image).getDrawable();
        return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
    }

    private static String size(View image) {
        Bitmap b = picture(image);
        return b == null ? null : b.getWidth() + "x" + b.getHeight();
    }

    private static <T extends View> T findView(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = findView(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static String cloudApi(String pathAndQuery) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:8380" + pathAndQuery).openConnection();
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
