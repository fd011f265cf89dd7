/*
 * Opens from a notification to show one motion snapshot. onCreate reads the userId and PhotoName
 * extras and builds the image URL from them with Constantes.WEB_MOTION_IMG. It takes the camera
 * serial from PhotoName and uses it to find the matching camera in CamIpManager's list. When a
 * camera matches, an AsyncTask downloads the picture with that camera's login and password and
 * makes the image the whole screen; when none matches, no content view is set.
 */
package com.selvomex.camip.views;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.selvomex.camip.R;
import com.selvomex.camip.models.IpCamModel;
import com.selvomex.camip.ressources.CamIpManager;
import com.selvomex.camip.ressources.Constantes;
import com.selvomex.camip.utils.Tools;
import com.selvomex.camip.views.dialogs.DetailImageDialog;

import java.util.ArrayList;

public class NotifActivity extends Activity {

	private static final String TAG = "NotifActivity";

	private String finalURL;
	private IpCamModel found_cam;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.v(TAG, "Creating activity");
		super.onCreate(savedInstanceState);

		String camsn;
		String user_id;
		String notif_id;

		notif_id=getIntent().getExtras().getString("notifId");
		user_id=getIntent().getExtras().getString("userId");
		camsn=getIntent().getExtras().getString("PhotoName");

		ImageView pictureView=new ImageView(this);
		pictureView.setPadding(30, 30, 30, 30);
		pictureView.setBackgroundResource(R.drawable.shape);
		// The URL uses the full PhotoName; only after that is PhotoName cut to the serial, so
		// "ABC/x.jpg" gives "ABC". PhotoName must contain '/', because indexOf returning -1 makes
		// substring throw.
		finalURL=String.format(Constantes.WEB_MOTION_IMG, user_id,user_id,camsn);
		camsn=camsn.substring(0, camsn.indexOf('/'));	

		Log.v(TAG, "Notification related to user " + user_id + " and CamSN " + camsn);
		found_cam = null;
		ArrayList<IpCamModel> all_cams = CamIpManager.getInstance().getAllWebUPNPcam();
		// There is no break, so if serials repeat, the last matching camera wins.
		for (int j = 0; j < all_cams.size(); j++) {
			if(all_cams.get(j).getSerialNumber().equals(camsn))
				found_cam = all_cams.get(j);
		}

		if(found_cam!=null){
			new AsyncTask<Void, Void, Void>() {
				private Bitmap bmp;
				@Override
				protected Void doInBackground(Void... params) {
					// Runs off the main thread; onPostExecute then sets the bitmap and the content
					// view on the UI thread.
					bmp = Tools.downloadSnapShotBitmap(finalURL, found_cam.getCamLogin(), found_cam.getCamPassword());
					return null;
				}	    	
				@Override
				protected void onPostExecute(Void result) {
					pictureView.setImageBitmap(bmp);
					setContentView(pictureView);
				}
			}.execute();
		}
	}


	private static void startImageView(Context instance, String url, String email, String port) {
		final int sdk = android.os.Build.VERSION.SDK_INT;
		DetailImageDialog dialog = new DetailImageDialog(instance, email, port, url);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				// Dismissing the detail dialog ends the whole process through System.exit(0).
				close(); 
			}
		});
		dialog.show();
	}

	private static void close() {
		System.exit(0);
	}

	@Override
	public boolean onKeyDown(int keycode, KeyEvent e) {
		switch(keycode) {
		case KeyEvent.KEYCODE_BACK:
			// Back closes only this activity.
			finish();
			return true;
		}
		return false;

	}	
}
