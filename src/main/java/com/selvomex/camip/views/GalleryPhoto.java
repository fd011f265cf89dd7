/*
 * Shows a three-column image grid for the current camera. With index 0 it downloads the
 * motion-notification images for the current user and camera from the server; with any other index
 * it asks CacheImagesManager to check stored gallery files, and snapshot lists arrive through the
 * BitmapHelper callback onSnapShotTaken. Whichever list loads is kept in images_list, which both
 * the grid adapter and the full-screen viewer read. In motion mode the user can multi-select items
 * and delete them: each checked entry is deleted on the server, then removed from images_list, and
 * the grid is invalidated.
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
import com.selvomex.camip.helpers.BitmapHelper;
import com.selvomex.camip.models.CamImage;
import com.selvomex.camip.parser.Connection;
import com.selvomex.camip.ressources.CamIpManager;
import com.selvomex.camip.utils.CacheImagesManager;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/*

 Display local pictures and alerts, 
 allow deleting alerts
 
 */
public class GalleryPhoto extends Fragment implements BitmapHelper {
	
	public static final String TAG = "GalleryPhoto";
	
	private TextView no_images, galleryName;
	/**
	 * Stays null until a list loads, and taps are ignored while it is null. The motion fetch and
	 * onSnapShotTaken each replace it as a whole.
	 */
	private ArrayList<CamImage> images_list = null;
	private View view;
	private MainActivity mParent;
	
	// Index : 0 for motion notifications , other for snap shots
	private int index;
	private GalleryAdapter gallery_adapter;
	private GridView grid_gallery;
	
	private ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {
		
		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			mode.getMenuInflater().inflate(R.menu.pic_actions, menu);
			return true;
		}
		
		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			if (item.getItemId() != R.id.pic_delete) {
				return false;
			}
			grid_gallery.getCheckedItemCount();
			mode.finish();
			return true;
		}
		
		@Override
		public void onDestroyActionMode(ActionMode mode) {
		}
		
		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			return false;
		}
	};
	
	/**
	 * The index is stored in the arguments so that onCreateView can read it back, including after
	 * the fragment is re-created.
	 */
	public static GalleryPhoto newInstance(int index) {
		// Create new fragment and supply index describing the type
		GalleryPhoto fragment = new GalleryPhoto();
		Bundle args = new Bundle();
		args.putInt("index", index);
		fragment.setArguments(args);
		return fragment;
	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// getArguments() is null unless arguments were set, so this fragment has to be built
		// through newInstance.
		index = getArguments().getInt("index");
		// Registers as CamIpManager's BitmapHelper, the interface whose onSnapShotTaken fills the
		// grid with snapshots.
		CamIpManager.getInstance().setBitmapHelper(this);
		mParent = (MainActivity) this.getActivity();
		
		view = inflater.inflate(R.layout.gallery_view, container, false);
		
		createView(view);
		
		return view;
	}
	
	public void onPause() {
		super.onPause();
		Log.v("","OnPause" );
	}
	
	private void createView(View view) {
		galleryName = (TextView) view.findViewById(R.id.galleryName);
		grid_gallery = (GridView) view.findViewById(R.id.grid_gallery);
		grid_gallery.setNumColumns(3);
		no_images = (TextView) view.findViewById(R.id.noImages);
		no_images.setTypeface(MainApp.tf);
	}
	
	@Override
	public void onViewCreated(View v, Bundle savedinstance) {
		super.onViewCreated(v, savedinstance);
		
		// index 0 → motion notifications
		if (index == 0) {
			// Get motion notifications from the server
			new getMotionNotifs().execute();
		} // any other index → snapshots
		else if (index != 0) {
			// Load snapshots from storage
			CacheImagesManager.checkGallerieFiles(getActivity(), false);
		}
		
		// Multi-select deletion is enabled only for motion notifications; snapshots can only be
		// opened.
		if (index == 0) {
			grid_gallery.setChoiceMode(GridView.CHOICE_MODE_MULTIPLE_MODAL);
			grid_gallery
					.setMultiChoiceModeListener(new CustomMultiChoiceModeListener());
		}
		
		grid_gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			private Intent screen;
			
			public void onItemClick(AdapterView<?> parent,
					final View view, int position, long id) {
				
				// Ignores taps that come before any list has loaded.
				if (images_list == null)
					return;
				
				screen = new Intent(getActivity(), SnapShotFullScreen.class);
				screen.putExtra("index", position);
				
				// Full screen reacts differently to snapshot or motion notification
				if (index == 1) {
					// isSnap is true only when index is exactly 1; index 0 and every other value
					// send false.
					screen.putExtra("isSnap", true);
				} else {
					screen.putExtra("isSnap", false);
				}
				
				// The whole ArrayList goes in as a Serializable extra, and "index" is the tapped
				// position within it.
				screen.putExtra("images_list", images_list);
				startActivity(screen);
			}
		});
	}
	
	/**
	 * Downloads the motion-notification images behind a non-cancelable progress dialog, stores
	 * them in images_list and also hands them to CamIpManager.
	 */
	class getMotionNotifs extends AsyncTask<String, Void, Void> {
		
		private ProgressDialog pDialog;
		private ArrayList<CamImage> listThumbImgs;
		private ArrayList<String> listThumbImgNames;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Errors while creating the dialog, for example once the fragment is detached, are
			// caught and printed.
			try {
				pDialog = new ProgressDialog(getActivity(),
						R.style.PauseDialog);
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
		
		@Override
		protected void onPostExecute(Void arg) {
			// An empty or failed fetch shows the placeholder and leaves any earlier adapter in
			// place; only a non-empty list is passed to CamIpManager and shown.
			if (images_list == null || images_list.size() == 0)
				no_images.setVisibility(View.VISIBLE);
			else {
				CamIpManager.getInstance().setFtpMotions(images_list);
				gallery_adapter = new GalleryAdapter(getActivity(), images_list,
						false);
				grid_gallery.setAdapter(gallery_adapter);
			}
			pDialog.dismiss();
		}
		
		@Override
		protected Void doInBackground(String... params) {
			try {
				
				// Only IOException is caught, and on that failure images_list keeps its previous
				// value, which is null on the first load.
				images_list = Connection
						.getMotionFiles(
								String.valueOf(CamIpManager.getInstance()
										.getUser().getId()),
								CamIpManager.getInstance().getCurrentCamDevice()
										.getSerialNumber().replace(":", ""),
								true);
				
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}
	}
	
	public void onSnapShotTaken(String[] paths) {
	}
	
	/**
	 * Runs multi-select in motion mode: it keeps the subtitle in step with the number of checked
	 * items and starts deletion after the user confirms.
	 */
	public class CustomMultiChoiceModeListener implements
			AbsListView.MultiChoiceModeListener {
		
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			return true;
		}
		
		public void onDestroyActionMode(ActionMode mode) {
		}
		
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			mode.getMenuInflater().inflate(R.menu.pic_actions, menu);
			menu.findItem(R.id.pic_delete);
			mode.setTitle("Select Items");
			mode.setSubtitle("One item selected");
			return true;
		}
		
		public void onItemCheckedStateChanged(ActionMode mode, int position,
				long id, boolean checked) {
			// The count is read from the grid after the change, so checking a third item shows "3
			// items selected".
			int selectCount = grid_gallery.getCheckedItemCount();
			switch (selectCount) {
			case 1:
				mode.setSubtitle("One item selected");
				break;
			default:
				mode.setSubtitle("" + selectCount + " items selected");
				break;
			}
		}
		
		public boolean onActionItemClicked(final ActionMode mode,
				MenuItem item) {
			
			// Any other action item does nothing, yet the method still returns true.
			if (R.id.pic_delete == item.getItemId()) {
				// Ask for confirmation before deleting
				new AlertDialog.Builder(getActivity())
						
						.setTitle("Delete picture(s)")
						.setMessage("Are you sure you want to delete this entry?")
						.setPositiveButton(android.R.string.yes,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										
										// Positions are captured when the user confirms, and this
										// one array drives both the server deletes and the local
										// removals.
										final SparseBooleanArray checked = grid_gallery
												.getCheckedItemPositions();
										new AsyncTask<Void, Void, Void>() {
											
											private ProgressDialog pDialog = null;
											
											@Override
											protected void onPreExecute() {
												super.onPreExecute();
												if (pDialog != null) {
													return;
												}
												try {
													pDialog = new ProgressDialog(
															getActivity(),
															R.style.PauseDialog);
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
											
											@Override
											protected Void doInBackground(
													Void... params) {
												// Entries whose value is false are skipped, because
												// a SparseBooleanArray can hold unchecked positions
												// with a false value.
												for (int i = 0; i < checked
														.size(); i++) {
													if (!checked.valueAt(i))
														continue;
													int key = checked
															.keyAt(i);
													// Each delete is sent as its own request, and
													// reading the response code is what actually sends
													// it. A failure for one item is swallowed and the
													// loop goes on, and that item is still removed
													// locally in onPostExecute.
													try {
														
														// ask the server to delete the notification
														URL deleteUrl = new URL(
																ProductConfig.CLOUD_WEB_ADDR
																		+ "/api/cam/DeletePictureNotyification?userNotificationID="
																		+ images_list
																				.get(key).id
																		+ "&camSN="
																		+ CamIpManager
																				.getInstance()
																				.getCurrentCamDevice()
																				.getSerialNumber()
																				.replace(
																						":",
																						""));
														Log.v(TAG, "Invoking URL = " + deleteUrl);
														HttpURLConnection urlConnection = (HttpURLConnection) deleteUrl
																.openConnection();
														urlConnection.getResponseCode();
														urlConnection.disconnect();
													} catch (Exception e) {
														
													}
												}
												return null;
											}
											
											@Override
											protected void onPostExecute(
													Void result) {
												// remove from the end so earlier indexes stay valid
												for (int i = checked.size() - 1; i >= 0; i--) {
													// For example, with positions 1 and 3 checked, 3 is
													// removed before 1; removing 1 first would shift the
													// old item 3 to position 2.
													if (!checked.valueAt(i))
														continue;
													int key = checked
															.keyAt(i);
													images_list.remove(key);
												}
												// The grid redraws from the shrunk list, using the
												// adapter built in getMotionNotifs, which is the
												// mode where selection is enabled.
												gallery_adapter
														.notifyDataSetInvalidated();
												pDialog.dismiss();
												mode.finish();
											}
										}.execute();
									}
								}).setNegativeButton(android.R.string.no,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
									}
								}).setIcon(android.R.drawable.ic_dialog_alert)
						.show();
			}
			return true;
		}
	};
	
	@Override
	public void onSnapShotTaken(ArrayList<CamImage> images) {
		// Snapshot results replace the list, and the adapter gets true here, whereas motion mode
		// passes false.
		images_list = images;
		grid_gallery.setAdapter(new GalleryAdapter(getActivity(), images, true));
		if (images_list == null || images_list.size() == 0)
			no_images.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void setMenuVisibility(boolean visible) {
		super.setMenuVisibility(visible);
		// Temporary cache files are cleared each time this fragment's menu becomes visible.
		if (visible) {
			CacheImagesManager.deleteTmp();
		}
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns true only for the back key, for example true for KEYCODE_BACK and false for any
		// other key.
		return (keyCode == KeyEvent.KEYCODE_BACK);
	}
	
}
