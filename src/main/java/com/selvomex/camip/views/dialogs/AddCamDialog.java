/*
 * Shows a form for a camera's serial number and name, and registers that camera for the current
 * user over HTTP. Pressing save closes the form and, when a connection is available, starts
 * addCam. Its background task copies the two fields, posts them through addCameraFunction and
 * turns the reply into an integer state. A reply of "503" marks a failed request; any other reply
 * is classified by Parser.StateAddCam, and a state of -1 leads on to parsing and configuring the
 * new camera. The final state picks the alert shown, or for 200 tells the manager's dialog helper
 * to close.
 */
package com.selvomex.camip.views.dialogs;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.selvomex.camip.MainApp;
import com.selvomex.camip.R;
import com.selvomex.camip.models.IpCamModel;
import com.selvomex.camip.parser.Connection;
import com.selvomex.camip.parser.Parser;
import com.selvomex.camip.ressources.CamIpManager;
import com.selvomex.camip.ressources.Constantes;
import com.selvomex.camip.tools.NetworkTools;
import com.selvomex.camip.utils.Logr;
import com.selvomex.camip.utils.Tools;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * AddCamDialog class : displays a window for a user to add a camera
 *
 */

public class AddCamDialog extends Dialog {

    private EditText camera_name;
    private Button save_add_cam;
    private Button close_add_cam;
    private TextView add_cam_title;
    private EditText serial_number;
    /**
     * Copies of the two inputs. onPreExecute writes them on the UI thread and doInBackground reads
     * them; AsyncTask runs doInBackground only after onPreExecute has returned.
     */
    private String camera_name_txt;
    private String serial_number_txt;
    Context ctx;
    private String TAG = "AddCamDialog";

    public AddCamDialog(Context ctx) {
        super(ctx);
        this.ctx = ctx;
        // The no-title feature must be requested before any content view is set, so it is done
        // here rather than in onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_cam);
        add_cam_title = (TextView) findViewById(R.id.add_cam_title);
        add_cam_title.setTypeface(MainApp.tf);
        serial_number = (EditText) findViewById(R.id.serial_number);

        //force the serial number to upper case
        InputFilter filter = new InputFilter.AllCaps();
        // setFilters replaces any filters already on the field, so the upper-casing filter is the
        // only one left.
        serial_number.setFilters(new InputFilter[]{filter});
        serial_number.setTypeface(MainApp.tf);
        camera_name = (EditText) findViewById(R.id.camera_name);
        camera_name.setTypeface(MainApp.tf);
        save_add_cam = (Button) findViewById(R.id.save_add_cam);
        // A null transformation method shows the button label as written instead of in the theme's
        // all-caps style.
        save_add_cam.setTransformationMethod(null);
        save_add_cam.setTypeface(MainApp.tf);
        close_add_cam = (Button) findViewById(R.id.close_add_cam);
        close_add_cam.setTransformationMethod(null);
        close_add_cam.setTypeface(MainApp.tf);
        close_add_cam.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        save_add_cam.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The form is dismissed in both branches. Dismissing hides the window but keeps
                // its views, so addCam can still read the text fields in onPreExecute.
                if (NetworkTools.isConnectingToInternet(ctx)) {
                    dismiss();
                    addCam();
                } else {
                    dismiss();
                    // Without a connection no request is sent; only the alert from
                    // Tools.showOKAlert appears.
                    Tools.showOKAlert(ctx, "", "");
                }

            }
        });
    }

    /**
     * addCam function to add a camera
     */
    public void addCam() {
        // The task's Integer result is a state code: 99 if nothing changes it, 503 for a failed
        // request, the value from Parser.StateAddCam, or the result of
        // Tools.ConfigurationAfterAddCam when the parser returned -1.
        new AsyncTask<Void, Void, Integer>() {
            private ProgressDialog pDialog;
            IpCamModel newCam;
            String response = null;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                pDialog = new ProgressDialog(ctx,R.style.PauseDialog);
                pDialog.setTitle(ctx.getString(R.string.wait));
                pDialog.setMessage(ctx.getString(R.string.verif_cam));
                // Neither back nor an outside touch can cancel the progress dialog, so it stays up
                // until onPostExecute dismisses it.
                pDialog.setCancelable(false);
                pDialog.setIndeterminate(false);
                pDialog.setCanceledOnTouchOutside(false);
                // A failure to show the progress dialog is swallowed, so the request still runs
                // when no progress window appears.
                try {
                    pDialog.show();
                } catch(Exception e){};
                serial_number_txt = serial_number.getText().toString();
                camera_name_txt = camera_name.getText().toString();
            }

            @Override
            protected Integer doInBackground(Void... params) {
                int state = 99;

                Log.e(TAG, "Add cam Dialog : Cam Serial Number ==== "
                        + serial_number_txt);
                Log.e(TAG,
                        "Add cam Dialog : Cam Name ==== " + camera_name_txt);
                // The user id comes from the CamIpManager singleton, so a user must be loaded
                // before a camera can be added.
                response = addCameraFunction(
                        CamIpManager.getInstance().getUser().getId(),
                        serial_number_txt, camera_name_txt, ctx);
                Log.e(TAG, response);
                // addCameraFunction returns the literal "503" for every exception and for an empty
                // body, so each such outcome lands here and skips parsing.
                if (response.equals("503")) {
                    state = 503;
                    dismiss();
                } else {
                    state = Parser.StateAddCam(response, getContext());
                    // -1 is the only parser state that leads on to building the new camera model
                    // and configuring it; every other value is returned unchanged.
                    if (state == -1) {
                        newCam = Parser.UpdateAllCamForAddition(response);
                        state = Tools.ConfigurationAfterAddCam(newCam, ctx);
                        Log.e(TAG, " " + state);
                    } else {
                        Log.e(TAG, " " + state);
                    }
                }
                return state;
            }

            @Override
            protected void onPostExecute(final Integer res) {
                pDialog.dismiss();
                Log.e(TAG, "RESULT *********" + res);
                // Only the codes listed below produce a result on screen; 99 and any unlisted
                // value reach default and end silently. Example: a parser state of 2 shows the
                // cam_is_using alert.
                switch (res) {
                    case 0:

                        Tools.showOKAlert2(getContext(), getContext()
                                        .getString(R.string.alert),
                                getContext().getString(R.string.invalid_sn)

                        );

                        break;
                    case 1:
                        Tools.showOKAlert2(getContext(), getContext()
                                        .getString(R.string.alert),
                                getContext().getString(R.string.cam_configured)

                        );

                        break;
                    case 2:
                        Tools.showOKAlert2(getContext(), getContext()
                                        .getString(R.string.alert),
                                getContext().getString(R.string.cam_is_using)

                        );

                        break;

                    case 3:
                        Tools.showOKAlert2(getContext(), getContext()
                                        .getString(R.string.alert),
                                getContext()
                                        .getString(R.string.compte_gw_problem)

                        );

                        break;

                    case 4:
                        Tools.showOKAlert2(getContext(), getContext()
                                        .getString(R.string.alert),
                                getContext().getString(
                                        R.string.connection_failed)

                        );

                        break;

                    case 401:
                        Tools.showOKAlert2(getContext(), getContext()
                                        .getString(R.string.alert),
                                getContext().getString(
                                        R.string.failed_cam_auth)

                        );

                        break;
                    case 200:
                        // 200 shows no alert; it closes through the manager's dialog helper.
                        CamIpManager.getInstance().getDialogHelper().onDissmiss();
                        break;

                    // After the timeout alert, control runs on into default, which only breaks.
                    case 503:
                        Tools.showOKAlert2(getContext(), getContext()
                                        .getString(R.string.add_cam_txt),
                                getContext().getString(R.string.timeout)

                        );

                    default:
                        break;
                }

            }
        }.execute();
    }

    /**
     * a function to call the WEB_ADD_CAM_PLUGIN_MOBILE URL for a camera addition
     *
     * @param userID a userID of an existing account
     * @param serial the serial number of the camera to add
     * @param name   the name of the camera to add
     * @param ctx    the context of the function caller
     */
    public static String addCameraFunction(int userID, String serial,
                                           String name, Context ctx) {
        String response = null;
        try {

            // The format string receives the user id, the serial as typed, and the name passed
            // through Connection.encodeParam. All three values therefore travel in the URL, and
            // nothing is written to the POST body.
            String requestUrl = String.format(
                    Constantes.WEB_ADD_CAM_PLUGIN_MOBILE, userID, serial, Connection.encodeParam(name));
            URL url = new URL(requestUrl);
            HttpURLConnection httpCon = (HttpURLConnection) url
                    .openConnection();
            httpCon.setDoOutput(true);
            httpCon.setRequestMethod("POST");
            // Both timeouts are 6000 ms. Reaching either one throws, and the catch below turns
            // that into "503".
            httpCon.setReadTimeout(6000);
            httpCon.setConnectTimeout(6000);
            httpCon.connect();
            BufferedReader in = new BufferedReader(new InputStreamReader(
                    httpCon.getInputStream()));
            // Only the first line of the reply is read; anything after it is ignored.
            final String line = in.readLine();
            in.close();
            httpCon.disconnect();
            // An empty answer is a failed request, like an exception.
            response = line != null ? line : "503";
            Logr.v("Addition cam", "getResponseCode()==== " + response);
            return response;

        } catch (Exception e) {
            // Every exception, from a malformed URL to a read timeout, yields the same "503", so
            // the caller sees a single failure value.
            e.printStackTrace();

            Log.e("ADDCAM", String.valueOf(e.getMessage()));
            response = "503";
            Log.e("ADD CAM", "503");
            return response;

        }

    }

}
