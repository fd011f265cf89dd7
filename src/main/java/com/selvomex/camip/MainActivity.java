/*
 * Runs the app's main screen: fragments are swapped in one content container, starting with the
 * camera list, and options-menu entries open profile, add-camera, password, notification and
 * logout actions, most of them only while the device is online. A QR scan returned to
 * onActivityResult stores the scanned serial and binds the UPnP service; serviceConnection then
 * registers BrowseRegistryListener, starts a network search and arms a 5-second timeout.
 * deviceAdded compares each discovered security camera with scannedSN, and on a match syncCam
 * fills in ports and gateway data before nameCam names, uploads and merges the camera into
 * CamIpManager's shared camera list through isCamExist. Each resume also starts synchData, which
 * pulls the user's cloud camera list and each camera's online status into that same list. The
 * shared `found` flag and `scannedSN` tie the search, the timeout and the matching together, so
 * the serial must be set before the service is bound.
 */
package com.selvomex.camip;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.nfc.NfcAdapter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.util.LruCache;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.selvomex.camip.models.IpCamModel;
import com.selvomex.camip.parser.Connection;
import com.selvomex.camip.parser.EverSpringCamAPIConnection;
import com.selvomex.camip.ressources.CamIpManager;
import com.selvomex.camip.ressources.Constantes;
import com.selvomex.camip.tools.MenuTools;
import com.selvomex.camip.tools.NetworkTools;
import com.selvomex.camip.utils.Logr;
import com.selvomex.camip.utils.PreferenceConnector;
import com.selvomex.camip.utils.Tools;
import com.selvomex.camip.views.CamListView;
import com.selvomex.camip.views.GalleryPhoto;
import com.selvomex.camip.views.NetworkStateReceiver;
import com.selvomex.camip.views.ProfilView;
import com.selvomex.camip.views.StreamingCam;
import com.selvomex.camip.views.dialogs.AddCamDialog;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;
import org.teleal.cling.android.AndroidUpnpService;
import org.teleal.cling.android.AndroidUpnpServiceImpl;
import org.teleal.cling.model.meta.Device;
import org.teleal.cling.model.meta.LocalDevice;
import org.teleal.cling.model.meta.RemoteDevice;
import org.teleal.cling.registry.DefaultRegistryListener;
import org.teleal.cling.registry.Registry;

public class MainActivity extends AppCompatActivity {
    private NfcAdapter adapter;
    /**
     * Static, so it holds the view of the most recently created instance; it is assigned at the
     * end of onCreate.
     */
    public static LinearLayout connexionLayout;
    /**
     * onActivityResult acts only on results that come back with this request code.
     */
    public static final int REQUEST_CODE = 0x0000c0de; //Only use bottom 16 bits

    ProgressDialog progress;

    private final static String TAG = "MainActivity";


    private LruCache<String, Bitmap> mMemoryCache;

    /**
     * Static instance set up in onCreate, with collection on and a 20-second minimum session.
     */
    public static FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Serial from the last successful scan, already stripped of its 6-character prefix;
     * deviceAdded compares every discovered camera against it, so it must be set before the UPnP
     * service is bound.
     */
    private String scannedSN;

    /**
     * Reads the installed versionName from the package manager and passes it, together with this
     * activity, to ForceUpdateAsync, which does the comparison in the background.
     */
    public void forceUpdate() {
        PackageManager packageManager = this.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String currentVersion = packageInfo.versionName;
        new ForceUpdateAsync(currentVersion, MainActivity.this).execute();
    }
    /**
     * Set to true in onResume so other code can tell the activity has been shown.
     */
    public static boolean isActivityRunning;
    NetworkStateReceiver networkStateReceiver;
    private ArrayList<IpCamModel> camWebList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_layout);

        // The version check starts before any other setup, so it runs even when the screen is
        // opened from a notification or after a logout.
        forceUpdate();

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        mFirebaseAnalytics.setAnalyticsCollectionEnabled(true);

        mFirebaseAnalytics.setMinimumSessionDuration(20000);

        getWindow()
                .addFlags(
                        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The manager gets its context before the first fragment is added, so that fragment can
        // already use it.
        CamIpManager.getInstance().setAppContext(this);
        // The camera list is always the first back-stack entry; onBack recognises it by its
        // class-name tag and offers to close the app from there.
        addFragmentToStack(CamListView.newInstance(1));


        Bundle bundel = getIntent().getExtras();
        if (bundel != null) {
            // A LOGOUT extra shows a connection-failed dialog whose OK button finishes the
            // activity and ends the process.
            if (bundel.getBoolean("LOGOUT", false)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.connection_failed_title);
                builder.setMessage(getString(R.string.connection_failed));
                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                        System.exit(0);
                    }
                });
                builder.show();
            }

            boolean fromNotification = bundel.getBoolean("Notification", false);

            // Opened from a notification, the gallery of the alert's camera (PhotoName is
            // "<serial>/<file>") is pushed on top of the camera list.
            if (fromNotification) {
                for (IpCamModel cam : CamIpManager.getInstance().getAllUPNPcam()) {
                    // Colons are stripped from the serial before the prefix test, e.g. PhotoName
                    // "001122/a.jpg" matches serial "00:11:22"; if several cameras match, the last
                    // one wins, and with no match the current camera stays unchanged.
                    if (bundel.getString("PhotoName", "").startsWith(cam.getSerialNumber().replace(":", "") + "/")) {
                        CamIpManager.getInstance().setCurrentCamDevice(cam);
                    }
                }
                addFragmentToStack(GalleryPhoto.newInstance(0));
            }
        }
        // Build the layout for the Action bar

        View actionBarView = getLayoutInflater().inflate(
                R.layout.action_bar_view, null);

        // The custom view fills the whole bar, and every default element (home, title, logo) is
        // switched off so only that view shows.
        ActionBar.LayoutParams layout = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT);
        getSupportActionBar().setCustomView(actionBarView, layout);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayUseLogoEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        // Looked up after setContentView, so the view exists in main_layout by this point.
        connexionLayout = (LinearLayout) findViewById(R.id.connexiondown);


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Log.v(TAG, "Receiving Scanner Intent : " + requestCode+" "+resultCode);

        // Results with any other request code, and cancelled or failed scans, are ignored without
        // feedback.
        if (requestCode == REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {

                // The serial number follows a 6-character prefix in the scanned code; a shorter or
                // missing code leaves no serial, and the scan is reported as failed
                String serial = intent.getStringExtra("SCAN_RESULT");
                // Example: "ABCDEF0A1B2C" gives serial "0A1B2C", and "ABC" gives null.
                serial = (serial != null && serial.length() >= 6) ? serial.substring(6) : null;
                String format = intent.getStringExtra("SCAN_RESULT_FORMAT");

                byte[] rawBytes = intent.getByteArrayExtra("SCAN_RESULT_BYTES");


                int intentOrientation = intent.getIntExtra("SCAN_RESULT_ORIENTATION", Integer.MIN_VALUE);
                // Integer.MIN_VALUE is the default used to detect a missing orientation extra,
                // which is then turned into null.
                Integer orientation = (intentOrientation == Integer.MIN_VALUE) ? null : intentOrientation;
                String errorCorrectionLevel = intent.getStringExtra("SCAN_RESULT_ERROR_CORRECTION_LEVEL");
                Log.v(TAG, serial + "\n\n" + format);

                if (serial != null) {
                    // The serial goes both to the field that deviceAdded reads and to preferences
                    // under IS_SN_SCANNED and SCANNED_SN.
                    scannedSN = serial;
                    PreferenceConnector.writeBoolean(getApplicationContext(), "IS_SN_SCANNED", true);
                    PreferenceConnector.writeString(getApplicationContext(), "SCANNED_SN", serial);

                    // The search starts only when there is a connection; offline, the user just
                    // gets a toast naming the serial and no search runs.
                    if (NetworkTools.isConnectingToInternet(MainActivity.this)) {
                        Intent upnpServiceIntent = new Intent(MainActivity.this, AndroidUpnpServiceImpl.class);
                        // BIND_AUTO_CREATE starts the UPnP service if it is not running; the
                        // search itself begins in serviceConnection.onServiceConnected.
                        bindService(
                                upnpServiceIntent,
                                serviceConnection,
                                Context.BIND_AUTO_CREATE);
                    } else {
                        Toast.makeText(getApplicationContext(), getString(R.string.search_for) + serial, Toast.LENGTH_SHORT).show();
                    }

                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.fail), Toast.LENGTH_SHORT).show();
                }

            }
        }
    }



    /**
     * Cleared at the start of each search and set by deviceAdded on a match; the timeout reads it
     * on the UI thread to decide whether the search failed.
     */
    private boolean found = false;


    /**
     * Non-null only between onServiceConnected and onServiceDisconnected, hence the null checks
     * before each removeListener call.
     */
    private AndroidUpnpService upnpService;
    /**
     * One shared instance, so the same object that was added to the registry can be removed again
     * on a match or on timeout.
     */
    private BrowseRegistryListener registryListener = new BrowseRegistryListener();

    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            upnpService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d("test", "service connection establish");

            // Give up the search if the scanned camera is not found within 5 seconds
            found = false;
            Timer timer = new Timer();
            // The timer is armed before the listener is registered, so the 5-second window covers
            // the replay of known devices as well as the network search.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // One check per search, so the Timer's thread ends here.
                    timer.cancel();
                    runOnUiThread(new Runnable() {
                        public void run() {
                            // Without a match, the listener is removed and the service unbound
                            // here; on a match, deviceAdded does the same itself, so `found`
                            // decides which path unbinds.
                            if (!found) {
                                if (upnpService != null) {
                                    upnpService.getRegistry().removeListener(registryListener);
                                }
                                unbindService(serviceConnection);
                                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);

                                builder.setTitle(R.string.alert);
                                builder.setMessage(R.string.cantfind);

                                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        dialog.dismiss();

                                    }
                                });

                                builder.show();
                            }
                        }
                    });
                }
            }, 5000);

            // The binder is the service's local interface, so it can be cast directly to
            // AndroidUpnpService.
            upnpService = (AndroidUpnpService) service;
            upnpService.getRegistry().addListener(registryListener);
            // Devices already in the registry are replayed through deviceAdded, so a camera found
            // by an earlier search is matched without waiting for a new announcement.
            for (Device device : upnpService.getRegistry().getDevices()) {
                registryListener.deviceAdded(device);
            }

            try {
                // A failure to start the search is only printed; the timeout still fires and
                // reports the camera as not found.
                upnpService.getControlPoint().search();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Profile, add-camera, password and notification entries need a connection and show a
        // connection-failed alert when offline; logout runs without that check.
        switch (item.getItemId()) {
            case R.id.profile:
                if (NetworkTools.isConnectingToInternet(MainActivity.this)) {
                    addFragmentToStack(ProfilView.newInstance(0));
                } else {
                    Tools.showOKAlert(MainActivity.this, getString(R.string.alert),
                            getString(R.string.connection_failed));
                }
                return true;
            case R.id.menu_addCam:
                if (NetworkTools.isConnectingToInternet(MainActivity.this)) {

                    addCamera(MainActivity.this);
                } else {
                    Tools.showOKAlert(MainActivity.this, getString(R.string.alert),
                            getString(R.string.connection_failed));
                }
                return true;
            case R.id.change:

                if (NetworkTools.isConnectingToInternet(MainActivity.this)) {

                    MenuTools.changePassDialog(MainActivity.this);
                } else {
                    Tools.showOKAlert(MainActivity.this, getString(R.string.alert),
                            getString(R.string.connection_failed));
                }
                return true;
            case R.id.notif:
                if (NetworkTools.isConnectingToInternet(MainActivity.this)) {
                    MenuTools.startNotifMenu(MainActivity.this);
                } else {
                    Tools.showOKAlert(MainActivity.this, getString(R.string.alert),
                            getString(R.string.connection_failed));
                }
                return true;
            case R.id.deconnect:
                MenuTools.startDeconnectMenu(MainActivity.this);

                return true;
        }
        // Unknown item ids go to the default handling.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Dumps the current logcat buffer through a child process, reading it line by line into one
     * string, and offers it as the body of a message/rfc822 intent through a chooser; with no mail
     * app a toast is shown, and any other failure is only printed.
     */
    private void getLog() {
        try {
            Process process = Runtime.getRuntime().exec("logcat -d");
            BufferedReader bufferedReader = new BufferedReader(
                    new InputStreamReader(process.getInputStream()));

            StringBuilder log = new StringBuilder();
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                log.append(line);
            }

            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("message/rfc822");
            sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"developer@mail.example"});
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, "CamIP Log (please put the subject here)");
            sendIntent.putExtra(Intent.EXTRA_TEXT, log.toString());

            try {
                startActivity(Intent.createChooser(sendIntent, "Send mail..."));
            } catch (ActivityNotFoundException ex) {
                Toast.makeText(this, getString(R.string.no_mail_installed), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the content container's fragment and tags it with its class name, the tag that
     * onBack compares against. The entry goes on the back stack, so back returns to the previous
     * fragment. commitAllowingStateLoss lets this run even after state is saved, such as from
     * onCreate or async callbacks, at the cost of the transaction being dropped if state is
     * restored.
     */
    public void addFragmentToStack(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager()
                .beginTransaction();
        // Order is enter, exit, pop-enter, pop-exit: new fragments slide in from the right, popped
        // ones slide out to the left, and the other two have no animation.
        transaction.setCustomAnimations(R.anim.in_from_right_animation, 0, 0, R.anim.out_from_left_animation);
        transaction.replace(R.id.contentFragment, fragment,
                fragment.getClass().getName());
        transaction.addToBackStack(null);
        transaction.commitAllowingStateLoss();

    }

    /**
     * Detaches and removes the fragment in one transaction with no back-stack entry, so back
     * cannot bring it back.
     */
    public void detachfragment(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager()
                .beginTransaction();
        transaction.detach(fragment);
        transaction.remove(fragment);
        transaction.commitAllowingStateLoss();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Only the back key is acted on; false is returned for every key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBack();
        }
        return false;
    }

    /**
     * When the manager says the user came from the stream, the flag is cleared and StreamingCam is
     * started again instead of popping a fragment. Otherwise, on the camera-list root the user is
     * asked to close the app, and on any other fragment the default back handling pops the back
     * stack.
     */
    public void onBack() {
        if (CamIpManager.getInstance().isFromStream()) {
            CamIpManager.getInstance().setFromStream(false);
            startActivity(new Intent(MainActivity.this, StreamingCam.class));
        } else {
            Fragment currentFragment = this.getSupportFragmentManager()
                    .findFragmentById(R.id.contentFragment);
            Log.e(TAG, currentFragment.getTag());
            // The tag compared here is the class name that addFragmentToStack uses as the fragment
            // tag.
            if (currentFragment.getTag().equals("com.selvomex.camip.views.CamListView")) {
                closeAllActivities();
            } else {
                super.onBackPressed();
            }

        }
    }

    /**
     * With more than one back-stack entry, calls onResume on the fragment below the top, looked up
     * by that entry's name, then pops the top and returns true; with zero or one entry it does
     * nothing and returns false. Example: with 3 entries, pos is 1, the entry just beneath the top
     * at index 2.
     */
    public boolean backStack() {
        FragmentManager fm = getSupportFragmentManager();
        System.out.println("fragment " + fm.getBackStackEntryCount());
        if (fm.getBackStackEntryCount() > 1) {
            int entryCount = fm.getBackStackEntryCount();
            int pos = entryCount - 2;
            if (pos < 0)
                pos = 0;
            Fragment previousFragment = fm.findFragmentByTag(fm.getBackStackEntryAt(pos)
                    .getName());
            if (previousFragment != null)
                previousFragment.onResume();
            fm.popBackStack();
            return true;
        }
        return false;
    }

    /**
     * OK finishes the activity and ends the whole process; Cancel only closes the dialog.
     */
    public void closeAllActivities() {
        Log.i("BTN", "backpressed: System.exit(0)");
        new AlertDialog.Builder(this)
                .setTitle(R.string.close_app_title)
                .setMessage(R.string.close_app)
                .setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                finish();
                                System.exit(0);
                            }
                        })
                .setNegativeButton(android.R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                return;
                            }
                        }).create().show();
    }

    /**
     * Static, so callers with only a Context, such as the add-camera menu entry, can open the
     * add-camera dialog.
     */
    public static void addCamera(Context context) {

        new AddCamDialog(context).show();
    }

    /**
     * OK stores the typed name, uploads the camera in the background and, once the cloud has saved
     * it, updates or adds the local list entry; a failed upload is reported instead. Cancel keeps
     * the current name and only adds the camera when its serial is not listed yet; local presence
     * is set only on OK.
     */
    public void nameCam(final IpCamModel newDevice) {
        // The title shows the camera's current name and the input field starts empty.
        AlertDialog.Builder nameDialog = new AlertDialog.Builder(this);
        nameDialog.setTitle(newDevice.getCameraName());
        nameDialog.setMessage(getString(R.string.change_cam_name));
        final EditText input = new EditText(this);
        nameDialog.setView(input);

        nameDialog.setPositiveButton("Ok",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // The typed name is set before the upload, so the cloud and the local list
                        // both get it; an empty field gives an empty name.
                        newDevice.setCameraName(input.getText().toString());
                        new AsyncTask<Void, Void, Boolean>() {
                            @Override
                            protected Boolean doInBackground(Void... Bvoid) {

                                try {
                                    // Saved only when the cloud answers with success.
                                    return new JSONObject(Connection.addCam(newDevice)).getBoolean("Success");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // Any exception, from the network call, JSON parsing or a missing
                                // Success key, counts as a failed save.
                                return false;

                            }

                            @Override
                            protected void onPostExecute(Boolean saved) {
                                // isCamExist also copies this camera's fields onto a matching entry, so a
                                // known serial is updated rather than duplicated. A camera the cloud did
                                // not save is not listed, and the user is told.
                                if (saved && !isCamExist(newDevice)) {
                                    newDevice.setLocalPresence(true);
                                    CamIpManager.getInstance().getAllUPNPcam().add(newDevice);
                                }
                                // The helper dialog is dismissed whether or not the save
                                // succeeded.
                                CamIpManager.getInstance().getDialogHelper().onDissmiss();
                                if (!saved) {
                                    Tools.showOKAlert(MainActivity.this, getString(R.string.alert),
                                            getString(R.string.connection_failed));
                                }
                            }
                        }.execute();


                    }
                });

        nameDialog.setNegativeButton(getString(R.string.btn_discover_cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // isCamExist also overwrites the matching entry's name, addresses, ports
                        // and password with this camera's values.
                        if (!isCamExist(newDevice)) {
                            CamIpManager.getInstance().getAllUPNPcam().add(newDevice);
                        }
                        CamIpManager.getInstance().getDialogHelper().onDissmiss();

                    }

                }
        );
        nameDialog.show();
    }

    // Updates the known camera with the same serial number, if any
    private boolean isCamExist(IpCamModel temp) {
        boolean result = false;
        // Only the first entry with a matching serial is updated, because of the break; the serial
        // match ignores case, so "A1B2" in the list matches a camera with "a1b2" and true is
        // returned.
        for (int i = 0; i < CamIpManager.getInstance().getAllUPNPcam()
                .size(); i++) {
            if (CamIpManager.getInstance().getAllUPNPcam().get(i)
                    .getSerialNumber().equalsIgnoreCase(temp.getSerialNumber())) {
                // Only name, internal and external IP, internal and external port, and password
                // are copied; local presence, login and model fields of the listed entry stay as
                // they were.
                CamIpManager.getInstance().getAllUPNPcam().get(i)
                        .setCameraName(temp.getCameraName());
                CamIpManager.getInstance().getAllUPNPcam().get(i)
                        .setIpExt(temp.getIpExt());
                CamIpManager.getInstance().getAllUPNPcam().get(i)
                        .setIpInt(temp.getIpInt());
                CamIpManager.getInstance().getAllUPNPcam().get(i)
                        .setPortExt(temp.getPortExt());
                CamIpManager.getInstance().getAllUPNPcam().get(i)
                        .setPortInt(temp.getPortInt());
                CamIpManager.getInstance().getAllUPNPcam().get(i)
                        .setCamPassword(temp.getCamPassword());
                System.out.println("pass******");
                result = true;
                break;
            }
        }
        return result;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        isActivityRunning = true;
        MainApp.activityResumed();
        mSyncTask = new synchData();
        mSyncTask.execute("");
    }

    /**
     * Holds the most recently started sync task.
     */
    public synchData mSyncTask;
    @Override
    protected void onPause() {
        super.onPause();
        // Paired with activityResumed in onResume so MainApp can track foreground state.
        MainApp.activityPaused();
    }

    /**
     * Turns off NFC foreground dispatch for the given activity; the adapter must not be null.
     */
    public static void stopForegroundDispatch(final Activity activity, NfcAdapter adapter) {
        adapter.disableForegroundDispatch(activity);
    }

    /**
     * On a discovered NFC tag, reads the current notification status from the cloud and writes
     * back the opposite value, telling the user which state is now set.
     */
    private void handleIntent(Intent intent) {
        String action = intent.getAction();
        if (NfcAdapter.ACTION_TAG_DISCOVERED.equals(action)) {
            Toast.makeText(this, R.string.request, Toast.LENGTH_LONG).show();

            if (Connection.getNotifsStatus()) {
                Connection.updateNotifState(false);
                Toast.makeText(getApplicationContext(), R.string.notif_disabled, Toast.LENGTH_SHORT).show();
            } else {
                Connection.updateNotifState(true);
                Toast.makeText(getApplicationContext(), R.string.notif_enabled, Toast.LENGTH_SHORT).show();
            }

        }
    }

    private void configureSendingIP(IpCamModel newDevice) {
    }

    private void configureMotion(IpCamModel newDevice) {
    }

    /**
     * Prepares a matched camera in the background behind a non-cancelable progress dialog, then
     * hands it to nameCam. If any step in doInBackground throws, the remaining steps are skipped,
     * but onPostExecute still opens the naming dialog with whatever was filled in.
     */
    class syncCam extends AsyncTask<Object, Void, Boolean> {
        private IpCamModel newDevice;
        private ProgressDialog pDialog;
        private String internalPort = "";
        private String externalPort = "";

        public syncCam(IpCamModel newDevice) {
            this.newDevice = newDevice;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(MainActivity.this, R.style.PauseDialog);
            pDialog.setTitle(getString(R.string.wait));
            pDialog.setMessage(getString(R.string.activation_camera));
            pDialog.setCancelable(false);
            pDialog.setIndeterminate(false);
            pDialog.setCanceledOnTouchOutside(false);
            pDialog.show();

        }

        @Override
        protected Boolean doInBackground(Object... arg0) {
            try {
                // Constant web credentials are stored on the camera before it becomes the current
                // device and before its ports are queried.
                newDevice.setCamLogin(Constantes.WEB_LOGIN);
                newDevice.setCamPassword(Constantes.WEB_PASS);
                CamIpManager.getInstance().setCurrentCamDevice(newDevice);
                // Both RTSP ports are queried from the camera's internal IP, the host of its UPnP
                // presentation URI.
                externalPort = EverSpringCamAPIConnection.getExtRtspPort(newDevice.getIpInt());
                internalPort = EverSpringCamAPIConnection.getIntRtspPort(newDevice.getIpInt());
                configureMotion(newDevice);
                configureSendingIP(newDevice);

                newDevice.setPortExt(externalPort);
                newDevice.setPortInt(internalPort);
                // Colons are stripped so the serial has the form used for status requests and
                // notification photo prefixes, e.g. "00:11:22" becomes "001122".
                newDevice.setSerialNumber(newDevice.getSerialNumber().replace(":", ""));
                newDevice.setGatewayMac(NetworkTools.getGateWayMacId(MainActivity.this));
            } catch (Exception e) {
                e.printStackTrace();
            }


            return null;
        }

        @Override
        protected void onPostExecute(Boolean result) {

            try {
                // The naming dialog is opened before the progress dialog is dismissed, so the user
                // moves straight from one to the other.
                nameCam(newDevice);
                pDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fetches the user's camera list by id, asks for each camera's online status using its serial
     * without colons, and passes each camera to Tools.addCamToFinalList. It returns true even when
     * the fetch fails, since every exception is only printed, and onPostExecute adds no handling
     * of its own.
     */
    class synchData extends AsyncTask<String, Void, Boolean> {
        private ArrayList<IpCamModel> camWebList;


        @Override
        protected Boolean doInBackground(String... params) {

            try {
                camWebList = Connection.getCamList("" + CamIpManager.getInstance().getUser().getId());
                Log.e(TAG, " CamWebList ===   " + camWebList);
                if (camWebList.size() > 0) {
                    for (IpCamModel cam : camWebList) {
                        cam.setConnected(Connection.getCamStatus(cam.getSerialNumber().replace(":", "")));
                        Tools.addCamToFinalList(cam);
                    }
                }
                CamListView.newInstance(0);


            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

        }
    }

    /**
     * Routes every registry event to two handlers: discovery start and device-added events, remote
     * or local, go to deviceAdded, while discovery failure and removals go to deviceRemoved. A
     * remote device can reach deviceAdded twice, once when discovery starts and once when it is
     * fully added.
     */
    class BrowseRegistryListener extends DefaultRegistryListener {


        @Override
        public void remoteDeviceDiscoveryStarted(Registry registry, RemoteDevice device) {
            deviceAdded(device);
        }

        @Override
        public void remoteDeviceDiscoveryFailed(Registry registry, final RemoteDevice device, final Exception ex) {
            deviceRemoved(device);
        }

        @Override
        public void remoteDeviceAdded(Registry registry, RemoteDevice device) {
            deviceAdded(device);
        }

        @Override
        public void remoteDeviceRemoved(Registry registry, RemoteDevice device) {
            deviceRemoved(device);
        }

        @Override
        public void localDeviceAdded(Registry registry, LocalDevice device) {
            deviceAdded(device);
        }

        @Override
        public void localDeviceRemoved(Registry registry, LocalDevice device) {
            deviceRemoved(device);
        }

        public void deviceAdded(Device device) {


            // Only devices whose UPnP type is DigitalSecurityCamera, compared without regard to
            // case, go any further.
            if (!device.getType().getType().equalsIgnoreCase("DigitalSecurityCamera"))
                return;

            IpCamModel cam = null;
            try {

                Logr.i(TAG, "getSerialNumber(): " + device.getDetails().getSerialNumber());
                Logr.i(TAG, "getBaseURL(): " + device.getDetails().getBaseURL());
                Logr.i(TAG, "getPresentationURI().getHost(): " + device.getDetails().getPresentationURI().getHost());
                Logr.i(TAG, "getUpc(): " + device.getDetails().getUpc());

                // The model's name starts as the UPnP model name, and its internal IP is the host
                // of the presentation URI.
                cam = new IpCamModel();
                cam.setCameraName(device.getDetails().getModelDetails().getModelName());
                cam.setIpInt(device.getDetails().getPresentationURI().getHost());
                cam.setSerialNumber(device.getDetails().getSerialNumber());
                cam.setModelName(device.getDetails().getModelDetails().getModelName());
                cam.setModelDesc(device.getDetails().getModelDetails().getModelDescription());

                // Only the camera matching the scanned serial number is activated
                if (scannedSN.replace(":", "").replace("-", "").equalsIgnoreCase(cam.getSerialNumber().replace(":", ""))) {
                    // Example: scanned "00-11-aa" and reported "00:11:AA" both reduce to "0011aa"
                    // ignoring case, so they match; setting found stops the timeout from reporting
                    // a failure.
                    found = true;
                    if (upnpService != null) {
                        upnpService.getRegistry().removeListener(registryListener);
                    }
                    // The listener is removed and the service unbound straight away, so the search
                    // ends once the scanned camera is found.
                    unbindService(serviceConnection);

                    try {
                        // Listed cameras whose serial exactly equals the reported one, colons
                        // included, are removed before the new one is set up.
                        for (IpCamModel elem : CamIpManager.getInstance().getAllUPNPcam()) {
                            if (elem.getSerialNumber().equals(cam.getSerialNumber())) {
                                CamIpManager.getInstance().getAllUPNPcam().remove(elem);
                            }
                        }
                    } catch (Exception e) {

                        e.printStackTrace();
                    }

                    final IpCamModel finalcam = cam;
                    // Registry callbacks do not arrive on the main thread, and syncCam shows a
                    // dialog in onPreExecute, so the task is started from the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            new syncCam(finalcam).execute();
                        }
                    });
                    // The add-camera helper dialog is closed once the match is handed off to
                    // syncCam.
                    CamIpManager.getInstance().getDialogHelper().onDissmiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


        }

        /**
         * Removals and failed discoveries are only logged; the camera list is left unchanged.
         */
        public void deviceRemoved(Device device) {
            Log.d("test", "RDRemove");
        }
    }
}
