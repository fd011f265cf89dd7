/*
 * Opens the notification menu through MenuTools whenever the received intent's action is the NFC
 * tag-discovered action; any other action is ignored.
 */
package com.selvomex.camip;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.selvomex.camip.tools.MenuTools;

public class NfcBroadcastReceiver extends BroadcastReceiver {

	static final String ACTION = "android.nfc.action.TAG_DISCOVERED";
	
	boolean status;
	
	public NfcBroadcastReceiver() {
		 
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if(intent.getAction().equals(ACTION)){
			MenuTools.startNotifMenu(context);
		}
		
    }

}
