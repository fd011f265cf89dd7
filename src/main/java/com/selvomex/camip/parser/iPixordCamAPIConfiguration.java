/*
 * Builds configuration requests for a network camera and sends them through
 * iPixordCamAPIConnection, covering reboot, motion schedule, FTP upload, wireless, time zone,
 * credentials, motion detection, stream and recording settings. Each sending method assembles an
 * XML body (form-encoded for the credential calls) from fixed values and its arguments, and posts
 * it to an admin or operator endpoint. Most methods return the connection result cast to Integer
 * and unboxed to int. Some take the camera address as an argument, and others read the current
 * device from CamIpManager. The one call order the code needs is in FirstconfigureCameraTimezone:
 * it reads the system settings first and only then posts the time zone, echoing back every other
 * system field it read.
 */
package com.selvomex.camip.parser;

import android.content.Context;
import android.util.Log;

import com.selvomex.camip.models.IpCamModel;
import com.selvomex.camip.parser.wsxml.Reboot;
import com.selvomex.camip.parser.wsxml.UserSecurity;
import com.selvomex.camip.parser.wsxml.WebServiceListener;
import com.selvomex.camip.parser.wsxml.iPixordWifiParams;
import com.selvomex.camip.ressources.CamIpManager;
import com.selvomex.camip.ressources.Constantes;
import com.selvomex.camip.ressources.iPixordConfigConstants;
import com.selvomex.camip.utils.Logr;

import java.util.List;

public class iPixordCamAPIConfiguration {

    /**
     * Log tag for most log calls here; a few calls pass their own literal tags instead.
     */
    public static String TAG = "iPixordCamAPIConfiguration";

    //---------------------------REBOOT---------------------------//
    public static int reboot(Reboot reboot){
        // The target is always the current device held by CamIpManager, not an argument.
        String ip = CamIpManager.getInstance().getCurrentCamDevice().getIpInt();
        String url = String.format("http://%s/cgi-bin/admin/reboot.lua", ip);

        // getReset_config() is concatenated without escaping, so its value must already be valid
        // element text.
        String body = "<root>" +
                "<reset_config>" + reboot.getReset_config()+ "</reset_config>" +
                "</root>";

        // exec returns Object; the cast to Integer and the unboxing to int throw if it returns
        // null or another type. The other methods here return the same way.
        return (Integer) iPixordCamAPIConnection.exec(url, body,true, true);
    }

    public static int configureMotionDateTime(boolean[] motionDays, String startTime, String endTime)
    {
        // Joins the indices of the selected days with commas, reading exactly indices 0 to 6, so
        // motionDays needs at least 7 elements. For example, true only at 1 and 3 gives "1,3", and
        // no selected day gives an empty Day element.
        String days = "";
        for (int i = 0; i < 7; i ++)
            if (motionDays[i]) {
                // A comma is added only before the second and later indices, so the list has no
                // leading or trailing comma.
                if (days.length() != 0) days += ",";
                days += i;
            }


        Log.v(TAG, "Setting motion date time on the local camera");

        // The three %s placeholders take days, startTime and endTime in that order, inserted as
        // given without checking or escaping.
        String postData = String.format("<root>" +
                "<EvtdSnapshot>" +
                "<Enable>on</Enable>" +
                "<Duringonly>on</Duringonly>" +
                "<Schedule>" +
                "<Day>%s</Day>" +
                "<StartTime>%s</StartTime>" +
                "<EndTime>%s</EndTime>" +
                "</Schedule>" +
                "</EvtdSnapshot>" +
                "</root>",days,startTime,endTime);

        String ipInt = CamIpManager.getInstance().getCurrentCamDevice().getIpInt();

        // The query names the EvtdSnapshot group, the same group the body's root element wraps.
        String url = String.format("http://%s/cgi-bin/admin/param.cgi?action=update&EvtdSnapshot", ipInt);
        Log.v(TAG, "POST to " + url);
        Log.v(TAG, postData);

        return (Integer) iPixordCamAPIConnection.exec(url, postData,true, true);
    }

    public static int configureFtpServerForMotion(String ip,String userId,String camSerial)
    {


        Log.v(TAG, "Local camera configuration started..");

        // The arguments fill Server, Port, User, Password and Path in order, so MOTION_FTP_PORT
        // must be an integer type for %d. The path is one backslash, the user id, another
        // backslash, then the serial: userId "42" and camSerial "A1" give \42\A1.
        String postData = String.format("<root>" +
                "<SnapshotEvtRcpt>"+
                "<FTP>"+
                    "<Enable>1</Enable>"+
                    "<Server>%s</Server>"+
                    "<Port>%d</Port>"+
                    "<User>%s</User>"+
                    "<Password>%s</Password>"+
                    "<Path>%s</Path>"+
                    "<Prefix>event</Prefix>"+
                    "<Interval>30</Interval>"+
                "</FTP>"+
                "</SnapshotEvtRcpt>"+
                "</root>",
                iPixordConfigConstants.MOTION_FTP_SERVER_NAME,
                iPixordConfigConstants.MOTION_FTP_PORT,
                "camera_" + userId,
                "FTP_PASSWORD",
                "\\" + userId + "\\" + camSerial);

        // Unlike reboot, the camera address comes from the ip argument.
        String url = String.format("http://%s/cgi-bin/admin/param.cgi?action=update&SnapshotEvtRcpt", ip);
        Logr.i(TAG, "FTP POST to " + url);
        Logr.i(TAG,postData);

        return (Integer) iPixordCamAPIConnection.exec(url, postData,true, true);
    }

    public static int First_configureFtpServerForMotion(String ip,String userId,String camSerial,String login,String password)
    {


        Log.v(TAG, "Local camera configuration started..");

        // The body is the same one configureFtpServerForMotion builds.
        String postData = String.format("<root>" +
                "<SnapshotEvtRcpt>"+
                "<FTP>"+
                    "<Enable>1</Enable>"+
                    "<Server>%s</Server>"+
                    "<Port>%d</Port>"+
                    "<User>%s</User>"+
                    "<Password>%s</Password>"+
                    "<Path>%s</Path>"+
                    "<Prefix>event</Prefix>"+
                    "<Interval>30</Interval>"+
                "</FTP>"+
                "</SnapshotEvtRcpt>"+
                "</root>",
                iPixordConfigConstants.MOTION_FTP_SERVER_NAME,
                iPixordConfigConstants.MOTION_FTP_PORT,
                "camera_" + userId,
                "FTP_PASSWORD",
                "\\" + userId + "\\" + camSerial);

        String url = String.format("http://%s/cgi-bin/admin/param.cgi?action=update&SnapshotEvtRcpt", ip);
        Logr.i(TAG, "FTP POST to " + url);
        Logr.i(TAG,postData);

        // The only difference from configureFtpServerForMotion: the request goes through
        // First_exec, which also receives the login and password arguments.
        return (Integer) iPixordCamAPIConnection.First_exec(url, postData,true, true,login,password);
    }


    //---------------------------WIFI---------------------------//
    //Wireless settings are not fetched; always returns null
    public static iPixordWifiParams getWifiParams(){
        Log.v(TAG, "Getting the camera wireless settings..");

        String ipInt = CamIpManager.getInstance().getCurrentCamDevice().getIpInt();
        Log.v(TAG, "Load current IP : " + ipInt);


        return null;

    }
    //Save Wifi params
    public static int SetWifiParams(iPixordWifiParams wifiParams){
        Log.v(TAG, "Configuring the camera's wireless settings..");

        String ipInt = CamIpManager.getInstance().getCurrentCamDevice().getIpInt();
        Log.v(TAG, "Load current IP : " +ipInt);


        Log.i("WIRELESS STATUS ", wifiParams.getWireless_status());
        // wifiParams must be non-null, since its status is logged before the body is built.
        String url = String.format("http://%s/cgi-bin/admin/wireless_conn.lua", ipInt);

        Log.v("URL ", url);

        // Values go in as they are, except SSID and Pre_Shared_Key, which pass through xmlText.
        // getAdhoc(), getAdhoc().getPassive(), getWep() and getWpa() must all return objects, or
        // building the body throws.
        String postBody = "<root>" +
                "<wireless>" +
                "<Wireless_Connection>" + wifiParams.getWireless_Connection()+ "</Wireless_Connection>" +
                "<IP_Mode>" + wifiParams.getIP_Mode()+ "</IP_Mode>" +
                "<WIRELESS_MAC>"+wifiParams.getWIRELESS_MAC()+"</WIRELESS_MAC>" +
                "<WIRELESS_IP>"+wifiParams.getWIRELESS_IP()+"</WIRELESS_IP>" +
                "<Netmask>"+wifiParams.getNetmask()+"</Netmask>" +
                "<Gateway>"+wifiParams.getGateway()+"</Gateway>" +
                "<WIRELESS_IP_PRI>"+wifiParams.getWIRELESS_IP_PRI()+"</WIRELESS_IP_PRI>" +
                "<Netmask_PRI>"+wifiParams.getNetmask_PRI()+"</Netmask_PRI>" +
                "<Gateway_PRI>"+wifiParams.getGateway_PRI()+"</Gateway_PRI>" +
                "<Brower_IP>"+wifiParams.getBrower_IP()+"</Brower_IP>" +
                "<Brower_Conn>"+wifiParams.getBrower_Conn()+"</Brower_Conn>" +
                "<Wireless_status>"+wifiParams.getWireless_status()+"</Wireless_status>" +
                "<Wireless_Mode>"+wifiParams.getWireless_Mode()+"</Wireless_Mode>" +
                "<Operation_Mode>"+wifiParams.getOperation_Mode()+"</Operation_Mode>" +
                "<SSID>"+xmlText(wifiParams.getSSID())+"</SSID>" +
                "<Security>"+wifiParams.getSecurity()+"</Security>" +
                "<Domain>"+wifiParams.getDomain()+"</Domain>" +
                "<Channel>"+wifiParams.getChannel()+"</Channel>" +
                "<Adhoc>"+
                    "<Mode>"+wifiParams.getAdhoc().getMode()+"</Mode>"+
                    "<Passive>"+
                        "<Type>"+wifiParams.getAdhoc().getPassive().getType()+"</Type>"+
                        "<Default>"+wifiParams.getAdhoc().getPassive().getDefault()+"</Default>"+
                        "<Any>"+wifiParams.getAdhoc().getPassive().getAny()+"</Any>"+
                    "</Passive>"+
                "</Adhoc>"+
                "<wep>"+
                    "<WEP_Auth>"+wifiParams.getWep().getWEP_Auth()+"</WEP_Auth>"+"" +
                    "<WEP_Encryption>"+wifiParams.getWep().getWEP_Encryption()+"</WEP_Encryption>"+
                    "<WEP_KeyType>"+wifiParams.getWep().getWEP_KeyType()+"</WEP_KeyType>"+
                    "<WEP_SEL>"+wifiParams.getWep().getWEP_SEL()+"</WEP_SEL>"+
                    "<WEP_Key1>"+wifiParams.getWep().getWEP_Key1()+"</WEP_Key1>"+
                    "<WEP_Key2>"+wifiParams.getWep().getWEP_Key2()+"</WEP_Key2>"+
                    "<WEP_Key3>"+wifiParams.getWep().getWEP_Key3()+"</WEP_Key3>"+
                    "<WEP_Key4>"+wifiParams.getWep().getWEP_Key4()+"</WEP_Key4>"+
                "</wep>"+
                "<wpa>"+
                    "<Encryption>"+wifiParams.getWpa().getEncryption()+"</Encryption>"+
                    "<Pre_Shared_Key>"+xmlText(wifiParams.getWpa().getPre_Shared_Key())+"</Pre_Shared_Key>"+
                "</wpa>"+
                "</wireless>" +
                "</root>";

        return (Integer) iPixordCamAPIConnection.exec(url, postBody,true, true);
    }

    //Text put in an XML element: the characters that would end or open markup, escaped
    private static String xmlText(String value) {
        // "&" is replaced first, so the ampersands of the later &lt; and &gt; entities are not
        // escaped again: "a<b&c" becomes "a&lt;b&amp;c". A null value throws NullPointerException.
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    public static int SetWifiParams(String serviceIp, String ssid,int security ,boolean useDHCP ,String SecurityType,String Domain,String Password) {
        String ipInt = CamIpManager.getInstance().getCurrentCamDevice().getIpInt();

        //Revoke the current wireless connection
        String url = String.format("http://%s/cgi-bin/admin/wireless_conn.lua", ipInt);
        // Only Wireless_Connection is sent, so the body is the same for any argument values.
        String postBody = "<root>" +
                "<wireless>" +
                "<Wireless_Connection>false</Wireless_Connection>" +
                "</wireless>" +
                "</root>";
        return (Integer) iPixordCamAPIConnection.exec(url, postBody, true, true);
    }



    //---------------------------DATETIME---------------------------//
    public static int configureCameraTimezone(final IpCamModel newDevice, final com.selvomex.camip.parser.wsxml.System currentSystemParams){
        // The address comes from the current device, and the time zone from the user held by
        // CamIpManager.
        final String url = String.format("http://%s/cgi-bin/admin/system.lua",CamIpManager.getInstance().getCurrentCamDevice().getIpInt());
        Logr.i("url",url);
        final String timezone = CamIpManager.getInstance().getUser().getTimezone();
        Logr.i("NTP",timezone);

        int tz = 0;
        try {
            // The user time zone must be a plain signed integer string. Anything else returns -1
            // before any request is sent. The number is written with its sign flipped: 2 gives
            // "UTC-2", -5 gives "UTC+5", and 0 gives "UTC-0".
            tz =  Integer.parseInt(timezone);
        } catch (NumberFormatException ex) {
            return -1;
        }


        //The camera expects the POSIX form, where the offset sign is inverted
        String post_data = "<root>" +
                "<system>" +
                        "<host>"+currentSystemParams.getHost()+"</host>" +
                        "<led>"+currentSystemParams.getLed()+"</led>" +
                        "<timezone>"+"UTC"+(tz<0?"+"+(-tz):"-"+tz)+"</timezone>" +
                        "<daylightsaving>"+currentSystemParams.getDaylightsaving()+"</daylightsaving>" +
                        "<start_time>"+currentSystemParams.getStart_time()+"</start_time>" +
                        "<end_time>"+currentSystemParams.getEnd_time()+"</end_time>" +
                        "<time_mode>"+currentSystemParams.getTime_mode()+"</time_mode>" +
                        "<set_time>"+currentSystemParams.getSet_time()+"</set_time>" +
                        "<ntp_server_type>"+currentSystemParams.getNtp_server_type()+"</ntp_server_type>" +
                        "<ntp_server>"+currentSystemParams.getNtp_server()+"</ntp_server>" +
                        "<update_interval>"+currentSystemParams.getUpdate_interval()+"</update_interval>" +
                        "<ntp_fromDHCP>"+currentSystemParams.getNtp_fromDHCP()+"</ntp_fromDHCP>" +
                "</system>" +
                "</root>";

        // Every system field except timezone is copied from currentSystemParams, so the caller
        // must pass values freshly read from the camera, or the post writes back stale ones.
        Logr.i("NTP post_data",post_data);

        return (Integer) iPixordCamAPIConnection.exec(url, post_data,true, true);
    }


    //---------------------------FIRST CONFIG---------------------------//
    public static int configureCredentials(IpCamModel newDevice, UserSecurity userSecurity) {
        // The body is form-encoded, not XML. Only the password goes through
        // Connection.encodeParam; action, group and user are concatenated as they are.
        return (Integer) iPixordCamAPIConnection.exec(String.format("http://%s/cgi-bin/admin/user_security.lua", CamIpManager.getInstance().getCurrentCamDevice().getIpInt())
                ,"action=" + userSecurity.getAction()
                        +"&group=" + userSecurity.getGroup()
                        +"&user=" + userSecurity.getUser()
                        +"&pass=" + Connection.encodeParam(userSecurity.getPass())
                ,true
                ,true);
    }

    public static int FirstConfigureCredentials(IpCamModel newDevice, UserSecurity userSecurity) {
        String ipInt = CamIpManager.getInstance().getCurrentCamDevice().getIpInt();
        String url = String.format("http://%s/cgi-bin/admin/user_security.lua", ipInt);
        // Builds the same body as configureCredentials.
        String postData = "action=" + userSecurity.getAction()
                +"&group=" + userSecurity.getGroup()
                +"&user=" + userSecurity.getUser()
                +"&pass=" + Connection.encodeParam(userSecurity.getPass());
        // The log line holds every field except pass.
        Log.e(TAG, "action=" + userSecurity.getAction()
                +"&group=" + userSecurity.getGroup()
                +"&user=" + userSecurity.getUser());

        // Sent through ExecuteFirstPasswordChange instead of exec, and the result is cast the same
        // way.
        return (Integer) iPixordCamAPIConnection.ExecuteFirstPasswordChange(url, postData,true, true);

    }



    //---------------------------SENSIBILITY---------------------------//
    //Save Sensibility params
    public static int configureSensibilityForMotion(String service_ip,String userId, String camSerial){
        Log.v(TAG, "Sensibility motion camera configuration started..");
        // The URL is service_ip followed by a path constant from Constantes, so that constant must
        // begin with "/".
        String url = String.format("http://%s%s",service_ip, Constantes.MOTION_DETECTION_SENDIBILITY);
        Logr.i(TAG,"url sensibility " + url);
        // Enables a single detection window, W00, with fixed position, size, sensitivity 100 and
        // object size 100. The userId and camSerial arguments do not enter the body or the URL.
        String postData = "" +
                "<root>" +
                "<MotionDetection>" +
                "<Enable>on</Enable>" +
                "<W00>" +
                "<Active>on</Active>" +
                "<Name>Default00</Name>" +
                "<Left>12</Left>" +
                "<Top>16</Top>" +
                "<Width>283</Width>" +
                "<Height>195</Height>" +
                "<Sensitivity>100</Sensitivity>" +
                "<Objsize>100</Objsize>" +
                "</W00>" +
                "</MotionDetection>" +
                "</root>";
        Logr.i(TAG,postData);
        return (Integer) iPixordCamAPIConnection.exec(url, postData, true, true);
    }

    //Save Different Sensibility params
    public static int configureDifferentSensibilityForMotion(String service_ip,String userId, String camSerial,int sensitivity){
        Log.v(TAG, "Sensibility motion camera configuration started..");

        // Same window as configureSensibilityForMotion, except that sensitivity is inserted as
        // given, with no range check.
        String postData = "" +
                "<root>" +
                "<MotionDetection>" +
                "<Enable>on</Enable>" +
                "<W00>" +
                "<Active>on</Active>" +
                "<Name>Default00</Name>" +
                "<Left>12</Left>" +
                "<Top>16</Top>" +
                "<Width>283</Width>" +
                "<Height>195</Height>" +
                "<Sensitivity>" +sensitivity+ "</Sensitivity>" +
                "<Objsize>100</Objsize>" +
                "</W00>" +
                "</MotionDetection>" +
                "</root>";
        String url = String.format("http://%s%s",service_ip, Constantes.MOTION_DETECTION_SENDIBILITY);
        Logr.i(TAG,"url sensibility " + url);
        Logr.i(TAG,postData);
        return (Integer) iPixordCamAPIConnection.exec(url, postData, true, true);
    }

    public static int configureMotionSensibilityStream(String service_ip,String userId, String camSerial){
        Log.v(TAG, "Sensibility motion camera configuration started..");
        // Posts to the stream path constant, not the motion detection one.
        String url = String.format("http://%s%s", service_ip, Constantes.MOTION_SENSIBILITY_STREAM);
        Logr.i(TAG,"url sensibility " + url);
        // This body is a plain string, not a format string, so "%F %H:%M:%S" reaches the camera
        // literally. Wrapping it in String.format would turn those into format specifiers.
        String postData = "" +
	    "<root>"+
        "<Stream1>"+
        "<Template>Customized</Template>"+
        "<Fps>10</Fps>"+
        "<Resolution>640x360</Resolution>"+
        "<Codec>h264</Codec>"+
        "<H264>"+
        "<GOP>15</GOP>"+
        "<QT>NONE</QT>"+
        "<QP>30</QP>"+
        "<Bitrate>512000</Bitrate>"+
        "</H264>"+
        "<MPEG4>"+
        "<GOP>30</GOP>"+
        "<QT>NONE</QT>"+
        "<QP>7</QP>"+
        "<Bitrate>384000</Bitrate>"+
        "</MPEG4>"+
        "<MJPEG>"+
        "<QP>50</QP>"+
        "</MJPEG>"+
        "<TextOverlay>"+
        "<Enable>on</Enable>"+
        "<Text>CH2 %F %H:%M:%S</Text>"+
        "</TextOverlay>"+
        "</Stream1>"+
        "</root>";
        Logr.i(TAG,postData);
        return (Integer) iPixordCamAPIConnection.exec(url, postData, true, true);
    }

    public static int configureSensibilityForMotionDelete(String service_ip,String userId, String camSerial){
        Log.v(TAG, "Sensibility motion camera configuration started..");
        // Same endpoint and body as configureMotionSensibilityStream except Fps, which is 15 here
        // instead of 10.
        String url = String.format("http://%s%s", service_ip, Constantes.MOTION_SENSIBILITY_STREAM);
        Logr.i(TAG,"url sensibility " + url);
        System.out.println("url sensibility " + url);
        // Plain string as well, so the % sequences in Text are sent as they are.
        String postData = "" +
                "<root>"+
                "<Stream1>"+
                "<Template>Customized</Template>"+
                "<Fps>15</Fps>"+
                "<Resolution>640x360</Resolution>"+
                "<Codec>h264</Codec>"+
                "<H264>"+
                "<GOP>15</GOP>"+
                "<QT>NONE</QT>"+
                "<QP>30</QP>"+
                "<Bitrate>512000</Bitrate>"+
                "</H264>"+
                "<MPEG4>"+
                "<GOP>30</GOP>"+
                "<QT>NONE</QT>"+
                "<QP>7</QP>"+
                "<Bitrate>384000</Bitrate>"+
                "</MPEG4>"+
                "<MJPEG>"+
                "<QP>50</QP>"+
                "</MJPEG>"+
                "<TextOverlay>"+
                "<Enable>on</Enable>"+
                "<Text>CH2 %F %H:%M:%S</Text>"+
                "</TextOverlay>"+
                "</Stream1>"+
                "</root>";
        Logr.i(TAG,postData);
        return (Integer) iPixordCamAPIConnection.exec(url, postData, true, true);
    }



    //---------------------------RECORD---------------------------//
    public static int setRecordVideo(int enabled){

        String ip = CamIpManager.getInstance().getCurrentCamDevice().getIpInt();
        // Uses the operator path with the video query, while setRecordMotion uses the same path
        // with snapshot.
        String url = String.format("http://%s/cgi-bin/operator/event_handling.lua?video", ip);

        // Only the sd enable value varies. The FTP, SMTP and remote disk targets are fixed and
        // disabled.
        String body = "<?xml version=\"1.0\" standalone=\"yes\"?>" +
                "<root><video>" +
                "<ftp><enable>0</enable><server>192.168.1.1</server><port>21</port><user>guest</user><interval>30</interval><password>guest</password><path>\\ftp\\upload</path><prefix>event</prefix></ftp>" +
                "<smtp><enable>0</enable><server>192.168.1.1</server><port>25</port><user>guest</user><interval>30</interval><password>guest</password><rcpt>rcpt@mail.com</rcpt><from>from@mail.com</from><encrypt>0</encrypt></smtp>" +
                "<sd><enable>" + enabled + "</enable><cyclic>1</cyclic><path>/event/video</path><freespace>500</freespace></sd>" +
                "<remotedisk><enable>0</enable></remotedisk>" +
                "</video></root>";

        Logr.i(TAG, "Video POST to " + url);
        Logr.i(TAG,body);

        return (Integer) iPixordCamAPIConnection.exec(url, body,true, true);
    }

    public static int setRecordMotion(String userId,String camSerial,int enabled){
        String ip = CamIpManager.getInstance().getCurrentCamDevice().getIpInt();
        String url = String.format("http://%s/cgi-bin/operator/event_handling.lua?snapshot", ip);

        // The six arguments fill server, port, user, password, path and sd enable in order. The
        // user and path take the same forms as configureFtpServerForMotion, and ftp upload is
        // always enabled whatever the value of enabled.
        String postData = String.format("<?xml version=\"1.0\" standalone=\"yes\"?>" +
                "<root>" +
                "<snapshot>" +
                "<ftp>" +
                "<enable>1</enable>" +
                "<server>%s</server>" +
                "<port>%d</port>" +
                "<user>%s</user>" +
                "<interval>30</interval>" +
                "<password>%s</password>" +
                "<path>%s</path>" +
                "<prefix>event</prefix>" +
                "</ftp>" +
                "<smtp>" +
                "<enable>0</enable>" +
                "<server>192.168.1.1</server>" +
                "<port>25</port>" +
                "<user>guest</user>" +
                "<interval>30</interval>" +
                "<password>guest</password>" +
                "<rcpt>rcpt@mail.com</rcpt>" +
                "<from>from@mail.com</from>" +
                "<encrypt>0</encrypt>" +
                "</smtp>" +
                "<sd>" +
                "<enable>%d</enable>" +
                "<cyclic>1</cyclic><path>/event/video</path>" +
                "<freespace>500</freespace>" +
                "</sd>" +
                "<remotedisk><enable>0</enable></remotedisk>" +
                "</snapshot>" +
                "</root>",
                iPixordConfigConstants.MOTION_FTP_SERVER_NAME,
                iPixordConfigConstants.MOTION_FTP_PORT,
                "camera_" + userId,
                "FTP_PASSWORD",
                "\\" + userId + "\\" + camSerial,
                enabled);

        Logr.i(TAG, "Motion POST to " + url);
        Logr.i(TAG,postData);

        return (Integer) iPixordCamAPIConnection.exec(url, postData,true, true);
    }

    public static int setVideoDuration(String ip,String duration){
        Log.v(TAG, "Local camera configuration started..");

        // duration is the only variable; triggering is MOTION on every day, 0 to 6, from 0:0 to
        // 23:59.
        String postData = String.format("<?xml version=\"1.0\" standalone=\"yes\"?><root><EvtdVideo><Enable>on</Enable><PreRecording>5</PreRecording><Duration>%s</Duration><Delay>10</Delay><DuringOnly>on</DuringOnly><Trigger><Type>MOTION</Type><Interval>3</Interval></Trigger><Schedule><Day>0,1,2,3,4,5,6</Day><StartTime>0:0</StartTime><EndTime>23:59</EndTime></Schedule></EvtdVideo></root>",duration);

        // The address comes from the ip argument, not from the current device.
        String url = String.format("http://%s/cgi-bin/admin/param.cgi?action=update&EvtdVideo", ip);
        Logr.i(TAG, "Motion POST to " + url);
        Logr.i(TAG,postData);

        return (Integer) iPixordCamAPIConnection.exec(url, postData,true, true);

    }

    public static void FirstconfigureCameraTimezone(final IpCamModel newDevice, final Context context) {
        Log.v(TAG, "Configuring timezone..");
        // Runs asynchronously, so this method returns before the time zone is set, and no status
        // reaches the caller.
        new iPixordCamAPIConnection(CamIpManager.getInstance().getCurrentCamDevice(), "/cgi-bin/admin/system.lua")
                .setCaller(context)
                .setWebServiceListener(new WebServiceListener() {
            @Override
            public void onWebServiceResponse(Object source, int status, String body) {
                Log.v(TAG, "response of /cgi-bin/admin/system.lua");
                // A non-200 status or a null body ends the flow silently, without posting a time
                // zone.
                if (status == 200 && body != null) {
                    try {
                        // The first parsed System entry supplies every field except the time zone.
                        // An empty list throws here and is caught below.
                        List configSystems = new com.selvomex.camip.parser.wsxml.System().parse(body);
                        // The int returned by configureCameraTimezone, including -1 for a bad time
                        // zone, is discarded.
                        configureCameraTimezone(newDevice, (com.selvomex.camip.parser.wsxml.System) configSystems.get(0));
                    } catch (Exception e) {
                        // Parse or post failures are only printed; the listener does not report
                        // them anywhere else.
                        e.printStackTrace();
                    }
                }
            }
        }).asyncGet();
    }
}
