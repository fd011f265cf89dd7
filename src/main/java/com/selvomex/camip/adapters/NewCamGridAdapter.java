/*
 * Binds a list of IpCamModel cameras to grid rows built from cam_grid_item, each with a colored
 * name label, a cached preview and four tappable icons. It also drives the dialogs and background
 * tasks those icons open. Every icon click first makes CamIpManager's current device the
 * getAllUPNPcam() entry at the row's position, so that list and the adapter's list must keep the
 * same order. The info dialog, settings menu, rename and delete flows then read that current
 * device. The pos field carries the last info-clicked position into the UPNP activation task.
 * Tapping the preview runs a connectivity check, then an FTP status probe, then starts the
 * StreamingCam activity.
 */
package com.selvomex.camip.adapters;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.StrictMode;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.selvomex.camip.MainActivity;
import com.selvomex.camip.MainApp;
import com.selvomex.camip.R;
import com.selvomex.camip.models.Connectivity;
import com.selvomex.camip.models.IpCamModel;
import com.selvomex.camip.parser.Connection;
import com.selvomex.camip.parser.EverSpringCamAPIConnection;
import com.selvomex.camip.parser.iPixordCamAPIConfiguration;
import com.selvomex.camip.parser.iPixordCamAPIConnection;
import com.selvomex.camip.parser.wsxml.UserSecurity;
import com.selvomex.camip.parser.wsxml.WebServiceListener;
import com.selvomex.camip.ressources.CamIpManager;
import com.selvomex.camip.ressources.Constantes;
import com.selvomex.camip.tools.NetworkTools;
import com.selvomex.camip.utils.CacheImagesManager;
import com.selvomex.camip.utils.Logr;
import com.selvomex.camip.utils.Tools;
import com.selvomex.camip.views.CamListView;
import com.selvomex.camip.views.GalleryPhoto;
import com.selvomex.camip.views.GalleryVideo;
import com.selvomex.camip.views.SettingsView;
import com.selvomex.camip.views.StreamingCam;
import com.facebook.network.connectionclass.ConnectionQuality;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

/**
 * Listeners are attached anew on every bind and capture the row's position, so a recycled row
 * always acts on the position it was last bound to.
 */
public class NewCamGridAdapter extends BaseAdapter {

    private TextView textView;
    private static final String TAG = "NewCamGridAdapter";
    /**
     * Held as MainActivity rather than Context because the clicks push fragments with
     * addFragmentToStack, and the preview flow calls startActivity and runOnUiThread on it.
     */
    private MainActivity context;
    /**
     * getCount, getItem and the row labels read this list. It is the caller's list itself, not a
     * copy, so the caller's changes appear once notifyDataSetChanged runs.
     */
    private ArrayList<IpCamModel> cams;

    /**
     * Position of the last row whose info icon was tapped. The UPNP activation task reads it later
     * to choose which getAllUPNPcam() entry gets the new external port, and DownloadImage passes
     * it to checkCamConnectivity.
     */
    private int pos;


    public NewCamGridAdapter(Context context, ArrayList<IpCamModel> cams) {
        // The cast requires the context to be a MainActivity; any other Context makes construction
        // throw ClassCastException.
        this.context =  (MainActivity)context;
        this.cams = cams;
    }

    public int getCount() {
        return this.cams.size();
    }

    /**
     * Returns the caller's model object itself; a position outside 0 to getCount()-1 throws from
     * ArrayList.get.
     */
    public IpCamModel getItem(int position) {
        return this.cams.get(position);
    }

    public long getItemId(int position) {
        // Every row reports id 0, so item ids cannot tell rows apart, and nothing here enables
        // stable ids.
        return 0;
    }


    @Override
    public View getView(final int position, View convertView , ViewGroup parent) {
          // A fresh holder is made on each call and never stored with setTag, so the view lookups
          // below run on every bind, recycled or not.
          ViewHolder holder = new ViewHolder();

        // Only a null convertView is inflated; a recycled row keeps its old views and the code
        // below overwrites their content. Passing parent with attachToRoot false gives the row the
        // grid's layout params without adding it to the grid.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.cam_grid_item, parent, false);
            // Relaxes the thread policy on the UI thread the first time a row is inflated, so
            // StrictMode rejects no network call made on that thread with
            // NetworkOnMainThreadException. The policy stays relaxed for the rest of the thread's
            // life, not just this adapter.
            if (Build.VERSION.SDK_INT > 9) {
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);
            }
        }

             holder.text = (TextView)convertView.findViewById(R.id.camName);
        final ImageView camImg   = (ImageView)  convertView.findViewById(R.id.camImg);
        final ImageView gallery   = (ImageView)  convertView.findViewById(R.id.gallery);
        final ImageView config   = (ImageView)  convertView.findViewById(R.id.config);
        final ImageView infoCam = (ImageView)convertView.findViewById(R.id.infoCam);
        // The view with id refreshCam is held as videos and, below, opens the video gallery.
        final ImageView videos = (ImageView) convertView.findViewById(R.id.refreshCam);

        // Label and preview are set only when the model name is non-null; otherwise a recycled row
        // keeps the name, color and preview of the camera it showed before.
        if ( cams.get(position).getModelName() != null  ){
            String cameraName = cams.get(position).getCameraName();

            // Connection state only picks the label background, green when connected and red
            // otherwise; text and typeface are the same in both branches.
            if(cams.get(position).isConnected()) {
                holder.text.setBackgroundColor(Color.GREEN);
                holder.text.setTypeface(MainApp.tf);
                holder.text.setText(cameraName);
            }else{
                holder.text.setBackgroundColor(Color.RED);
                holder.text.setTypeface(MainApp.tf);
                holder.text.setText(cameraName);

            }

            // Previews are cached per camera as "preview-<serial>.jpg", keeping the serial's
            // colons, e.g. "preview-AA:BB.jpg". With no cached file, the image view gets back the
            // background it is inflated with, not a recycled row's preview.
            Bitmap preview = CacheImagesManager.loadFromCacheFile(
                    "preview-" + cams.get(position).getSerialNumber() + ".jpg");
            System.out.println("preview-" + cams.get(position).getSerialNumber() + ".jpg");
            if (preview != null) {
                // The preview is set as the view's background, not its image content, so it is
                // stretched to fill the view's bounds.
                camImg.setBackgroundDrawable(new BitmapDrawable(preview));
            } else {
                camImg.setBackgroundResource(R.color.preview_none);
                Log.v(TAG, "Preview image not available in the cache (preview-" +
                        cams.get(position).getSerialNumber() + ".jpg)");
            }
        }

        config.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Makes the manager's entry at this same position the current device, which the
                // settings menu and its rename flow read. This assumes getAllUPNPcam() lists
                // cameras in the adapter's order.
                CamIpManager.getInstance().setCurrentCamDevice(CamIpManager.getInstance().getAllUPNPcam().get(position));

                // checkUpgradeCam only decides whether the upgrade warning toast appears; both
                // branches open the settings menu for this position.
                if(!Tools.checkUpgradeCam(context, CamIpManager.getInstance().getAllUPNPcam().get(position)))
                {
                    Toast.makeText(context, context.getString(R.string.upgradealerte),Toast.LENGTH_LONG).show();
                    camSettingsMenu(position);

                }
                else {
                    camSettingsMenu(position);
                }}
        });

        gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same pattern as the settings icon: the current device is set, the upgrade check
                // can only add a toast, and the photo gallery menu opens either way.
                CamIpManager.getInstance().setCurrentCamDevice(CamIpManager.getInstance().getAllUPNPcam().get(position));
                if(!Tools.checkUpgradeCam(context, CamIpManager.getInstance().getAllUPNPcam().get(position)))
                {
                    Toast.makeText(context, context.getString(R.string.upgradealerte),Toast.LENGTH_LONG).show();
                    camGalleryMenu();

                }
                else {
                    camGalleryMenu();
                }

            }
        });

        infoCam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Recorded in the field so the UPNP activation task started from the info dialog
                // can find this camera again after the click returns.
                pos = position;
                CamIpManager.getInstance().setCurrentCamDevice(CamIpManager.getInstance().getAllUPNPcam().get(position));
                final IpCamModel cam = cams.get(pos);
                // The external IP lookup runs on a separate thread and is not awaited. The dialog
                // opens at once, and the result lands on the adapter's model object whenever the
                // lookup returns. The dialog shows the internal IP, so its content does not depend
                // on this value.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        cam.setIpExt(EverSpringCamAPIConnection.getExtIp(cam.getSerialNumber()));
                    }
                }).start();
                Logr.i(TAG, cams.get(pos).getIpInt());

                infoCamMenu();

            }
        });



           videos.setOnClickListener(new View.OnClickListener() {
               @Override
            public void onClick(View v) {
               CamIpManager.getInstance().setCurrentCamDevice(CamIpManager.getInstance().getAllUPNPcam().get(position));
               // The video gallery opens with argument 0 whether or not the upgrade check passes;
               // a failed check only adds the toast.
               if(!Tools.checkUpgradeCam(context, CamIpManager.getInstance().getAllUPNPcam().get(position)))
               {
                   Toast.makeText(context,  R.string.upgradealerte,Toast.LENGTH_LONG).show();

                   context.addFragmentToStack(GalleryVideo.newInstance(0));
               }
               else {
                   context.addFragmentToStack(GalleryVideo.newInstance(0));
               }
            }
        });

        camImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // This entry is both the device the connection check tests and, through
                // checkCamConnectivity, the entry whose FTP status and password feed the streaming
                // screen.
                CamIpManager.getInstance().setCurrentCamDevice(CamIpManager.getInstance().getAllUPNPcam().get(position));
                    Log.e("CAM " , CamIpManager.getInstance().getAllUPNPcam().get(position).getCameraName() + " " + CamIpManager.getInstance().getAllUPNPcam().get(position).getIpInt());
                // Unlike the other icons, the upgrade check here has no else branch; the
                // connection flow below starts in every case.
                if(!Tools.checkUpgradeCam(context, CamIpManager.getInstance().getAllUPNPcam().get(position)))
                {
                    Toast.makeText(context, R.string.upgradealerte,Toast.LENGTH_LONG).show();
                }
                new AsyncTask<Void,Void,Void>(){
                    private ProgressDialog pDialog;
                    private Intent intent;
                    @Override
                    protected void onPreExecute() {
                        // The wait dialog is cancelable, also by touching outside. Closing it does
                        // not stop the task, and onPostExecute still dismisses it and moves on.
                        pDialog = new ProgressDialog(context, R.style.PauseDialog);
                        pDialog.setTitle(context.getString(R.string.wait));
                        pDialog.setMessage(context.getString(R.string.connect_to_cam));
                        pDialog.setCancelable(true);
                        pDialog.setIndeterminate(false);
                        pDialog.setCanceledOnTouchOutside(true);
                        // A failure from show() is logged, and the background step still runs.
                        try {
					pDialog.show();
                        }catch(Exception e){
                            Log.e(TAG, "error: " + e.getMessage(), e);
                        }
                    }

                    @Override
                    protected Void doInBackground(Void... params) {
                        // There are three outcomes: no network does nothing, a fast network runs
                        // NetworkTools.checkConnection on the device, and a slow one posts an
                        // alert. onPostExecute continues the same way after all three.
                        if(Connectivity.isConnected(context)){
                            if(Connectivity.isConnectedFast(context)){
                                NetworkTools.checkConnection(CamIpManager.getInstance().getAllUPNPcam().get(position), context);

                            }
                            else{
                                // doInBackground runs off the UI thread, so the alert is posted
                                // through runOnUiThread because dialogs must be shown from the UI
                                // thread.
                                context.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Tools.showOKAlert(context, "", "");
                                    }
                                });
                            }

                        }



                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void result) {
                        // Whatever the check found, the flow goes on to checkCamConnectivity,
                        // which shows its own wait dialog, probes the camera and opens the stream.
                        pDialog.dismiss();
                        Log.v(CamListView.class.getSimpleName(), "Starting local camera");
                        checkCamConnectivity(position);


                    }
                }.execute();

            }});



        return convertView;
    }


    /**
     * Shows a dialog with the current device's serial, internal IP, model and UPNP state, plus a
     * link that can enable UPNP on the camera. The caller must set the current device first, as
     * the info click does.
     */
    private void infoCamMenu(){

        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated without a parent because the Dialog supplies the window the view goes into.
        View view = inflater.inflate(R.layout.info_cam_dialog, null);

        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);

        /** set typeface **/
        ((TextView)dialog.findViewById(R.id.info_camMac)).setTypeface(MainApp.tf);
        ((TextView)dialog.findViewById(R.id.info_camIP)).setTypeface(MainApp.tf);
        ((TextView)dialog.findViewById(R.id.info_camModel)).setTypeface(MainApp.tf);
        ((TextView)dialog.findViewById(R.id.info_camUPNP)).setTypeface(MainApp.tf);

        final TextView info_camMac_val = ((TextView)dialog.findViewById(R.id.info_camMac_val));
        info_camMac_val.setTypeface(MainApp.tf);

        final TextView info_camIP_val = ((TextView)dialog.findViewById(R.id.info_camIP_val));
        info_camIP_val.setTypeface(MainApp.tf);

        final TextView info_camModel_val = ((TextView)dialog.findViewById(R.id.info_camModel_val));
        info_camModel_val.setTypeface(MainApp.tf);

        final TextView info_camUPNP_val = ((TextView)dialog.findViewById(R.id.info_camUPNP_val));
        info_camUPNP_val.setTypeface(MainApp.tf);

        final TextView activate_camUPNP = ((TextView)dialog.findViewById(R.id.activate_camUPNP));
        activate_camUPNP.setTypeface(MainApp.tf);

        // Serial, internal IP and model come from the current device, not the adapter's list, so
        // they reflect the entry the click set just before.
        info_camMac_val.setText(CamIpManager.getInstance().getCurrentCamDevice().getSerialNumber());
        info_camIP_val.setText(CamIpManager.getInstance().getCurrentCamDevice().getIpInt());
        info_camModel_val.setText(CamIpManager.getInstance().getCurrentCamDevice().getModelName());

        // An external port containing "-" counts as UPNP off: the label reads Disabled and the
        // activation link is shown. Any other value, such as "8554", reads Activated and hides the
        // link. getPortExt() must be non-null here.
        if(CamIpManager.getInstance().getCurrentCamDevice().getPortExt().contains("-")){
            info_camUPNP_val.setText("Disabled");
            activate_camUPNP.setVisibility(View.VISIBLE);

        }
        else {
            info_camUPNP_val.setText("Activated");
            activate_camUPNP.setVisibility(View.GONE);
        }

        activate_camUPNP.setOnClickListener(new View.OnClickListener() {
             @Override
            public void onClick(View v) {

                // Runs on THREAD_POOL_EXECUTOR, so it can start without waiting behind other
                // AsyncTasks queued on the default serial executor.
                new AsyncTask<Void,Void,Void>(){

                    private ProgressDialog pDialog;
                    private String port;

                    @Override
                    protected void onPreExecute() {
                        pDialog = new ProgressDialog(context, R.style.PauseDialog);
                        pDialog.setTitle(context.getString(R.string.wait));
                        pDialog.setMessage(context.getString(R.string.activation_camera));
                        // Not cancelable, so the dialog stays up until onPostExecute has set the
                        // final UPNP state.
                        pDialog.setCancelable(false);
                        pDialog.setIndeterminate(false);
                        pDialog.setCanceledOnTouchOutside(false);
                        pDialog.show();
                    }


                    @Override
                    protected Void doInBackground(Void... params) {
                        try {
                            // Asks the camera, addressed by its internal IP, to update UPNP, then
                            // reads back the external RTSP port. The port read back, not the
                            // update request, decides success.
                            EverSpringCamAPIConnection.updateUPNP(
                                    CamIpManager.getInstance().getCurrentCamDevice().getIpInt());
                            port = EverSpringCamAPIConnection.getExtRtspPort(
                                    CamIpManager.getInstance().getCurrentCamDevice().getIpInt());
                            // The target entry is chosen by the pos field from the info click,
                            // while the requests above address the current device. That click set
                            // both from the same position.
                            IpCamModel device = CamIpManager.getInstance().getAllUPNPcam().get(pos);
                            // Only a port without "-" is stored on the entry and sent to the
                            // server with Connection.addCam; otherwise the entry is left
                            // unchanged.
                            if (!port.contains("-")) {
                                device.setPortExt(port);
                                Connection.addCam(device);

                            }

                        } catch (Exception e) {
                            // An exception from any step leaves port as it was, null if the read
                            // never completed, and onPostExecute then reports UPNP as disabled.
                            e.printStackTrace();
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void result) {
                        pDialog.dismiss();
                        // Success requires a non-null port without "-". Then a confirmation is
                        // shown, and the label switches to the enable string with the link hidden.
                        // Otherwise the label shows the disable string, and the link stays
                        // available for another try.
                        if (port != null && !port.contains("-")) {
                            AlertDialog.Builder alert = new AlertDialog.Builder(context);
                            alert.setTitle(R.string.confirm).setMessage(R.string.upnpactiv).
                                    setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                            alert.show();
                            info_camUPNP_val.setText(R.string.enable);
                            activate_camUPNP.setVisibility(View.GONE);
                        } else {
                            info_camUPNP_val.setText(R.string.disable);
                            activate_camUPNP.setVisibility(View.VISIBLE);
                        }

                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            }
         });

        // The dialog is shown only after every view and listener above is in place.
        dialog.show();
    }

    /**
     * Offers motion captures or snapshots for the current device: motions opens GalleryPhoto with
     * 0 and snapshot with 1. Each choice dismisses the menu before pushing the fragment.
     */
    private void camGalleryMenu(){

        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.gallery_popup, null);

        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        // Showing before the lookups below works because setContentView has already attached the
        // views that findViewById searches.
        dialog.show();

        /** set typeface **/
        ((TextView)dialog.findViewById(R.id.txtView)).setTypeface(MainApp.tf);

        Button motions = ((Button)dialog.findViewById(R.id.btnmotions));
        motions.setTypeface(MainApp.tf);

        Button snapshot = ((Button)dialog.findViewById(R.id.btnsnapshot));
        snapshot.setTypeface(MainApp.tf);

        Button cancel = ((Button)dialog.findViewById(R.id.btnCancel));
        cancel.setTypeface(MainApp.tf);

        motions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
                context.addFragmentToStack(GalleryPhoto.newInstance(0));
            }
        });

        snapshot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

               dialog.dismiss();
                context.addFragmentToStack(GalleryPhoto.newInstance(1));
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        });
    }


    /**
     * Settings menu for the camera at pos, meaning this parameter, not the field. Settings, rename
     * and delete each close the menu and need NetworkTools.isConnectingToInternet; otherwise they
     * show an alert instead.
     */
    private void camSettingsMenu(final int pos){

        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.configuration_popup, null);

        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        dialog.show();

        /** set typeface **/
        ((TextView)dialog.findViewById(R.id.Title_popup_config)).setTypeface(MainApp.tf);

        Button settings = ((Button)dialog.findViewById(R.id.settings));
        settings.setTypeface(MainApp.tf);

        Button rename = ((Button)dialog.findViewById(R.id.rename_cam));
        rename.setTypeface(MainApp.tf);

        Button delete = ((Button)dialog.findViewById(R.id.delete_cam));
        delete.setTypeface(MainApp.tf);

        Button cancel = ((Button)dialog.findViewById(R.id.cancelpopup));
        cancel.setTypeface(MainApp.tf);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    dialog.dismiss();
            }
        });

        settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 dialog.dismiss();
                // settings(pos) repeats the internet check itself before opening the screen.
                if(NetworkTools.isConnectingToInternet(context)) settings(pos);
                else Tools.showOKAlert(context, "", "");

            }
        });

        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Deletion asks for confirmation; only OK sets the manager's reset flag and starts
                // resetCam for this position.
                if(NetworkTools.isConnectingToInternet(context)) {
                    AlertDialog.Builder alert = new AlertDialog.Builder(context);
                    alert.setTitle(R.string.delete_title).setMessage(R.string.delete_msg).
                            setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    CamIpManager.getInstance().setReset(true);
                                    resetCam(pos);
                                }
                            });
                    alert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    alert.show();
                }else
                    Tools.showOKAlert(context, "", "");
            }
        });

        rename.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if(NetworkTools.isConnectingToInternet(context)) {
                    // Renames the manager's current device, which the settings click set from this
                    // same position; pos is passed on to locate the list entry to update.
                    renameCam(CamIpManager.getInstance().getCurrentCamDevice(),pos);
                }
                else
                    Tools.showOKAlert(context, "", "");
            }
        });
    }

    /**
     * Opens the settings screen for the camera at pos after checking internet again, pointing the
     * current device at that entry before SettingsView is pushed.
     */
    private void settings(int pos){

        if(NetworkTools.isConnectingToInternet(context)) {
            Log.e(TAG, " SETTINGS FTP " + CamIpManager.getInstance().getAllUPNPcam().get(pos).isFtpStatut());
            CamIpManager.getInstance().setCurrentCamDevice(CamIpManager.getInstance().getAllUPNPcam().get(pos));
            context.addFragmentToStack(SettingsView.newInstance(0));
        } else Tools.showOKAlert(context, "", "");

    }


    /**
     * Shows a rename dialog pre-filled with the camera's current name; pos locates the list entry
     * that the commit updates.
     */
    private void renameCam(final IpCamModel cam, final int pos){

        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.rename_cam, null);

        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);

        final EditText input = (EditText) dialog.findViewById(R.id.new_name);
        input.setText(cam.getCameraName());
        input.setTypeface(MainApp.tf);

        TextView title= ((TextView)dialog.findViewById(R.id.title_rename));
        title.setTypeface(MainApp.tf);

        Button cancel = ((Button) dialog.findViewById(R.id.cancelRename));
        cancel.setTypeface(MainApp.tf);
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

               // The button with id cancelRename is the one that commits the new name. It updates
               // cam in place, sends it with Connection.addCam in the background, and
               // updates the local list without waiting for that call to finish.
               final String newName = input.getText().toString();
               cam.setCameraName(newName);
                // Started with execute(), so the upload waits behind other tasks on the default
                // serial executor.
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {

                        try {
                            // A failed upload is only printed; the local name has already changed
                            // and is not rolled back.
                            Connection.addCam(cam);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return null;
                    }

                }.execute();


                 boolean isExist = false;
                for(int i = 0; i < CamIpManager.getInstance().getAllUPNPcam().size(); i++){
                    // Matching ignores case and checks the entry at pos. When the serial matches,
                    // the edited fields are copied onto that entry; otherwise cam is
                    // appended to the list.
                    if (CamIpManager.getInstance().getAllUPNPcam().get(pos).getSerialNumber().equalsIgnoreCase(cam.getSerialNumber())) {

                        // Only name, both IPs, password and both ports are copied; the entry's
                        // other fields keep their values.
                        CamIpManager.getInstance().getAllUPNPcam().get(pos).setCameraName(cam.getCameraName());
                        CamIpManager.getInstance().getAllUPNPcam().get(pos).setIpExt(cam.getIpExt());
                        CamIpManager.getInstance().getAllUPNPcam().get(pos).setIpInt(cam.getIpInt());
                        CamIpManager.getInstance().getAllUPNPcam().get(pos).setCamPassword(cam.getCamPassword());
                        CamIpManager.getInstance().getAllUPNPcam().get(pos).setPortExt(cam.getPortExt());
                        CamIpManager.getInstance().getAllUPNPcam().get(pos).setPortInt(cam.getPortInt());

                        isExist = true;
                        break;
                    }
                }
                // With an empty list the loop body never runs, so cam is appended.
                if(!isExist) CamIpManager.getInstance().getAllUPNPcam().add(cam);
                CamIpManager.getInstance().getDialogHelper().onDissmiss();
               dialog.dismiss();
            }
        });

        dialog.show();
    }


    /**
     * Runs the remove sequence off the UI thread. The resultCode field then decides which alert
     * onPostExecute shows.
     */
    private void resetCam(final int pos){
        try {
            // The outer try only covers creating and starting the task; exceptions inside the
            // task's callbacks do not reach it.
            new AsyncTask<Void, Void, Void>() {


                private ProgressDialog pDialog;
                // Status code of the last deletion step that ran, or -1, which onPostExecute uses
                // to pick the alert.
                private int resultCode;

                @Override
                protected void onPreExecute() {
                           pDialog = new ProgressDialog(context, R.style.PauseDialog);
                           pDialog.setTitle(context.getString(R.string.wait));
                           pDialog.setMessage(context.getString(R.string.deleting_cam));
                           pDialog.setIndeterminate(false);
                    try{
                           pDialog.show();
                       }      catch(Exception e){
                            e.printStackTrace();
                       }
                }

                @Override
                protected Void doInBackground(Void... arg0) {

                    // Credentials sent to the camera in step two, built from fixed action and
                    // group values and the web login and password in Constantes.
                    UserSecurity userSecurity = new UserSecurity();

                    userSecurity.setAction("add");
                    userSecurity.setGroup("vaadmin");
                    userSecurity.setUser(Constantes.WEB_LOGIN);
                    userSecurity.setPass(Constantes.WEB_PASS);
                    // The current device is set from pos here on the background thread, and the
                    // 200 and 503 branches of onPostExecute read it back.
                    CamIpManager.getInstance().setCurrentCamDevice(CamIpManager.getInstance().getAllUPNPcam().get(pos));

                    // Step one of deletion removes the motion configuration, using the user id and
                    // the serial with colons stripped, e.g. "AA:BB:CC" becomes "AABBCC". If this
                    // returns -1 or 401, the credential and removal steps are skipped and that code
                    // is the result shown.
                    int motionDeleteCode = iPixordCamAPIConfiguration.configureSensibilityForMotionDelete(CamIpManager.getInstance().getCurrentCamDevice().getIpInt(),
                        CamIpManager.getInstance().getUser().getId() + "",CamIpManager.getInstance().getCurrentCamDevice().getSerialNumber().replace(":", ""));
                    resultCode = motionDeleteCode;

                    if (!(motionDeleteCode == -1 || motionDeleteCode == 401)) {
                        // Any step-one code besides -1 and 401, even an error, reaches this step.
                        // Only a 200 here lets step three remove the camera from the server with
                        // the colon-free serial, and that call's code becomes the result. Any
                        // other code is the result instead. Example: step one 200 and step two 500
                        // give 500 and the generic failure alert.
                        int resp = iPixordCamAPIConfiguration.configureCredentials(CamIpManager.getInstance().getCurrentCamDevice(), userSecurity);
                        if (resp == 200)
                            resultCode = Connection.removeCam(CamIpManager.getInstance().getCurrentCamDevice().getSerialNumber().replace(":", ""), context);
                        else
                            resultCode = resp;

                        System.out.println("retour" + resultCode);
                    }

                    return null;
                }

                @Override
                protected void onPostExecute(Void unused) {
                    // Maps resultCode to the outcome: 401 shows the authorization alert, -1 the
                    // not-same-network alert, 200 runs list cleanup, 503 runs a follow-up
                    // configuration call, and anything else shows the generic deletion-failed
                    // alert.
                    pDialog.dismiss();
                    Log.e(TAG, "RESULT :" + resultCode);

                    if (resultCode == 401) {

                        AlertDialog.Builder alert = new AlertDialog.Builder(context);
                           alert.setTitle(R.string.alert).setMessage(R.string.erreur_autorization).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                               @Override
                               public void onClick(DialogInterface dialog, int which) {
                                  dialog.dismiss();
                               }
                           });

                        alert.show();
                    } else if (resultCode == -1) {

                        AlertDialog.Builder alert = new AlertDialog.Builder(
                                context);
                        alert.setTitle(R.string.alert).setMessage(R.string.not_same_network).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                 dialog.dismiss();
                            }
                        });
                        alert.show();
                        alert.setCancelable(false);

                    } else if (resultCode == 200) {

                        // Serials are compared with colons removed, so "AA:BB" and "AABB" count as
                        // the same camera.
                        for (int i = 0; i < CamIpManager.getInstance().getAllUPNPcam().size(); i++) {
                            if (CamIpManager.getInstance().getAllUPNPcam().get(i).getSerialNumber().replace(":", "").equals(CamIpManager.getInstance().getCurrentCamDevice().getSerialNumber().replace(":", "")))
                                CamIpManager.getInstance().getAllUPNPcam().remove(CamIpManager.getInstance().getAllUPNPcam().get(i));

                            // The web list drops the current device object and the grid is told to
                            // refresh; both run inside the loop, once per list entry.
                            CamIpManager.getInstance().getAllWebUPNPcam().remove(CamIpManager.getInstance().getCurrentCamDevice());
                            notifyDataSetChanged();
                        }
                        CamIpManager.getInstance().getDialogHelper().onDissmiss();

                    }else if(resultCode == 503){
                        // On 503 the camera gets ConfigurationCamAfterFailedDelete, run here on
                        // the UI thread. Only a 200 from it shows the server error alert; any
                        // other code shows nothing.
                        int response = Tools.ConfigurationCamAfterFailedDelete(CamIpManager.getInstance().getCurrentCamDevice(), context);
                        Log.e(TAG, "RESPONSE AFTER DELETE :" +response );
                        if(response == 200){
                            AlertDialog.Builder alert = new AlertDialog.Builder(context);
                            alert.setTitle(R.string.alert).setMessage(R.string.servererror).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });

                            alert.show();
                        }

                    } else {

                        AlertDialog.Builder alert = new AlertDialog.Builder(context);
                        alert.setTitle(R.string.alert).setMessage(R.string.delete_echou).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        alert.show();
                    }
                }
            }.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Shows the adding wait dialog, then on completion clears the manager's reset flag and appends
     * the current device to getAllUPNPcam(). The background step does no network work and returns
     * a fixed value.
     */
    private void addCam() {
        AsyncTask<Void, Integer, Integer> task = new AsyncTask<Void, Integer, Integer>() {

            private ProgressDialog pDialog;
            boolean state_success = false;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                pDialog = new ProgressDialog(context, R.style.PauseDialog);
                pDialog.setTitle(context.getString(R.string.wait));
                pDialog.setMessage(context.getString(R.string.adding_cam));
                pDialog.setCancelable(false);
                pDialog.setIndeterminate(false);
                pDialog.setCanceledOnTouchOutside(false);
                try {
                    pDialog.show();
                } catch (Exception e) {
                }
            }

            @Override
            protected Integer doInBackground(Void... params) {
                return 40;
            }

            @Override
            protected void onPostExecute(Integer status) {
                pDialog.dismiss();
                CamIpManager.getInstance().setReset(false);
                CamIpManager.getInstance().getAllUPNPcam().add(CamIpManager.getInstance().getCurrentCamDevice());

            }
        };
        task.execute();
    }

    /**
     * Probes the current device to record an FTP status on the list entry at pos, then opens
     * StreamingCam for pos whatever the probe returned. It is called from the preview flow and
     * from DownloadImage.
     */
    public void checkCamConnectivity(final int pos){
        new AsyncTask<Void,Void,Void>(){
            ProgressDialog pDialog;
            private int rst1;
            private int rst2;
            private int rst3;
            private boolean all_config_passed = true;
            @Override
            protected void onPreExecute() {
                pDialog = new ProgressDialog(context, R.style.PauseDialog);
                pDialog.setTitle(context.getString(R.string.wait));
                pDialog.setMessage(context.getString(R.string.connect_to_cam));
                pDialog.setCancelable(false);
                pDialog.setIndeterminate(false);
                pDialog.setCanceledOnTouchOutside(false);
                try {
                    pDialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            protected Void doInBackground(Void... params) {

                // The request lists the EvtdSnapshot parameter group on the current device;
                // context is set as caller, and the listener receives the response.
                new iPixordCamAPIConnection(CamIpManager.getInstance().getCurrentCamDevice()
                        , "cgi-bin/admin/param.cgi?action=list&EvtdSnapshot").setCaller(context).setWebServiceListener(new WebServiceListener() {
                    @Override
                    public void onWebServiceResponse(Object result, int statusCode, String header) {
                        // FTP status is true only for status 200 with a non-null header; any other
                        // status or a missing header sets it false.
                        if (statusCode == 200 && header != null) {
                            Log.e(TAG, header);
                            CamIpManager.getInstance().getAllUPNPcam().get(pos).setFtpStatut(true);
                        } else {
                            CamIpManager.getInstance().getAllUPNPcam().get(pos).setFtpStatut(false);
                        }
                    }
                    }).Get();

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                Log.i(TAG, "result poste execute == " + result);
                pDialog.dismiss();

                    // The stream screen gets the list index and the camera password from the entry
                    // at pos; it starts even when the probe set FTP status false.
                    Intent intent = new Intent(context, StreamingCam.class);
                    intent.putExtra("index", pos);
                intent.putExtra("pass", CamIpManager.getInstance().getAllUPNPcam().get(pos).getCamPassword());

                    context.startActivity(intent);

            }}.execute();

        }
    /** Async task  : check download speed **/
    private class DownloadImage extends AsyncTask<String,Void,Void>{

        ProgressDialog pDialog;

        @Override
        protected void onPreExecute() {
            pDialog = new ProgressDialog(context, R.style.PauseDialog);
            pDialog.setTitle(context.getString(R.string.wait));
            pDialog.setMessage(context.getString(R.string.verif_debit));
            pDialog.setCancelable(false);
            pDialog.setIndeterminate(false);
            pDialog.setCanceledOnTouchOutside(false);
            pDialog.show();
            // Sampling on the shared CamListView sampler starts before the download, so it covers
            // the whole transfer.
            CamListView.mDeviceBandwidthSampler.startSampling();
        }

        @Override
        protected Void doInBackground(String... arg0) {
            // The URL is the first execute argument; calling execute with none throws
            // ArrayIndexOutOfBoundsException.
            String imageUrl = arg0[0];
            try{
                URLConnection connection = new URL(imageUrl).openConnection();
                // Caching is off, so the bytes come over the network and the sampler measures a
                // real transfer.
                connection.setUseCaches(false);
                connection.connect();
                InputStream inputStream = connection.getInputStream();
                final int BUFFER_SIZE = 1024;
                try {
                    byte[] buffer = new byte[BUFFER_SIZE];
                    // read and discard the data; only the transfer is measured
                    while (inputStream.read(buffer) != -1) {
                    }
                } finally {
                    // Closed in finally, so the stream is released even when a read throws.
                    inputStream.close();
                }

            }
            catch(IOException e){
                // An IOException is only logged; onPostExecute still runs and judges whatever the
                // sampler saw.
                Log.e(TAG, "Error while downloading image.");
            }

            return null;
        }

        protected void onPostExecute(Void result) {
            CamListView.mDeviceBandwidthSampler.stopSampling();

            // While quality is still UNKNOWN, attempts are counted across uses in
            // CamListView.mTries. At 9 the count becomes 10 and the alert shows; at 10 this branch
            // is skipped.
            if(CamListView.mConnectionClass == ConnectionQuality.UNKNOWN && CamListView.mTries <10 ){
                CamListView.mTries ++;
                pDialog.dismiss();
                Tools.showOKAlert(context, "", "");
            }
            // Independently of the retry branch, once the sampler reports it is no longer
            // sampling, the connectivity check starts for the pos field.
            if(!CamListView.mDeviceBandwidthSampler.isSampling()){

                Log.e(TAG, "POSITION :" + pos);
                pDialog.dismiss();
                checkCamConnectivity(pos);


            }
        }
    }

    /**
     * getView makes a new holder on every call and fills only text; the icons are kept in local
     * variables there.
     */
    static class ViewHolder{

        protected TextView text;

        protected ImageView btnConfig;
        protected ImageView gallery;
        protected ImageView refresh;

    }
}
