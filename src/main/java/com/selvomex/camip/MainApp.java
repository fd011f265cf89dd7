/*
 * Application subclass that sets up process-wide state before any activity runs. It gives the
 * application context to the CamIpManager singleton, picks a language index from the device
 * locale, and installs a crash handler that chains to the previous one. It also configures the
 * shared ImageLoader and fills the static tf and wifiMgr fields. Other classes read these statics
 * directly, such as the spinner adapters reading tf and NotificationReceiver reading the
 * activity-visible flag, so these values are only set once onCreate has run.
 */
package com.selvomex.camip;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.support.multidex.MultiDex;
import android.support.v4.util.LruCache;

import com.selvomex.camip.ressources.CamIpManager;
import com.selvomex.camip.utils.Logr;
import com.google.firebase.crash.FirebaseCrash;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.util.Locale;

public class MainApp extends Application {

    /**
     * Font loaded from the Hero.otf asset in onCreate. Every spinner adapter applies it to its
     * rows, and it stays null until onCreate has run.
     */
    public static Typeface tf ;
    private static Context mContext;
    private LruCache<String, Bitmap> mMemoryCache;
    private Thread.UncaughtExceptionHandler defaultExceptionHandler;
    public static WifiManager wifiMgr;

    /**
     * Masks out the size bits of screenLayout and compares them with LARGE, so large and xlarge
     * screens count as tablets while small and normal screens do not.
     */
    static public boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Returns true as soon as any network that ConnectivityManager reports is CONNECTED. Returns
     * false when the service or its network list is null, or when none is connected.
     */
    public boolean isConnectingToInternet() {
        ConnectivityManager connectivity = (ConnectivityManager) this.getSystemService(CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null)
                for (NetworkInfo anInfo : info)
                    if (anInfo.getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
        }
        return false;
    }

    /**
     * Handles exceptions that no thread caught: it logs the message, reports to Firebase Crash,
     * then passes the same thread and throwable on to whatever handler was the default before
     * onCreate replaced it.
     */
    private Thread.UncaughtExceptionHandler _unCaughtExceptionHandler = new Thread.UncaughtExceptionHandler() {
        @Override
        public void uncaughtException(Thread thread, final Throwable ex) {

            Logr.e("MainApp", "****" + ex.getMessage());
            System.out.println("EXCEPTION " + ex.getMessage());

            FirebaseCrash.report(new Exception("My first Android non-fatal error"));
            FirebaseCrash.log("My first Android non-fatal error");

            // A cause whose text contains URISyntaxException only adds a verbose log line. The
            // exception is still forwarded to the default handler below.
            if (ex.getCause() != null && ex.getCause().toString().contains(
                    "java.net.URISyntaxException")) {
                Logr.v("MainApp",
                        "java.net.URISyntaxException is currently not handled due to a thirdparty library crash");

            }
            // The platform's handler then ends the process, so the app crashes and restarts
            // instead of hanging.
            if (defaultExceptionHandler != null) {
                defaultExceptionHandler.uncaughtException(thread, ex);
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = getApplicationContext();
        // initialize cache

        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);

        // Use 1/8th of the available memory for this memory cache.
        final int cacheSize = maxMemory / 8;

        mMemoryCache = new LruCache<String, Bitmap>(cacheSize);


        CamIpManager.getInstance().setAppContext(getApplicationContext());


        // getDisplayLanguage names the language in the default locale itself, so this matches only
        // on an English device. English gives index 1 and every other language gives index 0.
        if (Locale.getDefault().getDisplayLanguage().equalsIgnoreCase("English")) {
            CamIpManager.getInstance().setCurrentLanguage(1);

        } else {
            CamIpManager.getInstance().setCurrentLanguage(0);
        }

        System.out.println("Language : " + Locale.getDefault().getDisplayLanguage());

        // The old default must be read before the new handler is installed. In the reverse order
        // the handler would chain to itself.
        defaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(_unCaughtExceptionHandler);

        // init ImageLoader
        initImageLoader(getApplicationContext());


        wifiMgr = (WifiManager) getSystemService(Context.WIFI_SERVICE);

        tf = Typeface.createFromAsset(getAssets(),"Hero.otf");
    }

    /**
     * Sets background threads two below normal priority, keeps one cached size per image, names
     * disc cache files by MD5, and serves the newest request first (LIFO). ImageLoader needs this
     * init before its first load, which is why onCreate calls it.
     */
    public static void initImageLoader(Context context) {
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO) // DEFAULT FIFO
                .writeDebugLogs()
                .build();
        // Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(config);
    }

    public static Context getAppContext() {
        return MainApp.mContext;
    }

    /**
     * Set by activityResumed and cleared by activityPaused. NotificationReceiver reads it to
     * choose how to open the app. It holds only the result of the last call.
     */
    private static boolean activityVisible;

    public static boolean isActivityVisible() {
        return activityVisible;
    }

    public static void activityResumed() {
        activityVisible = true;
    }

    public static void activityPaused() {
        activityVisible = false;
    }

    /**
     * Enabling multidex support.
     */
    @Override
    protected void attachBaseContext(Context base) {
        // Installed right after the base context attaches, so classes in secondary dex files can
        // load before onCreate.
        super.attachBaseContext(base);
        MultiDex.install(this);
    }
}
