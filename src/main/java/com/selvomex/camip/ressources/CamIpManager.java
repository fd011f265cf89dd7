package com.selvomex.camip.ressources;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;

import com.selvomex.camip.helpers.BitmapHelper;
import com.selvomex.camip.helpers.DateTimePickerHelper;
import com.selvomex.camip.helpers.DialogHelper;
import com.selvomex.camip.helpers.MenuHelper;
import com.selvomex.camip.helpers.NavigationHelper;
import com.selvomex.camip.models.CamImage;
import com.selvomex.camip.models.IpCamModel;
import com.selvomex.camip.models.User;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Application-wide state shared by the screens: the logged-in user, the camera lists, the
 * current camera, the registered callbacks and the network flags. One instance per process.
 */
public class CamIpManager {

    private static CamIpManager instance;

    private User user;
    private int currentLanguage;
    private Context appContext;

    // The camera lists are never null: a null passed to a setter becomes an empty list.
    private ArrayList<IpCamModel> allUPNPcam = new ArrayList<IpCamModel>();
    private ArrayList<IpCamModel> allWebUPNPcam = new ArrayList<IpCamModel>();
    private IpCamModel currentCamDevice;

    private DialogHelper dialogHelper;
    private MenuHelper menuHelper;
    private NavigationHelper navigationHelper;
    private DateTimePickerHelper dateTimePicker;
    private BitmapHelper bitmapHelper;
    private Fragment currentFragment;

    private volatile boolean fromStream;
    private volatile boolean locally;
    private volatile boolean externallyConnected;
    private volatile boolean _3G;
    private volatile boolean reset;

    private String ftpLogin;
    private String ftpPass;
    private int alertPageNmbr;
    private ArrayList<CamImage> ftpMotions;

    // Filled from several download tasks at once, so get and put are synchronized.
    private final HashMap<String, SoftReference<Bitmap>> mMemoryCache = new HashMap<String, SoftReference<Bitmap>>() {
        @Override
        public synchronized SoftReference<Bitmap> get(Object key) {
            return super.get(key);
        }

        @Override
        public synchronized SoftReference<Bitmap> put(String key, SoftReference<Bitmap> value) {
            return super.put(key, value);
        }
    };

    private CamIpManager() {
    }

    public static synchronized CamIpManager getInstance() {
        if (instance == null) {
            instance = new CamIpManager();
        }
        return instance;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    /**
     * 1 when the device language is English, 0 otherwise.
     */
    public int getCurrentLanguage() {
        return currentLanguage;
    }

    public void setCurrentLanguage(int currentLanguage) {
        this.currentLanguage = currentLanguage;
    }

    public Context getAppContext() {
        return appContext;
    }

    /**
     * Keeps the application context of the one given, so an activity passed here is not held
     * after it is destroyed.
     */
    public void setAppContext(Context context) {
        if (context != null && context.getApplicationContext() != null) {
            this.appContext = context.getApplicationContext();
        } else {
            this.appContext = context;
        }
    }

    public ArrayList<IpCamModel> getAllUPNPcam() {
        return allUPNPcam;
    }

    public void setAllUPNPcam(ArrayList<IpCamModel> allUPNPcam) {
        this.allUPNPcam = allUPNPcam != null ? allUPNPcam : new ArrayList<IpCamModel>();
    }

    public ArrayList<IpCamModel> getAllWebUPNPcam() {
        return allWebUPNPcam;
    }

    public void setAllWebUPNPcam(ArrayList<IpCamModel> allWebUPNPcam) {
        this.allWebUPNPcam = allWebUPNPcam != null ? allWebUPNPcam : new ArrayList<IpCamModel>();
    }

    public IpCamModel getCurrentCamDevice() {
        return currentCamDevice;
    }

    public void setCurrentCamDevice(IpCamModel currentCamDevice) {
        this.currentCamDevice = currentCamDevice;
    }

    public DialogHelper getDialogHelper() {
        return dialogHelper;
    }

    public void setDialogHelper(DialogHelper dialogHelper) {
        this.dialogHelper = dialogHelper;
    }

    public MenuHelper getMenuHelper() {
        return menuHelper;
    }

    public void setMenuHelper(MenuHelper menuHelper) {
        this.menuHelper = menuHelper;
    }

    public NavigationHelper getNavigationHelper() {
        return navigationHelper;
    }

    public void setNavigationHelper(NavigationHelper navigationHelper) {
        this.navigationHelper = navigationHelper;
    }

    public DateTimePickerHelper getDateTimePicker() {
        return dateTimePicker;
    }

    public void setDateTimePicker(DateTimePickerHelper dateTimePicker) {
        this.dateTimePicker = dateTimePicker;
    }

    public BitmapHelper getBitmapHelper() {
        return bitmapHelper;
    }

    public void setBitmapHelper(BitmapHelper bitmapHelper) {
        this.bitmapHelper = bitmapHelper;
    }

    public void setCurrentFragment(Fragment currentFragment) {
        this.currentFragment = currentFragment;
    }

    public boolean isFromStream() {
        return fromStream;
    }

    public void setFromStream(boolean fromStream) {
        this.fromStream = fromStream;
    }

    /**
     * True when the phone is on the Wi-Fi network of the current camera's gateway.
     */
    public boolean isLocally() {
        return locally;
    }

    public void setLocally(boolean locally) {
        this.locally = locally;
    }

    public void setExternallyConnected(boolean externallyConnected) {
        this.externallyConnected = externallyConnected;
    }

    public void set_3G(boolean _3G) {
        this._3G = _3G;
    }

    public void setReset(boolean reset) {
        this.reset = reset;
    }

    public String getFtpLogin() {
        return ftpLogin;
    }

    public void setFtpLogin(String ftpLogin) {
        this.ftpLogin = ftpLogin;
    }

    public String getFtpPass() {
        return ftpPass;
    }

    public void setFtpPass(String ftpPass) {
        this.ftpPass = ftpPass;
    }

    public void setAlertPageNmbr(int alertPageNmbr) {
        this.alertPageNmbr = alertPageNmbr;
    }

    public void setFtpMotions(ArrayList<CamImage> ftpMotions) {
        this.ftpMotions = ftpMotions;
    }

    public HashMap<String, SoftReference<Bitmap>> getmMemoryCache() {
        return mMemoryCache;
    }
}
