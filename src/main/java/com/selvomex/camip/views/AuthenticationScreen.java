/*
 * Logs a user in and then loads their camera list before opening the main screen. A click on
 * connect, or saved credentials at start-up, runs the Authenticate task, which posts the login and
 * password and parses the reply. On success it registers with GCM, saves the credentials if asked,
 * and chains into synchData, which fetches each camera and its status and then starts
 * MainActivity. Both tasks share the pDialog progress dialog and are kept in fields so that a new
 * login or the Back key can cancel them.
 */
package com.selvomex.camip.views;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.selvomex.camip.Help;
import com.selvomex.camip.MainActivity;
import com.selvomex.camip.MainApp;
import com.selvomex.camip.R;
import com.selvomex.camip.StartingActivity;
import com.selvomex.camip.helpers.DialogHelper;
import com.selvomex.camip.models.IpCamModel;
import com.selvomex.camip.parser.Connection;
import com.selvomex.camip.parser.Parser;
import com.selvomex.camip.ressources.CamIpManager;
import com.selvomex.camip.ressources.Constantes;
import com.selvomex.camip.tools.NetworkTools;
import com.selvomex.camip.utils.Logr;
import com.selvomex.camip.utils.PreferenceConnector;
import com.selvomex.camip.utils.Tools;
import com.selvomex.camip.views.dialogs.ForgotDialog;
import com.google.android.gcm.GCMRegistrar;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.ExecutionException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.client.methods.HttpPost;

/**
 * Registers itself with CamIpManager as DialogHelper, so the manager can call back into it, for
 * example to fill the fields after an account is created.
 */
public class AuthenticationScreen extends Fragment implements DialogHelper {

	// Fragment member --------------------
	public View view;
	/**
	 * Prefix plus the class name; every Log and Logr call in this class uses it.
	 */
	public String TAG = "InnerJ" + this.getClass().getName();

	private EditText login;
	private EditText pass;
	private Button connect;
	private TextView  forgot_pass;
	private ToggleButton save_button;
	private TextView help;
	private ForgotDialog forgotDialog;
	
	
	private TextView authentication_name,remember_me_txt,create_account;

	private FragmentActivity mParent;
	private CamIpManager camipManager;
	private static HttpPost httppost;
	/**
	 * Set by Authenticate.onPostExecute, and cleared by the Back key handler or replaced by the
	 * next authenticateTask call.
	 */
	public synchData mSyncTask;
	private Authenticate mAuthenticateTask;
	private AsyncTask  mRegisterTask;
	/**
	 * Created by Authenticate.onPreExecute, then reused by synchData, which dismisses it when the
	 * sync ends.
	 */
	private ProgressDialog pDialog;

	// EMAIL VALIDATION -------/////////////////////////////////////////////
	private static Pattern pattern;
	private static Matcher matcher;
	private static final String EMAIL_PATTERN = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";

	/**
	 * Returns a fragment with both task fields empty and the given int stored in its arguments
	 * under the key "zwave".
	 */
	public static AuthenticationScreen newInstance(int zwave) {
		AuthenticationScreen fragment = new AuthenticationScreen();
		fragment.mAuthenticateTask = null;
		fragment.mSyncTask = null;
		// Supply zwave as an argument.
		Bundle args = new Bundle();
		args.putInt("zwave", zwave);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StartingActivity.item = 1;

		// Keeps this instance, with its view and task fields, across configuration changes, so the
		// check below can reuse the retained view.
		setRetainInstance(true);
		CamIpManager.getInstance().setDialogHelper(this);

		camipManager = CamIpManager.getInstance();
		mParent = getActivity();
		// Builds the view only on first creation or when none was retained; otherwise the existing
		// widgets are returned again.
		if (savedInstanceState == null || view == null)
			view = createView(inflater, container);

		save_button.setTypeface(MainApp.tf);

		save_button
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Saves the remember-me state at once, so createView and the auto-login
						// check read it the next time the screen is built.
						PreferenceConnector.writeBoolean(getActivity(), "IS_SAVING",isChecked);
					}
				});

		connect.setTypeface(MainApp.tf);
		connect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String loginval = login.getText().toString();
				String passval = pass.getText().toString();
 
				if (NetworkTools.isConnectingToInternet(getActivity().getApplicationContext())) {
					// Both fields must be non-empty and the login must match EMAIL_PATTERN;
					// otherwise an invalid_cred alert is shown and no task starts.
					if(loginval.length() > 0 && passval.length() > 0 && loginval.matches(EMAIL_PATTERN)){
						if(NetworkTools.isConnectingToInternet(getActivity())) {
						
							try {
								authenticateTask(loginval, passval);
							} catch (InterruptedException e) {
								e.printStackTrace();
							} catch (ExecutionException e) {
								e.printStackTrace();
							}
						}else{
							Tools.showOKAlert(getContext(), getString(R.string.alert), getString(R.string.connection_failed));
						}
					}else{
						showMessage(R.string.invalid_cred);
					}
				} else {
					Tools.showOKAlert(getContext(), "", "");
				}
			}
		});
		
		forgot_pass.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				new ForgotDialog(getActivity()).show();
				
			}
		});
		
		
		// Empty defaults mean no saved login, and in that case the auto-login below is skipped.
		String savedLogin = PreferenceConnector.readString(getActivity(), "USER_LOGIN","");
		String savedPass = PreferenceConnector.readString(getActivity(), "USER_PASS","");
		
		Logr.v(TAG, "Log: " + savedLogin);
		
		// Auto-login with the saved credentials
		if(!savedLogin.equals("") && save_button.isChecked()){
			// The fields are filled first because Authenticate.onPostExecute reads them back when
			// it saves the credentials.
			login.setText(savedLogin);
			this.pass.setText(savedPass);
			
			if(NetworkTools.isConnectingToInternet(getContext())){
				try {
					authenticateTask(savedLogin, savedPass);
				} catch (InterruptedException e) {
					e.printStackTrace();
				} catch (ExecutionException e) {
					e.printStackTrace();
				}
			}else{
				Tools.showOKAlert(getContext(), "", "");
			}
		}
		
		return view;
	}

	/**
	 * Inflates the layout, binds every widget that onCreateView uses, applies the MainApp.tf
	 * typeface and restores the toggle from IS_SAVING, which defaults to false.
	 */
	public View createView(final LayoutInflater inflater, ViewGroup container) {
		View view = inflater.inflate(R.layout.new_auth_layout, container,
				false);

		connect = (Button) view.findViewById(R.id.connect);

		save_button = (ToggleButton) view.findViewById(R.id.save_button);
		forgot_pass = (TextView) view.findViewById(R.id.forgot_pass);
		forgot_pass.setTypeface(MainApp.tf);
		login = (EditText) view.findViewById(R.id.login);
		login.setTypeface(MainApp.tf);
		

        pass = (EditText) view.findViewById(R.id.pass);
		pass.setTypeface(MainApp.tf);
		
		authentication_name = (TextView) view.findViewById(R.id.authentication_name);
		authentication_name.setTypeface(MainApp.tf);
		remember_me_txt = (TextView) view.findViewById(R.id.remember_me_txt);
		remember_me_txt.setTypeface(MainApp.tf);
		help = (TextView) view.findViewById(R.id.help);
		help.setTypeface(MainApp.tf);
		help.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Clears the manager's current fragment before Help is opened.
				camipManager.setCurrentFragment(null);
				startActivity(new Intent(getActivity(), Help.class));
			}
		});

		save_button.setChecked(PreferenceConnector.readBoolean(getActivity(),
				"IS_SAVING", false));
		
		return view;
	}


	/**
	 * Cancels any running login or sync before starting, so a repeated tap replaces the earlier
	 * attempt and the field always holds the newest task.
	 */
	public void authenticateTask(String loginval, String passval)
			throws InterruptedException, ExecutionException {
		if (mAuthenticateTask != null) {
			mAuthenticateTask.cancel(true);
		}

		if (mSyncTask != null) {
			mSyncTask.cancel(true);
		}
		mAuthenticateTask = new Authenticate(loginval, passval);
		mAuthenticateTask.execute();
	}

	

	///////////////////////
	class Authenticate extends AsyncTask<String, Void, Boolean> {

		/**
		 * The credentials come from the constructor, not from the execute parameters.
		 */
		private String mlogin;
		private String mpass;

		public Authenticate(String login, String pass) {
			mlogin = login;
			mpass = pass;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
	
			
			// The dialog cannot be cancelled by touch or by the default Back handling, so it
			// closes only when a task ends or through the key listener below.
			pDialog = new ProgressDialog(getActivity(),R.style.PauseDialog);
			pDialog.setTitle(getString(R.string.wait));
			pDialog.setMessage(getString(R.string.login_in_progress));
			pDialog.setCancelable(false);
			pDialog.setIndeterminate(false);
			pDialog.setCanceledOnTouchOutside(false);
			// Returns true for every key, so the dialog consumes them all. Back also aborts the
			// open request, cancels both tasks and clears their fields, and each task's
			// onCancelled then closes the dialog.
			pDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface arg0, int pKeyCode,
						KeyEvent pEvent) {
					// Back key cancels the running login and sync tasks
					if (pKeyCode == KeyEvent.KEYCODE_BACK) {
						if (mAuthenticateTask != null) {
							synchronized (mAuthenticateTask) {
								Connection.cancelRequest();
								mAuthenticateTask.cancel(true);
								mAuthenticateTask = null;
							}
						}
						if (mSyncTask != null) {
							synchronized (mSyncTask) {
								Connection.cancelRequest();
								mSyncTask.cancel(true);
								mSyncTask = null;
							}
						}
					}
					return true;
				}
			});
			
			try {
				// A failure to show is only logged, and the task goes on.
				pDialog.show();
			} catch (Exception e) {
				Log.e(TAG, e.getMessage());
			}
			
			
			
		}

		@Override
		protected void onCancelled() {
			// Closes the dialog only if it exists and is still showing.
			if (null != pDialog && pDialog.isShowing())
				pDialog.cancel();
			super.onCancelled();
		}

		@Override
		protected Boolean doInBackground(String... arg0) {
			Logr.v(TAG, "doInBackground");

			String json = null;

			// Both values are encoded by Connection.encodeParam and put into the
			// WEB_AUTHENTICATION format. No request body is written.
			String url = String.format(Constantes.WEB_AUTHENTICATION,
					Connection.encodeParam(mlogin), Connection.encodeParam(mpass));
			Logr.v("Connection", "authenticate : " + mlogin);


			try {

				URL mURL = new URL(url);
				HttpURLConnection urlConnection = (HttpURLConnection) mURL
						.openConnection();
				urlConnection.setDoOutput(true);

				urlConnection.setRequestMethod("POST");
				// 50000 ms, that is 50 seconds, for both connecting and reading.
				urlConnection.setConnectTimeout(50000);
				urlConnection.setReadTimeout(50000);
				urlConnection.connect();

				BufferedReader streamReader = new BufferedReader(
						new InputStreamReader(urlConnection.getInputStream()));
				// Only the first line of the response is read and given to Parser.parseAuth.
				json = streamReader.readLine();
				streamReader.close();
				urlConnection.disconnect();

			} catch (IOException e) {
				Log.e(TAG, "CODE :" + e.hashCode());
				Log.e(TAG, "MESSAGE :" + e.getMessage());
				Log.e(TAG, "MESSAGE :" + e.getLocalizedMessage());
				json = null;
			} catch (Exception e) {
				e.printStackTrace();
				Log.e(TAG, "CODE :" + e.hashCode());
				Log.e(TAG, "MESSAGE :" + e.getMessage());
				Log.e(TAG, "MESSAGE :" + e.getLocalizedMessage());
				json = null;
			}

			// A network or other failure leaves json null, which gives false, the same path as a
			// refused login.
			return (json != null) ? Parser.parseAuth(json) : false;
		}

		

		@Override
		protected void onPostExecute(final Boolean success) {
			Logr.v(TAG, "onPostExecute");

			try {
				// A null result is only logged, and the dialog is left as it is.
				if (success != null) {
					if (success) {
						
						try{
							// Any GCM failure is swallowed, so it does not stop the login.
							registerGCM();
						}catch(Exception e){
						}
						 
						Logr.v(TAG, "from Manager: "
								+ CamIpManager.getInstance().getUser()
										.getFirsName());

						// The login, password and user id are stored only when remember-me is
						// checked. The id is turned into a string by appending "".
						if (save_button.isChecked()) {
							PreferenceConnector.writeString(getActivity(),"USER_LOGIN", login.getText().toString());
							PreferenceConnector.writeString(getActivity(),"USER_PASS", pass.getText().toString());
							PreferenceConnector.writeString(getActivity(),"USER_ID", CamIpManager.getInstance().getUser().getId()+"");
						}
						
						// The same dialog stays open with a new message, and synchData becomes
						// responsible for dismissing it.
						pDialog.setMessage(getString(R.string.startSync));
						mSyncTask = new synchData();
						mSyncTask.execute("");

					} else {
						showMessage(R.string.connect_fail);
						pDialog.dismiss();
					}
				} else {
					Logr.v(TAG, "result Null");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/*
	 * *****************************************************************************
	 * Sync camera list
	 * *****************************************************************
	 * ************************************
	 */
	class synchData extends AsyncTask<String, Void, Boolean> {
		private ArrayList<IpCamModel> DBcamList;
		private ArrayList<IpCamModel> camWebList;

		@Override
		protected void onCancelled() {
			/** cancel from any point */
			if (null != pDialog && pDialog.isShowing())
				pDialog.cancel();
			super.onCancelled();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				// The user id is read from CamIpManager, which on this path is filled after a
				// successful parseAuth, and is passed as a string.
				camWebList = Connection.getCamList(""
						+ CamIpManager.getInstance().getUser().getId());

				// Fetch the status of each camera and add it to the final list
				if (camWebList.size() > 0) {
					for (IpCamModel model : camWebList) {
						// Colons are removed from the serial before the status query, for example
						// "00:11:22" becomes "001122". The result sets the connected flag before
						// the model is added to the final list.
						model.setConnected(Connection.getCamStatus(model
								.getSerialNumber().replace(":", "")));
						Tools.addCamToFinalList(model);
					}
				}
				// Reached after every camera is handled, or at once when the list is empty.
				startActivity(new Intent(getActivity(), MainActivity.class));
				pDialog.dismiss();

			} catch (Exception e) {
				// Any exception returns false, so onPostExecute closes the dialog and shows
				// connection_failed.
				e.printStackTrace();
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(final Boolean success) {
			super.onPostExecute(success);
			// On success nothing is left to do here, because doInBackground has already started
			// MainActivity and dismissed the dialog.
			if (!success) {
				pDialog.dismiss();
				showMessage(R.string.connection_failed);
			}
		}

	}

	/**
	 * Shows the given string resource in an alert with an error icon, and its OK button dismisses
	 * the alert.
	 */
	public void showMessage(int resource) {
		final AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
				.create();
		// Setting Dialog Message
		alertDialog.setMessage(getResources().getString(resource));

		// Setting Icon to Dialog
		alertDialog.setIcon(android.R.drawable.stat_notify_error);

		// Setting OK Button
		alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				alertDialog.dismiss();
			}
		});

		// Showing Alert Message
		alertDialog.show();
	}

	/**
	 * With an empty registration id the device asks GCM for one using SENDER_ID. Otherwise the id
	 * is saved under GCM_REGISTER_ID and sent to the server by RegisterGCM.
	 */
	private void registerGCM() {
		GCMRegistrar.checkDevice(getActivity().getApplicationContext());
		final String regId = GCMRegistrar.getRegistrationId(getActivity()
				.getApplicationContext());
		Log.i(TAG, " reg id === " + regId);
		if (regId.equals("")) {
			// Registers the device with GCM.
			GCMRegistrar.register(getActivity(), Constantes.SENDER_ID);
		} else {
			// Device is already registered with GCM;
			// register the id on the server.
			PreferenceConnector.writeString(getActivity(), "GCM_REGISTER_ID",
					regId);

			Logr.v("Connection Dialog", "Registring on server: " + regId);
			new RegisterGCM(regId).execute("");

		}
	}

	class RegisterGCM extends AsyncTask<String, Void, Boolean> {

		String regId;

		public RegisterGCM(String id) {
			regId = id;
		}

		@Override
		protected Boolean doInBackground(String... args) {
			try {

				Connection.RegisterToServer(regId , "0", "0");
				// Marked as registered only when RegisterToServer did not throw. Errors are
				// swallowed and the task returns null.
				GCMRegistrar.setRegisteredOnServer(
				getActivity(), true);

			} catch (Exception e) {

			}
			return null;
		}
	}

	/**
	 * DialogHelper callbacks; this screen does nothing on these events.
	 */
	@Override
	public void onDissmiss(String login, String pass, String videoClips) {
		
	}

	@Override
	public void onDissmiss() {
		
	}

	@Override
	public void onReboot() {
		
	}

	/**
	 * Only fills the fields after an account is created and starts no login.
	 */
	@Override
	public void onRegisterCompleted(String login, String password) {
		this.login.setText(login);
		this.pass.setText(password);
	}
	
	/**
	 * Compiles the pattern on each call and keeps it and the matcher in static fields. It uses the
	 * same rule as the connect button.
	 */
	public static boolean validate(final String email) {

		pattern = Pattern.compile(EMAIL_PATTERN);
		matcher = pattern.matcher(email);
		return matcher.matches();
	}
}
