/*
 * A fragment that shows a three-column grid of recorded videos for the current camera and opens a
 * player for the one tapped. The page index given to newInstance picks the source: index 0 fetches
 * the motion list from the server in a background task and enables multi-select deletion, while
 * other indexes call CacheImagesManager.checkGallerieFiles. A list can also arrive through
 * onSnapShotTaken, the BitmapHelper callback, which is registered with CamIpManager after a
 * connectivity check succeeds. videos_list is the state shared by the click handler, the adapters
 * and the delete task.
 */
package com.selvomex.camip.views;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.selvomex.camip.MainActivity;
import com.selvomex.camip.MainApp;
import com.selvomex.camip.ProductConfig;
import com.selvomex.camip.R;
import com.selvomex.camip.adapters.GalleryAdapter;
import com.selvomex.camip.adapters.VideoGalleryAdapter;
import com.selvomex.camip.helpers.BitmapHelper;
import com.selvomex.camip.models.CamImage;
import com.selvomex.camip.parser.Connection;
import com.selvomex.camip.ressources.CamIpManager;
import com.selvomex.camip.utils.CacheImagesManager;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Implements BitmapHelper so that CamIpManager can hand picture lists back through the
 * onSnapShotTaken overloads.
 */
public class GalleryVideo extends Fragment implements BitmapHelper{
    public static final String TAG = "GalleryVideo";

    private MainActivity mParent;
    private GridView grid_gallery;
    private TextView no_videos;
    private TextView galleryName;
    /**
     * Page index read from the arguments in onCreateView; 0 selects the server motion list and the
     * multi-choice delete mode.
     */
    private int index;
    private VideoGalleryAdapter gallery_adapter;
    private View view;
    /**
     * Null until a load finishes, and grid positions index into it directly. getMotionVideos
     * replaces it on a background thread, and onSnapShotTaken replaces it on callback.
     */
    private ArrayList<CamImage> videos_list = null;


    /**
     * The index is kept in the arguments bundle rather than a field, so it is still there when the
     * system re-creates the fragment.
     */
    public static GalleryVideo newInstance(int index){
        GalleryVideo fragment = new GalleryVideo();

        Bundle bundle = new Bundle();
        bundle.putInt("index", index);
        fragment.setArguments( bundle );

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        // Requires the fragment to have been built through newInstance; otherwise getArguments()
        // returns null here.
        index = getArguments().getInt("index");
        // The connectivity check runs off the UI thread. Only when it reports a connection does
        // onPostExecute register this fragment as the bitmap helper and set mParent; otherwise
        // mParent stays null.
        new AsyncTask<Void, Void, Void>() {

            private boolean connected;

            @Override
            protected Void doInBackground(Void... params) {

                connected=Connection.hasActiveInternetConnection(getActivity().getApplicationContext());

                return null;
            }
            protected void onPostExecute(Void result) {
                if(connected){

                    CamIpManager.getInstance().setBitmapHelper(GalleryVideo.this);
                    mParent=(MainActivity) getActivity();

                }
            }
        }.execute();
        // The view is inflated at once, without waiting for the check, so grid_gallery already
        // exists when onViewCreated runs.
        view = inflater.inflate(R.layout.gallery_video_view, container, false);
        createView(view);

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.v("", "OnPause");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.v("", "OnDestroy");
    }



    private void createView(View v) {
        galleryName = (TextView) v.findViewById(R.id.galleryName);

        grid_gallery = (GridView)v.findViewById(R.id.grid_gallery);
        grid_gallery.setNumColumns(3);
        no_videos = (TextView)v.findViewById(R.id.noVideos);
        no_videos.setTypeface(MainApp.tf);
    }

    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        // Index 0 loads from the server through getMotionVideos; any other index only asks
        // CacheImagesManager to check the gallery files.
        if (index == 0) {
            new getMotionVideos().execute();
        } else {
            CacheImagesManager.checkGallerieFiles(getActivity(), false);
        }

        if (index == 0){
            // Only the index-0 grid gets modal multiple choice, so long-press deletion exists only
            // for the server motion list.
            grid_gallery.setChoiceMode(GridView.CHOICE_MODE_MULTIPLE_MODAL);
            grid_gallery.setMultiChoiceModeListener(new CustomMultiChoiceModeListener());
        }

        grid_gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            private Intent screen;

            @Override
            public void onItemClick(AdapterView<?> adview, View v, int position,
                                    long id) {
                // Taps that arrive before any list has been loaded are ignored.
                if (videos_list == null) return;

                // fileName must be at least seven characters, or substring throws. Those seven
                // characters are treated as a prefix and removed with replace, so
                // "abcdefg_123.jpg" gives picName "_123.jpg".
                String namePrefix = videos_list.get(position).fileName
                        .substring(0, 7);
                System.out.println("photo_name" + namePrefix);
                // Names containing "off" are only logged; they take the same path as the rest.
                if (videos_list.get(position).fileName.contains("off")){
                    System.out.println("photo_name OFF" + namePrefix);
                }
                String picName = videos_list.get(position).fileName.replace(namePrefix, "");
                String orginalPicName = "http://" + CamIpManager.getInstance().getCurrentCamDevice().getSerialNumber() + ":" + CamIpManager.getInstance().getCurrentCamDevice().getCamPassword() + "@" + ProductConfig.CLOUD_HTTP_REPOSITORY_ADDR + ":" + "4001" + "/" + CamIpManager.getInstance().getCurrentCamDevice().getSerialNumber() + "/record/" + picName;
                // Streaming URL built from the repository address, its second port, the camera
                // serial number, "/record/" and the stripped file name.
                String s = "http://" + ProductConfig.CLOUD_HTTP_REPOSITORY_ADDR + ":" + ProductConfig.CLOUD_HTTP_REPOSITROY_PORT2 + "/" + CamIpManager.getInstance().getCurrentCamDevice().getSerialNumber() + "/record/" + picName;
                // Every "jpg" in the URL becomes "mp4", so the thumbnail name maps to the video
                // file: ".../record/_123.jpg" becomes ".../record/_123.mp4".
                String url=s.replace("jpg","mp4");
                System.out.println("url video" + url);
                screen = new Intent(getActivity(), VideoPlayerActivity.class);
                // The player receives the URL under the "path" extra.
                screen.putExtra("path", url);
                startActivity(screen);
            }
        });

    }

    @Override
    public void onSnapShotTaken(ArrayList<CamImage> picturesList) {
        videos_list = picturesList;
        grid_gallery.setAdapter(new GalleryAdapter(getActivity(), picturesList, true));
        if (videos_list == null || videos_list.size() == 0) {
            no_videos.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows a blocking progress dialog, fetches the motion list into videos_list on a background
     * thread, then publishes it to the grid on the UI thread.
     */
    class getMotionVideos extends AsyncTask<String, Void, Void> {

        private ProgressDialog pDialog;
        private ArrayList<CamImage> listThumbImgs;
        private ArrayList<String> listThumbImgNames;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                // Neither the back key nor an outside touch can cancel the dialog, so it stays up
                // until onPostExecute dismisses it. Errors while building it are only printed.
                pDialog = new ProgressDialog(getActivity(),R.style.PauseDialog);
                pDialog.setTitle(getString(R.string.wait));
                pDialog.setMessage(getString(R.string.refresh));
                pDialog.setCancelable(false);
                pDialog.setIndeterminate(false);
                pDialog.setCanceledOnTouchOutside(false);
                pDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        protected void onPostExecute(Void unused) {
            // A non-empty list is stored in CamIpManager and shown through a VideoGalleryAdapter
            // kept in gallery_adapter, which is the adapter the delete task later notifies. A null
            // or empty result shows the noVideos label instead.
            if (videos_list != null && videos_list.size() != 0) {
                CamIpManager.getInstance().setFtpMotions(videos_list);
                gallery_adapter = new VideoGalleryAdapter(getActivity(), videos_list, false);
                grid_gallery.setAdapter(gallery_adapter);
            } else {
                no_videos.setVisibility(View.VISIBLE);

            }
            pDialog.dismiss();
        }

        @Override
        protected Void doInBackground(String... param) {
            try {
                // The user id becomes a string by concatenation, and colons are stripped from the
                // serial number, so "AA:BB:CC" is sent as "AABBCC". On IOException, videos_list
                // keeps its previous value, which is null on a first load.
                videos_list = Connection.getMotionVideo(CamIpManager.getInstance().getUser().getId()+"",
                        CamIpManager.getInstance().getCurrentCamDevice().getSerialNumber().replace(":", ""), true
                );

            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }
    }


    /**
     * Not a Fragment callback; it reports the back key as handled (true) and every other key as
     * not handled.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return false;
    }

    @Override
    public void onSnapShotTaken(String[] filenames) {

    }
    /**
     * Drives the contextual action bar of the index-0 grid: it keeps the subtitle in step with the
     * selection and runs confirmed deletions.
     */
    public class CustomMultiChoiceModeListener implements
            AbsListView.MultiChoiceModeListener {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.pic_actions, menu);
            MenuItem remove_btn = menu.findItem(R.id.pic_delete);

            mode.setTitle("Select Items");
            // The mode begins with the long-pressed item already checked, so the subtitle starts
            // at one.
            mode.setSubtitle("One item selected");
            return true;
        }

        @Override
        public boolean onActionItemClicked(final ActionMode mode, MenuItem item) {
            // Deletion asks for confirmation first. "Yes" sends one server request per checked
            // item in the background, then removes those items from the local list.
            if (item.getItemId() == R.id.pic_delete) {
                new AlertDialog.Builder(getActivity())
                        .setTitle("Delete picture(s)")
                        .setMessage("Are you sure you want to delete this entry?")
                        .setPositiveButton(android.R.string.yes,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        // Captured before the task starts. The array maps grid
                                        // positions to their checked state and can hold false
                                        // entries for items that were unchecked, hence the valueAt
                                        // tests.
                                        final SparseBooleanArray checked = grid_gallery
                                                .getCheckedItemPositions();

                                        new AsyncTask<Void, Void, Void>() {
                                            private ProgressDialog pDialog = null;

                                            @Override
                                            protected void onPreExecute() {
                                                super.onPreExecute();
                                                // Builds the dialog only once per task instance.
                                                if (pDialog != null)
                                                    return;
                                                try {
                                                    pDialog = new ProgressDialog(
                                                            getActivity(),R.style.PauseDialog);
                                                    pDialog.setTitle(getString(R.string.wait));
                                                    pDialog.setMessage(getString(R.string.refresh));
                                                    pDialog.setCancelable(false);
                                                    pDialog.setIndeterminate(false);
                                                    pDialog.setCanceledOnTouchOutside(false);
                                                    pDialog.show();
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }

                                            protected void onPostExecute(Void unused) {

                                                // Remove from the highest position down so earlier removals don't shift later ones
                                                for (int i = checked.size() - 1; i >= 0; i--) {
                                                    // Item position in adapter
                                                    if (checked.valueAt(i))
                                                        videos_list.remove(checked.keyAt(i));
                                                }
                                                // Acts on the adapter created by getMotionVideos.
                                                // finish() closes the action mode, which also clears
                                                // the grid's checked positions.
                                                gallery_adapter.notifyDataSetInvalidated();
                                                pDialog.dismiss();
                                                mode.finish();
                                            }

                                            @Override
                                            protected Void doInBackground(
                                                    Void... param) {
                                                // Runs before onPostExecute removes anything, so
                                                // every keyAt position still points at the right
                                                // entry in videos_list. The entry's id is sent as
                                                // userNotificationID along with the colon-free
                                                // serial. Exceptions are swallowed so that one
                                                // failed request does not stop the others.
                                                for (int i = 0; i < checked.size(); i++) {
                                                    if (!checked.valueAt(i))
                                                        continue;
                                                    try {
                                                        java.net.URL url = new URL(
                                                                ProductConfig.CLOUD_WEB_ADDR
                                                                        + "/api/cam/DeletePictureNotyification"
                                                                        + "?userNotificationID="
                                                                        + videos_list.get(checked.keyAt(i)).id
                                                                        + "&camSN="
                                                                        + CamIpManager.getInstance().getCurrentCamDevice().getSerialNumber().replace(":",""));
                                                        Log.v(TAG, "Invoking URL = "
                                                                + url);
                                                        HttpURLConnection urlConnection = (HttpURLConnection) url
                                                                .openConnection();
                                                        // Asking for the response code is what sends the
                                                        // request. The code itself is never checked, and the
                                                        // local removal happens whatever it is.
                                                        int returnCode = urlConnection
                                                                .getResponseCode();
                                                        urlConnection.disconnect();
                                                    } catch (Exception e) {

                                                    }
                                                }
                                                return null;
                                            }
                                        }.execute();
                                    }
                                })
                        .setNegativeButton(android.R.string.no,
                                new DialogInterface.OnClickListener() {
                                    // "No" only closes the dialog, leaving the selection and the
                                    // action mode as they were.
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                    }
                                }).setIcon(android.R.drawable.ic_dialog_alert)
                        .show();

            }
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return true;
        }

        @Override
        public void onItemCheckedStateChanged(ActionMode mode, int position,
                                              long id, boolean checked) {
            // Uses the grid's total checked count rather than the position that changed. Three
            // checked items give "3 items selected", and zero also falls to the default branch as
            // "0 items selected".
            int checkedCount = grid_gallery.getCheckedItemCount();
            switch (checkedCount) {
                case 1:
                    mode.setSubtitle("One item selected");
                    break;
                default:
                    mode.setSubtitle("" + checkedCount + " items selected");
                    break;
            }
        }

    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        // Each time this page becomes the visible one, CacheImagesManager.deleteTmp runs.
        if (menuVisible) {
            // Fragment is visible...
            CacheImagesManager.deleteTmp();
        }

    }

    /**
     * A second action-mode callback that inflates the same menu. On pic_delete it only reads the
     * checked count and finishes the mode; any other item returns false.
     */
    private ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {

            mode.getMenuInflater().inflate(R.menu.pic_actions, menu);

            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {
                case R.id.pic_delete:
                    int checkedCount = grid_gallery.getCheckedItemCount();
                    mode.finish();
                    return true;
                default:
                    return false;
            }
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
        }
    };
}
