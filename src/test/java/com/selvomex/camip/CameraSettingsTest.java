package com.selvomex.camip;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.selvomex.camip.models.IpCamModel;
import com.selvomex.camip.parser.iPixordCamAPIConnection;
import com.selvomex.camip.parser.wsxml.EvtdSnapshot;
import com.selvomex.camip.parser.wsxml.GenericXmlParser;
import com.selvomex.camip.parser.wsxml.Motion;
import com.selvomex.camip.parser.wsxml.MotionDetectionList;
import com.selvomex.camip.parser.wsxml.Sdcard;
import com.selvomex.camip.parser.wsxml.System;
import com.selvomex.camip.parser.wsxml.Video;
import com.selvomex.camip.parser.wsxml.VideoDuration;
import com.selvomex.camip.parser.wsxml.WebServiceListener;
import com.selvomex.camip.parser.wsxml.WirelessList;
import com.selvomex.camip.parser.wsxml.iPixordWifiParams;
import com.selvomex.camip.ressources.CamIpManager;
import com.selvomex.camip.views.SettingsView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.xmlpull.v1.XmlPullParserException;

import java.util.ArrayList;
import java.util.List;

import standin.CameraServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Camera settings jobs J13, J14 (the Hall camera, from the app's start) and the XML parsers of the camera's answers. */
@RunWith(RobolectricTestRunner.class)
public class CameraSettingsTest {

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

    /** J13: the camera's networks with signal and security; a chosen network and key stored on the camera; Wi-Fi disabled. */
    @Test
    public void wifiSettings() {
        MainActivity main = openSettings();
        CameraServer cam = AppRun.cameras.get(0);
        main.findViewById(R.id.wifiSettings).performClick();
        Spinner networks = (Spinner) main.findViewById(R.id.wifiName);
        assertEquals(3, networks.getCount());
        assertNetwork(main, 0, "HomeNet", "WPA2-PSK", R.string.good_signal);
        assertEquals("homenet-key", text(main, R.id.wifipass));

        networks.setSelection(1);
        assertNetwork(main, 1, "Neighbour", "WPA-PSK", R.string.medium_signal);
        ((EditText) main.findViewById(R.id.wifipass)).setText("neighbour-key");
        main.findViewById(R.id.validate).performClick();
        AppRun.alert(R.string.wirless_saved).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("Neighbour", cam.value("wireless/SSID"));
        assertEquals("wpa-psk", cam.value("wireless/Security"));
        assertEquals("neighbour-key", cam.value("wireless/wpa/Pre_Shared_Key"));
        AppRun.waitUntil("the settings read again", 10000, () -> {
            List<CameraServer.Request> log = cam.requests();
            return "GET /cgi-bin/admin/wireless.lua -> 200".equals(log.get(log.size() - 1).toString());
        });
        assertEquals("neighbour-key", text(main, R.id.wifipass));
        assertEquals(1, networks.getSelectedItemPosition());

        assertTrue(main.findViewById(R.id.toogle_wifi_state).isEnabled());
        main.findViewById(R.id.toogle_wifi_state).performClick();
        AppRun.waitUntil("Wi-Fi disabled", 10000, () -> !main.findViewById(R.id.toogle_wifi_state).isEnabled());
        assertEquals("", cam.value("wireless/SSID"));
        assertEquals("", cam.value("wireless/wpa/Pre_Shared_Key"));
        assertEquals("false", cam.value("wireless/Wireless_Connection"));
    }

    /** J14: motion and video recording to SD and the duration saved on the camera; then the motion sensitivity. */
    @Test
    public void recordingSettings() {
        MainActivity main = openSettings();
        CameraServer cam = AppRun.cameras.get(0);
        main.findViewById(R.id.SDcardSettings).performClick();
        main.findViewById(R.id.motionDetectionSettings).performClick();
        CheckBox motion = (CheckBox) main.findViewById(R.id.savenotif__activator_checkbox);
        CheckBox video = (CheckBox) main.findViewById(R.id.savevideo_activator_checkbox);
        Spinner duration = (Spinner) main.findViewById(R.id.duration_spinner);
        Spinner sensitivity = (Spinner) main.findViewById(R.id.list_sensibility);
        assertTrue(motion.isChecked());
        assertFalse(video.isChecked());
        assertEquals("5", duration.getSelectedItem());
        assertEquals(1, sensitivity.getSelectedItemPosition());

        motion.performClick();
        video.performClick();
        duration.setSelection(3);
        AppRun.waitUntil("the duration chosen", 5000, () -> "8".equals(((SettingsView) settingsFragment(main)).duree));
        main.findViewById(R.id.button_save).performClick();
        AppRun.alert(R.string.sd_saved);
        assertEquals("0", cam.value("snapshot/sd/enable"));
        assertEquals("1", cam.value("video/sd/enable"));
        assertEquals("8", cam.value("EvtdVideo/Duration"));

        sensitivity.setSelection(2);
        main.findViewById(R.id.save_motion_config).performClick();
        AppRun.alert(R.string.ftp_saved);
        assertEquals("100", cam.value("MotionDetection/W00/Sensitivity"));
    }

    /** J13 with a key holding the characters XML marks up: the camera stores the key as typed. */
    @Test
    public void wifiKeyWithAmpersandAndBrackets() {
        MainActivity main = openSettings();
        main.findViewById(R.id.wifiSettings).performClick();
        ((Spinner) main.findViewById(R.id.wifiName)).setSelection(1);
        assertNetwork(main, 1, "Neighbour", "WPA-PSK", R.string.medium_signal);
        ((EditText) main.findViewById(R.id.wifipass)).setText("cats&dogs<3>");
        main.findViewById(R.id.validate).performClick();
        AppRun.alert(R.string.wirless_saved);
        assertEquals("cats&dogs<3>", AppRun.cameras.get(0).value("wireless/wpa/Pre_Shared_Key"));
        assertEquals("Neighbour", AppRun.cameras.get(0).value("wireless/SSID"));
    }

    /** Settings the camera did not take (it left the network) are not reported saved. */
    @Test
    public void settingsNotTakenAreNotReportedSaved() {
        MainActivity main = openSettings();
        AppRun.cameras.remove(0).stop();
        main.findViewById(R.id.validate).performClick();
        AppRun.alert(R.string.not_same_network).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        main.findViewById(R.id.button_save).performClick();
        AppRun.alert(R.string.not_same_network);
    }

    // ---------------------------------------------------------------- rules

    /** A camera refusing the password: each read (Get, sendGet) tells its listener once, -1 and no body. */
    @Test
    public void refusedReadAnswersOnce() {
        IpCamModel cam = new IpCamModel();
        cam.setIpInt("127.0.0.2");
        cam.setCamLogin("admin");
        cam.setCamPassword("wrong");
        CamIpManager.getInstance().setCurrentCamDevice(cam);
        List<String> calls = new ArrayList<>();
        WebServiceListener listener = (caller, status, body) -> calls.add(status + " " + body);
        new iPixordCamAPIConnection(cam, "/cgi-bin/admin/wireless.lua").setWebServiceListener(listener).Get();
        assertEquals("[-1 null]", calls.toString());
        calls.clear();
        new iPixordCamAPIConnection(cam, "/cgi-bin/admin/wireless_setting.cgi").setWebServiceListener(listener)
                .sendGet("/cgi-bin/admin/wireless_setting.cgi");
        assertEquals("[-1 null]", calls.toString());
    }

    /** The parsers on answers as the camera words them: declaration, whitespace, unknown and nested elements, empty leaves. */
    @Test
    public void xmlParsersReadTheCameraAnswers() throws Exception {
        WirelessList aps = (WirelessList) new WirelessList().parse("<?xml version=\"1.0\"?>\n<root>\n <Other><x>1</x></Other>\n"
                + " <AP_List>\n  <AP_Num>2</AP_Num>\n  <AP><SSID>HomeNet</SSID><Level>-45</Level><Extra><y/></Extra>"
                + "<Ch>6</Ch><Enc>WPA2-PSK</Enc></AP>\n  <AP><SSID/><Enc>NONE</Enc></AP>\n </AP_List>\n</root>").get(0);
        assertEquals("2", aps.getAP_Num());
        assertEquals(2, aps.getAP().size());
        WirelessList.AP first = aps.getAP().get(0);
        assertEquals("HomeNet/-45/6/WPA2-PSK", first.getSSID() + "/" + first.getLevel() + "/" + first.getCh() + "/" + first.getEnc());
        assertEquals("", aps.getAP().get(1).getSSID());
        assertNull(aps.getAP().get(1).getLevel());

        iPixordWifiParams wifi = (iPixordWifiParams) new iPixordWifiParams().parse("<root><wireless>"
                + "<Wireless_status>yes</Wireless_status><Adhoc><Mode>a</Mode><Passive><Type>t</Type><Any/></Passive></Adhoc>"
                + "<wep><WEP_Key1>k1</WEP_Key1><Other>o</Other></wep><SSID>HomeNet</SSID>"
                + "<wpa><Encryption>aes</Encryption><Pre_Shared_Key>secret</Pre_Shared_Key></wpa>"
                + "<Security>wpa2-psk</Security></wireless></root>").get(0);
        assertEquals("yes HomeNet wpa2-psk secret aes k1 a t", wifi.getWireless_status() + " " + wifi.getSSID() + " "
                + wifi.getSecurity() + " " + wifi.getWpa().getPre_Shared_Key() + " " + wifi.getWpa().getEncryption() + " "
                + wifi.getWep().getWEP_Key1() + " " + wifi.getAdhoc().getMode() + " " + wifi.getAdhoc().getPassive().getType());
        assertNull(wifi.getChannel());

        Sdcard sd = (Sdcard) new Sdcard().parse("<root><filesystem>vfat</filesystem><x><y/></x>"
                + "<status>OK</status><message>NO_ERROR</message></root>").get(0);
        assertEquals("OK NO_ERROR vfat", sd.getStatus() + " " + sd.getMessage() + " " + sd.getFilesystem());

        String event = "<ftp><enable>0</enable><server/></ftp><sd><enable>1</enable><cyclic>1</cyclic><x/></sd>";
        assertEquals("1", ((Video) new Video().parse("<root><video>" + event + "</video></root>").get(0)).sd.getEnable());
        assertEquals("1", ((Motion) new Motion().parse("<root><snapshot>" + event + "</snapshot></root>").get(0)).sd.getEnable());

        VideoDuration vd = (VideoDuration) new VideoDuration().parse("<root><EvtdVideo><Enable>on</Enable><Duration>8</Duration>"
                + "<Trigger><Type>MOTION</Type></Trigger><DuringOnly>on</DuringOnly></EvtdVideo></root>").get(0);
        assertEquals("8 on on", vd.getDuration() + " " + vd.getEnable() + " " + vd.getDuringOnly());

        MotionDetectionList md = (MotionDetectionList) new MotionDetectionList().parse("<root><MotionDetection><Enable>on</Enable>"
                + "<W01><Sensitivity>80</Sensitivity></W01><W00><Name>Default00</Name><Sensitivity>90</Sensitivity></W00>"
                + "</MotionDetection></root>").get(0);
        assertEquals("on 90 Default00", md.getEnable() + " " + md.wnumberConfig.sensitivity + " " + md.wnumberConfig.name);

        System sys = (System) new System().parse("<root><system><host>cam</host><timezone>UTC-1</timezone><start_time/>"
                + "<ntp_server>pool.ntp.org</ntp_server></system></root>").get(0);
        assertEquals("cam UTC-1  pool.ntp.org", sys.getHost() + " " + sys.getTimezone() + " " + sys.getStart_time() + " "
                + sys.getNtp_server());

        EvtdSnapshot snap = (EvtdSnapshot) new EvtdSnapshot().parse("<root><EvtdSnapshot><Enable>on</Enable><Duringonly>off"
                + "</Duringonly><Schedule><Day>0,6</Day><EndTime>23:59</EndTime></Schedule></EvtdSnapshot></root>").get(0);
        assertEquals("on off 0,6 23:59", snap.Enable + " " + snap.Duringonly + " " + snap.scheduleConfig.Day + " "
                + snap.scheduleConfig.EndTime);
    }

    /** Answers the parsers refuse or find nothing in: another document element, another group, a cut answer. */
    @Test
    public void xmlParsersRefuseOtherAnswers() throws Exception {
        assertEquals(0, new VideoDuration().parse("<root><EvtdSnapshot><Enable>on</Enable></EvtdSnapshot></root>").size());
        assertEquals(0, new WirelessList().parse("<root/>").size());
        Object[][] refused = {{new Sdcard(), "<sd_status><status>OK</status></sd_status>"},
                {new iPixordWifiParams(), "<wireless><SSID>x</SSID></wireless>"}, {new iPixordWifiParams(), "<root><wireless><SSID>x"}};
        for (Object[] answer : refused) {
            try {
                fail("parsed " + answer[1] + " as " + ((GenericXmlParser<?, ?>) answer[0]).parse((String) answer[1]));
            } catch (XmlPullParserException expected) {
            }
        }
    }

    // ---------------------------------------------------------------- helpers

    /** Logs in, then the Hall row's configuration popup -> settings; waits for the camera's settings to be shown. */
    private static MainActivity openSettings() {
        MainActivity main = AppRun.login("alice@example.com", "Secret12", false);
        ListView grid = (ListView) main.findViewById(R.id.grid_cam);
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.config).performClick();
        AppRun.waitUntil("the configuration popup", 10000, () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.settings) != null);
        Dialog popup = ShadowDialog.getLatestDialog();
        popup.findViewById(R.id.settings).performClick();
        AppRun.waitUntil("the camera's settings", 20000, () -> main.findViewById(R.id.wifiName) != null
                && ((Spinner) main.findViewById(R.id.wifiName)).getAdapter() != null);
        return main;
    }

    private static Object settingsFragment(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.contentFragment);
    }

    private static void assertNetwork(MainActivity main, int position, String ssid, String security, int signal) {
        AppRun.waitUntil("network " + ssid + " shown", 5000, () -> security.equals(text(main, R.id.encode)));
        Spinner networks = (Spinner) main.findViewById(R.id.wifiName);
        assertEquals(position, networks.getSelectedItemPosition());
        assertEquals(ssid, text(networks.getSelectedView(), R.id.txtspinner));
        assertEquals(main.getString(signal), text(main, R.id.signal));
        assertEquals(main.getString(R.string.yes), text(main, R.id.auth));
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
