/*
 * Plays a live camera stream for the current camera in a full-screen SurfaceView using a Vitamio
 * MediaPlayer, first on a direct (p2p) URL and then, once a player completes, on a relay URL.
 * Surface creation starts playback with playVideo("p2p"). onPrepared and onVideoSizeChanged each
 * set a readiness flag, and whichever of them comes second calls startVideoPlayback. The error and
 * info listeners tear the player down only once the relay is in use. A connectivity receiver
 * releases the player when the network drops and restarts playback when it returns, while taps on
 * the video toggle two side panels of navigation and snapshot buttons.
 */
package com.selvomex.camip.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.selvomex.camip.MainApp;
import com.selvomex.camip.R;
import com.selvomex.camip.models.IpCamModel;
import com.selvomex.camip.parser.Connection;
import com.selvomex.camip.ressources.CamIpManager;
import com.selvomex.camip.ressources.Constantes;
import com.selvomex.camip.tools.NetworkTools;
import com.selvomex.camip.utils.CacheImagesManager;
import com.selvomex.camip.utils.Tools;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.Vitamio;

import java.io.IOException;
import java.util.HashMap;

public class StreamingCam extends Activity implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener,
		MediaPlayer.OnPreparedListener, MediaPlayer.OnVideoSizeChangedListener, SurfaceHolder.Callback, NetworkStateReceiver.NetworkStateReceiverListener {

	private TextView buffering_text;
	private IpCamModel currentCam;
	private SurfaceView mPreview;
	private SurfaceHolder holder;
	private MediaPlayer mMediaPlayer;
	private LinearLayout left_option_layout;
	private LinearLayout right_option_layout;
	private Button snapshot;
	private Button home;
	private Button gallery;
	private Button profile;
	private Button motion;
	private Button settings;
	private String path;
	/**
	 * Side-panel state flipped by the preview's touch listener; it starts false, so the first tap
	 * opens the panels.
	 */
	private boolean isOpen;
	private ProgressBar progressBar;
	private LinearLayout connexionLayout;
	private TextView txt_error;
	/**
	 * Registered in onCreate and unregistered in onDestroy; it reports connectivity changes
	 * through networkAvailable and networkUnavailable.
	 */
	NetworkStateReceiver networkStateReceiver;
	private static final String TAG = "STREAMINGCAM";

	/**
	 * Video size reported by onVideoSizeChanged and applied to the surface in startVideoPlayback;
	 * doCleanUp resets both to 0.
	 */
	private int mVideoWidth;
	private int mVideoHeight;
	/**
	 * The two readiness flags gate startVideoPlayback. It runs only after both onPrepared and a
	 * non-zero onVideoSizeChanged have fired for the current player, whichever comes last.
	 * doCleanUp clears both flags so each new player starts over.
	 */
	private boolean mIsVideoSizeKnown = false;
	private boolean mIsVideoReadyToBePlayed = false;

	/**
	 * isRelai becomes true the first time the relay URL is built and is not reset in this class.
	 * isP2P is set true in surfaceCreated and false once a p2p path is built.
	 */
	private boolean isRelai = false;
	private boolean isP2P = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Vitamio.isInitialized(this.getApplicationContext());
		this.setContentView(R.layout.sercomm_live_screen);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		currentCam = CamIpManager.getInstance().getCurrentCamDevice();
		mPreview = (SurfaceView) findViewById(R.id.surface);
		holder = mPreview.getHolder();
		// With this callback registered, playback starts in surfaceCreated rather than here,
		// because the player needs the holder as its display.
		holder.addCallback(this);
		holder.setFormat(PixelFormat.RGBA_8888);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		connexionLayout = (LinearLayout) findViewById(R.id.layoutconnexion);
		right_option_layout = (LinearLayout) findViewById(R.id.right_option_layout);
		left_option_layout = (LinearLayout) findViewById(R.id.left_option_layout);
		networkStateReceiver = new NetworkStateReceiver();
		networkStateReceiver.addListener(this);
		// Listens for connectivity broadcasts; onDestroy unregisters this same receiver.
		this.registerReceiver(networkStateReceiver, new IntentFilter(
				ConnectivityManager.CONNECTIVITY_ACTION));
		// Runs after the option layouts are found, because setUpListeners hides them.
		createView();

	}

	private void createView() {
		// Language 0 selects the first set of button images; any other value selects the _en set.
		// All six buttons follow the same pattern and use the app typeface.
		int currentLanguage = CamIpManager.getInstance().getCurrentLanguage();
		// commons items
		gallery = (Button) findViewById(R.id.save);
		gallery.setTypeface(MainApp.tf);
		if (currentLanguage == 0) {
			gallery.setBackgroundResource(R.drawable.gallerie);
		} else {
			gallery.setBackgroundResource(R.drawable.gallery_en);
		}
		home = (Button) findViewById(R.id.home);
		home.setTypeface(MainApp.tf);
		if (currentLanguage == 0) {
			home.setBackgroundResource(R.drawable.acceuil);
		} else {
			home.setBackgroundResource(R.drawable.home_en);
		}

		profile = (Button) findViewById(R.id.profile);
		profile.setTypeface(MainApp.tf);
		if (currentLanguage == 0) {
			profile.setBackgroundResource(R.drawable.profile);
		} else {
			profile.setBackgroundResource(R.drawable.profile_en);
		}

		settings = (Button) findViewById(R.id.settings);
		settings.setTypeface(MainApp.tf);
		if (currentLanguage == 0) {
			settings.setBackgroundResource(R.drawable.parametres);
		} else {
			settings.setBackgroundResource(R.drawable.settings_en);
		}

		motion = (Button) findViewById(R.id.motion);
		motion.setTypeface(MainApp.tf);
		if (currentLanguage == 0) {
			motion.setBackgroundResource(R.drawable.mouvements);
		} else {
			motion.setBackgroundResource(R.drawable.motions_en);
		}

		snapshot = (Button) findViewById(R.id.snapshot);
		snapshot.setTypeface(MainApp.tf);
		if (currentLanguage == 0) {
			snapshot.setBackgroundResource(R.drawable.images_instantanees);
		} else {
			snapshot.setBackgroundResource(R.drawable.snapshot_en);
		}
		// Called last, since it needs every button field already assigned.
		setUpListeners();
	}

	public void setUpListeners() {

		// Both panels start hidden, matching isOpen being false.
		left_option_layout.setVisibility(View.GONE);
		right_option_layout.setVisibility(View.GONE);

		snapshot.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				Log.d(TAG, "click on snapshot");
				// A null name makes takeSnapshot save under the cache's default name and show the
				// confirmation dialog.
				takeSnapshot(null);
			}
		});

		home.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				// Each navigation button passes the next screen to the navigation helper and then
				// finishes this activity. Profile, settings, motion and gallery also set the
				// fromStream flag; home does not.
				CamIpManager.getInstance().getNavigationHelper()
						.onActivityFinished(CamListView.newInstance(0));
				finish();

			}
		});

		profile.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				CamIpManager.getInstance().getNavigationHelper()
						.onActivityFinished(ProfilView.newInstance(0));
				CamIpManager.getInstance().setFromStream(true);
				finish();

			}
		});

		settings.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				settings();

			}
		});

		motion.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				// Motion and gallery both open GalleryPhoto, with arguments 0 and 1 respectively.
				CamIpManager.getInstance().getNavigationHelper()
						.onActivityFinished(GalleryPhoto.newInstance(0));
				CamIpManager.getInstance().setFromStream(true);
				finish();

			}
		});

		gallery.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				CamIpManager.getInstance().getNavigationHelper()
						.onActivityFinished(GalleryPhoto.newInstance(1));
				CamIpManager.getInstance().setFromStream(true);
				finish();
			}
		});

		mPreview.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(final View v, final MotionEvent event) {

				StreamingCam.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {

						if (!isOpen) {
							openSides();
						} else {
							closeSides();
						}

					}
				});
				// Returning false leaves the event unconsumed, so the view's own touch handling
				// still runs.
				return false;
			}
		});
	}

	/**
	 * Plays the slide-in animations and enables all six buttons.
	 */
	private void openSides() {
		left_option_layout.startAnimation(AnimationUtils.loadAnimation(this, R.anim.right_out));
		left_option_layout.setVisibility(View.VISIBLE);

		right_option_layout.startAnimation(AnimationUtils.loadAnimation(this, R.anim.left_out));
		right_option_layout.setVisibility(View.VISIBLE);
		home.setEnabled(true);
		motion.setEnabled(true);
		snapshot.setEnabled(true);
		settings.setEnabled(true);
		gallery.setEnabled(true);
		profile.setEnabled(true);
		isOpen = true;

	}

	/**
	 * Plays the opposite animations and disables all six buttons, so taps on the panels do nothing
	 * while they are closed.
	 */
	private void closeSides() {
		left_option_layout.startAnimation(AnimationUtils.loadAnimation(this, R.anim.left_in));
		left_option_layout.setVisibility(View.VISIBLE);

		right_option_layout.startAnimation(AnimationUtils.loadAnimation(this, R.anim.right_in));
		right_option_layout.setVisibility(View.VISIBLE);
		home.setEnabled(false);
		motion.setEnabled(false);
		snapshot.setEnabled(false);
		settings.setEnabled(false);
		gallery.setEnabled(false);
		profile.setEnabled(false);
		isOpen = false;

	}

	private void settings() {
		// The connection check runs in doInBackground, off the UI thread. onPostExecute then uses
		// the local-IP test to choose: on the local network it opens settings and finishes this
		// activity; otherwise it shows an alert and stays on the stream.
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(final Void... params) {
				NetworkTools.checkConnection(
						CamIpManager.getInstance().getCurrentCamDevice(),
						StreamingCam.this);
				return null;
			}

			@Override
			protected void onPostExecute(final Void result) {
				super.onPostExecute(result);
				if (Tools.isLocalIp(getApplicationContext())) {
					CamIpManager.getInstance().getNavigationHelper()
							.onActivityFinished(SettingsView.newInstance(0));
					CamIpManager.getInstance().setFromStream(true);
					finish();
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(StreamingCam.this);
					builder.setTitle(R.string.alert);
					builder.setMessage(R.string.not_same_network);
					builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(final DialogInterface dialog, final int which) {
							dialog.dismiss();
						}
					});
					builder.show();
				}

			}
		}.execute();
	}

	public static Bitmap getBitmapScreenshot(final View v) {

		// Measures the view at exactly its current size and lays it out at its current position
		// before drawing it into the cache.
		v.measure(View.MeasureSpec.makeMeasureSpec(v.getWidth(),
				View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(
				v.getHeight(), View.MeasureSpec.EXACTLY));
		v.layout((int) v.getX(), (int) v.getY(), (int) v.getX() + v.getMeasuredWidth(), (int) v.getY() + v.getMeasuredHeight());
		v.setDrawingCacheEnabled(true);
		v.buildDrawingCache(true);
		// The cache bitmap is copied before caching is turned off, because disabling the cache
		// discards its bitmap.
		Bitmap screenshot = Bitmap.createBitmap(v.getDrawingCache());
		v.setDrawingCacheEnabled(false);
		return screenshot;
	}

	private void takeSnapshot(final String snapshotName) {
		Log.d(TAG, "takeSnapshot methode");
		Log.e(TAG, " IS BUFFERING " + mMediaPlayer);
		try {
			Bitmap frame;
			// Uses the player's current frame when a player exists; otherwise it falls back to
			// capturing the preview view.
			if (mMediaPlayer != null) {
				frame = mMediaPlayer.getCurrentFrame();
			} else {
				frame = getBitmapScreenshot(mPreview);
			}
			if (frame == null) {
				Log.d(TAG, "bmp is null");
			} else {
				Log.d(TAG, "bmp is not null");
			}

			CacheImagesManager.saveToCacheFile(frame, snapshotName);
			final Bitmap bmp = frame;

			// doInBackground only logs the bitmap's size and config. onPostExecute saves again:
			// under snapshotName if it is non-empty, otherwise through saveToCacheFile(bmp). It
			// shows the confirmation dialog only when that call returns true.
			new AsyncTask<Void, Void, Void>() {

				@Override
				protected Void doInBackground(final Void... params) {
					if (bmp != null) {
						Log.v(TAG, "The current bitmap has type : "
								+ bmp.getConfig().name());
						Log.v(TAG, "Snapshopt taken, properties ("
								+ bmp.getWidth() + ", " + bmp.getHeight()
								+ ", " + bmp.getConfig().name() + ") ");

					} else {
						Log.v(TAG, "Error when taking a snapshot");
					}
					return null;
				}

				@Override
				protected void onPostExecute(final Void result) {
					super.onPostExecute(result);

					if (bmp != null) {

						if (snapshotName != null && snapshotName.length() != 0) {
							CacheImagesManager.saveToCacheFile(bmp,
									snapshotName);
						} else {

							if (CacheImagesManager.saveToCacheFile(bmp)) {
								AlertDialog.Builder builder = new AlertDialog.Builder(
										StreamingCam.this);
								builder.setTitle(R.string.confirm);
								builder.setMessage(R.string.img_saved);
								builder.setPositiveButton(R.string.ok,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													final DialogInterface dialog,
													final int which) {
												dialog.dismiss();
											}
										});
								builder.show();
							}
						}

					}

				}
			}.execute();
		} catch (Exception e) {
			// Any exception while capturing or saving is only logged.
			Log.e(TAG, e.getMessage());
		}
	}

	private void playVideo(final String mode) {

		// The previous player is released and the flags cleared first, so startVideoPlayback waits
		// for this player's own prepared and size callbacks.
		releaseMediaPlayer();
		doCleanUp();
		Log.e(TAG, " RELAI" + isRelai);
		Log.e(TAG, " P2P " + isP2P);
		progressBar.setVisibility(View.VISIBLE);
		HashMap<String, String> options = new HashMap<String, String>();

		String login_cam = currentCam.getCamLogin();
		String password_cam = currentCam.getCamPassword();
		String ip_ext = currentCam.getIpExt();
		String ip_int = currentCam.getIpInt();
		String port_ext = currentCam.getPortExt();

		String userId = String.valueOf(CamIpManager.getInstance()
				.getUser().getId());
		String md5UserID = Connection.md5(userId);
		String cam_id = currentCam.getSerialNumber();

		try {
			
			// In p2p mode the FTP status picks the URL format. When it is true, the format gets
			// the login, password and internal IP. When it is false, it gets the login, password,
			// external IP and external port.
			if (mode.equalsIgnoreCase("p2p")) {
				boolean hasFTPActive = currentCam.isFtpStatut();
				Log.e(TAG, "FTP STATE :" + hasFTPActive);
				if (hasFTPActive) {
					path = String.format(Constantes.streamingCamP2PINTERNE, login_cam, password_cam, ip_int);
				} else {
					path = String.format(Constantes.streamingCamP2PEXTERNE, login_cam, password_cam, ip_ext, port_ext);
				}
				isP2P = false;
			}

			// In relay mode the URL is built from the user id, its md5 and the camera's serial
			// number. A mode other than "p2p" or "relai" leaves path as it was.
			if (mode.equalsIgnoreCase("relai")) {
				Toast.makeText(this,
						getResources().getString(R.string.switching_relai),
						Toast.LENGTH_LONG).show();
				isRelai = true;
				path = String.format(Constantes.streamingCamRelai, userId, md5UserID, cam_id);
			}
			
			options.put("rtsp_transport", "tcp");
			options.put("reorder_queue_size", "262144");
			// stimeout is given in microseconds: 10,000,000 µs = 10 s.
			options.put("stimeout", "10000000"); // 10 seconds

			this.mMediaPlayer = new MediaPlayer(this);
			mMediaPlayer.setDataSource(path, options);
			mMediaPlayer.setVolume(1.0F, 1.0F);
			mMediaPlayer.setDisplay(holder);
			// prepareAsync returns at once; readiness arrives later through onPrepared.
			mMediaPlayer.prepareAsync();
			mMediaPlayer.setOnBufferingUpdateListener(this);
			mMediaPlayer.setOnCompletionListener(this);
			mMediaPlayer.setOnPreparedListener(this);
			mMediaPlayer.setOnVideoSizeChangedListener(this);
			mMediaPlayer.setVideoQuality(MediaPlayer.VIDEOQUALITY_HIGH);

			// Each of the four handled codes hides the progress bar. Only when the relay is in use
			// does it release the player, clear the flags and, if extra is 0, show a server alert.
			// Returning false lets the player go on to its completion callback, which is how a p2p
			// failure reaches onCompletion.
			mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

				@Override
				public boolean onError(final MediaPlayer mp, final int what, final int extra) {
					Log.e(TAG, ">>>>>>>>>>>>>>>>>>>>>>>> onInfoERROR" + what + " " + extra);
					switch (what) {
					case 1: // unknown error
						progressBar.setVisibility(View.GONE);
						Log.e(TAG, "MEDIA_ERROR_UNKNOWN" + extra);
						boolean hasP2P = isP2P;
						// Only a relay failure tears the player down here. A p2p failure leaves it
						// to the completion callback, whose playVideo releases it for the relay.
						if (isRelai) {
							releaseMediaPlayer();
							doCleanUp();
							if (extra == 0) {
								Tools.showOKAlert(StreamingCam.this, "Alert", "Server access error");
							}
						}
						break;
					case -1007: // malformed stream
						progressBar.setVisibility(View.GONE);
						Log.e(TAG, "MEDIA_ERROR_MALFORMED");
						boolean hasP2P1 = isP2P;
						if (isRelai) {
							releaseMediaPlayer();
							doCleanUp();
							if (extra == 0) {
								Tools.showOKAlert(StreamingCam.this, "Alert", "Server access error");
							}
						}
						break;
					case -5: // I/O error
						progressBar.setVisibility(View.GONE);
						Log.e(TAG, "MEDIA_ERROR_IO");
						boolean hasP2P2 = isP2P;
						if (isRelai) {
							releaseMediaPlayer();
							doCleanUp();
							if (extra == 0) {
								Tools.showOKAlert(StreamingCam.this, "Alert", "Server access error");
							}
						}
						break;
					case -110: // timed out
						progressBar.setVisibility(View.GONE);
						Log.e(TAG, "MEDIA_ERROR_TIMED_OUT");
						boolean hasP2P3 = isP2P;
						if (isRelai) {
							releaseMediaPlayer();
							doCleanUp();
							if (extra == 0) {
								Tools.showOKAlert(StreamingCam.this, "Alert", "Server access error");
							}
						}
						break;
					}
					return false;
				}
			});

			// Code 702 hides the progress bar. Code 1002 is treated like the error codes above.
			// Code 704 initializes the audio track. The listener returns true for every code.
			mMediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {

				@Override
				public boolean onInfo(final MediaPlayer mp, final int what, final int extra) {

					switch (what) {
					case 702: // buffering end
						progressBar.setVisibility(View.GONE);
						break;
					case 1002: // codec info error
						progressBar.setVisibility(View.GONE);
						boolean hasP2P = isP2P;
						if (isRelai) {
							releaseMediaPlayer();
							doCleanUp();
							if (extra == 0) {
								Tools.showOKAlert(StreamingCam.this, "Alert", "Server access error");
							}
						}
						Log.e(TAG, "MEDIA_INFO_GET_CODEC_INFO_ERROR" + extra);
						break;
					case 700: // video track lagging
						progressBar.setVisibility(View.GONE);
						Log.e(TAG, "MEDIA_INFO_VIDEO_TRACK_LAGGING");
						break;
					case 704: // file open ok
						Log.e(TAG, ">>>>>>>>>>>>>>>>>>>>>>>> onInfo: MEDIA_INFO_FILE_OPEN_OK");
						mMediaPlayer.audioInitedOk(mMediaPlayer.audioTrackInit());
						break;
					}

					Log.e(TAG, "CODE: " + what + " ERROR :" + extra);
					return true;
				}
			});
			// Makes the volume keys adjust the music stream while this activity is in front.
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			mMediaPlayer.setScreenOnWhilePlaying(true);

		} catch (IllegalArgumentException e) {
			// Every setup failure is only logged, so no playback starts and the progress bar stays
			// visible.
			Log.e(TAG, "error illegal argument" + e.getMessage());
		} catch (IOException e) {
			Log.e(TAG, "error IO " + e.getMessage());
		} catch (IllegalStateException e) {
			Log.e(TAG, "error state exception " + e.getMessage());
		} catch (SecurityException e) {
			Log.e(TAG, "error security exception " + e.getMessage());
		} catch (Exception e) {
			Log.e(TAG, "error: " + e.getMessage(), e);
		}
	}

	@Override
	public void onBufferingUpdate(final MediaPlayer mp, final int percent) {
		// Only logs the buffering progress; it has no effect on playback.
		Log.d(TAG, "onBufferingUpdate percent:" + percent);
		if (percent == 100) {
			Log.e(TAG, "ERREUR");
		}
	}

	@Override
	public void onCompletion(final MediaPlayer mp) {
		Log.e(TAG, "onCompletion called");
		// Completion of any player, whether p2p or relay, reopens the stream on the relay, and
		// playVideo releases the completed player first. So a relay stream that ends reconnects to
		// the relay again.
		playVideo("relai");
	}

	@Override
	public void onVideoSizeChanged(final MediaPlayer mp, final int width, final int height) {
		Log.v(TAG, "onVideoSizeChanged called");
		// A zero dimension is ignored and the flags stay unchanged. For example, if onPrepared
		// came first (ready true, size unknown), a later 640x480 report sets the size flag, both
		// flags are then true, and playback starts at 640x480.
		if (width == 0 || height == 0) {
			Log.e(TAG, "invalid video width(" + width + ") or height("
					+ height + ")");
			return;
		}
		mIsVideoSizeKnown = true;
		mVideoWidth = width;
		mVideoHeight = height;
		if (mIsVideoReadyToBePlayed && mIsVideoSizeKnown) {
			startVideoPlayback();
		}
	}

	@Override
	public void onPrepared(final MediaPlayer mp) {
		Log.d(TAG, "onPrepared called");
		// Also hides the progress bar. Playback starts here only if the size has already been
		// reported.
		mIsVideoReadyToBePlayed = true;
		progressBar.setVisibility(View.GONE);
		if (mIsVideoReadyToBePlayed && mIsVideoSizeKnown) {
			startVideoPlayback();
		}

	}

	@Override
	public void surfaceChanged(final SurfaceHolder holder, final int format, final int width, final int height) {
		Log.d(TAG, "surfaceChanged called");

	}

	@Override
	public void surfaceDestroyed(final SurfaceHolder surfaceholder) {
		// Does not touch the player; onPause and onStop already release it.
		Log.d(TAG, "surfaceDestroyed called");
	}

	@Override
	public void surfaceCreated(final SurfaceHolder holder) {
		Log.d(TAG, "surfaceCreated called");
		// Each new surface, such as on returning to the activity, restarts from p2p with a fresh
		// player.
		isP2P = true;
		playVideo("p2p");
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.e(TAG, "ON PAUSE");
		// onPause, onStop and onDestroy all release the player. The null check in
		// releaseMediaPlayer makes the repeated calls harmless.
		releaseMediaPlayer();
		doCleanUp();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.e(TAG, "ON DESTROY");
		releaseMediaPlayer();
		doCleanUp();
		// Matches the registerReceiver call in onCreate.
		unregisterReceiver(networkStateReceiver);
		finish();
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.e(TAG, "ON STOP");
		releaseMediaPlayer();
		doCleanUp();

	}

	private void releaseMediaPlayer() {
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			// Clearing the field makes takeSnapshot fall back to the view capture and makes
			// startVideoPlayback open a new player.
			mMediaPlayer = null;
		}
	}

	private void doCleanUp() {

		mVideoWidth = 0;
		mVideoHeight = 0;

		mIsVideoReadyToBePlayed = false;
		mIsVideoSizeKnown = false;
	}

	private void startVideoPlayback() {
		Log.v(TAG, "startVideoPlayback");
		// Sizes the surface buffer to the last reported video size. That size is 0x0 if the flags
		// were cleared since then.
		holder.setFixedSize(mVideoWidth, mVideoHeight);
		if (mMediaPlayer != null) {
			mMediaPlayer.start();
		} else {
			// With no player, typically after networkUnavailable released it, a new p2p player is
			// opened.
			playVideo("p2p");
		}

	}

	@Override
	public void networkAvailable() {
		// Hides the connection-lost layout shown by networkUnavailable and resumes or reopens
		// playback.
		connexionLayout.setVisibility(View.GONE);
		Log.e(TAG, "NETWORK AVAILABLE");
		startVideoPlayback();
	}


	@Override
	public void networkUnavailable() {
		if (txt_error != null) {
			txt_error.setVisibility(View.GONE);
		}
		// Over 10 seconds the timer re-shows the progress bar each second, then hides it when it
		// finishes. The connection layout stays visible until networkAvailable hides it.
		new CountDownTimer(10000, 1000) {

			@Override
			public void onTick(final long millisUntilFinished) {
				progressBar.setVisibility(View.VISIBLE);

			}

			@Override
			public void onFinish() {
				progressBar.setVisibility(View.GONE);
			}
		}.start();
		// A stopped player cannot start again unprepared: it is released, so networkAvailable's
		// startVideoPlayback opens a new p2p player.
		releaseMediaPlayer();
		Log.e(TAG, "NETWORK UNVAILABLE");
		connexionLayout.setVisibility(View.VISIBLE);
	}
}
