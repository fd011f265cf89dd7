/*
 * Loads a network camera's wireless, SD card, recording, event and motion sensitivity settings
 * over HTTP, shows them in collapsible sections and sends the user's edits back. onCreateView
 * inflates the layout and createView binds every widget, so onViewCreated can then start a
 * background task and wire the listeners through setListeners. The task's first request, to
 * wireless_setting.cgi, starts seven further GET requests on HTTP 200, each filling one parsed
 * field. onPostExecute accepts the data only when the needed fields are non-null, then calls the
 * update methods to fill the widgets. The listeners keep the user's choices in fields
 * (newMotionState, newVideoState, duree, wifiParams) that the save, validate and disable-Wi-Fi
 * tasks later read and send.
 */
package com.selvomex.camip.views;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.selvomex.camip.MainActivity;
import com.selvomex.camip.MainApp;
import com.selvomex.camip.R;
import com.selvomex.camip.adapters.SensibilitySpinnerAdapter;
import com.selvomex.camip.adapters.WifiSpinnerAdapter;
import com.selvomex.camip.parser.iPixordCamAPIConfiguration;
import com.selvomex.camip.parser.iPixordCamAPIConnection;
import com.selvomex.camip.parser.wsxml.EvtdSnapshot;
import com.selvomex.camip.parser.wsxml.Motion;
import com.selvomex.camip.parser.wsxml.MotionDetectionList;
import com.selvomex.camip.parser.wsxml.Sdcard;
import com.selvomex.camip.parser.wsxml.Video;
import com.selvomex.camip.parser.wsxml.VideoDuration;
import com.selvomex.camip.parser.wsxml.WebServiceListener;
import com.selvomex.camip.parser.wsxml.WirelessList;
import com.selvomex.camip.parser.wsxml.iPixordWifiParams;
import com.selvomex.camip.ressources.CamIpManager;
import com.selvomex.camip.utils.Logr;

import java.util.ArrayList;
import java.util.List;

public class SettingsView extends Fragment {

	/**
	 * Static, so these boxes are shared by every instance of the class; createView reassigns them
	 * each time a layout is inflated.
	 */
	public static CheckBox save_notif;
	public static CheckBox save_video;
	private Button save;
	private Button save_config_motion_detection;
	private RelativeLayout wifiSettings;
	private RelativeLayout sdcardSettings;
	private RelativeLayout motionDetectionSettings;
	private RelativeLayout wifi_frame;
	private RelativeLayout sd_frame;
	private RelativeLayout motionDetection_frame;
	private RelativeLayout wifi_config_frame;
	private LinearLayout bloc;
	private Button toogle_wifi_state;
	private WifiManager mainWifi;
	private TextView signal;
	private RadioGroup radio_dhcp;
	private EditText ip_address;
	private EditText net_mask;
	private EditText gateway;
	private EditText login_cam;
	private EditText pass_cam;
	private WifiReceiver receiverWifi;
	private TextView auth;
	private TextView storage_status;
	private CheckBox storage;
	private ImageView wifiSettings_img;
	private View view;
	private ImageView sdcardSettings_img;
	private ImageView motionDetectionSettings_img;
	private ImageView ftpSettings_img;
	private ImageView sd_status;
	private ImageView motion_img;
	private Spinner wifiName;
	private TextView txtFTPConfig;
	private RelativeLayout ftpSettings;
	private LinearLayout ip_layout;

	private TextView encode;
	private EditText wifipass;
	/**
	 * Open or closed state of the three collapsible sections, flipped by each header's click
	 * listener to choose the arrow's rotation direction.
	 */
	private boolean isWifiOpen = false;
	private boolean isSdCardOpen = false;
	private boolean isMotionDetectionOpen = false;
	private Button validate;
	/**
	 * Security code chosen by the network spinner listener: 0 none, 1 WEP, 2 WPA, 3 WPA2.
	 */
	int security = 0;
	private ImageView auth_img;
	private TextView ftpstate;
	private boolean isftp = false;
	private RelativeLayout auth_tohide;
	private RelativeLayout ftp_frame;
	/**
	 * Parsed camera responses, each null until its request returns 200 and parses; onPostExecute
	 * requires all of them except evtdSnapshotParams to be non-null.
	 */
	private Sdcard sdcardParams = null;
	private iPixordWifiParams wifiParams = null;
	private EvtdSnapshot evtdSnapshotParams = null;
	private MotionDetectionList motionDetectionList = null;
	private WirelessList camWifiList = null;
	private RelativeLayout motion_Settings;
	private Motion motion;
	private Video video;
	private Button validate_cred;
	public EditText duration;
	/**
	 * Text of the selected duration spinner item, such as "7", set by the spinner listener and
	 * sent by the save task.
	 */
	public String duree;
	private DhcpInfo dhcpAddress;
	private VideoDuration videoDuration;
	/**
	 * Holds the six duration strings "5" to "10"; updateVideoDuration looks up the camera's
	 * duration in it by string equality.
	 */
	public ArrayAdapter<String> dataAdapter;
	private Spinner duration_spinner;
	/**
	 * Static flags set by the save check boxes' listeners; the save task turns true into 1 and
	 * false into 0 before sending.
	 */
	public static boolean newMotionState;
	public static boolean newVideoState;
	private Spinner list_sensibility;
	/**
	 * Spinner index for the camera sensitivity: 0 for "80", 1 for "90", 2 for "100"; any other
	 * string keeps the earlier value.
	 */
	public int position_list_sensibility;
	private MainActivity mParent;

    /**
     * Stores index in the arguments bundle, which onCreateView reads back; a fragment built any
     * other way has no arguments and fails there.
     */
    public static SettingsView newInstance(int index) {
        SettingsView fragment = new SettingsView();

        // Supply num input as an argument.
        Bundle args = new Bundle();
        args.putInt("index", index);
        fragment.setArguments(args);

        return fragment;
    }
    private int index;
	/**
	 * Filled by createView with three labels whose order (low, moderate, high) matches the 80, 90,
	 * 100 mapping used when saving.
	 */
	ArrayList<String> items_sensibility_list = new ArrayList<String>();
	private String TAG="SettingsView";
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The host must be a MainActivity, otherwise this cast throws ClassCastException.
		mParent = (MainActivity) getActivity();
		// getArguments() is null unless the fragment came from newInstance, in which case this
		// line throws.
		index = getArguments().getInt("index");
		// view is assigned before createView runs, which createView relies on when it looks up the
		// Wi-Fi toggle button through this field.
		view = inflater.inflate(R.layout.settings_view, container, false);
		createView(view);
		return view;
	}

	/**
	 * Posts to the UI thread an alert saying wireless is disabled, and pops this fragment off the
	 * back stack right away rather than waiting for OK.
	 */
	public void exitAndToast() {
		getActivity().runOnUiThread(new Runnable() {
			public void run() {
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(
						getActivity());
				alertDialog.setTitle(R.string.alert);
				alertDialog.setMessage(R.string.wirless_disable);
				alertDialog.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialog,
									int whichButton) {
								dialog.dismiss();
							}
						});
				alertDialog.show();
				getActivity().getSupportFragmentManager().popBackStack();
			}
		});

	}
	/**
	 * Written by the first request's listener and returned by doInBackground; it reflects that
	 * listener only if it has run before sendGet returns.
	 */
	private Boolean retour;
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// setCancelable(false) stops the back key from closing this dialog, so the cancel listener
		// runs only if cancel() is called on it directly.
		final ProgressDialog pDialog = new ProgressDialog(getActivity(),R.style.PauseDialog);
		pDialog.setTitle(getActivity().getString(R.string.wait));
		pDialog.setMessage(getActivity().getString(R.string.retrieve_data));
		pDialog.setCancelable(false);
		pDialog.setIndeterminate(false);
		pDialog.setCanceledOnTouchOutside(false);
		pDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				getActivity().getSupportFragmentManager().popBackStack();
			}
		});
		pDialog.show();
		// Runs the camera requests off the UI thread; the result decides whether onPostExecute
		// shows the data or a network alert.
		new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				// Logs the current camera's fields; getCurrentCamDevice() must be non-null here or
				// the task ends in the catch below.
				Log.v(TAG, "Run - wireless_setting.cgi");
				Log.v(TAG, "Current Cam  ==****== "+CamIpManager.getInstance()
						.getCurrentCamDevice().getCamLogin());
				Log.v(TAG, "Current Cam  ==****== "+CamIpManager.getInstance()
						.getCurrentCamDevice().getCameraName());
				Log.v(TAG, "Current Cam  ==****== "+CamIpManager.getInstance()
						.getCurrentCamDevice().getModelName());
				Log.v(TAG, "Current Cam  ==****== "+CamIpManager.getInstance()
						.getCurrentCamDevice().getSerialNumber());
				Log.v(TAG, "Current Cam  ==****== "+CamIpManager.getInstance()
						.getCurrentCamDevice().getIpExt());
				Log.v(TAG, "Current Cam  ==****== "+CamIpManager.getInstance()
						.getCurrentCamDevice().getIpInt());
				Log.v(TAG, "Current Cam  ==****== "+CamIpManager.getInstance()
						.getCurrentCamDevice().isFtpStatut());
				
				// Reset so any path that skips the success branch yields false.
				retour = false;
				try {
					// Wierless general checking
					new iPixordCamAPIConnection(CamIpManager.getInstance()
							.getCurrentCamDevice(),
							"/cgi-bin/admin/wireless_setting.cgi").setCaller(
							SettingsView.this).setWebServiceListener(new WebServiceListener() {
								@Override
								public void onWebServiceResponse(Object source, int status, String body) {
									// Each nested listener only fills its own field on success. A
									// failed or unparsable detail request leaves that field null,
									// and onPostExecute then shows the not-same-network alert.
									if (status == 200 && body != null) {
										retour=true;
										try {
											// Only the first parsed element is used; an empty
											// result throws IndexOutOfBoundsException, which is
											// caught and leaves camWifiList null.
											camWifiList = (WirelessList) new WirelessList().parse(body).get(0);
										} catch (Exception e) {
											e.printStackTrace();
										}
										
										// WIFI configuration details from camera webservice
										new iPixordCamAPIConnection(CamIpManager.getInstance()
												.getCurrentCamDevice(),
												"/cgi-bin/admin/wireless.lua").setCaller(
												SettingsView.this).setWebServiceListener(new WebServiceListener() {
											@Override
											public void onWebServiceResponse(Object source, int status, String body) {
												if (status == 200 && body != null) {
													try {
														wifiParams = (iPixordWifiParams) new iPixordWifiParams().parse(body).get(0);
													} catch (Exception e) {
														e.printStackTrace();
													}
												}
											}
										}).Get();
										// EvtdSnapshot details from camera webservice
										Log.v(TAG, "Run - param.cgi EvtdSnapshot - WS");
										// evtdSnapshotParams is stored but not part of the null
										// check in onPostExecute, so a failure here does not block
										// the screen.
										new iPixordCamAPIConnection(CamIpManager
												.getInstance().getCurrentCamDevice(),
												"/cgi-bin/admin/param.cgi?action=list&EvtdSnapshot").setCaller(
												SettingsView.this).setWebServiceListener(new WebServiceListener() {
											@Override
											public void onWebServiceResponse(Object source, int status, String body) {
												if (status == 200 && body != null) {
													
													try {
														evtdSnapshotParams = (EvtdSnapshot) new EvtdSnapshot().parse(body).get(0);
													} catch (Exception e) {
														e.printStackTrace();
													}
													
												}
											}
										}).Get();
										Log.v(TAG, "Run - vrecord.cgi vrec_status - WS");
										// SD card status, used by updateSdcardUI and by the other
										// update methods to disable controls when the card is not
										// OK.
										new iPixordCamAPIConnection(CamIpManager
												.getInstance().getCurrentCamDevice(),
												"/cgi-bin/admin/vrecord.cgi?command=sd_status").setCaller(
												SettingsView.this).setWebServiceListener(new WebServiceListener() {
											@Override
											public void onWebServiceResponse(Object source, int status, String body) {
												if (status == 200 && body != null) {
													try {
														sdcardParams = (Sdcard) new Sdcard().parse(body).get(0);
													} catch (Exception e) {
														e.printStackTrace();
													}
												}
											}
										}).Get();
										// The video section of event handling, parsed as Video;
										// its sd enable flag decides whether save_video is
										// checked.
										new iPixordCamAPIConnection(CamIpManager.getInstance().getCurrentCamDevice(),
												"/cgi-bin/operator/event_handling.lua?video").setCaller(SettingsView.this).setWebServiceListener(new WebServiceListener() {
													@Override
													public void onWebServiceResponse(Object source, int status, String body) {
														if (status == 200 && body != null) {
															try {
																video=(Video) new Video().parse(body).get(0);
															} catch (Exception e) {
																e.printStackTrace();
															}
														}
													}
												}).Get();
										// The snapshot section, parsed as Motion; its sd enable
										// flag decides whether save_notif is checked.
										new iPixordCamAPIConnection(CamIpManager.getInstance().getCurrentCamDevice(),
												"/cgi-bin/operator/event_handling.lua?snapshot").setCaller(SettingsView.this).setWebServiceListener(new WebServiceListener() {
													@Override
													public void onWebServiceResponse(Object source, int status, String body) {
														if (status == 200 && body != null) {
															try {
																motion=(Motion) new Motion().parse(body).get(0);
															} catch (Exception e) {
																e.printStackTrace();
															}
														}
													}
												}).Get();
										// EvtdVideo parameters give the recording duration that
										// updateVideoDuration looks up in the duration spinner's
										// values.
										new iPixordCamAPIConnection(CamIpManager.getInstance().getCurrentCamDevice(),
												"/cgi-bin/admin/param.cgi?action=list&EvtdVideo").setCaller(SettingsView.this).setWebServiceListener(new WebServiceListener() {
													@Override
													public void onWebServiceResponse(Object source, int status, String body) {
														if (status == 200 && body != null) {
															try {
																videoDuration=(VideoDuration) new VideoDuration().parse(body).get(0);
															} catch (Exception e) {
																e.printStackTrace();
															}
														}
													}
												}).Get();
										// MotionDetection parameters give the sensitivity string
										// that updateMotionDetection maps to a spinner index.
										new iPixordCamAPIConnection(CamIpManager.getInstance().getCurrentCamDevice(),
												"/cgi-bin/admin/param.cgi?action=list&MotionDetection").setCaller(SettingsView.this).setWebServiceListener(new WebServiceListener() {
													@Override
													public void onWebServiceResponse(Object source, int status, String body) {
														if (status == 200 && body != null) {
															try {
																motionDetectionList = (MotionDetectionList) new MotionDetectionList().parse(body).get(0);
															} catch (Exception e) {
																e.printStackTrace();
															}
														}
													}
												}).Get();
									} else {
										// A non-200 status or a null body marks the whole load as
										// failed.
										retour=false;		
									}
								}
					}).sendGet("/cgi-bin/admin/wireless_setting.cgi");

					Log.v(TAG, "Run - wireless.lua - WS");

					return retour;
				} catch (Exception e) {
					e.printStackTrace();
					// On an exception this returns whatever retour already held: false unless the
					// listener had set it true first.
					return retour;
				}

			}

			@Override
			protected void onPostExecute(Boolean success) {
				// Runs on the UI thread; the progress dialog closes whatever the outcome.
				pDialog.dismiss();
				// A detail the camera did not give counts as a failed read.
				if (!success || camWifiList == null || wifiParams == null || sdcardParams == null || motion == null
						|| video == null || videoDuration == null || motionDetectionList == null) {
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
					alertDialog.setTitle(R.string.alert);
					alertDialog.setMessage(R.string.not_same_network);
					alertDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									dialog.dismiss();
									// After OK the fragment leaves the back stack, because its
									// widgets have no data to show.
									getFragmentManager().popBackStack();
								}
						});
					alertDialog.show();
				} else {
					// onPostExecute already runs on the UI thread, so runOnUiThread runs this at
					// once. updateSdcardUI goes first, and the video, motion and duration updates
					// also read the sdcardParams field, which the null check above guarantees.
					getActivity().runOnUiThread(new Runnable() {
						public void run() {
							updateSdcardUI(sdcardParams);
							updateWifiUI(wifiParams);
							updateMotionConfigUI(motion);
							updateVideoConfigUI(video);
							updateVideoDuration(videoDuration);
							updateMotionDetection(motionDetectionList);
							updateFtpState();
						}
					});
				}
			};
		}.execute();
		// Listeners are attached while the load is still running, so any handler that uses the
		// camera data must cope with null fields; the network spinner and the validate task check
		// wifiParams for this reason.
		setListeners();
	}

	/**
	 * Sets the listeners of the settings sections, check boxes, spinners and buttons
	 */
	public void setListeners() {
		Log.v(TAG, "setListeners()");
		getChildFragmentManager();
		// Each section header shows or hides its frame and rotates its arrow image 180 degrees
		// around its center over 200 ms; setFillAfter keeps the final angle so the arrow stays
		// turned.
		wifiSettings.setOnClickListener(new View.OnClickListener() {
			private RotateAnimation rotateAnim;
			@Override
			public void onClick(View v) {
				if (isWifiOpen) {
					wifi_frame.setVisibility(View.GONE);
					isWifiOpen = false;
					// Turns the arrow from 180 back to 0 degrees as the frame closes.
					rotateAnim = new RotateAnimation(180f, 0f,RotateAnimation.RELATIVE_TO_SELF, 0.5f,RotateAnimation.RELATIVE_TO_SELF, 0.5f);
				} else {
					try {
						wifi_frame.setVisibility(View.VISIBLE);

					} catch (Exception e) {
						e.printStackTrace();
					}
					isWifiOpen = true;
					rotateAnim = new RotateAnimation(0f, 180f,RotateAnimation.RELATIVE_TO_SELF, 0.5f,RotateAnimation.RELATIVE_TO_SELF, 0.5f);
				}
				rotateAnim.setDuration(200);
				rotateAnim.setFillAfter(true);
				wifiSettings_img.startAnimation(rotateAnim);
			}

		});
		// Same collapse and arrow pattern as the Wi-Fi header, for the SD card frame.
		sdcardSettings.setOnClickListener(new View.OnClickListener() {
			private RotateAnimation rotateAnim;

			@Override
			public void onClick(View v) {
				if (isSdCardOpen) {
					sd_frame.setVisibility(View.GONE);
					isSdCardOpen = false;
					rotateAnim = new RotateAnimation(180f, 0f,RotateAnimation.RELATIVE_TO_SELF, 0.5f,RotateAnimation.RELATIVE_TO_SELF, 0.5f);
				} else {
					try {
						sd_frame.setVisibility(View.VISIBLE);
					} catch (Exception e) {
						e.printStackTrace();
					}
					isSdCardOpen = true;
					rotateAnim = new RotateAnimation(0f, 180f,RotateAnimation.RELATIVE_TO_SELF, 0.5f,RotateAnimation.RELATIVE_TO_SELF, 0.5f);
				}
				rotateAnim.setDuration(200);
				rotateAnim.setFillAfter(true);
				sdcardSettings_img.startAnimation(rotateAnim);
			}

		});
		// Same collapse and arrow pattern, for the motion detection frame.
		motionDetectionSettings.setOnClickListener(new View.OnClickListener() {
			private RotateAnimation rotateAnim;
			@Override
			public void onClick(View v) {
				if (isMotionDetectionOpen) {
					motionDetection_frame.setVisibility(View.GONE);
					isMotionDetectionOpen = false;
					rotateAnim = new RotateAnimation(180f, 0f,RotateAnimation.RELATIVE_TO_SELF, 0.5f,RotateAnimation.RELATIVE_TO_SELF, 0.5f);
				} else {
					try {
						motionDetection_frame.setVisibility(View.VISIBLE);

					} catch (Exception e) {
						e.printStackTrace();
					}
					isMotionDetectionOpen = true;
					rotateAnim = new RotateAnimation(0f, 180f,
							RotateAnimation.RELATIVE_TO_SELF, 0.5f,
							RotateAnimation.RELATIVE_TO_SELF, 0.5f);
				}
				rotateAnim.setDuration(200);
				rotateAnim.setFillAfter(true);
				motionDetectionSettings_img.startAnimation(rotateAnim);
			}

		});
		/**
		 * Activate and Desactivate Save notification Activator
		 */
		save_notif.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					newMotionState = true;
				} else {
					newMotionState = false;
				}
			}
		});
		// Reads the box after the click has toggled it, so the flag matches what the user sees.
		save_notif.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (((CheckBox) v).isChecked()) {
					newMotionState = true;
				} else {
					newMotionState = false;
				}
			}
		});
		
		/**
		 * Activate and Desactivate Save Video Activator
		 */
		save_video.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			// Like save_notif, this also follows programmatic setChecked calls from
			// updateVideoConfigUI, but only when the state changes.
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				if (isChecked) {
					newVideoState = true;
				} else {
					newVideoState = false;
				}
			}
		});
		save_video.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Logr.v(TAG, "setOnClickListener");
				if (((CheckBox) v).isChecked()) {
					newVideoState = true;
				} else {
					newVideoState = false;
				}
			}
		});

		// Matches the selected access point's encryption string exactly. "WPA" or "WPA-PSK" gives
		// code 2 and "wpa-psk", "WEP" gives 1 and "wep", and "WPA2" or "WPA2-PSK" gives 3 and
		// "wpa2-psk". Any other string, for example "WPA/WPA2", is treated as open: the password
		// is cleared and disabled and the stored key is emptied.
		wifiName.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapter, View selectedView,
					int position, long id) {

				// Returns early until the load has filled wifiParams, since selection events can
				// arrive before the data does.
				if(wifiParams==null){
					return;
				}
				// position indexes camWifiList's AP list, the same list updateWifiUI gives to the
				// spinner adapter, so both stay aligned.
				WirelessList.AP accessPoint = camWifiList.getAP().get(position);
				System.out.println("ENC " + accessPoint.getEnc());

				if (accessPoint.getEnc().equals("WPA")|| accessPoint.getEnc().equals("WPA-PSK")) {
					encode.setText(accessPoint.getEnc());
					security = 2;
					auth.setText(R.string.yes);
					wifipass.setEnabled(true);
					wifipass.setAlpha(1);
					wifiParams.setSecurity("wpa-psk");
				} else if (accessPoint.getEnc().equals("WEP")) {
					encode.setText(accessPoint.getEnc());
					security = 1;
					auth.setText(R.string.yes);
					wifipass.setEnabled(true);
					wifipass.setAlpha(1);
					wifiParams.setSecurity("wep");
				} else if (accessPoint.getEnc().equals("WPA2")|| accessPoint.getEnc().equals("WPA2-PSK")) {
					encode.setText(accessPoint.getEnc());
					security = 3;
					auth.setText(R.string.yes);
					wifipass.setEnabled(true);
					wifipass.setAlpha(1);
					wifiParams.setSecurity("wpa2-psk");
				} else {
					encode.setText("NONE");
					security = 0;
					auth.setText(R.string.no);
					wifipass.setEnabled(false);
					wifipass.setAlpha(0.3f);
					wifipass.setText("");
					wifiParams.setSecurity("none");
					wifiParams.getWpa().setPre_Shared_Key("");
				}

				// Integer.parseInt throws on a non-numeric level. Ranges: -100 up to -75 poor, -75
				// up to -50 medium, -50 up to -25 good, -25 and above strong; for example -60 is
				// medium. Below -100 leaves the text as it was.
				int level = Integer.parseInt(accessPoint.getLevel());
				if (level >= -100 && level < -75) {
					signal.setText(R.string.poor_signal);
				}
				if (level >= -75 && level < -50) {
					signal.setText(R.string.medium_signal);
				}
				if (level >= -50 && level < -25) {
					signal.setText(R.string.good_signal);
				}
				if (level >= -25) {
					signal.setText(R.string.strong_signal);
				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> adapter) {

			}
		});

		// Sends the selected access point, its security and the typed password to the camera, then
		// reports the returned status.
		validate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new AsyncTask<Void, Void, Void>() {
					private ProgressDialog pDialog;
					private int rst;
					private String port;
					@Override
					protected void onPreExecute() {
						pDialog = new ProgressDialog(getActivity(),R.style.PauseDialog);
						pDialog.setTitle(getActivity().getString(R.string.wait));
						pDialog.setMessage("Applying..");
						pDialog.setIndeterminate(false);
						pDialog.setCanceledOnTouchOutside(false);
						pDialog.show();
					}

					@Override
					protected Void doInBackground(Void... voids) {
						// Nothing is sent when the data is not loaded or no item is selected; rst
						// stays 0, so the alert shows the not-same-network message.
						if(wifiParams==null){
							return null;
						}
						// -1 is the spinner's value for no selection.
						if (wifiName.getSelectedItemPosition() == -1) {
							return null;
						}
						WirelessList.AP accessPoint = camWifiList.getAP().get(wifiName.getSelectedItemPosition());
						int channel = Integer.parseInt(accessPoint.getCh());
						try {
							// Uses contains rather than equals, unlike the selection listener, so
							// a string such as "WPA/WPA2-PSK" takes the WPA2 branch here.
							wifiParams.setSSID(accessPoint.getSSID());

							// WPA2 is checked before WPA since "WPA2" also contains "WPA"
							if (accessPoint.getEnc().contains("WEP")) {
								wifiParams.setSecurity("wep");
							} else if (accessPoint.getEnc().contains("WPA2")) {
								wifiParams.setSecurity("wpa2-psk");
							} else if (accessPoint.getEnc().contains("WPA")) {
								wifiParams.setSecurity("wpa-psk");
							} else if (accessPoint.getEnc().contains("NONE")) {
								     // An encryption string that matches none of these keeps the
								     // security value the selection listener last set.
								     wifiParams.setSecurity("none");
							}
							// For an open network the selection listener has already emptied the
							// field, so an empty key is sent.
							wifiParams.getWpa().setPre_Shared_Key(wifipass.getText().toString());
							wifiParams.setWireless_Connection("true");
							wifiParams.setWireless_status("yes");
							// rst holds the HTTP status; only 200 counts as saved in
							// onPostExecute.
							this.rst = iPixordCamAPIConfiguration.SetWifiParams(wifiParams);
								
						} catch (Exception e) {
							e.printStackTrace();
						}
						return null;
					}
						

					

					@Override
					protected void onPostExecute(Void result) {
						pDialog.dismiss();
						AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
						alertDialog.setTitle(R.string.alert);
						alertDialog.setMessage(rst == 200 ? R.string.wirless_saved : R.string.not_same_network);
						alertDialog.setPositiveButton(R.string.ok,new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,int whichButton) {
										dialog.dismiss();
										// Re-reads wireless.lua to refresh the form, then starts
										// MainActivity with FLAG_ACTIVITY_CLEAR_TOP, which closes
										// activities above an existing MainActivity.
										updateWifi();
										Intent intent = new Intent(getActivity(),MainActivity.class);
										intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
										startActivity(intent);
									}
								});
						alertDialog.show();
					}
				}.execute();
			}
		});

		// Sends the motion-record flag, the video-record flag and the recording duration in three
		// calls and reports success only if all three return 200.
		save.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new AsyncTask<Void, Void, Void>() {
					private ProgressDialog pDialog; 
					private int motionStatus,videoStatus,durationStatus;
					private String motionFlag;
					private String videoFlag;
					@Override
					protected void onPreExecute() {
						pDialog = new ProgressDialog(getActivity(),R.style.PauseDialog);
						pDialog.setTitle(getActivity().getString(R.string.wait));
						pDialog.setMessage("Applying..");
						pDialog.setIndeterminate(false);
						pDialog.setCanceledOnTouchOutside(false);
						pDialog.show();
					}

					@Override
					protected Void doInBackground(Void... voids) {
						try {
							// Booleans become "1" or "0" and are parsed back to int for the calls;
							// for example newVideoState true gives videoFlag "1" and sends 1.
							if (newMotionState == true) {
								System.out.println("motion state"+ String.valueOf(newMotionState));
								motionFlag = String.valueOf(1);
							} else {
								motionFlag = String.valueOf(0);
							}
							if (newVideoState == true) {
								System.out.println("video state"+String.valueOf(newVideoState));
								videoFlag = String.valueOf(1);
							} else {
								videoFlag = String.valueOf(0);
							}
                            System.out.println("xxxx"+ String.valueOf(CamIpManager.getInstance().getUser().getId()));
							// The calls run in order inside one try; an exception in one skips the
							// rest, whose status stays 0, so the alert reports failure.
							motionStatus = iPixordCamAPIConfiguration.setRecordMotion( (String.valueOf( CamIpManager.getInstance().getUser().getId())), CamIpManager.getInstance().getCurrentCamDevice().getSerialNumber(), Integer.parseInt(motionFlag));
							
							videoStatus = iPixordCamAPIConfiguration.setRecordVideo(Integer.parseInt(videoFlag));
							// Sends duree, the text of the duration spinner's current item,
							// together with the camera's internal IP.
							durationStatus = iPixordCamAPIConfiguration.setVideoDuration(CamIpManager.getInstance().getCurrentCamDevice().getIpInt(), duree );
						} catch (Exception e) {
							e.printStackTrace();
						}

						return null;

					}

					@Override
					protected void onPostExecute(Void result) {
						pDialog.dismiss();
						
						AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
						alertDialog.setTitle(R.string.alert);
						// All three statuses must be 200; any other value, including 0 from a
						// skipped call, shows the not-same-network message.
						alertDialog.setMessage(motionStatus == 200 && videoStatus == 200 && durationStatus == 200 ? R.string.sd_saved : R.string.not_same_network);
						alertDialog.setPositiveButton(R.string.ok,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int whichButton) {
										dialog.dismiss();
										Intent intent = new Intent(getActivity(),MainActivity.class);
										intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
										startActivity(intent);
									}
								});
						alertDialog.show();
					}
				}.execute();
			}
		});
		
		// Sends the motion sensitivity chosen in the spinner, mapped from position to a value, and
		// shows a saved or not-saved alert.
		save_config_motion_detection.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new AsyncTask<Void, Void, Integer>() {
					private ProgressDialog pDialog;
					// 80 is the default, kept when the position is not 0, 1 or 2, for example -1
					// with nothing selected.
					private int rst_sensibility,sensibility_value=80;
					private String motion;
					private String video;
					@Override
					protected void onPreExecute() {
						pDialog = new ProgressDialog(getActivity(),R.style.PauseDialog);
						pDialog.setTitle(getActivity().getString(
								R.string.wait));
						pDialog.setMessage("Applying..");
						pDialog.setIndeterminate(false);
						pDialog.setCanceledOnTouchOutside(false);
						pDialog.show();
					}

					@Override
					protected Integer doInBackground(Void... voids) {
						try {
							
							Log.i(TAG," ***** getSelectedItemPosition *****"+list_sensibility.getSelectedItemPosition());
							
							int position = list_sensibility.getSelectedItemPosition();
							
							// Position 0, 1 and 2 give 80, 90 and 100, the same mapping
							// updateMotionDetection uses in reverse.
							if (position == 0) {
								sensibility_value = 80;
								Log.i(TAG," ***** sensibility_value *****"+sensibility_value);
							} else if (position == 1) {
								sensibility_value = 90;
								Log.i(TAG," ***** sensibility_value *****"+sensibility_value);
							} else if (position == 2) {
								sensibility_value = 100;
								Log.i(TAG," ***** sensibility_value *****"+sensibility_value);
							}

							rst_sensibility = iPixordCamAPIConfiguration.configureDifferentSensibilityForMotion(
									                                             CamIpManager.getInstance().getCurrentCamDevice().getIpInt(),
									                                             String.valueOf(CamIpManager.getInstance().getUser().getId()), 
									                                             CamIpManager.getInstance().getCurrentCamDevice().getSerialNumber(),
									                                             sensibility_value);
							
							Log.i(TAG," ****** rst_sensibility ***** "+rst_sensibility);
							
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Boxed to Integer; it is 0 when an exception happened before the call
						// returned, which onPostExecute treats as failure.
						return rst_sensibility;

					}

					@Override
					protected void onPostExecute(Integer result) {
						Log.i(TAG,"result poste execute == "+result);
						pDialog.dismiss();
						// Unboxes the Integer; only status 200 shows the saved message.
						if(result==200){
							AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
							alertDialog.setTitle(R.string.alert);
							alertDialog.setMessage(R.string.ftp_saved);
							alertDialog.setPositiveButton(R.string.ok,new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,int whichButton) {
											dialog.dismiss();
										}
									});
							alertDialog.show();
						}else{
							AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
							alertDialog.setTitle(R.string.alert);
							alertDialog.setMessage(R.string.ftp_sensibility_not_saved);
							alertDialog.setPositiveButton(R.string.ok,new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,int whichButton) {
											dialog.dismiss();
										}
									});
							alertDialog.show();
						}
					}
				}.execute();
			}
		});
		
		// Disables the camera's wireless by clearing SSID, key and status and setting the
		// connection to "false". updateWifiUI enables this button only when the camera reports
		// wireless status "yes", which also means wifiParams is loaded.
		toogle_wifi_state
				.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						new AsyncTask<Void, Void, Void>() {

							private ProgressDialog pDialog;
							private int rst;
						

							@Override
							protected void onPreExecute() {
								pDialog = new ProgressDialog(getActivity(),R.style.PauseDialog);
								pDialog.setTitle(getActivity().getString(
										R.string.wait));
								pDialog.setMessage("Applying..");
								pDialog.setCancelable(false);
								pDialog.setIndeterminate(false);
								pDialog.setCanceledOnTouchOutside(false);
								pDialog.show();
							}

							@Override
							protected Void doInBackground(Void... voids) {
								wifiParams.setWireless_status("");
								wifiParams.setSSID("");
								wifiParams.getWpa().setPre_Shared_Key( "");
								wifiParams.setWireless_Connection("false");
								// No alert follows; updateWifi re-reads the camera so the form
								// shows the result.
								this.rst = iPixordCamAPIConfiguration.SetWifiParams(wifiParams);
								return null;
							}

							@Override
							protected void onPostExecute(Void result) {
								pDialog.dismiss();
								updateWifi();
							}
						}.execute();
					}
				});
		Log.v(TAG, "setListeners() FINISHED");

	}

	/**
	 * The card counts as enabled only when status is "OK" and message is "NO_ERROR"; otherwise the
	 * save button is disabled and dimmed to 0.3 alpha.
	 */
	protected void updateSdcardUI(Sdcard sdcard) {
		if (sdcard.getStatus().equals("OK") && sdcard.getMessage().equals("NO_ERROR")) {
			storage_status.setText(R.string.sdenable);
		} else {
			storage_status.setText(R.string.sddisable);
			save.setEnabled(false);
			save.setAlpha(0.3f);
		}

	}

	/**
	 * The FTP line uses the flag stored on the current camera device, not any of the responses
	 * loaded here; green text means configured, red means not.
	 */
	protected void updateFtpState() {
		Log.e(TAG, " "+CamIpManager.getInstance().getCurrentCamDevice().isFtpStatut());
		if (CamIpManager.getInstance().getCurrentCamDevice().isFtpStatut()) {
			ftpstate.setTextColor(ContextCompat.getColor(getActivity(), R.color.vert));
			ftpstate.setText(getString(R.string.ftp_saved));
		} else {
			ftpstate.setTextColor(ContextCompat.getColor(getActivity(), R.color.rouge));
			ftpstate.setText(getString(R.string.ftp_not_saved));
		}
	}

	/**
	 * update the check of video saving in SD Card from the camera video configuration
	 * 
	 * @param video
	 */
	protected void updateVideoConfigUI(Video video) {
		// An sd enable value of "0" unchecks the box and any other value checks it. The box is
		// disabled only when status is not "OK", so a card with status OK but another message
		// keeps this box enabled while save is disabled.
		if (video.sd.getEnable().equals(String.valueOf(0))) {
			save_video.setChecked(false);
		} else {
			save_video.setChecked(true);
		}
		if (!sdcardParams.getStatus().equals("OK")) {
			save_video.setEnabled(false);
			save_video.setAlpha(0.3f);
		}
	}

	/**
	 * update the UI for the motion Configuration i mean the check of save in SD
	 * Card when motion detected
	 * 
	 * @param motion
	 */
	protected void updateMotionConfigUI(Motion motion) {
		// Same rule as updateVideoConfigUI, applied to the motion save box.
		if (motion.sd.getEnable().equals(String.valueOf(0))) {
			save_notif.setChecked(false);
		} else {
			save_notif.setChecked(true);
		}
		if (!sdcardParams.getStatus().equals("OK")) {
			save_notif.setEnabled(false);
			save_notif.setAlpha(0.3f);
		}
	}

	/**
	 * set the video Duration in the duration spinner
	 * 
	 * @param vd
	 */
	protected void updateVideoDuration(VideoDuration vd) {
		// This reads the field videoDuration, not the parameter; both hold the same object when called from
		// onViewCreated. getPosition gives -1 when the camera duration is not one of the spinner
		// values "5" to "10".
		int spinnerPosition = dataAdapter.getPosition(this.videoDuration.getDuration());
		duration_spinner.setSelection(spinnerPosition);
		// Blocks duration changes when the SD card status is not "OK".
		if (!sdcardParams.getStatus().equals("OK")) {
			duration_spinner.setEnabled(false);
			duration_spinner.setAlpha(0.3f);
		}
	}

	/**
	 * Update the UI with thre values returned by the motion detection Settings
	 * 
	 * @param list
	 */
	protected void updateMotionDetection(MotionDetectionList list) {
		// sensitivity is a string compared exactly; for example "90" selects index 1, and a value
		// such as "85" keeps the previous index.
		String sensitivity = list.wnumberConfig.sensitivity;

		if (sensitivity.equals("80")) {
			position_list_sensibility = 0;
		} else if (sensitivity.equals("90")) {
			position_list_sensibility = 1;
		} else if (sensitivity.equals("100")) {
			position_list_sensibility = 2;
		}
		list_sensibility.setSelection(position_list_sensibility);
	}

	// disable the wifi password field when the saved network has no security
	protected void toogleWifiFormState(boolean isActive) {
		// Only disables the field; it is enabled again by the network spinner listener when an
		// encrypted access point is selected.
		if (wifiParams.getSecurity().equals("none")) {
			wifipass.setEnabled(false);
			wifipass.setAlpha(0.3f);
		}

	}

	// set the SD card Button disable and change the UI according the Sd card
	// state
	protected void toogleSDFormState(boolean isActive) {
		// Disables and dims save and disables the SD card controls when the card status is not
		// "OK".
		if (!sdcardParams.getStatus().equals("OK")) {
			save.setEnabled(false);
			save.setAlpha(0.3f);
			save_notif.setEnabled(false);
			save_video.setEnabled(false);
			duration_spinner.setEnabled(false);
		}
	}

	// update the wifi network list with the new list
	public void updateWifiUI(iPixordWifiParams params) {
		Log.v(TAG, "Updating UI with the new WIFI details");

		// The spinner list comes from the camWifiList field, while the saved SSID comes from
		// params. The loop does not stop at the first match, so with duplicate SSIDs the last one
		// is selected.
		List list = camWifiList.getAP();
		if (list != null) {
			Log.v(TAG, "The camera found "+camWifiList.getAP().size()+" access points.");

			wifiName.setAdapter(new WifiSpinnerAdapter(getActivity(),list));

			// Search for the position of the current SSID saved
			for (int i = 0; i < list.size(); i++) {
				WirelessList.AP accessPoint = (WirelessList.AP) list.get(i);
				Log.v(TAG, "Compare "+accessPoint.getSSID()+", "+params.getSSID());
				if (accessPoint.getSSID().equals(params.getSSID())) {
					Log.v(TAG, "The saved SSID is "+params.getSSID());
					wifiName.setSelection(i);
				}
			}
		}

		
		// Shows the stored pre-shared key, which the selection listener may later clear if the
		// selected access point is open.
		wifipass.setText(params.getWpa().getPre_Shared_Key());
		System.out.println("WIFI STATE "+params.getWireless_status());

		// Writes the opposite of the reported status into the wifiParams field, not into params.
		// Both the validate and disable tasks overwrite that status before sending it.
		if (params.getWireless_status().equals("yes")) {
			toogle_wifi_state.setEnabled(true);
			toogle_wifi_state.setAlpha(1f);
			wifiParams.setWireless_status("no");
			toogle_wifi_state.setText("Disable Wifi");
			toogleWifiFormState(true);
		} else {
			wifiParams.setWireless_status("yes");
			toogle_wifi_state.setEnabled(false);
			toogle_wifi_state.setAlpha(0.3f);
			toogleWifiFormState(false);
		}

	}

	/**
	 * Fetches wireless.lua again and refreshes the form from a newly parsed object; the wifiParams
	 * field keeps the earlier object, which is the one the tasks send.
	 */
	protected void updateWifi() {
		new iPixordCamAPIConnection(CamIpManager.getInstance().getCurrentCamDevice(),"/cgi-bin/admin/wireless.lua").setCaller(SettingsView.this).setWebServiceListener(new WebServiceListener() {
			@Override
			public void onWebServiceResponse(Object source, int status, String body) {
				if (status == 200 && body != null) {
					try {
						iPixordWifiParams params = (iPixordWifiParams) new iPixordWifiParams().parse(body).get(0);
						updateWifiUI(params);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}).Get();
	}

	/**
	 * Must run before setListeners, because every listener is attached to a field assigned here;
	 * onCreateView calling it ensures this order.
	 */
	private void createView(View sub) {
		((TextView) sub.findViewById(R.id.txtConfigwifi)).setTypeface(MainApp.tf);
		((TextView) sub.findViewById(R.id.txtConfigsensibility)).setTypeface(MainApp.tf);
		txtFTPConfig = (TextView) sub.findViewById(R.id.txtConfigftp);
		txtFTPConfig.setTypeface(MainApp.tf);
		((TextView) sub.findViewById(R.id.txtencode)).setTypeface(MainApp.tf);
		((TextView) sub.findViewById(R.id.txtauth)).setTypeface(MainApp.tf);
		((TextView) sub.findViewById(R.id.txtsignal)).setTypeface(MainApp.tf);
		((TextView) sub.findViewById(R.id.txtSDcardSettings)).setTypeface(MainApp.tf);
		((TextView) sub.findViewById(R.id.txt_duration)).setTypeface(MainApp.tf);
		((TextView) sub.findViewById(R.id.txt_save_notif)).setTypeface(MainApp.tf);
		((TextView) sub.findViewById(R.id.txt_save_video)).setTypeface(MainApp.tf);
		((TextView) sub.findViewById(R.id.txt_statut)).setTypeface(MainApp.tf);
		
		wifiSettings = (RelativeLayout) sub.findViewById(R.id.wifiSettings);
		sdcardSettings = (RelativeLayout) sub.findViewById(R.id.SDcardSettings);
		motionDetectionSettings = (RelativeLayout) sub.findViewById(R.id.motionDetectionSettings);
		wifi_frame = (RelativeLayout) sub.findViewById(R.id.wifi_frame);
		sd_frame = (RelativeLayout) sub.findViewById(R.id.sd_frame);
		motionDetection_frame = (RelativeLayout) sub.findViewById(R.id.motionDetection_frame);
		wifi_config_frame = (RelativeLayout) sub.findViewById(R.id.wifi_config_frame);
		storage_status = (TextView) sub.findViewById(R.id.status);
		storage_status.setTypeface(MainApp.tf);
		save_notif = (CheckBox) sub.findViewById(R.id.savenotif__activator_checkbox);
		save_video = (CheckBox) sub.findViewById(R.id.savevideo_activator_checkbox);
		save = (Button) sub.findViewById(R.id.button_save);
		save.setTransformationMethod(null);
		save.setTypeface(MainApp.tf);
		duration_spinner = (Spinner) sub.findViewById(R.id.duration_spinner);
		wifiSettings_img = (ImageView) sub.findViewById(R.id.wifiSettings_img);
		sdcardSettings_img = (ImageView) sub.findViewById(R.id.SDcardSettings_img);
		motionDetectionSettings_img = (ImageView) sub.findViewById(R.id.motionDetectionsettings_img);
		ftpSettings = (RelativeLayout) sub.findViewById(R.id.ftpSettings);
		ftpstate = (TextView) sub.findViewById(R.id.ftpstate);
		ftpstate.setTypeface(MainApp.tf);
		wifiName = (Spinner) sub.findViewById(R.id.wifiName);
		encode = (TextView) sub.findViewById(R.id.encode);
		encode.setTypeface(MainApp.tf);
		auth = (TextView) sub.findViewById(R.id.auth);
		auth.setTypeface(MainApp.tf);
		signal = (TextView) sub.findViewById(R.id.signal);
		signal.setTypeface(MainApp.tf);
		wifipass = (EditText) sub.findViewById(R.id.wifipass);
		wifipass.setTypeface(MainApp.tf);
		validate = (Button) sub.findViewById(R.id.validate);
		validate.setTypeface(MainApp.tf);
		// Uses the field view instead of sub; both are the same object, because onCreateView
		// assigns view before calling this method.
		toogle_wifi_state = (Button) view.findViewById(R.id.toogle_wifi_state);
		toogle_wifi_state.setTypeface(MainApp.tf);
		save_config_motion_detection = (Button) sub.findViewById(R.id.save_motion_config);
		save_config_motion_detection.setTypeface(MainApp.tf);
		list_sensibility = (Spinner) sub.findViewById(R.id.list_sensibility);
		items_sensibility_list.add(getResources().getString(R.string.low));
		items_sensibility_list.add(getResources().getString(R.string.moderate));
		items_sensibility_list.add(getResources().getString(R.string.high));
		list_sensibility.setAdapter(new SensibilitySpinnerAdapter(getActivity(),items_sensibility_list));
		// Six duration strings, "5" to "10"; a camera duration outside these makes getPosition
		// return -1.
		String[] spinnerArray = new String[6];
		spinnerArray[0] = "5";
		spinnerArray[1] = "6";
		spinnerArray[2] = "7";
		spinnerArray[3] = "8";
		spinnerArray[4] = "9";
		spinnerArray[5] = "10";

		dataAdapter = new ArrayAdapter<String>(getActivity(),R.layout.spinner_item,spinnerArray);
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		duration_spinner.setAdapter(dataAdapter);
		duration_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View selectedView,
					int position, long id) {
				// Keeps the chosen text, for example position 2 gives "7", for the save task.
				duree = parent.getItemAtPosition(position).toString();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				// Falls back to the first duration value when the selection is cleared.
				duree = "5";
			}
		});
	}

	/**
	 * Keeps a reference to its parent fragment; onReceive is empty, so any registered instance
	 * ignores the broadcasts it gets.
	 */
	class WifiReceiver extends BroadcastReceiver {
		private StringBuilder sb;
		private Fragment parent;

		public WifiReceiver(Fragment parent) {
			this.parent = parent;
		}

		@Override
		public void onReceive(Context c, Intent intent) {

		}
	}

	/**
	 * Fragment has no key callback of its own, so this runs only when something calls it. Back
	 * starts MainActivity and returns true to consume the key; every other key returns false.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK: {
			startActivity(new Intent(getActivity(), MainActivity.class));
			return true;
		}
		}

		return false;
	}

}
