/*
 * Entry activity that shows either the splash fragment or the authentication fragment over the
 * whole content area, chosen by the static item field. It asks for confirmation before the back
 * key exits. The fragment manager is kept in a static field so the static selectItem can switch
 * screens, which works only after onCreate has stored it. The activity finishes itself each time
 * it is paused.
 */
package com.selvomex.camip;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.selvomex.camip.ressources.CamIpManager;
import com.selvomex.camip.utils.Logr;
import com.selvomex.camip.views.AuthenticationScreen;
import com.selvomex.camip.views.SplashScreen;

@SuppressWarnings("ALL")
public class StartingActivity extends AppCompatActivity {


    private static FragmentManager fragmentManager;
    public static SharedPreferences pref_run;
    /**
     * Screen index read by onCreate: 0, the default, shows SplashScreen and 1 shows
     * AuthenticationScreen.
     */
    public static int item;
    public String TAG = this.getClass().getName();

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Must be assigned before selectItem, which calls beginTransaction on it.
        fragmentManager = getSupportFragmentManager();
        try {

            // An exception while building or committing the fragment is only printed, and the
            // activity is left without content.
            selectItem(item);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Opened after selectItem. Since commit only schedules the transaction, the fragment it
        // adds runs its own lifecycle after onCreate returns.
        pref_run = getSharedPreferences("com.selvomex.camip", Context.MODE_PRIVATE);
    }


    /**
     * For position 0 or 1, builds a transaction that replaces the window's content view, then
     * records the new fragment in CamIpManager before committing. Only these two positions create
     * a fragment and a transaction.
     */
    public static void selectItem(int position) {
        Fragment fragment = null;
        FragmentTransaction transaction = null;
        switch (position) {
            case 0:
                fragment = SplashScreen.newInstance(0);
                transaction = fragmentManager.beginTransaction().replace(android.R.id.content, fragment);
                break;
            case 1:
                fragment = AuthenticationScreen.newInstance(0);
                transaction = fragmentManager.beginTransaction().replace(android.R.id.content, fragment);
                break;
            default:
                break;
        }

        CamIpManager.getInstance().setCurrentFragment(fragment);
        transaction.commit();


    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {


        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Returning true consumes the back key so the system does not finish the activity.
                // Only OK in the dialog ends the process, through System.exit(0).
                Logr.i("BTN", "backpressed: System.exit(0)");

                new AlertDialog.Builder(StartingActivity.this)
                        .setTitle(R.string.close_app_title)
                        .setMessage(R.string.close_app)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                System.exit(0);
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // do nothing
                            }
                        })
                        .create()
                        .show();

                return true;
            default:
                break;
        }
        return false;
    }

    public void onPause() {
        super.onPause();
        // Because it finishes on every pause, this activity never stays behind another screen in
        // the back stack.
        finish();
        Log.i(TAG + " Super on pause ", "******");
    }

}
