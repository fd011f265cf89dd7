/*
 * Shows gallery snapshots full screen, one ImageView per PNG inside a ViewFlipper, and steps
 * between them on horizontal swipes. onCreate reads the starting position from the "index" extra,
 * registers the activity with CamIpManager as its BitmapHelper, and builds the flipper. createView
 * then starts a gallery check through CacheImagesManager. File names reach the activity through
 * onSnapShotTaken, which fills the flipper and the matching newPath list and then advances to the
 * starting image. The touch listener keeps index and pathimg in step with the flipper, and onPause
 * finishes the activity, so leaving the screen closes it.
 */
package com.selvomex.camip.views;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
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
import android.widget.ViewFlipper;

import com.selvomex.camip.MainActivity;
import com.selvomex.camip.R;
import com.selvomex.camip.helpers.BitmapHelper;
import com.selvomex.camip.models.CamImage;
import com.selvomex.camip.ressources.CamIpManager;
import com.selvomex.camip.ressources.Constantes;
import com.selvomex.camip.utils.CacheImagesManager;
import com.selvomex.camip.utils.Logr;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * 
 * Display activity full screen to see image in best resolution.
 *
 */
public class MotionFullScreen extends AppCompatActivity implements BitmapHelper {
	
	private Bitmap mBitmap;
	private MainActivity mParent;
	private MenuItem fb;
	private MenuItem tweet;
	private MenuItem fav;
	private View view;
	private FrameLayout frame ;
	private String pathimg;
	/**
	 * Position of the shown image in newPath. It starts from the intent extra and moves by one on
	 * each accepted swipe.
	 */
	private int index;
	/**
	 * Full paths of the PNGs, in the same order as the flipper's children, so a flipper position
	 * is also an index into this list.
	 */
	private ArrayList<String> newPath;
	private ViewFlipper flipper;
	private String localAbsoluteFilePath;

	/**
	 * Built once in prepareAnimations and handed to the flipper on each swipe: the left pair for
	 * moving forward, the right pair for moving back.
	 */
	private TranslateAnimation animleftin;
	private TranslateAnimation animleftout;
	private TranslateAnimation animrightin;
	private TranslateAnimation animrightout;

	/** {@inheritDoc} */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayUseLogoEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		
		CamIpManager.getInstance().setBitmapHelper(this);

		setContentView(R.layout.full_screen_img);

		// getExtras() must be non-null; if the "index" key is missing, getInt reads 0, which is
		// the first image.
		index = getIntent().getExtras().getInt("index");
		createView();
	}

	private void createView() {
		frame = (FrameLayout) findViewById(R.id.frame);
		flipper = new ViewFlipper(this);
		frame.addView(flipper);
		// The flipper fills the frame and receives the touches, so a swipe anywhere on the image
		// reaches onTouchFlipper.
		flipper.setOnTouchListener(onTouchFlipper);
		CacheImagesManager.checkGallerieFiles(this, true);
		prepareAnimations();
	}

	/** {@inheritDoc} */
	@Override
	public void onResume() {
		super.onResume();
	}

	/** {@inheritDoc} */
	@Override
	public void onPause() {
		super.onPause();
		// Any pause, including another activity coming to the front, ends this screen instead of
		// leaving it in the back stack.
		finish();
	}

	/**
	 * Compares where a gesture went down with where it lifted, and only the horizontal distance
	 * decides. Example: down at x=400 and up at x=250 gives deltaX 150, which is above 100 and
	 * positive, so the finger moved left and the next image slides in. Down at 250 and up at 400
	 * gives -150, which shows the previous image.
	 */
	View.OnTouchListener onTouchFlipper = new View.OnTouchListener() {
		private float upX;
		private float upY;

		private float downX;
		private float downY;

		static final int MIN_DISTANCE = 100;

		/**
		 * {@inheritDoc}
		 */
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Returning true for ACTION_DOWN keeps this listener in the gesture, and that is what
			// lets the matching ACTION_UP arrive.
			switch(event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downX = event.getX();
				downY = event.getY();
				Logr.i("", "ACTION_DOWN: " + downX);
				break;
			case MotionEvent.ACTION_UP: {
				upX = event.getX();
				upY = event.getY();
				Logr.i("", "ACTION_UP: " + upX);

				float deltaX = downX - upX;
				float deltaY = downY - upY;
				if(Math.abs(deltaX) > MIN_DISTANCE) {
					// left or right
					if (deltaX < 0) { 

						flipper.setInAnimation(animrightin);
						flipper.setOutAnimation(animrightout);
						flipper.showPrevious(); 
						// The get is inside a try, so a position outside newPath leaves pathimg at
						// its last value while index still moves.
						index--;
						try {
							pathimg = newPath.get(index);
						} catch (Exception e) {}
						return true;
					}
					if (deltaX > 0) { 
						flipper.setInAnimation(animleftin);
						flipper.setOutAnimation(animleftout);
						flipper.showNext(); 
						index++;
						try {
							pathimg = newPath.get(index);
						} catch (Exception e) {}
						return true;
					}
				} else {
					Logr.v("", "Swipe was only " + Math.abs(deltaX) + " long, need at least " + MIN_DISTANCE);
					return true; // We can't use the swipe
				}
				break;
			}
			case MotionEvent.ACTION_MOVE:
				Logr.i("", "ACTION_MOVE: " + event.getX());
				break;
			case MotionEvent.ACTION_CANCEL:
				Logr.i("", "ACTION_CANCEL: " + event.getX());
				break;
			}
			return true;
		}
	};

	/**
	 * @param albumName
	 * @return
	 */
	public File getAlbumStorageDir(String albumName) {
		// Get the directory for the user's public pictures directory. 
		File file = new File(Environment.getExternalStoragePublicDirectory(
				Environment.DIRECTORY_PICTURES), albumName);
		// mkdirs also returns false when the folder already exists, so this log line alone does
		// not mean failure; the File is returned either way.
		if (!file.mkdirs()) {
			Log.e("", "Directory not created");
		}
		return file;
	}

	/**
	 * @param bitmap 
	 */
	private String saveImageLocally(Bitmap bitmap) {
		// The folder is named after DIRECTORY_DOWNLOADS and sits inside the public Pictures
		// directory.
		File dir = getAlbumStorageDir(Environment.DIRECTORY_DOWNLOADS);
		File photo=null;
		try {
			photo = File.createTempFile("tmp", ".png", dir);
		} catch (IOException e1) {
		}
		try {
			FileOutputStream fos = new FileOutputStream(photo);

			// PNG is lossless, so the quality value 90 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
			fos.close();
		} catch (Exception e) {
		}
		return photo.getAbsolutePath();
	}
	
	@Override
	public void onSnapShotTaken(String[] images) {
		newPath = new ArrayList<String>();
		for (String fileName : images) {
			// Names without a ".png" ending are skipped and get neither a view nor a path entry.
			if(fileName.endsWith(".png")){
				ImageView img=new ImageView(this);
				File tmpDir=new File(CacheImagesManager.getSDCardPath()+ Constantes.IMAGES_PATH+"/tmp");
				pathimg= tmpDir.getPath()+"/"+fileName;
				newPath.add(pathimg);
				// A file that fails to decode still gets an empty ImageView, so flipper children
				// and newPath stay aligned by position.
				mBitmap=BitmapFactory.decodeFile(pathimg);
				if(mBitmap!=null)
					img.setImageBitmap(mBitmap);
				flipper.addView(img);
			}
		}
		// No animation has been set on the flipper yet, so these steps jump straight to the start
		// image. Example: index 2 means two showNext calls and pathimg = newPath.get(2).
		if(index>0){
			for (int i=0; i< index;i++){
				flipper.showNext();
			}
			pathimg= newPath.get(index);
		}
	}

	@Override
	public void onSnapShotTaken(ArrayList<CamImage> images) {
		// Copies each CamImage's fileName in list order and reuses the String[] version.
		String[] names = new String[images.size()];
		for (int i = 0; i < names.length; i++)
			names[i] = images.get(i).fileName;
		onSnapShotTaken(names);
	}
	
	private void prepareAnimations(){
		//# OK ok this section is dedicated to animation handeling #
		animleftin = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
		animleftout = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);

		animrightin = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
		animrightout = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);

		// Each slide lasts 1000 ms; OvershootInterpolator runs slightly past the end position and
		// then settles back.
		animleftin.setDuration(1000);
		animleftin.setInterpolator(new OvershootInterpolator());
		animleftout.setDuration(1000);
		animleftout.setInterpolator(new OvershootInterpolator());

		animrightin.setDuration(1000);
		animrightin.setInterpolator(new OvershootInterpolator());
		animrightout.setDuration(1000);
		animrightout.setInterpolator(new OvershootInterpolator());
	}

	@Override
	public boolean onKeyDown(int keycode, KeyEvent e) {
		switch(keycode) {
		// Consuming the back key means it never closes this screen. Every other key returns false
		// without reaching super.onKeyDown.
		case KeyEvent.KEYCODE_BACK:
			// swallow the back key
			return true;
		default:
			break;
		}
		return false;

	}

}
