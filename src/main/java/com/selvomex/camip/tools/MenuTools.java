/*
 * Logs the user out and restarts the app at its launcher screen, or opens the notification and
 * change-password dialogs. Logout sets the saving flag to false, writes empty strings over the
 * stored user id, login and password, hands the manager a new empty UPnP camera list and deletes
 * the cached image folder. All of this happens before the launch intent starts, so the restarted
 * task begins with blank stored credentials.
 */
package com.selvomex.camip.tools;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.selvomex.camip.ressources.CamIpManager;
import com.selvomex.camip.utils.CacheImagesManager;
import com.selvomex.camip.utils.PreferenceConnector;
import com.selvomex.camip.views.dialogs.ChangePasswordDialog;
import com.selvomex.camip.views.dialogs.NotifDialog;

import java.io.File;
import java.util.ArrayList;

public class MenuTools {
	
	
	
	/**
	 * The image cache removed here is the folder IPCam under the path returned by getSDCardPath.
	 */
	private static void deconnect(Context ctx){
		//deconnect
		PreferenceConnector.writeBoolean(ctx, PreferenceConnector.IS_SAVING, false);
		
		PreferenceConnector.writeString(ctx, PreferenceConnector.USER_ID, "");
		PreferenceConnector.writeString(ctx, PreferenceConnector.USER_LOGIN, "");
		PreferenceConnector.writeString(ctx, PreferenceConnector.USER_PASS, ""); 
		
		CamIpManager.getInstance().setAllUPNPcam(new ArrayList<>()); 
		
		//clear Directory Cache IMG
		CacheImagesManager.DeleteFolderRecursive(new File(CacheImagesManager.getSDCardPath() + "/"+"IPCam")); 
		
	}
	

	 

	
	
	public static void startDeconnectMenu(Context ctx){
		
		// Clearing comes first, so the stored session is already gone when the new launcher
		// activity begins.
		deconnect(ctx);
		
		Intent launchIntent = ctx.getPackageManager()
		         .getLaunchIntentForPackage( ctx.getPackageName() );
		// Clearing the task drops the activities left from the old session, so Back cannot return
		// to them after logout.
		launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		ctx.startActivity(launchIntent);
		
	}
	
	public static void startNotifMenu(Context ctx){
		NotifDialog dialog;
		
	    if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH ) 
	    	dialog = new NotifDialog(ctx); 
	    else  
	    	dialog = new NotifDialog(ctx);
		
		dialog.show();
		
	}
	
	
	public static void changePassDialog(Context ctx){
		new ChangePasswordDialog(ctx).show();
		
	}
	
	
	
	 

}
