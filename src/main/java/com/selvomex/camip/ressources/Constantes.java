package com.selvomex.camip.ressources;

import com.selvomex.camip.ProductConfig;

/**
 * Addresses, request templates and camera parameter names used by the app.
 * The cloud URLs are built from ProductConfig's fields when this class loads.
 */
public class Constantes {

    // Cloud JSON API
    private static final String API = ProductConfig.CLOUD_WEB_ADDR + "/api";

    public static final String WEB_AUTHENTICATION = API + "/account/Login?email=%s&password=%s";
    public static final String WEB_CREATE_ACCOUNT = API + "/account/Register?email=%s&password=%s&name=%s&lastName=%s&language=%s";
    public static final String WEB_COUNTRY_LIST = API + "/account/GetCountries";
    public static final String WEB_UPDATE_PROFILE = API + "/account/UpdateProfile?";
    public static final String UPDATE_PASSWORD = API + "/account/ChangePassword?userId=%s&oldPassword=%s&newPassword=%s&confirmPassword=%s&language=%s";
    public static final String RESET_PASSWORD = API + "/account/ResetPassword?email=%s&language=%s";

    public static final String WEB_GET_CAM_LIST = API + "/cam/GetCamList?userId=%s";
    public static final String WEB_GET_CAM_STATUS = API + "/cam/GetCamStatus?camSN=%s";
    public static final String WEB_ADD_UPDATE_CAM = API + "/cam/AddUpdateCam";
    public static final String WEB_ADD_CAM_PLUGIN_MOBILE = API + "/cam/AddCamPluginMobile?userId=%s&camSN=%s&camName=%s";
    public static final String CHECKSNADDCAM = API + "/cam/CheckSerial?camSN=%s&language=%s";
    public static final String WEB_REMOVE_CAM = API + "/cam/RemoveCam?camSN=%s";
    public static final String WEB_MOTION_LIST = API + "/cam/GetCamNotifications?camSN=%s&userId=%s";
    public static final String RETURN_IP = API + "/cam/GetExternalIp?camSN=%s";

    public static final String WEB_SEARCH_NOTIF = API + "/notification/Search?pageSize=%s&page=%s&accessCode=%s&dateBegin=%s&dateEnd=%s&value=%s";
    public static final String SEND_NOTIF_REGISTRATION = API + "/notification/Register";
    public static final String SEND_NOTIF_UNREGISTER = API + "/notification/Unregister";
    public static final String CHECK_NOTIFICATION_STATUS = API + "/notification/GetState?";
    public static final String UPDATE_NOTIF_STATE = API + "/notification/SetState?";

    // Cloud image repository and relay: (user id, user id, PhotoName) and (user id, md5(user id), serial)
    public static final String WEB_MOTION_IMG = "http://" + ProductConfig.CLOUD_HTTP_REPOSITORY_ADDR + ":"
            + ProductConfig.CLOUD_HTTP_REPOSITROY_PORT + "/camera_%s/%s/%s";
    public static final String streamingCamRelai = "rtsp://" + ProductConfig.CLOUD_HTTP_REPOSITORY_ADDR + ":8554/relay/%s/%s/%s";

    // Push sender id and the salt of Connection.MD5
    public static final String SENDER_ID = "481516234200";
    public static final String MD5_SALT = "camip";

    // Camera side
    public static final String IPCAMNOTUPGRADED = "0.0.0.0";
    public static final String WEB_LOGIN = "admin";
    public static final String WEB_PASS = "admin";
    public static final String GET_INFO = "/cgi-bin/info.cgi";
    public static final String REFRESH_LOCAL_SNAPSHOT = "/cgi-bin/snapshot.cgi";
    public static final String SET_PARAMS = "/cgi-bin/param.cgi?action=update&";
    public static final String SNAPSHOT = "%s/cgi-bin/snapshot.cgi";
    public static final String MOTION_DETECTION_SENDIBILITY = "/cgi-bin/admin/param.cgi?action=update&MotionDetection";
    public static final String MOTION_SENSIBILITY_STREAM = "/cgi-bin/admin/param.cgi?action=update&Stream1";
    public static final String UPDATE_PARAMS = "http://%s/cgi-bin/param.cgi?action=update&";
    public static final String GET_PARAMS = "http://%s/cgi-bin/param.cgi?action=list&";
    public static final String WIFI_REBOOT = "http://%s/cgi-bin/reboot.cgi";
    public static final String UPLOAD_SOUND = "http://%s/cgi-bin/upload_sound.cgi";
    public static final String streamingCamP2PINTERNE = "rtsp://%s:%s@%s:554/stream1";
    public static final String streamingCamP2PEXTERNE = "rtsp://%s:%s@%s:%s/stream1";

    // Camera parameter names (EverSpring param.cgi)
    public static final String EXT_PORT = "upnp.rtsp.ext_port";
    public static final String INT_PORT = "rtsp.port";
    public static final String EXT_HTTP_PORT = "upnp.http.ext_port";
    public static final String WIFI_CURRENT_IP = "wifi.ip";
    public static final String UPDATE_UPNP = "upnp.enable";
    public static final String WIFI_ENABLING = "wifi.enable";
    public static final String ENABLING_ANOUNYMOUS = "anonymous.enable";
    public static final String USER_LOG = "user.login";
    public static final String USER_PASS = "user.password";
    public static final String ENABLE_SNAPSHOT_TO_SD = "snapshot.sd.enable";
    public static final String WIFI_SSID = "wifi.ssid";
    public static final String WIFI_WPA_KEY = "wifi.wpa_key";
    public static final String WIFI_WPA2_KEY = "wifi.wpa2_key";
    public static final String WIFI_TYPE = "wifi.type";
    public static final String WIFI_SECURITY = "wifi.security";
    public static final String WIFI_DHCP = "wifi.dhcp";
    public static final String WIFI_IP_ADDRESS = "wifi.ip";
    public static final String WIFI_GATEWAY = "wifi.gateway";
    public static final String WIFI_NET_MASK = "wifi.netmask";

    // Local folders under the SD card
    public static final String IMAGES_PATH = "/IPCam/images";
    public static final String SOUND_PATH = "/IPCam/sound";
}
