/*
 * Handles Google Cloud Messaging callbacks: it registers the device with the app's server and
 * turns incoming push messages into system notifications. onRegistered saves the registration id
 * in preferences and reports it to the server on a background task. onMessage shows a notification
 * only for messages addressed to the stored user, and only while local notifications are enabled.
 * createNotify then builds it with NotificationCompat below API 16. From API 16 it first downloads
 * the named snapshot so that it can show it as a big picture.
 */
package com.selvomex.camip;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.selvomex.camip.parser.Connection;
import com.selvomex.camip.ressources.Constantes;
import com.selvomex.camip.utils.Logr;
import com.selvomex.camip.utils.PreferenceConnector;
import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class GCMIntentService extends GCMBaseIntentService {
	private static final String TAG = "GCMIntentService";
	/**
	 * Never changed in this class, so both SDK branches post under id 0 and each new notification
	 * replaces the one still shown.
	 */
	static int NOTIFICATION_ID = 0;
	private String regid;
	private Context ctx;
	private AsyncTask<Void, Void, Void> mRegisterTask;

	public GCMIntentService() {
		// Hands the sender id to the GCM base service, which uses it when registering this device.
		super(Constantes.SENDER_ID);
	}

	/**
	 * Method called on device registered
	 **/
	@Override
	protected void onRegistered(final Context context, String regid) {
	    Logr.i(TAG, "Device registered: regId = " + regid);

		// Kept in fields because the anonymous task below reads them from its background thread.
		this.regid = regid;
		this.ctx = context;
        // Saved before the server call, so the id is kept in preferences even if reporting it to
        // the server fails.
        PreferenceConnector.writeString(context, "GCM_REGISTER_ID", regid);
        Logr.v("Connection Dialog", "Registring on server: "+regid);
        mRegisterTask = new AsyncTask<Void, Void, Void>(){

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    // Only if this call returns without throwing is the device marked as
                    // registered on server in GCMRegistrar; an exception leaves that flag as it
                    // was.
                    Connection.RegisterToServer(GCMIntentService.this.regid, "0", "0");

                    GCMRegistrar.setRegisteredOnServer(ctx, true);
                } catch (Exception e) {
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // Drops the reference to the finished task once it has run.
                mRegisterTask=null;
            }

        };
        mRegisterTask.execute(null, null, null);
	}

	/**
	 * Method called on device un registred
	 * */
	@Override
	protected void onUnregistered(Context context, String regId) {
		Logr.i(TAG, "Device unregistered");
	}

	/**
	 * Method called on Receiving a new message
	 * */
	@Override
	protected void onMessage(Context context, Intent intent) {
		Logr.i(TAG, "Received message");

		String userid=PreferenceConnector.readString(context, "USER_ID", "");
		String message = intent.getExtras().getString("message");
		System.out.println("Message : " + message);
		String targetUserId = intent.getExtras().getString("userId");
		String userNotificationId = intent.getExtras().getString("UserNotificationID");
		String filename = intent.getExtras().getString("PhotoName");
		// Case-insensitive match: a stored id "Ab12" accepts a target of "AB12". A message for any
		// other user is dropped. So is every message while LOCAL_NOTIF_STATE is false, a setting
		// that reads as true when unset.
		if(userid.equalsIgnoreCase(targetUserId)){
			if(PreferenceConnector.readBoolean(context, "LOCAL_NOTIF_STATE", true)){
				createNotify(message, userNotificationId, targetUserId, filename, context);
			}
		
		}

	}


	/**
	 * Method called on receiving a deleted message
	 * */
	@Override
	protected void onDeletedMessages(Context context, int total) {
		Logr.i(TAG, "Received deleted messages notification");
	}

	/**
	 * Method called on Error
	 * */
	@Override
	public void onError(Context context, String errorId) {
		Logr.i(TAG, "Received error: " + errorId);
	}

	@Override
	protected boolean onRecoverableError(Context context, String errorId) {
		// log message
		Logr.i(TAG, "Received recoverable error: " + errorId);
		// Defers to the base service's decision on whether this error should be retried.
		return super.onRecoverableError(context, errorId);
	}

	/**
	 * Issues a notification to inform the user that server has sent a message.
	 */
	@SuppressWarnings("deprecation")
	private void createNotify(final String msg, final String userNotificationId, final String targetUserId, final String filename,
			final Context context) {

		Uri soundUri = RingtoneManager
				.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

		// Below API 16 the notification is built at once without an image; from 16 on, the work
		// moves to a task that may first download the snapshot.
		if (Build.VERSION.SDK_INT < 16) {

			Notification notification;
			// A picture's name gives the tap that picture's gallery, as from API 16.
			if (!filename.isEmpty()) {
				notification = new NotificationCompat.Builder(context)
						.setContentText(msg)
						.setContentTitle(context.getText(R.string.app_name))
						.setSmallIcon(R.drawable.cam_icon)
						.setSound(soundUri)
						.setContentIntent(
								getPendingIntent(context, targetUserId, userNotificationId,
										filename))
						.setWhen(System.currentTimeMillis())
						.setDefaults(16)
						.setAutoCancel(true).build();
			} else {
				notification = new NotificationCompat.Builder(context)
						.setContentText(msg)
						.setContentTitle(context.getText(R.string.app_name))
						.setSmallIcon(R.drawable.cam_icon)
						.setSound(soundUri)
						.setContentIntent(
								getPendingIntentWithoutPhoto(context, targetUserId,
										userNotificationId)).setWhen(System.currentTimeMillis())
						.setDefaults(16)
						.setAutoCancel(true).build();
			}

			// Also sets the auto-cancel flag on the built notification, so a tap dismisses it.
			notification.flags |= Notification.FLAG_AUTO_CANCEL;

			getNotificationManager(context).notify(NOTIFICATION_ID, notification);
		} else if (Build.VERSION.SDK_INT >= 16) {

			new AsyncTask<Void, Void, Void>() {

				private Bitmap bmp;

				@Override
				protected Void doInBackground(Void... arg0) {
					try {
						String snapshotUrl = "http://"
								+ ProductConfig.CLOUD_HTTP_REPOSITORY_ADDR + ":"
								+ ProductConfig.CLOUD_HTTP_REPOSITROY_PORT + "/"
								+ "camera_"
								+ PreferenceConnector.readString(context, "USER_ID", "")
								+ "/"
								+ PreferenceConnector.readString(context, "USER_ID", "")
								+ "/" + filename;
						URL url = new URL(snapshotUrl);
						URLConnection conn;
						conn = url.openConnection();
						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inPreferredConfig = Bitmap.Config.RGB_565;
						options.inSampleSize = 2;
						InputStream in = conn.getInputStream();
						// If connecting throws, or the data cannot be decoded (decodeStream then
						// returns null), bmp stays null and onPostExecute falls back to a
						// notification without the photo.
						bmp = BitmapFactory.decodeStream(in);
						in.close();
					} catch (Exception exception) {
						exception.printStackTrace();
					}
					return null;
				}

				@Override
				@TargetApi(16)
				protected void onPostExecute(Void result) {

					Uri soundUri = RingtoneManager
							.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

					Notification notification = null;

					// Three cases: with no file name the notification is plain. If the image could
					// not be loaded, the notification is plain with the same no-photo intent. If
					// it loaded, the image is shown expanded and the tap intent carries the file
					// name.
					if (!filename.isEmpty()) {
						if (bmp == null) {
							notification = new Notification.Builder(context)
									.setContentTitle(
											context.getText(R.string.app_name))
									.setContentText(msg)
									.setContentIntent(
											getPendingIntentWithoutPhoto(
													context, targetUserId, userNotificationId))
									.setSmallIcon(R.drawable.cam_icon)
									.setSound(soundUri).setAutoCancel(true)
									.build();
						} else {
							Notification.Builder builder = new Notification.Builder(
									context)
									.setContentTitle(
											context.getText(R.string.app_name))
									.setContentText(msg)
									.setContentIntent(
											getPendingIntent(context, targetUserId,
													userNotificationId, filename))
									.setSmallIcon(R.drawable.cam_icon)
									.setSound(soundUri).setAutoCancel(true);
							// BigPictureStyle wraps the builder, so its build() yields the title,
							// text, intent and sound set above plus the downloaded image.
							notification = new Notification.BigPictureStyle(
									builder).bigPicture(bmp).build();
						}

					} else {
						notification = new Notification.Builder(context)
								.setContentTitle(
										context.getText(R.string.app_name))
								.setContentText(msg)
								.setContentIntent(
										getPendingIntentWithoutPhoto(context,
												targetUserId, userNotificationId))
								.setSmallIcon(R.drawable.cam_icon)
								.setSound(soundUri).setAutoCancel(true).build();
					}
					getNotificationManager(context).notify(NOTIFICATION_ID,
							notification);

				}

			}.execute();
		}
	}

	/**
	 * Request code 0 and the NotificationReceiver action are shared with
	 * getPendingIntentWithoutPhoto. Android ignores extras when it matches PendingIntents, so both
	 * methods resolve to one PendingIntent.
	 */
	@SuppressWarnings("deprecation")
	PendingIntent getPendingIntent(Context context, String targetUserId,
			String userNotificationId, String filename) {
		// Fires the app's notif broadcast with the picture's name ("<serial>/<file>"), so the tap
		// opens that camera's gallery. The existing PendingIntent is updated with the new name.
		Intent intent = new Intent(NotificationReceiver.ACTION_NOTIF);
		intent.setAction(NotificationReceiver.ACTION_NOTIF);
		intent.putExtra("PhotoName", filename);
		return PendingIntent
				.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}
	
	/**
	 * Same broadcast with no PhotoName extra; with flags 0 an existing matching PendingIntent is
	 * returned as it stands.
	 */
	PendingIntent getPendingIntentWithoutPhoto(Context context, String targetUserId,
			String userNotificationId) {
		Intent intent = new Intent(NotificationReceiver.ACTION_NOTIF);
		intent.setAction(NotificationReceiver.ACTION_NOTIF);
		return PendingIntent
				.getBroadcast(context, 0, intent, 0);
	}
	
	/**
	 * Looked up from the given Context on every call rather than cached.
	 */
	NotificationManager getNotificationManager(Context context) {
		return (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
	}


}
