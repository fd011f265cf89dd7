package com.selvomex.camip;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.IBinder;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.selvomex.camip.models.IpCamModel;
import com.selvomex.camip.ressources.CamIpManager;
import com.selvomex.camip.utils.Tools;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.teleal.cling.android.AndroidUpnpServiceImpl;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import standin.CameraServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Camera jobs J7-J12 from the app's start against the cloud and camera stand-ins, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class CameraJobsTest {

    @Before
    public void setUp() throws Exception {
        StartingActivity.item = 0;
        AppRun.startStandIns();
        AppRun.network(true);
    }

    @After
    public void tearDown() {
        AppRun.stopStandIns();
    }

    /** J7: both cameras of the account listed, online green and offline red; an account without camera gets the "no camera" text. */
    @Test
    public void cameraListShowsTheAccountsCameras() {
        MainActivity main = alice();
        assertEquals(2, grid(main).getAdapter().getCount());
        assertRow(main, 0, "Hall", Color.GREEN);
        assertRow(main, 1, "Garden", Color.RED);
        assertEquals(View.GONE, main.findViewById(R.id.noCam).getVisibility());

        MainActivity bob = AppRun.login("bob@example.com", "Secret34", false);
        assertEquals(0, grid(bob).getAdapter().getCount());
        assertEquals(View.VISIBLE, bob.findViewById(R.id.noCam).getVisibility());
    }

    /** J8: a camera added by serial from the menu: the cloud puts it on the account, the camera is configured. */
    @Test
    public void addCameraBySerial() {
        MainActivity main = alice();
        ListAdapter before = grid(main).getAdapter();
        addCamera(main, NEW_SN, "Front porch");
        AppRun.waitUntil("the list refreshed with the new camera", 30000,
                () -> grid(main).getAdapter() != before && grid(main).getAdapter().getCount() == 3);
        assertRow(main, 2, "Front porch", Color.GREEN);
        assertEquals(42, AppRun.cloud.cameraOwner(NEW_SN));
        assertEquals("Front porch", AppRun.cloud.camera(NEW_SN).get("CamName"));
        CameraServer cam = AppRun.cameras.get(2);
        assertEquals(AppRun.cloud.camera(NEW_SN).get("PasswordCam"), cam.password());
        assertEquals("1", cam.value("SnapshotEvtRcpt/FTP/Enable"));
        assertEquals("127.0.0.1", cam.value("SnapshotEvtRcpt/FTP/Server"));
        assertEquals("camera_42", cam.value("SnapshotEvtRcpt/FTP/User"));
        assertEquals("\\42\\" + NEW_SN, cam.value("SnapshotEvtRcpt/FTP/Path"));
        assertEquals("100", cam.value("MotionDetection/W00/Sensitivity"));
    }

    /** J9: a scanned serial is looked for by UPnP; found: ports read, named, saved; then, in the same session, unknown: cantfind after 5 s. */
    @Test
    public void scannedCameraIsFoundNamedAndSaved() throws InterruptedException {
        System.setProperty("cling.search.locations", "http://127.0.0.2/upnp/description.xml,"
                + "http://127.0.0.3/upnp/description.xml,http://127.0.0.4/upnp/description.xml");
        MainActivity main = alice();
        Application app = RuntimeEnvironment.getApplication();
        IBinder binder = Robolectric.buildService(AndroidUpnpServiceImpl.class).create().get().onBind(null);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AndroidUpnpServiceImpl.class), binder);

        scan(main, "CAMIP:" + NEW_SN);
        long first = System.currentTimeMillis();
        AlertDialog name = AppRun.alert(R.string.change_cam_name);
        ((EditText) shadowOf(name).getView()).setText("Attic");
        name.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.waitUntil("the named camera listed", 20000, () -> grid(main).getAdapter().getCount() == 3);
        assertRow(main, 2, "Attic", Color.GREEN);
        Map<String, Object> rec = AppRun.cloud.camera(NEW_SN);
        assertEquals(42, AppRun.cloud.cameraOwner(NEW_SN));
        assertEquals("Attic", rec.get("CamName"));
        assertEquals("127.0.0.4", rec.get("IpInt"));
        assertEquals("554", rec.get("PortExt"));
        assertEquals("554", rec.get("PortInt"));

        // the first search's 5 s timer has run before the next search starts
        Thread.sleep(Math.max(0, first + 5500 - System.currentTimeMillis()));
        scan(main, "CAMIP:FFFFFFFFFFFF");
        long start = System.currentTimeMillis();
        AppRun.alert(R.string.cantfind).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(System.currentTimeMillis() - start >= 4500);
    }

    /** J9 with a scanned code too short to hold a serial: the scan is reported as failed. */
    @Test
    public void shortScannedCodeFails() {
        MainActivity main = alice();
        scan(main, "CAM");
        assertEquals(main.getString(R.string.fail), ShadowToast.getTextOfLatestToast());
    }

    /** J9 with the cloud unreachable when the found camera is named: the user is told and the camera is not listed. */
    @Test
    public void scannedCameraNotSavedIsNotListed() {
        System.setProperty("cling.search.locations", "http://127.0.0.4/upnp/description.xml");
        MainActivity main = alice();
        Application app = RuntimeEnvironment.getApplication();
        IBinder binder = Robolectric.buildService(AndroidUpnpServiceImpl.class).create().get().onBind(null);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AndroidUpnpServiceImpl.class), binder);

        scan(main, "CAMIP:" + NEW_SN);
        AlertDialog name = AppRun.alert(R.string.change_cam_name);
        AppRun.cloud.stop();
        name.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.alert(R.string.connection_failed);
        assertEquals(2, grid(main).getAdapter().getCount());
    }

    /** J10: rename from the row's configuration popup: the new name in the list and in the cloud. */
    @Test
    public void renameCamera() {
        MainActivity main = alice();
        Dialog rename = popupAction(main, 1, R.id.rename_cam, R.id.new_name);
        ((EditText) rename.findViewById(R.id.new_name)).setText("Backyard");
        rename.findViewById(R.id.cancelRename).performClick();
        AppRun.waitUntil("the new name listed", 20000, () -> "Backyard".equals(rowName(main, 1)));
        assertEquals("Backyard", AppRun.cloud.camera("B2C3D4E5F6A1").get("CamName"));
        assertEquals("Hall", rowName(main, 0));
    }

    /** J11: delete from the popup after confirming: camera credentials reset, cloud record removed, list updated. */
    @Test
    public void deleteCamera() {
        MainActivity main = alice();
        popupAction(main, 1, R.id.delete_cam, 0);
        AppRun.alert(R.string.delete_msg).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.waitUntil("the camera gone from the list", 20000, () -> grid(main).getAdapter().getCount() == 1);
        assertRow(main, 0, "Hall", Color.GREEN);
        assertEquals(0, AppRun.cloud.cameraOwner("B2C3D4E5F6A1"));
        assertEquals("admin", AppRun.cameras.get(1).password());
    }

    /** J12: the info dialog shows serial, address, model, UPnP state; "activate UPnP" maps the port, the cloud gets it. */
    @Test
    public void infoDialogAndUpnpActivation() {
        MainActivity main = alice();
        row(main, 0).findViewById(R.id.infoCam).performClick();
        assertEquals("Activated", text(dialogWith(R.id.activate_camUPNP), R.id.info_camUPNP_val));
        row(main, 1).findViewById(R.id.infoCam).performClick();
        Dialog info = dialogWith(R.id.activate_camUPNP);
        assertEquals("B2C3D4E5F6A1", text(info, R.id.info_camMac_val));
        assertEquals("127.0.0.3", text(info, R.id.info_camIP_val));
        assertEquals("IPX-100", text(info, R.id.info_camModel_val));
        assertEquals("Disabled", text(info, R.id.info_camUPNP_val));
        info.findViewById(R.id.activate_camUPNP).performClick();
        AppRun.alert(R.string.upnpactiv);
        assertEquals("554", AppRun.cameras.get(1).param("upnp.rtsp.ext_port"));
        assertEquals("554", AppRun.cloud.camera("B2C3D4E5F6A1").get("PortExt"));
        assertEquals("Enabled", text(info, R.id.info_camUPNP_val));
        assertEquals(View.GONE, info.findViewById(R.id.activate_camUPNP).getVisibility());
    }

    /** UPnP activation of a camera that stopped answering: no crash, the dialog still shows UPnP disabled with its link. */
    @Test
    public void upnpActivationWithCameraGone() {
        MainActivity main = alice();
        row(main, 1).findViewById(R.id.infoCam).performClick();
        Dialog info = dialogWith(R.id.activate_camUPNP);
        AppRun.cameras.remove(1).stop();
        info.findViewById(R.id.activate_camUPNP).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        AppRun.waitUntil("the activation to end", 20000, () -> !progress.isShowing());
        assertEquals("Disabled", text(info, R.id.info_camUPNP_val));
        assertEquals(View.VISIBLE, info.findViewById(R.id.activate_camUPNP).getVisibility());
    }

    // ---------------------------------------------------------------- rules

    /** Result codes of adding: cloud refusals (unknown serial, already on this account, on another) and a camera refusing its factory login. */
    @Test
    public void addCameraResultCodes() throws Exception {
        MainActivity main = alice();
        addCamera(main, "ABCDEF123456", "X");
        AppRun.alert(R.string.invalid_sn).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        addCamera(main, "A1B2C3D4E5F6", "X");
        AppRun.alert(R.string.cam_configured).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        addCamera(main, "D4E5F6A1B2C3", "X");
        AppRun.alert(R.string.cam_is_using).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(44, AppRun.cloud.cameraOwner("D4E5F6A1B2C3"));
        changeCameraPassword("127.0.0.4", "admin", "Changed1");
        addCamera(main, NEW_SN, "X");
        AppRun.alert(R.string.failed_cam_auth);
        assertEquals("Changed1", AppRun.cameras.get(2).password());
    }

    /** Result codes of deleting: a camera refusing the password (401), a camera not answering (-1); nothing removed. */
    @Test
    public void deleteCameraResultCodes() throws Exception {
        MainActivity main = alice();
        changeCameraPassword("127.0.0.2", "Hall2pass", "Changed1");
        popupAction(main, 0, R.id.delete_cam, 0);
        AppRun.alert(R.string.delete_msg).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.alert(R.string.erreur_autorization).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.cameras.remove(1).stop();
        popupAction(main, 1, R.id.delete_cam, 0);
        AppRun.alert(R.string.delete_msg).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.alert(R.string.not_same_network);
        assertEquals(42, AppRun.cloud.cameraOwner("A1B2C3D4E5F6"));
        assertEquals(42, AppRun.cloud.cameraOwner("B2C3D4E5F6A1"));
        assertEquals(2, grid(main).getAdapter().getCount());
    }

    /** The list merge (Tools): a second camera is added, a known serial is not doubled, removal takes the matching one. */
    @Test
    public void cameraListMergeRules() {
        ArrayList<IpCamModel> list = new ArrayList<>();
        CamIpManager.getInstance().setAllUPNPcam(list);
        Tools.addCamToFinalList(cam("A1B2C3D4E5F6"));
        Tools.addCamToFinalList(cam("B2C3D4E5F6A1"));
        Tools.addCamToFinalList(cam("a1b2c3d4e5f6"));
        assertEquals(2, list.size());
        Tools.updateCamToFinalList(cam("C3D4E5F6A1B2"));
        Tools.updateCamToFinalList(cam("b2c3d4e5f6a1"));
        assertEquals(3, list.size());
        Tools.removeCamToFinalList(cam("b2c3d4e5f6a1"));
        assertEquals(2, list.size());
        assertEquals("C3D4E5F6A1B2", list.get(1).getSerialNumber());
    }

    /** The list's sync after a closed dialog runs in the background: a slow cloud does not hold the screen. */
    @Test
    public void syncAfterDialogKeepsTheScreenFree() throws Exception {
        MainActivity main = alice();
        AppRun.settle();
        CountDownLatch held = new CountDownLatch(1);
        Thread slowCloud = new Thread(() -> {
            synchronized (AppRun.cloud) {
                held.countDown();
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
        });
        slowCloud.start();
        held.await();
        long start = System.currentTimeMillis();
        CamIpManager.getInstance().getDialogHelper().onDissmiss();
        assertTrue(System.currentTimeMillis() - start < 1000);
        slowCloud.join();
        AppRun.settle();
        assertEquals(2, grid(main).getAdapter().getCount());
    }

    // ---------------------------------------------------------------- helpers

    private static final String NEW_SN = "C3D4E5F6A1B2";

    private static MainActivity alice() {
        return AppRun.login("alice@example.com", "Secret12", false);
    }

    private static ListView grid(MainActivity main) {
        return (ListView) main.findViewById(R.id.grid_cam);
    }

    /** The row the list shows for position i (built by the list's own adapter). */
    private static View row(MainActivity main, int i) {
        ListView grid = grid(main);
        return grid.getAdapter().getView(i, null, grid);
    }

    private static String rowName(MainActivity main, int i) {
        return text(row(main, i), R.id.camName);
    }

    private static void assertRow(MainActivity main, int i, String name, int color) {
        TextView camName = (TextView) row(main, i).findViewById(R.id.camName);
        assertEquals(name, camName.getText().toString());
        assertEquals(color, ((ColorDrawable) camName.getBackground()).getColor());
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** Menu "add camera", types serial and name, saves. */
    private static void addCamera(MainActivity main, String serial, String name) {
        main.onOptionsItemSelected(new RoboMenuItem(R.id.menu_addCam));
        Dialog add = dialogWith(R.id.save_add_cam);
        ((EditText) add.findViewById(R.id.serial_number)).setText(serial);
        ((EditText) add.findViewById(R.id.camera_name)).setText(name);
        add.findViewById(R.id.save_add_cam).performClick();
    }

    /** Row i's configuration icon, then the popup's button; returns the dialog holding viewId that it opens (when not 0). */
    private static Dialog popupAction(MainActivity main, int i, int button, int viewId) {
        row(main, i).findViewById(R.id.config).performClick();
        dialogWith(button).findViewById(button).performClick();
        return viewId == 0 ? null : dialogWith(viewId);
    }

    /** A scanner app's result handed to MainActivity. */
    private static void scan(MainActivity main, String code) {
        Intent result = new Intent().putExtra("SCAN_RESULT", code).putExtra("SCAN_RESULT_FORMAT", "QR_CODE");
        main.onActivityResult(MainActivity.REQUEST_CODE, Activity.RESULT_OK, result);
    }

    /** Waits for the latest dialog to be a shown one holding the view. */
    private static Dialog dialogWith(int id) {
        AppRun.waitUntil("a dialog with view " + id, 20000, () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(id) != null;
        });
        return ShadowDialog.getLatestDialog();
    }


    private static IpCamModel cam(String serial) {
        IpCamModel cam = new IpCamModel();
        cam.setSerialNumber(serial);
        return cam;
    }

    /** The camera's admin password changed on the camera itself (its own web API), outside the app. */
    private static void changeCameraPassword(String ip, String current, String next) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL("http://" + ip + "/cgi-bin/admin/user_security.lua").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Authorization", "Basic "
                + Base64.getEncoder().encodeToString(("admin:" + current).getBytes(StandardCharsets.UTF_8)));
        c.getOutputStream().write(("action=add&group=vaadmin&user=admin&pass=" + next).getBytes(StandardCharsets.UTF_8));
        assertEquals(200, c.getResponseCode());
    }
}
