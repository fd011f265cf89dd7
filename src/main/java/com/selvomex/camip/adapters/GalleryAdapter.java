/*
 * Grid adapter for camera photos. Each cell shows the image's truncated creation time and a
 * thumbnail. When locally is true the thumbnail is decoded from the SD-card copy; otherwise it is
 * downloaded from the cloud HTTP repository with user credentials. Paths and URLs use the current
 * user and camera from CamIpManager, so both must be set before the grid is drawn.
 */
package com.selvomex.camip.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Checkable;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvomex.camip.ProductConfig;
import com.selvomex.camip.R;
import com.selvomex.camip.models.CamImage;
import com.selvomex.camip.models.IpCamModel;
import com.selvomex.camip.parser.Connection;
import com.selvomex.camip.ressources.CamIpManager;
import com.selvomex.camip.ressources.Constantes;
import com.selvomex.camip.utils.CacheImagesManager;
import com.selvomex.camip.utils.Tools;

import java.io.File;
import java.util.ArrayList;

public class GalleryAdapter extends BaseAdapter {

	private final static String TAG = "GalleryAdapter";
	private static IpCamModel currentCam;
	private Context context;
	private  ArrayList<CamImage> images;
	private boolean locally;

	float px;

	public GalleryAdapter(Context context, ArrayList<CamImage> images,boolean locally) {
		this.context = context;
		this.images = images;
		 this.locally = locally;
	}

	public int getCount() {
		return images.size();
	}

	public String getItem(int position) {
		return images.get(position).fileName;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {


		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.gallery_grid, parent,
					false);

			// The inflated cell is placed inside a CheckableLayout sized by the width and height
			// dimensions. That wrapper becomes the recycled view, so findViewById below searches
			// through it.
			CheckableLayout cl = new CheckableLayout(context);

			LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.MATCH_PARENT);

			cl.setLayoutParams(new AbsListView.LayoutParams((int) context
					.getResources().getDimension(R.dimen.width), (int) context
					.getResources().getDimension(R.dimen.height)));

			cl.addView(convertView);

			convertView = cl;

		}


		TextView camName = (TextView) convertView.findViewById(R.id.camName);
		final ImageView camImg = (ImageView) convertView.findViewById(R.id.camImg);
		try {
			System.out.println("camImg "+Tools.truncateTime(images.get(position).creation_date));

			camName.setText(Tools.truncateTime(images.get(position).creation_date).toString());
				if(locally){
					// The path is SD-card root + IMAGES_PATH + /userId/serial/fileName. For user
					// 42, serial ABC and file p.jpg, it ends in /42/ABC/p.jpg.
					final String localPath = new File(CacheImagesManager.getSDCardPath()
							+ Constantes.IMAGES_PATH).getPath()
							+ "/"
							+ CamIpManager.getInstance().getUser().getId()
							+ "/"
							+ CamIpManager.getInstance().getCurrentCamDevice()
									.getSerialNumber() + "/"
									+ images.get(position).fileName;
					Log.v(TAG,
							"Decoding local image, path = " + localPath);
					final BitmapFactory.Options options = new BitmapFactory.Options();
					// A sample size of 2 decodes at half the width and half the height, which is a
					// quarter of the pixels.
					options.inSampleSize = 2 ;
					final Bitmap bitmap = BitmapFactory.decodeFile(localPath, options);
					// If the file is missing or cannot be decoded, decodeFile returns null and the
					// view keeps its previous image, which may come from a recycled cell.
					if (bitmap != null)
						camImg.setImageBitmap(bitmap);
				
				}else
				 {
					 // The outer task only builds the URL and credentials off the UI thread. The
					 // download itself runs in a second task on the thread pool, and that task is
					 // given camImg.
					 new AsyncTask<Void, Void, Void>() {
						protected Void doInBackground(Void... params) {
							try{
								// Placeholder entries whose name contains blanc.jpg start no
								// download.
								if ( images.get(position).fileName.contains("blanc.jpg")) {
									Log.i("Image " , "blanc");
								}else {
							String name = String.valueOf( CamIpManager.getInstance().getUser().getId());
							// The credentials are the user id and Connection.md5 of that id,
							// passed as id:hash.
							String psw = Connection.md5(name);
								Log.i("URL gallery adapter activity (thumbnails) ", "http://" +
										ProductConfig.CLOUD_HTTP_REPOSITORY_ADDR + ":" +
										ProductConfig.CLOUD_HTTP_REPOSITROY_PORT +
										"/camera_" + CamIpManager.getInstance().getUser().getId() +
										"/" + CamIpManager.getInstance().getUser().getId() +
										"/"+CamIpManager.getInstance().getCurrentCamDevice().getSerialNumber()+"/"
										+"thumbnails_"+images.get(position).fileName);
									// The path is
									// /camera_<id>/<id>/<serial>/thumbnails_<fileName>. For user
									// 42, serial ABC and p.jpg, this gives
									// /camera_42/42/ABC/thumbnails_p.jpg on the HTTP repository
									// port.
									new Tools.ImgDownload_auth(
										"http://" +
										ProductConfig.CLOUD_HTTP_REPOSITORY_ADDR + ":" +
										ProductConfig.CLOUD_HTTP_REPOSITROY_PORT +
										"/camera_" + CamIpManager.getInstance().getUser().getId() +
										"/" + CamIpManager.getInstance().getUser().getId() +
										"/"+CamIpManager.getInstance().getCurrentCamDevice().getSerialNumber()+"/"
										+"thumbnails_"+images.get(position).fileName ,name + ":" + psw, camImg ).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
								}
							}catch (Exception e){
								Log.e(TAG, "The image download could not be started", e);
							}
							return null;
						}

					}.execute();
				}
			
		} catch (Exception e) {
		}

		// An exception while filling the cell is swallowed, and the cell is returned as it is.
		return convertView;
	}

	/**
	 * Wraps each cell so that a list in a choice mode can mark it. When checked, it shows
	 * abc_list_focused_holo as its background; when unchecked, the background is cleared.
	 */
	public class CheckableLayout extends FrameLayout implements Checkable {
		private boolean mChecked;

		public CheckableLayout(Context context) {
			super(context);
		}

		@SuppressWarnings("deprecation")
		public void setChecked(boolean checked) {
			mChecked = checked;
			setBackgroundDrawable(checked ? getResources().getDrawable(
					R.drawable.abc_list_focused_holo) : null);
		}

		public boolean isChecked() {
			return mChecked;
		}

		public void toggle() {
			setChecked(!mChecked);
		}

	}

}
