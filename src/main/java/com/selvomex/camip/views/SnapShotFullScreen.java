/*
 * Shows camera images full screen, paged with a ViewPager through ImagePagerAdapter and opened at
 * the index given by the launching intent. onCreate registers the activity with CamIpManager as
 * its BitmapHelper, reads the intent extras and then calls createView. For snapshots, createView
 * asks CacheImagesManager to check the gallery files. Otherwise it downloads the current image
 * from the cloud repository into an extra ImageView that it adds to the pager. The fields index,
 * flipper, newPath and pathimg are shared with a swipe listener that moves a ViewFlipper using
 * four slide animations.
 */
package com.selvomex.camip.views;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ViewFlipper;

import com.selvomex.camip.MainActivity;
import com.selvomex.camip.ProductConfig;
import com.selvomex.camip.R;
import com.selvomex.camip.helpers.BitmapHelper;
import com.selvomex.camip.models.CamImage;
import com.selvomex.camip.parser.Connection;
import com.selvomex.camip.ressources.CamIpManager;
import com.selvomex.camip.utils.CacheImagesManager;
import com.selvomex.camip.utils.Logr;
import com.selvomex.camip.utils.Tools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class SnapShotFullScreen extends FragmentActivity implements BitmapHelper{
    private ViewFlipper flipper;
    private String pathimg;
	private MenuItem fb;
	private Bitmap mBitmap;
	private MenuItem fav;
	private MenuItem tweet;
	private TranslateAnimation animleftin;
	private TranslateAnimation animleftout;
	private TranslateAnimation animrightin;
	private TranslateAnimation animrightout;
    private static final String TAG = "SnapShotFullScreen";
	private MainActivity mParent;
	private ProgressBar loading;
    private ImagePagerAdapter picturesAdapter;
    private ImageView img_full;
    private ViewPager viewPager;
    private FrameLayout frame;
    /**
     * Chooses the source of the images: true shows snapshots through a gallery check, false
     * downloads the image from the cloud repository.
     */
    private boolean isSnap;
    /**
     * Position in imgs: the pager's first page and the cloud download use it, and each swipe past
     * the threshold moves it by one.
     */
    private int index;
    private String localAbsoluteFilePath;
    private View view;
    private ArrayList<CamImage> imgs;
    private ArrayList<String> newPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mParent = (MainActivity) getParent();
        // Done before the layout is set, so CamIpManager has this helper in place while the view
        // is built; both callbacks here have empty bodies.
        CamIpManager.getInstance().setBitmapHelper(this);

            setContentView(R.layout.full_screen_img);

        // getExtras() returns null when the intent has no extras, so the launcher must supply a
        // bundle; a missing "index" reads as 0 and a missing "isSnap" reads as false.
        index = getIntent().getExtras().getInt("index");
        isSnap = getIntent().getExtras().getBoolean("isSnap");
        // This is an unchecked cast: the "images_list" extra must hold an ArrayList of CamImage,
        // and the cloud branch below reads imgs.get(index) from it.
        imgs = (ArrayList<CamImage>)getIntent().getExtras().get("images_list");
        createView();
    }

    private void createView() {

        frame = (FrameLayout) findViewById(R.id.frame);
        img_full = (ImageView) findViewById(R.id.img_full);
        // The single-image view stays hidden because the pager shows the pages.
        img_full.setVisibility(View.GONE);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        // The page count comes from imgs.size(), so the adapter and the list must have the same
        // length.
        picturesAdapter = new ImagePagerAdapter(getSupportFragmentManager(), isSnap, imgs, imgs.size());
        viewPager.setAdapter(picturesAdapter);
        // ViewPager clamps the requested item to the range from 0 to count-1, so an index past the
        // end opens the last page.
        viewPager.setCurrentItem(index);

        if (isSnap) {
            // This branch runs only when isSnap is true, so !isSnap always passes false here.
            CacheImagesManager.checkGallerieFiles(this, !isSnap);

        } else {
                // The cloud image goes into a plain ImageView that is added straight to the pager
                // rather than through the adapter.
                ImageView pictureView = new ImageView(viewPager.getContext());
                viewPager.addView(pictureView);
                String userId = String.valueOf(CamIpManager.getInstance().getUser().getId());
                String password = Connection.md5(userId);
                // The credential is the user id, a colon, then Connection.md5 of that id. For user
                // 42 and file a.jpg, the path is /camera_42/42/a.jpg. THREAD_POOL_EXECUTOR lets
                // the download run in parallel instead of waiting on the serial default executor.
                new Tools.ImgDownload_auth("http://" + ProductConfig.CLOUD_HTTP_REPOSITORY_ADDR + ":" + ProductConfig.CLOUD_HTTP_REPOSITROY_PORT + "/camera_" + CamIpManager.getInstance().getUser().getId() + "/" + CamIpManager.getInstance().getUser().getId() + "/" + imgs.get(index).fileName, userId + ":" + password, pictureView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                Log.i("URL snapshot full screen activity (snapshot full screen)", "http://" + ProductConfig.CLOUD_HTTP_REPOSITORY_ADDR + ":" + ProductConfig.CLOUD_HTTP_REPOSITROY_PORT + "/camera_" + CamIpManager.getInstance().getUser().getId() + "/" + CamIpManager.getInstance().getUser().getId() + "/" + imgs.get(index).fileName);

        }

        // The animations are built during onCreate, before the user can make any swipe that would
        // set them on the flipper.
        prepareAnimations();


    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }



    /**
     * The album is placed under the public Pictures directory. mkdirs() also returns false when
     * the directory already exists, so the error log may appear on a later run even though the
     * folder is there.
     */
    public File getAlbumStorageDir(String albumName) {
        // Get the directory for the user's public pictures directory.
        File file = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), albumName);
        if (!file.mkdirs()) {
            Log.e("", "Directory not created");
        }
        return file;
    }

    /**
     * Saves an image to local storage.
     *
     * @param imgBitmap
     *            Bitmap instance of image to be stored.
     */
    private String saveImageLocally(Bitmap imgBitmap) {
        // The album name is the value of the DIRECTORY_DOWNLOADS constant, so the folder is
        // created inside Pictures, not in Downloads.
        File dir = getAlbumStorageDir(Environment.DIRECTORY_DOWNLOADS);
        File file = null;
        try {
            // createTempFile adds a unique middle part between "tmp" and ".png", so each saved
            // image gets its own file.
            file = File.createTempFile("tmp", ".png", dir);
        } catch (IOException ie) {
        }
        try {
            FileOutputStream out = new FileOutputStream(file);
            // PNG compression is lossless, and Android ignores the quality argument of 90 for this
            // format.
            imgBitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.close();
        } catch (Exception e) {
        }
        return (file.getAbsolutePath());
    }

    /**
     * Prepare swipe animations.
     */
    private void prepareAnimations(){

        // RELATIVE_TO_PARENT values are fractions of the parent's width. For example, 1.0 to 0.0
        // slides the new view in from one full width to the right, and the out animation below
        // moves the old view to one width on the left; the right pair mirrors this.
        animleftin = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 1.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f
        );

        animleftout = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, -1.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f
        );

        animrightin = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, -1.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f
        );

        animrightout = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 1.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f
        );

        // Each slide takes 1000 ms. OvershootInterpolator carries the view a little past its
        // target before it settles back.
        animleftin.setDuration(1000);
        animleftin.setInterpolator(new OvershootInterpolator());

        animleftout.setDuration(1000);
        animleftout.setInterpolator(new OvershootInterpolator());

        animrightin.setDuration(1000);
        animrightin.setInterpolator(new OvershootInterpolator());

        animrightout.setDuration(1000);
        animrightout.setInterpolator(new OvershootInterpolator());
    }

    /**
     * Handle back button event
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the activity and consumes the key. Other keys return false without calling
        // super.onKeyDown, so the activity does no default handling for them.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            // Finish this view
            SnapShotFullScreen.this.finish();
            return true;
        }

        return false;
    }

    /**
     * Handle swipe events on the image.
     */
    View.OnTouchListener onTouchFlipper = new View.OnTouchListener() {
        // The threshold is in raw pixels, so the physical distance it takes depends on screen
        // density.
        static final int MIN_DISTANCE = 100; // in px
        private float downX, downY, upX, upY;
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: // 0
                    downX = event.getX(); // move to left >>> getX = +
                    downY = event.getY(); // move to top >>> getY = -
                    Logr.i("", "ACTION_DOWN: "+downX);
                    break;

                case MotionEvent.ACTION_UP: // 1
                    upX = event.getX();
                    upY = event.getY();
                    Logr.i("", "ACTION_UP: "+upX);
                    // deltaX is the start minus the end. For example, a drag from x=300 to x=150
                    // gives 150, which is over 100 and positive, so it counts as right to left:
                    // showNext and index++. A drag from 150 to 300 gives -150, which leads to
                    // showPrevious and index--.
                    float deltaX  = downX - upX;
                    float deltaY = downY - upY;

                    // swipe horizontal
                    if (Math.abs(deltaX) > MIN_DISTANCE) {

                        // left to right swipe
                        if (deltaX < 0) {
                            flipper.setInAnimation(animrightin);
                            flipper.setOutAnimation(animrightout);
                            flipper.showPrevious();

                            // index is not bounds-checked. An out-of-range get throws, the empty
                            // catch absorbs it, and pathimg keeps its previous value.
                            index--;
                            try {
                                pathimg = newPath.get(index);
                            } catch (Exception e) {
                            }

                            return true;
                        }

                        // right to left swipe
                        if (deltaX > 0) {
                            flipper.setInAnimation(animleftin);
                            flipper.setOutAnimation(animleftout);
                            flipper.showNext();

                            index++;
                            try {
                                pathimg = newPath.get(index);
                            } catch (Exception e) {
                            }

                            return true;
                        }

                    }
                    else
                    {
                        // A drag of 100 px or less only logs its length; the event is still
                        // consumed at the end.
                        Logr.v("","Swipe was only " + Math.abs(deltaX) + " long, need at least "+MIN_DISTANCE);
                    }
                    break;

                case MotionEvent.ACTION_MOVE: //2
                    Logr.i("", "ACTION_MOVE: "+event.getX());
                    break;

                case MotionEvent.ACTION_CANCEL: //3
                    Logr.i("", "ACTION_CANCEL: "+event.getX());
                    break;
            }

            // Returning true for ACTION_DOWN is needed so the view keeps receiving the MOVE and UP
            // events of the same gesture.
            return true;
        }
    };

    /**
     * These are the two BitmapHelper callbacks that CamIpManager can invoke; both have empty
     * bodies, so new snapshot results change nothing on this screen.
     */
    @Override
    public void onSnapShotTaken(String[] newPath) {
    }

    @Override
    public void onSnapShotTaken(ArrayList<CamImage> newCamImage) {
    }
}
