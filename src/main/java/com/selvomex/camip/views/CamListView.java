/*
 * Shows the user's cameras from the shared CamIpManager list in a ListView, and shows a
 * placeholder text when that list is empty. On view creation the fragment registers itself with
 * CamIpManager as its menu, dialog and navigation helper, so the manager can call back onDissmiss
 * and onActivityFinished. onDissmiss starts a background sync: it fetches the current user's
 * cameras from the server, sets each camera's status, merges each one through Tools and then
 * rebuilds the adapter. Between onResume and onPause the fragment listens for connectivity
 * broadcasts and bandwidth-quality changes, and it shows an alert when the network drops.
 */
package com.selvomex.camip.views;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.selvomex.camip.MainActivity;
import com.selvomex.camip.MainApp;
import com.selvomex.camip.R;
import com.selvomex.camip.StartingActivity;
import com.selvomex.camip.adapters.NewCamGridAdapter;
import com.selvomex.camip.helpers.DialogHelper;
import com.selvomex.camip.helpers.MenuHelper;
import com.selvomex.camip.helpers.NavigationHelper;
import com.selvomex.camip.models.IpCamModel;
import com.selvomex.camip.parser.Connection;
import com.selvomex.camip.ressources.CamIpManager;
import com.selvomex.camip.tools.NetworkTools;
import com.selvomex.camip.utils.PreferenceConnector;
import com.selvomex.camip.utils.Tools;
import com.facebook.network.connectionclass.ConnectionClassManager;
import com.facebook.network.connectionclass.ConnectionQuality;
import com.facebook.network.connectionclass.DeviceBandwidthSampler;

import java.util.ArrayList;

/**
 * Fragment listing all user's IpCam
 * 
 */
public class CamListView extends Fragment implements MenuHelper,
		DialogHelper, NavigationHelper, NetworkStateReceiver.NetworkStateReceiverListener {

	private static final String TAG = "CamListView";
	private ListView grid_cam;
	private MenuItem fav;
	private MainActivity mParent;
	private TextView addCamList;
	private View view;
	/**
	 * Set by newInstance and static, so it holds whichever fragment was created most recently.
	 */
	static CamListView instance = null;
	private TextView noCam;
	public static String mURL = "http://connectionclass.parseapp.com/m100_hubble_4060.jpg";
	/**
	 * Holds the latest bandwidth class given to ConnectionChangedListener and stays UNKNOWN until
	 * the first change arrives.
	 */
	public static ConnectionQuality mConnectionClass = ConnectionQuality.UNKNOWN;
	/**
	 * Created in onViewCreated, then registered in onResume and removed in onPause through the
	 * same reference, so both calls act on one object.
	 */
	public static ConnectionChangedListener mListener;
	public static int mTries = 0;
	/**
	 * Both singletons are fetched in onCreateView, and onResume and onPause use the manager, so
	 * they depend on the view having been created first.
	 */
	public static ConnectionClassManager mConnectionClassManager;
	public static DeviceBandwidthSampler mDeviceBandwidthSampler;

	/**
	 * A fresh receiver is created on every onResume and unregistered in onPause, so each register
	 * call is paired with one unregister.
	 */
	NetworkStateReceiver networkStateReceiver;

	/**
	 * Stores the index under "index" in the arguments, but this class never reads it back.
	 */
	public static CamListView newInstance(int index) {
		instance = new CamListView();
		Bundle bdl = new Bundle();
		bdl.putInt("index", index);
		instance.setArguments(bdl);
		return instance;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// With these helpers set, CamIpManager has this fragment as the target for its menu,
		// dialog and navigation callbacks, such as onDissmiss and onActivityFinished.
		CamIpManager.getInstance().setMenuHelper(this);
		CamIpManager.getInstance().setDialogHelper(this);
		CamIpManager.getInstance().setNavigationHelper(this);

		setHasOptionsMenu(true);

		// The cast requires the host activity to be MainActivity; any other host throws a
		// ClassCastException here.
		mParent = (MainActivity) getActivity();
		view = inflater.inflate(R.layout.camip_list_fragment, container, false);

		grid_cam = (ListView) view.findViewById(R.id.grid_cam);
		noCam = (TextView) view.findViewById(R.id.noCam);
		noCam.setTypeface(MainApp.tf);

		mConnectionClassManager = ConnectionClassManager.getInstance();
		mDeviceBandwidthSampler = DeviceBandwidthSampler
				.getInstance();
		return view;
	}

	@Override
	public void onViewCreated(View arg0, Bundle arg1) {
		super.onViewCreated(arg0, arg1);

		System.out.println("size : "
				+ CamIpManager.getInstance().getAllUPNPcam().size());

		// This only turns the placeholder on; when cameras exist it keeps its layout default until
		// onResume sets it either way.
		if (CamIpManager.getInstance().getAllUPNPcam().size() == 0)
			noCam.setVisibility(View.VISIBLE);
		// get cam list and display it
		try {
			// Any error while building the adapter is caught and printed, so the list is left
			// without an adapter instead of failing view creation.
			grid_cam.setAdapter(new NewCamGridAdapter(mParent,
					CamIpManager.getInstance().getAllUPNPcam()));
		} catch (Exception e) {
			e.printStackTrace();
		}

		// These lines only log. The first reads the first-authentication flag, which defaults to
		// true; the second reads FIRST_RUN from StartingActivity.pref_run, which must already be
		// non-null or the call throws.
		Log.i(TAG, "Is login === "
				+ PreferenceConnector.readBoolean(getActivity()
						.getApplicationContext(), PreferenceConnector.FIRST_AUTHENTIFICATION,
						true));
		Log.i(TAG,
				"First run === "
						+ StartingActivity.pref_run.getBoolean("FIRST_RUN",
								true));

		// FTP configuration runs only when at least one camera is known; the flags logged above
		// are not part of the condition.
		if (CamIpManager.getInstance().getAllUPNPcam().size() != 0) {
			Log.i(TAG, "FIRST RUN & AUTHENTIFICATION true");
			Log.e(TAG, "" + CamIpManager.getInstance().getAllUPNPcam().size());
			Tools.config_ftp(getContext());
		}

		mListener = new ConnectionChangedListener();

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void networkUnavailable() {

		// NetworkStateReceiver calls this when connectivity is lost; it shows a plain OK alert
		// with the connection-failed text.
		Tools.showOKAlert(getContext(),
				getResources().getString(R.string.alert),
				getResources().getString(R.string.connection_failed));

	}

	@Override
	public void networkAvailable() {

	}

	@Override
	public void onRegisterCompleted(String strSN, String macAdress) {

	}

	@Override
	public void onDissmiss(String strSN, String str, String error) {

	}

	/**
	 * Called back from CamIpManager's dialog flow; it re-syncs the camera list from the server in
	 * the background.
	 */
	@Override
	public void onDissmiss() {
		Log.i(TAG, "OnDissmiss From CamList");

		new synchData().execute("");
	}

	@Override
	public void onReboot() {

	}

	/**
	 * Fetches the user's cameras off the UI thread and merges them into the shared list, while a
	 * non-cancelable progress dialog blocks the UI.
	 */
	class synchData extends AsyncTask<String, Void, Boolean> {
		private ArrayList<IpCamModel> DBcamList;
		public ArrayList<IpCamModel> camWebList;

		private ProgressDialog pDialog;

		@Override
		protected void onPreExecute() {
			pDialog = new ProgressDialog(getActivity(), R.style.PauseDialog);
			pDialog.setTitle(getActivity().getString(R.string.wait));
			pDialog.setMessage(getActivity().getString(R.string.set_data));
			pDialog.setCancelable(false);
			pDialog.setIndeterminate(false);
			pDialog.setCanceledOnTouchOutside(false);
			pDialog.show();
		}

		@Override
		protected Boolean doInBackground(String... arg0) {
			try {
				// The user id comes from CamIpManager's current user. Colons are stripped from
				// each serial before its status is queried, so "AA:BB:CC" is sent as "AABBCC".
				camWebList = Connection.getCamList(String.valueOf(CamIpManager
						.getInstance().getUser().getId()));
				if (camWebList.size() > 0) {
					for (IpCamModel camWeb : camWebList) {
						camWeb.setConnected(Connection.getCamStatus(camWeb
								.getSerialNumber().replace(":", "")));

						Tools.addCamToFinalList(camWeb);
					}

				}
			} catch (Exception e) {
				// Any failure is caught here, including the NullPointerException a null server
				// list would cause, and the task still returns true so the view refreshes with
				// whatever was merged.
				e.printStackTrace();
			}

			return true;
		}

		/** {@inheritDoc} */
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

			pDialog.dismiss();
			Log.e(TAG, "RESULT :" + result);

			// doInBackground returns true on every path, so this branch always runs; both arms
			// rebuild the adapter and differ only in whether the placeholder is shown.
			if (result) {

				if (CamIpManager.getInstance().getAllUPNPcam().size() == 0) {
					noCam.setVisibility(View.VISIBLE);

					grid_cam.setAdapter(new NewCamGridAdapter(
							getActivity(), CamIpManager.getInstance()
									.getAllUPNPcam()));
				} else {
					noCam.setVisibility(View.GONE);

					grid_cam.setAdapter(new NewCamGridAdapter(
							getActivity(), CamIpManager.getInstance()
									.getAllUPNPcam()));
				}
			}
		}

	}

	/**
	 * Receives bandwidth-class changes from ConnectionClassManager, stores them in the static
	 * field and logs them on the UI thread through the host activity.
	 */
	private class ConnectionChangedListener implements
			ConnectionClassManager.ConnectionClassStateChangeListener {

		@Override
		public void onBandwidthStateChange(ConnectionQuality bandwidthState) {
			mConnectionClass = bandwidthState;
			getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					Log.e(TAG,
							"BANDWIDTH" + mConnectionClass.toString());
				}
			});

		}
	}

	private void checkAvailability() {
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				// do in bckg for availability

				NetworkTools.checkConnection(CamIpManager.getInstance()
						.getCurrentCamDevice(), getActivity());
				return null;
			}

			protected void onPostExecute(Void result) {
				super.onPostExecute(result);

				if (CamIpManager.getInstance().isLocally()) {
					mParent.addFragmentToStack(SettingsView.newInstance(0));
				} else {
					// show alert
					AlertDialog.Builder builder = new AlertDialog.Builder(
							getActivity());
					builder.setTitle("Settings Unavailable!");
					builder.setMessage(
							"You can access Settings only from local Network")
							.setCancelable(false)
							.setPositiveButton("Ok",
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
											dialog.cancel();
										}
									});

					builder.create().show();
				}
			};
		}.execute();

	}

	@Override
	public void OnRefresh() {
	}

	@Override
	public void ToCreatePublish() {

	}

	/**
	 * Navigation callback that pushes the given fragment onto MainActivity's stack.
	 */
	@Override
	public void onActivityFinished(Fragment frag) {
		mParent.addFragmentToStack(frag);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Every registration made here is undone in onPause.
		mConnectionClassManager.register(mListener);
		networkStateReceiver = new NetworkStateReceiver();
		networkStateReceiver.addListener(this);
		getActivity().registerReceiver(networkStateReceiver, new IntentFilter(
				ConnectivityManager.CONNECTIVITY_ACTION));

		// onResume already runs on the UI thread, so runOnUiThread runs this block at once. The
		// adapter is rebuilt only when cameras exist, which lets cameras added while paused
		// appear.
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {

				if (CamIpManager.getInstance().getAllUPNPcam().size() == 0)
					noCam.setVisibility(View.VISIBLE);
				else {
					noCam.setVisibility(View.GONE);

					grid_cam.setAdapter(new NewCamGridAdapter(getActivity(),
							CamIpManager.getInstance().getAllUPNPcam()));
				}
			}
		});

	}

	@Override
	public void onPause() {
		super.onPause();
		// Removes the same mListener reference that onResume registered.
		mConnectionClassManager.remove(mListener);
		getActivity().unregisterReceiver(networkStateReceiver);

		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (CamIpManager.getInstance().getAllUPNPcam().size() == 0)
					noCam.setVisibility(View.VISIBLE);
				else {
					noCam.setVisibility(View.GONE);

					grid_cam.setAdapter(new NewCamGridAdapter(getActivity(),
							CamIpManager.getInstance().getAllUPNPcam()));
				}

			}
		});
	}

	/**
	 * Rebuilds the list from CamIpManager without touching the placeholder's visibility.
	 */
	public void refreshData() {
		grid_cam.setAdapter(new NewCamGridAdapter(mParent, CamIpManager
				.getInstance().getAllUPNPcam()));
	}

}
