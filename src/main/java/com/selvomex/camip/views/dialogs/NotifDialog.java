/*
 * Shows a popup where the user turns notifications on or off on the server, plus a local on/off
 * switch. On creation, the dialog restores the local switch from the "LOCAL_NOTIF_STATE"
 * preference. It then starts NotifCheckStatus, which fetches the server state and sets the master
 * checkbox. The master checkbox's change listener keeps the local checkbox in step and records
 * newNotifState, which the click listener sends through NotifStatus. The views are held in static
 * fields, so both background tasks update whichever dialog set them last.
 */
package com.selvomex.camip.views.dialogs;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selvomex.camip.MainApp;
import com.selvomex.camip.R;
import com.selvomex.camip.parser.Connection;
import com.selvomex.camip.utils.Logr;
import com.selvomex.camip.utils.PreferenceConnector;

public class NotifDialog extends Dialog {

	public String TAG = "InnerJ"+this.getClass().getName();
	RelativeLayout separationLigne;
	private boolean globalnotifState;
	private boolean localnotifState;
	private static CheckBox all_notif_activator_checkbox;
	private static CheckBox local_notif_activator_checkbox;
	private static RelativeLayout localnotif;
	private static TextView all_notif_text;
	private static TextView local_notif_text;
	private static TextView title_manage_notif;
	private static ProgressBar notif_checkbox_progress;
	private static ProgressBar notif_progress;
	
	public Context ctx;
	
	/**
	 * Hides the title bar and applies the dialog animation style; the themed constructor below
	 * does neither.
	 */
	@SuppressLint("Instantiatable")
	public NotifDialog(Context ctx) {
		super(ctx);
		this.ctx = ctx;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
		
	}
	
	public NotifDialog(Context ctx, int theme) {
		super(ctx,theme);
		this.ctx = ctx;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notification_popup);
		
		all_notif_text = (TextView) findViewById(R.id.all_notif_text);
		all_notif_text.setTypeface(MainApp.tf);
		
		local_notif_text = (TextView) findViewById(R.id.local_notif_text);
		local_notif_text.setTypeface(MainApp.tf);
		
		title_manage_notif = (TextView) findViewById(R.id.title_manage_notif);
		title_manage_notif.setTypeface(MainApp.tf);
		
		
		all_notif_activator_checkbox = (CheckBox) this.findViewById(R.id.notif_activator_checkbox);
		local_notif_activator_checkbox = (CheckBox) this.findViewById(R.id.local_notif_activator_checkbox);
		localnotif = (RelativeLayout) findViewById(R.id.localnotif);
		
		notif_checkbox_progress = (ProgressBar) findViewById(R.id.notif_checkbox_progress);
		
		notif_checkbox_progress.setVisibility(View.INVISIBLE);
		
		// The local switch defaults to on when the preference has never been written.
		localnotifState = PreferenceConnector.readBoolean(ctx, "LOCAL_NOTIF_STATE", true);

		local_notif_activator_checkbox.setOnCheckedChangeListener(new  CompoundButton.OnCheckedChangeListener() {
			
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				PreferenceConnector.writeBoolean(ctx, "LOCAL_NOTIF_STATE", isChecked);
			}
		});
		
		all_notif_activator_checkbox.setOnCheckedChangeListener(new  CompoundButton.OnCheckedChangeListener() {
			
			
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				
				Logr.v(TAG, "onCheckedChanged");
				
				// Turning the master on forces the local switch on, which also writes true to the
				// preference. Turning it off unchecks the local switch and makes it unclickable.
				if(isChecked)
				{
					localnotif.setVisibility(View.VISIBLE);
					
					local_notif_activator_checkbox.setClickable(true);
					local_notif_activator_checkbox.setChecked(true);
				}
				else
				{
					
					local_notif_activator_checkbox.setChecked(false);
					local_notif_activator_checkbox.setClickable(false);
				}
				// CompoundButton toggles and fires this listener before the click listener, so
				// newNotifState already holds the new value when onClick sends it.
				newNotifState = isChecked;
			}
		});
		
		all_notif_activator_checkbox.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				
				Logr.v(TAG, "setOnClickListener");
				
				// Runs on the thread pool, so this request can overlap the status check; the empty
				// string argument is ignored.
				new NotifStatus(newNotifState,ctx).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,"");
			}
		});
		
		// Setting the checkbox fires its listener, which writes the same value back to the
		// preference.
		local_notif_activator_checkbox.setChecked(localnotifState);
		// Setting the master checkbox from the server result fires its change listener, which can
		// override the local state just restored.
		new NotifCheckStatus(ctx).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
public static boolean newNotifState;
	
	
	public static boolean islocal;
	

	public class NotifStatus extends AsyncTask<Object, Object, Object>{
		
		private boolean updated;
		private boolean state;
		private Context ctx;

		public NotifStatus(boolean state, Context ctx) {
			this.state = state;
			this.ctx = ctx;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			// Swaps the checkbox for a spinner while the request runs, so it can't be clicked
			// again mid-request.
			all_notif_activator_checkbox.setVisibility(View.INVISIBLE);
			notif_checkbox_progress.setVisibility(View.VISIBLE);
		}
		
		@Override
		protected Object doInBackground(Object... params) {
			
			// Runs off the UI thread; only the success flag is kept for onPostExecute.
			updated = Connection.updateNotifState(state);
			return null;
		}
		
		@Override
		protected void onPostExecute(Object result) {
			all_notif_activator_checkbox.setVisibility(View.VISIBLE);
			notif_checkbox_progress.setVisibility(View.INVISIBLE);
			// A toast appears only on success. On failure the checkbox keeps its new state with no
			// message.
			if(updated) {
				if (!state) {
					Toast.makeText(ctx, R.string.notifDesactivated,
							Toast.LENGTH_SHORT).show();
				}
				else {
					Toast.makeText(ctx, R.string.notifActivated, Toast.LENGTH_SHORT)
					.show();
				}
			}

		}
	}
	
	public class NotifCheckStatus extends AsyncTask<Object, Object, Object>{
		
		private boolean serverNotifStatus;
		private Context ctx;
		
		public NotifCheckStatus(Context ctx) {
			super();
			this.ctx = ctx;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			all_notif_activator_checkbox.setVisibility(View.INVISIBLE);
			notif_checkbox_progress.setVisibility(View.VISIBLE);
		}
		
		@Override
		protected Object doInBackground(Object... params) {
			serverNotifStatus = Connection.getNotifsStatus();
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Object result) {
			
			// When the server has notifications off, the local switch is locked.
			if(!serverNotifStatus)
			{
				local_notif_activator_checkbox.setClickable(false);
			}
			
			all_notif_activator_checkbox.setVisibility(View.VISIBLE);
			notif_checkbox_progress.setVisibility(View.INVISIBLE);
			// This fires the master listener only if the checked state actually changes.
			all_notif_activator_checkbox.setChecked(serverNotifStatus);
		}
	}

}
