package com.selvomex.camip.views;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selvomex.camip.R;
import com.selvomex.camip.StartingActivity;
import com.selvomex.camip.parser.Connection;

public class SplashScreen extends Fragment{

    private static final int SPLASH_DURATION = 2000; // in milliseconds
    private final Handler handler = new Handler();

    public static SplashScreen newInstance(int zwave) {

        SplashScreen screenFragment = new SplashScreen();

        Bundle args = new Bundle();
        args.putInt("zwave", zwave);
        screenFragment.setArguments(args);
        return screenFragment;
    }


    /**
     * onCreateView provides the layout for splash screen and EVENT to hold splash visibile for certains milliseconds SPLASH_DURATION
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        View v = inflater.inflate(R.layout.activity_splash_screen, container, false);


        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                /**
                 * Async Task to check whether internet connection is working.
                 **/
                new AsyncTask<Void, Void, Void>(){

                    boolean connected;

                    @Override
                    protected Void doInBackground(Void... params) {
                        connected = Connection.hasActiveInternetConnection(getActivity().getApplicationContext());
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void result) {
                        StartingActivity.selectItem(1);
                    }

                }.execute();



            }
        }, SPLASH_DURATION);



        return v;
    }

    @Override
    public void onDestroy() {
        // A splash closed before its delay runs no check for a screen that is gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
