/*
 * Provides static helpers and AsyncTask classes that the camera app uses to fetch images, keep
 * track of discovered cameras and push configuration to them. Images come over FTP from the cloud
 * repository, over HTTP with Basic authentication from a camera, or from plain URLs. The HTTP
 * snapshot path and the image tasks share a soft-reference memory cache, keyed by request URL and
 * held by the CamIpManager singleton. The camera-list helpers edit the list returned by
 * getAllUPNPcam in place and match cameras by serial number without regard to case. The two
 * configuration routines run configurationFTP and block on its result, then set the timezone;
 * motion sensitivity follows only after an FTP 200, and credentials only after a motion 200.
 */
package com.selvomex.camip.utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.selvomex.camip.ProductConfig;
import com.selvomex.camip.R;
import com.selvomex.camip.models.IpCamModel;
import com.selvomex.camip.parser.Connection;
import com.selvomex.camip.parser.Parser;
import com.selvomex.camip.parser.iPixordCamAPIConfiguration;
import com.selvomex.camip.parser.iPixordCamAPIConnection;
import com.selvomex.camip.parser.wsxml.UserSecurity;
import com.selvomex.camip.parser.wsxml.WebServiceListener;
import com.selvomex.camip.ressources.CamIpManager;
import com.selvomex.camip.ressources.Constantes;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.util.Base64;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.auth.Credentials;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class Tools {

	private static final String TAG="Tools";

	public Tools(){	}
	/**
	 * Shared static flag that the listener in isLocalIp writes and that isLocalIp returns; because
	 * it is static, every call reads and writes the same value.
	 */
	static boolean retour ;



	/**
	 * Parses the HTML that Connection.getINFO returns for data. It scans the rows of the first
	 * table from top to bottom and their cells from left to right, and returns the text of the
	 * first cell starting with "00", or null when no cell matches. The page must contain at least
	 * one table, because first() gives null otherwise and the next call on it throws.
	 */
	public static String  getID(String data){
		System.out.println("*** JSOUP ***");

		Document doc = Jsoup.parse(Connection.getINFO(data));
		Element table = doc.getElementsByTag("table").first();
		Elements rows = table.getElementsByTag("tr");

		for (Element row : rows)
		{
			// The row's own cells, so the value of a single cell is returned.
			Elements cells = row.children();

			for (Element td : cells)
			{
				String cellText = td.text();
				// text() joins the text of the cell and all its descendants, so a match can come
				// from nested markup; the ownText print below shows only the cell's direct text.
				if (cellText.startsWith("00"))
				{

					System.out.println("TDsiblingIndex: "+td.siblingIndex());
					System.out.println("TDText: "+cellText);
					System.out.println("TDownText: "+td.ownText());
					System.out.println("TDnodeName: "+td.nodeName());
					return td.text();
				}
			}
		}
		System.out.println();
		return null;
	}

	/**
	 * Stores bitmap under key only when no live bitmap is cached there, so the first entry wins.
	 * An entry whose soft reference has been cleared counts as absent and gets replaced. A null
	 * bitmap is wrapped and stored as well, and later reads treat it like a miss.
	 */
	public static void addBitmapToMemoryCache(String key, Bitmap bitmap) {
		if (Tools.getBitmapFromMemCache(key) == null) {
			CamIpManager.getInstance().getmMemoryCache().put(key, new SoftReference<Bitmap>(bitmap));
		}
	}

	/**
	 * Returns null both when key was never stored and when the garbage collector has cleared the
	 * soft reference, so callers cannot tell the two apart and must be ready to reload.
	 */
	public static Bitmap getBitmapFromMemCache(String key) {
		SoftReference< Bitmap > reference = CamIpManager.getInstance().getmMemoryCache().get(key);
		return reference != null ? reference.get() : null;
	}
	/***
	 *
	 * @param directoryName		Remote directory
	 * @param fileName			Image name 
	 * @return					Bmp of the image, or null on failure
	 */
	public static Bitmap downloadFTPBitmapForNotif(String directoryName, String fileName) {
		// Opens a fresh FTP session on every call: it connects to the cloud repository with a 5000
		// ms connect timeout, logs in with the FTP account held by CamIpManager, and decodes the
		// stream of directoryName/fileName.
		Bitmap bitmap = null;
		InputStream in = null;
		FTPClient mFtpClient = null;
		try {
			try {
				mFtpClient = new FTPClient();
				mFtpClient.setConnectTimeout(5000);
				mFtpClient.connect(ProductConfig.CLOUD_FTP_REPOSITORY_ADDR, ProductConfig.CLOUD_FTP_REPOSITROY_PORT);
				System.out.println("status :: "+mFtpClient.getStatus());
				mFtpClient.login(CamIpManager.getInstance().getFtpLogin(),
						CamIpManager.getInstance().getFtpPass());
				System.out.println("status :: "+mFtpClient.getStatus());
				// Binary mode keeps the image bytes from being altered by line-ending conversion
				// during transfer.
				mFtpClient.setFileType(FTP.BINARY_FILE_TYPE);
				// In passive mode the client opens the data connection to the server, which works
				// from behind the NAT of a phone network.
				mFtpClient.enterLocalPassiveMode();
				in = mFtpClient.retrieveFileStream(directoryName+"/"+fileName);
				// BitmapFactory returns null when the bytes do not form a decodable image, so a
				// damaged remote file can give a null bitmap without an exception.
				bitmap = BitmapFactory.decodeStream(new BufferedInputStream(in));
			} finally {
				if (mFtpClient != null) {
					System.out.println("status :: "+mFtpClient.getStatus());
					mFtpClient.logout();
					mFtpClient.disconnect();
				}
			}
		} catch (Exception e) {
			// Any failure is printed and reported to the caller only as a null bitmap.
			e.printStackTrace();
			return null;
		}

		return bitmap;
	}

	/***
	 *
	 * @param directoryName		Remote directory
	 * @param subDir			Sub directory
	 * @param fileName			Image name 
	 * @return					Bmp of the image, or null on failure
	 */
	public static Bitmap downloadFTPMotionBitmap(String directoryName, String subDir, String fileName) {
		// Uses the same FTP sequence as downloadFTPBitmapForNotif, but inserts subDir into the
		// remote path; for example "a", "b" and "c.jpg" fetch a/b/c.jpg.
		Bitmap bitmap = null;
		InputStream in = null;
		FTPClient mFtpClient = null;
		try {
			try {
				mFtpClient = new FTPClient();
				mFtpClient.setConnectTimeout(5000);
				mFtpClient.connect(ProductConfig.CLOUD_FTP_REPOSITORY_ADDR, ProductConfig.CLOUD_FTP_REPOSITROY_PORT);
				System.out.println("status :: "+mFtpClient.getStatus());
				mFtpClient.login(CamIpManager.getInstance().getFtpLogin(),
						CamIpManager.getInstance().getFtpPass());
				System.out.println("status :: "+mFtpClient.getStatus());
				mFtpClient.setFileType(FTP.BINARY_FILE_TYPE);
				mFtpClient.enterLocalPassiveMode();
				in = mFtpClient.retrieveFileStream(directoryName+"/"+subDir+"/"+fileName);
				bitmap = BitmapFactory.decodeStream(new BufferedInputStream(in));
			} finally {
				if (mFtpClient != null) {
					System.out.println("status :: "+mFtpClient.getStatus());
					mFtpClient.logout();
					mFtpClient.disconnect();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		return bitmap;
	}

	/***
	 *
	 * @param imagePath	Image path
	 * @return bitmap of snapshot
	 */
	public static Bitmap downloadSnapShotBitmap(String  imagePath) {
		// Takes the login and password of the camera currently selected in CamIpManager, so a
		// current camera must be set before this is called.
		return downloadSnapShotBitmap(imagePath, CamIpManager.getInstance().getCurrentCamDevice().getCamLogin(),
				CamIpManager.getInstance().getCurrentCamDevice().getCamPassword());
	}
	
	/***
	 *
	 * @param imagePath	Image path
	 * @param user		Camera username
	 * @param pass		Camera password
	 * @return bitmap of snapshot
	 */
	public static Bitmap downloadSnapShotBitmap(String  imagePath, String user, String pass) {
		// Sends a GET with a preemptive Basic Authorization header built from user and pass
		// encoded as UTF-8, without waiting for a 401 challenge. On status 200 the body is decoded
		// and cached under imagePath, so later cache lookups and the image tasks can reuse it.
		Log.v(TAG, "downloadSnapShotBitmap "+imagePath+", "+user );
		
		Bitmap bitmapImage = null;
		try {
			HttpGet httpGet = new HttpGet(imagePath);
			DefaultHttpClient httpclient = new DefaultHttpClient();
			Credentials credentials = new UsernamePasswordCredentials(user, pass);
			httpGet.addHeader(BasicScheme.authenticate(credentials, "UTF-8", false));

			HttpResponse response = httpclient.execute(httpGet);
			StatusLine statusLine = response.getStatusLine();
			int statusCode = statusLine.getStatusCode();
			// Any other status, for example 401 after wrong credentials, becomes an IOException
			// that the catch below prints, and the caller gets null.
			if (statusCode == 200) {
				byte[] imageByteArray = EntityUtils.toByteArray(response.getEntity());
				bitmapImage = BitmapFactory.decodeByteArray(imageByteArray, 0, imageByteArray.length);
				// The cache keeps an existing live entry, so a newer snapshot of the same path
				// does not replace one still held in memory; the fresh bitmap is returned anyway.
				Tools.addBitmapToMemoryCache(imagePath, bitmapImage);
				return bitmapImage;
			} else {
				throw new IOException("Retrive failed, HTTP response code "
						+ statusCode + " - " + statusLine.getReasonPhrase());
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// Reached only after an exception. bitmapImage is still null here unless the failure came
		// after decoding, for example while caching.
		return bitmapImage;
	}

	/**
	 * Returns true as soon as any network known to the ConnectivityManager is CONNECTED. This
	 * tests link state only, not whether the internet is reachable. Returns false when the service
	 * or its network list is unavailable.
	 */
	public static boolean isConnectingToInternet() {
		ConnectivityManager connectivityManager = (ConnectivityManager) CamIpManager.getInstance().getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager != null) {
			NetworkInfo[] allNetworkInfo = connectivityManager.getAllNetworkInfo();

			if (allNetworkInfo != null)
				for (int i = 0; i < allNetworkInfo.length; i++)
					if (allNetworkInfo[i].getState() == NetworkInfo.State.CONNECTED)
						return true;
		}
		return false;
	}

	/**
	 * Appends newCam only when no listed camera has the same serial, compared ignoring case. A
	 * match stays in place without taking newCam's fields, but its FTP flag is reset to false, so
	 * config_ftp configures it again.
	 */
	public static void addCamToFinalList(IpCamModel newCam) {
		for (IpCamModel it : CamIpManager.getInstance().getAllUPNPcam()) {
			if (it.getSerialNumber().equalsIgnoreCase(newCam.getSerialNumber())) {
				it.setFtpStatut(false);
				return;
			}
		}
		CamIpManager.getInstance().getAllUPNPcam().add(newCam);
	}

	/**
	 * Removes the first camera whose serial matches ignoring case, after clearing its FTP flag.
	 * Returning right after remove keeps the for-each loop from advancing over the changed list,
	 * which would throw ConcurrentModificationException. When no serial matches, nothing changes.
	 */
	public static void removeCamToFinalList(IpCamModel newCam) {
		for (IpCamModel it : CamIpManager.getInstance().getAllUPNPcam()) {
			if (it.getSerialNumber().equalsIgnoreCase(newCam.getSerialNumber())) {
				it.setFtpStatut(false);
				CamIpManager.getInstance().getAllUPNPcam().remove(it);
				return;
			}
		}
	}

	/**
	 * Behaves exactly like addCamToFinalList. A match only has its FTP flag cleared and keeps its
	 * other fields; an unknown serial appends updatedCam.
	 */
	public static void updateCamToFinalList(IpCamModel updatedCam) {
		for (IpCamModel it : CamIpManager.getInstance().getAllUPNPcam()) {
			if (it.getSerialNumber().equalsIgnoreCase(updatedCam.getSerialNumber())) {
				it.setFtpStatut(false);
				return;
			}
		}
		CamIpManager.getInstance().getAllUPNPcam().add(updatedCam);
	}



	/**
	 * Copies the asset fileName to destinationPath/fileName and overwrites any existing file
	 * there. Errors while opening or copying are caught and printed, so the method returns
	 * normally even when nothing was copied. A fileName containing a path separator needs that
	 * subdirectory to exist already, because only destinationPath itself is created.
	 */
	public static void copyFileFromAssets(Context context, String fileName, String destinationPath) throws Exception {
		InputStream in = null;
		OutputStream out = null;

		try {
			//Open the asset as the input stream
			in = context.getAssets().open(fileName);

			//Create the destination directory and open the output file
			File dest = new File(destinationPath);
			// mkdirs returns false both when the directory already exists and when creation fails.
			// The result is ignored, and a real failure shows up when the output stream is opened.
			dest.mkdirs();
			out = new FileOutputStream(dest + "/" + fileName);

			//transfer bytes from the inputfile to the outputfile
			byte[] buffer = new byte[1024];
			int length;
			// Writes only the count read each time, so a final partial chunk adds no stale bytes;
			// a 2500-byte asset typically takes reads of 1024, 1024 and 452.
			while ((length = in.read(buffer, 0, 1024)) != -1) {
				out.write(buffer, 0, length);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Each stream is closed in its own try, so a failure closing the input does not skip
			// closing the output.
			if (in != null) {
				try {
					in.close();
				} catch (IOException ioe) {

				}
			}
			if (out != null) {
				try {
					out.close();
				} catch (IOException ioe) {

				}
			}
		}
	}

	/**
	 * Sends an sd_status request to the current camera's CGI through iPixordCamAPIConnection, then
	 * reports the shared retour flag that the listener sets.
	 */
	public static Boolean isLocalIp(final Context ctx) {

		iPixordCamAPIConnection apiConnection = new iPixordCamAPIConnection(CamIpManager.getInstance().getCurrentCamDevice(), new String("/cgi-bin/admin/vrecord.cgi?command=sd_status"));
		apiConnection.setCaller(ctx) .setWebServiceListener(new WebServiceListener() {

			@Override
			public void onWebServiceResponse(Object caller,
					int resultCode, String resultString) {
				// A 200 with a null body still counts as failure; true needs both the success code
				// and some response text.
				if ((resultCode == 200) && (resultString!= null)){
					try {
						retour = true;
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					retour = false;
				}
			}
		}) .Get();
		return retour;
	}



	/**
	 * Formats date as year-month-day and 24-hour time to the second in the device's default time
	 * zone, dropping milliseconds, so 5:07:09.250 PM becomes 17:07:09. Returns null when
	 * formatting throws, as it does for a null date.
	 */
	public static String truncateTime(Date date) {
		String truncatedDate = null;
		try {
			// A new formatter is made on every call, since SimpleDateFormat instances are not
			// thread-safe and these helpers are used from background tasks.
			DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			truncatedDate = format.format(date);
		} catch (Exception e) {
		}
		return truncatedDate;
	}
	
	/**
	 * Will execute the configuration for the local cam
	 * */
	public static int ConfigurationAfterAddCam(IpCamModel resultat,Context ctx){
		// 40 is the result when FTP and motion both return 200 but no credential code is adopted.
		// That happens when the new password is empty or when the credentials call returns a code
		// other than 401, -1 or 200; an exception also leads here. For example, FTP 200, motion
		// 200 and an empty password give 40, while FTP 200, motion 200 and credentials 401 give
		// 401.
		int codeSecurity = 40 ;
		try {
			// The chosen password is saved first, because resultat becomes the current device and
			// the next step overwrites its password with Constantes.WEB_PASS for the configuration
			// calls.
			String passwordNew = resultat.getCamPassword();
			CamIpManager.getInstance().setCurrentCamDevice(resultat);
			CamIpManager.getInstance().getCurrentCamDevice().setCamPassword(Constantes.WEB_PASS);
			configurationFTP ftp = new configurationFTP(resultat);
			// get() blocks the calling thread until the FTP task finishes on the thread pool, so
			// calling this from the UI thread freezes the UI for the whole FTP setup.
			int code = ftp.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR).get();
			Log.i("FTP Configuration "," retour code FTP Config ==="+code);

			// The timezone is sent whatever the FTP result was, and its outcome is not checked.
			iPixordCamAPIConfiguration.FirstconfigureCameraTimezone(resultat,ctx);

			// A non-200 FTP code is returned unchanged, while a motion failure below is reported
			// as 20.
			if (code == 200){            
				// Colons are stripped from the serial, so AA:BB:CC is sent as AABBCC, the same
				// form configurationFTP uses.
				int codeMotion = iPixordCamAPIConfiguration.configureSensibilityForMotion(resultat.getIpInt(),""+CamIpManager.getInstance().getUser().getId(),resultat.getSerialNumber().replace(":",""));
				Log.e("Tools", "code Motion "+codeMotion);
				if(codeMotion == 200){
					Log.e("Tools",passwordNew.isEmpty() ? "empty password" : "password set");
					// The credential step runs only when a password was chosen; with an empty one
					// the method ends with 40.
					if (!"".equals(passwordNew)){
						UserSecurity userCredential = new UserSecurity();
						userCredential.setAction("add");
						userCredential.setGroup("vaadmin");
						userCredential.setUser(Constantes.WEB_LOGIN);
						userCredential.setPass(passwordNew);
						CamIpManager.getInstance().setCurrentCamDevice(resultat);
						int codeCredentials = iPixordCamAPIConfiguration.FirstConfigureCredentials(resultat,userCredential);
						Log.e("Tools", "CODE " + codeCredentials);
						// The device gets passwordNew back whatever the credentials call returned,
						// so later requests use the chosen password even after a 401 or -1.
						CamIpManager.getInstance().getCurrentCamDevice().setCamPassword(passwordNew);
						// Only 401, -1 and 200 are passed through; any other credentials code
						// leaves 40.
						if (codeCredentials == 401) {
							codeSecurity = 401;
						} else if (codeCredentials == -1) {
							codeSecurity = -1;
						} else if (codeCredentials == 200) {
							codeSecurity = 200;
						}
					}
				}
				else{
					return 20;
				}
			}
			else{
				return code;
			}				

		} catch (Exception e) {
			e.printStackTrace();
		}
		return codeSecurity ;
	}

	public static void showOKAlert(Context ctx, String title, String message) {
		AlertDialog alertDialog = new AlertDialog.Builder(ctx).create();
		alertDialog.setTitle(R.string.connection_failed_title);
		alertDialog.setMessage(ctx.getString(R.string.connection_failed));

		// The OK listener is empty because AlertDialog dismisses itself after a button click.
		alertDialog.setButton("OK", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {}
		});
		alertDialog.show();
	}
	
	/**
	 * Shows a dialog with the given title and message and one OK button. It must run on the UI
	 * thread with a Context that can host a window, such as an Activity.
	 */
	public static void showOKAlert2(Context ctx, String title, String message) {
		AlertDialog alertDialog = new AlertDialog.Builder(ctx).create();
		alertDialog.setTitle(title);
		alertDialog.setMessage(message);

		alertDialog.setButton("OK", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {}
		});
		alertDialog.show();
	}

	/**
	 * POSTs to the URL made by filling Constantes.WEB_ADD_CAM_PLUGIN_MOBILE with the user id,
	 * serial and name through String.format. It reads only the first line of the reply and lets
	 * Parser.StateAddCam turn it into a status code. After a timeout or any I/O error, code stays
	 * null and StateAddCam receives null.
	 */
	public static int addCameraFunction(int idUser,String cameraSerial,String cameraName, Context mApp){
		URL url = null;
		String code = null;
		try {
			url = new URL(String.format(Constantes.WEB_ADD_CAM_PLUGIN_MOBILE,idUser,cameraSerial, cameraName));
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setConnectTimeout(5000);
			conn.connect();
			// An empty reply body also gives null here, the same value StateAddCam sees after a
			// network failure.
			BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
			code = in.readLine();
			Logr.v("Addition cam", "getResponseCode()==== "+code);
		} catch (SocketTimeoutException  e) {
			e.printStackTrace();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return Parser.StateAddCam(code, mApp);
	}


	/**
	 * Runs addCameraFunction on a background thread behind a progress dialog that cannot be
	 * cancelled; the code it returns is discarded here.
	 */
	public static void addCam(final String serial,final String nameCam, final Context ctx ){
		class AddCamTask extends AsyncTask<Void, Void, Void> {
			boolean state_success = false ;
			private ProgressDialog pDialog;
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				pDialog = new ProgressDialog(ctx, R.style.PauseDialog);
				pDialog.setTitle(ctx.getString(R.string.wait));
				pDialog.setMessage(ctx.getString(R.string.adding_cam));
				pDialog.setCancelable(false);
				pDialog.setIndeterminate(false);
				pDialog.setCanceledOnTouchOutside(false);


				// show() can throw when ctx no longer has a live window; the exception is
				// swallowed so the task still runs.
				try {
					pDialog.show();
				} catch (Exception e) {
				}


			}

			@Override
			protected Void doInBackground(Void... arg0) {
				System.out.println("Add cam Dialog : Cam Serial Number ==== "+serial);
				System.out.println("Add cam Dialog : Cam Name ==== "+nameCam);

				Tools.addCameraFunction(CamIpManager.getInstance().getUser().getId(),serial,nameCam,ctx);

				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				// Dismissed on the UI thread once the request finishes, whatever its result.
				pDialog.dismiss();


			}
		}
		new AddCamTask().execute();	
	}





	/**
	 * Walks every camera in the shared list on a background thread. For each camera whose FTP flag
	 * is false, it runs First_configureFtpServerForMotion with that camera's own login and
	 * password. A 200 sets the flag, so later runs skip that camera; any other code leaves it
	 * false, so the next run tries again.
	 */
	public static void config_ftp(final Context context){
		class ConfigFtpTask extends AsyncTask<Void, Void, Void> {


			ProgressDialog pDialog;

			private boolean all_config_passed = true ;
			private int ftpCode;
			private int rst2;
			private int rst3;
			@Override
			protected void onPreExecute() {

				pDialog = new ProgressDialog(context,R.style.PauseDialog);
				pDialog.setTitle(context.getString(R.string.wait));
				pDialog.setMessage(context.getString(R.string.set_data));
				pDialog.setCancelable(false);
				pDialog.setIndeterminate(false);
				pDialog.setCanceledOnTouchOutside(false);
				try {
					pDialog.show();

				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			@Override
			protected Void doInBackground(Void... arg0) {

				try{
					// The size is read again on each pass. Writing an element back with set at the
					// same index does not change the size, so it does not disturb the index walk.
					for(int i=0; i<CamIpManager.getInstance().getAllUPNPcam().size();i++){
						IpCamModel cam = CamIpManager.getInstance().getAllUPNPcam().get(i);



						Log.i("Tools"," ip int == "+cam.getIpInt());
						Log.i("Tools"," id  == "+CamIpManager.getInstance().getUser().getId());
						Log.i("Tools"," serial number  == "+cam.getSerialNumber());
						Log.e("Tools"," FTP STATE  == "+cam.isFtpStatut());

						// cam and get(i) are the same object, so this test and the updates below
						// act on the listed camera itself.
						if (!CamIpManager.getInstance().getAllUPNPcam().get(i).isFtpStatut()){

							ftpCode = iPixordCamAPIConfiguration.First_configureFtpServerForMotion(cam.getIpInt(),
									String.valueOf(CamIpManager.getInstance().getUser().getId()),
									cam.getSerialNumber(),cam.getCamLogin(),cam.getCamPassword());
							Log.i("Tools","rst1 === "+ftpCode);
							
							
							if (ftpCode== 200){
								all_config_passed = true ;
								cam.setFtpStatut(true);
								Log.e("Tools","FTP STATE :"+cam.camToString());
								CamIpManager.getInstance().getAllUPNPcam().get(i).setFtpStatut(cam.isFtpStatut());
							}else{
								all_config_passed = false ;
								cam.setFtpStatut(false);
								CamIpManager.getInstance().getAllUPNPcam().set(i, cam);

							}
						}
						

						Log.e("Tools","ARRAY CAM :"+CamIpManager.getInstance().getAllUPNPcam().get(i).camToString());
						CamIpManager.getInstance().getAllUPNPcam().set(i, cam);



					}
				}
				catch (Exception e) {
					// An exception from any camera ends the whole loop, so the cameras after it
					// are not attempted in this run.
					e.printStackTrace();
				}	 
				return null;

			}
			@Override
			protected void onPostExecute(Void result) {
				Log.i("Tools","result poste execute == "+result);

				// Runs on the UI thread after the loop, so the dialog closes whether or not every
				// camera was configured.
				pDialog.dismiss();
			}

		};

		new ConfigFtpTask().execute();	
	}
	
	/**
	 * Treats a camera as upgraded unless its external IP field equals the
	 * Constantes.IPCAMNOTUPGRADED marker. getIpExt must not return null, or equals throws.
	 */
	public static boolean checkUpgradeCam(Context context,IpCamModel cam) {

		if (cam.getIpExt().equals(Constantes.IPCAMNOTUPGRADED)) {
			return false ;
		}else{
			return true ;
		}

	}

	/**
	 * Behaves the same as showOKAlert2.
	 */
	public static void showAlert(Context ctx, String title, String message) {
		AlertDialog alertDialog = new AlertDialog.Builder(ctx).create();
		alertDialog.setTitle(title);
		alertDialog.setMessage(message);

		alertDialog.setButton("OK", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {}
		});
		alertDialog.show();
	}

	/**
	 * Will execute the configuration again for a cam whose deletion failed
	 * */
	public static int ConfigurationCamAfterFailedDelete(IpCamModel resultat,Context ctx){
		// Runs the same sequence and returns the same codes as ConfigurationAfterAddCam. Here
		// WEB_PASS is written to resultat before it becomes the current device, which leads to the
		// same state.
		int codeSecurity = 40 ;
		try {
			String passwordNew = resultat.getCamPassword();
			// Only whether the password is null is logged, never the value.
			Log.e("Tools", "PASSWORD **** :" + (passwordNew == null ? "null" : "hidden"));
			resultat.setCamPassword(Constantes.WEB_PASS);
			CamIpManager.getInstance().setCurrentCamDevice(resultat);
			configurationFTP ftp = new configurationFTP(resultat);
			int code = ftp.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR).get();
			Log.i("FTP Configuration "," retour code FTP Config ==="+code);

			iPixordCamAPIConfiguration.FirstconfigureCameraTimezone(resultat,ctx);

			if (code == 200){
				int codeMotion = iPixordCamAPIConfiguration.configureSensibilityForMotion(resultat.getIpInt(),""+CamIpManager.getInstance().getUser().getId(),resultat.getSerialNumber().replace(":",""));
				Log.e("Tools", "code Motion "+codeMotion);
				if(codeMotion == 200){
					Log.e("Tools",passwordNew.isEmpty() ? "empty password" : "password set");
					if (!"".equals(passwordNew)){
						UserSecurity userCredential = new UserSecurity();
						userCredential.setAction("add");
						userCredential.setGroup("vaadmin");
						userCredential.setUser(Constantes.WEB_LOGIN);
						userCredential.setPass(passwordNew);
						CamIpManager.getInstance().setCurrentCamDevice(resultat);
						int codeCredentials = iPixordCamAPIConfiguration.FirstConfigureCredentials(resultat,userCredential);
						Log.e("Tools", "CODE " + codeCredentials);
						CamIpManager.getInstance().getCurrentCamDevice().setCamPassword(passwordNew);
						if (codeCredentials == 401) {
							codeSecurity = 401;
						} else if (codeCredentials == -1) {
							codeSecurity = -1;
						} else if (codeCredentials == 200) {
							codeSecurity = 200;
						}
					}
				}
				else{
					return 20;
				}
			}
			else{
				return code;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return codeSecurity ;
	}
	


	/**
	 * Background task that makes newCam the current device and returns the code from
	 * configureFtpServerForMotion, with colons stripped from the serial. The two configuration
	 * routines above block on its result through get().
	 */
	public static class configurationFTP extends AsyncTask<Void, Void, Integer> {

		IpCamModel newCam ;
		public configurationFTP(IpCamModel newCam)  {
			super();
			this.newCam = newCam;
		}

		/***********************************************************/
		@Override
		protected Integer doInBackground(Void... params) {
			// Setting the current device on the worker thread makes newCam current no matter what
			// was selected when the task was created.
			CamIpManager.getInstance().setCurrentCamDevice(this.newCam);
			return iPixordCamAPIConfiguration.configureFtpServerForMotion(newCam.getIpInt(),
					""+CamIpManager.getInstance().getUser().getId(),newCam.getSerialNumber().replace(":",""));

		}
		/***********************************************************/
	}

	/**
	 * Takes requestUrl from the memory cache or, on a miss, loads it over an unauthenticated
	 * connection, then sets it as the background of a RelativeLayout on the UI thread. A failed
	 * download is swallowed and leaves pic null, so the view gets an empty drawable.
	 */
	public static class ImgDownloadForView extends AsyncTask<Object, Object, Object> {

		private Bitmap pic ;
		private RelativeLayout view;
		private String requestUrl = new String();
		private Context context ;

		public ImgDownloadForView(String requestUrl, RelativeLayout view, Context context) {
			this.requestUrl = requestUrl;
			this.view = view;
			this.context = context ;
		}
		@Override
		protected Object doInBackground(Object... params) {
			try {
				// MEMORY CACHE
				pic = Tools.getBitmapFromMemCache(requestUrl);
				if (pic == null){
					Logr.v("Tools", "Img To Download: "+requestUrl);
					pic =BitmapFactory.decodeStream(new URL(requestUrl).openConnection().getInputStream());
				}
			} catch (Exception e) {
			}
			return null;
		}

		@SuppressWarnings("deprecation")
		@Override
		protected void onPostExecute(Object result) {
			try {
				Logr.v("Tools", "onPostExecute");

				// MEMORY CACHE
				Tools.addBitmapToMemoryCache(requestUrl, pic);

				// setBackgroundDrawable is the older form of setBackground, hence the deprecation
				// suppression.
				view.setBackgroundDrawable(new BitmapDrawable(pic));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Like ImgDownload, but sends credentials Base64-encoded after "Basic ". It must already
	 * hold the user:password pair that scheme expects.
	 */
	public static class ImgDownload_auth extends AsyncTask<Object, Object, Object> {

		private Bitmap pic ;
		private ImageView view;
		private ProgressBar loading;
		private String requestUrl = new String();
		private String credentials =new String();

		public ImgDownload_auth(String requestUrl, String credentials, ImageView view) {
			this(requestUrl, credentials, view, null);
		}

		public ImgDownload_auth(String requestUrl, String credentials, ImageView view, ProgressBar loading) {
			this.requestUrl = requestUrl;
			this.credentials = credentials;
			this.view = view;
			this.loading = loading;
			// The view shows the last picture asked for: a recycled grid cell ignores an older download.
			view.setTag(requestUrl);
		}

		@Override
		protected Object doInBackground(Object... params) {
			try {
				// MEMORY CACHE
				pic = Tools.getBitmapFromMemCache(requestUrl);
				if (pic == null){
					Logr.v("Tools", "Img To Download: "+requestUrl);
					Logr.v("Tools", "Autorization: set");
					URLConnection connection = new URL(requestUrl).openConnection();
					connection.setDoOutput(true);
					// The credentials are Base64-encoded from the platform-default bytes and
					// trimmed, since the default commons-net encoder appends a CRLF line
					// separator; user:pass becomes Basic dXNlcjpwYXNz.
					String authorization = "Basic " + new String(new Base64().encode(credentials.getBytes())).trim();
					connection.setRequestProperty("Authorization", authorization);
					pic = BitmapFactory.decodeStream(connection.getInputStream());
				}
			} catch (Exception e) {
			}
			return null;
		}

		@SuppressWarnings("deprecation")
		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before the download starts, so the spinner shows while
			// doInBackground works.
			if(loading != null) { loading.setVisibility(ProgressBar.VISIBLE); }
		}

		@SuppressWarnings("deprecation")
		@Override
		protected void onPostExecute(Object result) {
			try {
				Logr.v("Tools", "onPostExecute");

				// MEMORY CACHE
				Tools.addBitmapToMemoryCache(requestUrl, pic);

				if (requestUrl.equals(view.getTag())) view.setImageBitmap(pic);

				// The menu helper is called after each image, even one that failed to load.
				CamIpManager.getInstance().getMenuHelper().ToCreatePublish();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The spinner is hidden outside the try, so it disappears even when setting the image
			// throws.
			if(loading != null) { loading.setVisibility(ProgressBar.GONE); }
		}
	}

	/**
	 * Follows the same flow as ImgDownload_auth, but sends no credentials and has no tag check, so
	 * whichever task finishes last sets the image on view.
	 */
	public static class ImgDownload extends AsyncTask<Object, Object, Object> {

		private Bitmap pic ;
		private ImageView view;
		private ProgressBar loading;
		private String requestUrl = new String();

		public ImgDownload(String strURL, ImageView view) {
			this(strURL, view, null);
		}

		public ImgDownload(String strURL, ImageView view, ProgressBar loading) {
			this.requestUrl = strURL;
			this.view = view;
			this.loading = loading;
		}

		@Override
		protected Object doInBackground(Object... params) {
			try {
				// MEMORY CACHE
				pic = Tools.getBitmapFromMemCache(requestUrl);
				if (pic == null){
					Logr.v("Tools", "Img To Download: "+requestUrl);
					pic =BitmapFactory.decodeStream(new URL(requestUrl).openConnection().getInputStream());
				}
			} catch (Exception e) {
			}
			return null;
		}

		@SuppressWarnings("deprecation")
		@Override
		protected void onPreExecute() {
			if(loading != null) { loading.setVisibility(ProgressBar.VISIBLE); }
		}

		@SuppressWarnings("deprecation")
		@Override
		protected void onPostExecute(Object result) {
			try {
				Logr.v("Tools", "onPostExecute");

				// MEMORY CACHE
				Tools.addBitmapToMemoryCache(requestUrl, pic);

				view.setImageBitmap(pic);

				CamIpManager.getInstance().getMenuHelper().ToCreatePublish();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if(loading != null) { loading.setVisibility(ProgressBar.GONE); }
		}
	}


	/**
	 * Fetches a camera image through Connection.getLocalImageConnection without reading or filling
	 * the memory cache. It touches the view only when decoding produced a bitmap, so a failure
	 * leaves the previous image in place.
	 */
	public static class CamImgDownload extends AsyncTask<Object, Object, Object> {

		private Bitmap pic ;
		private ImageView view;
		private String requestUrl = new String();


		public CamImgDownload(String strURL, ImageView view) {
			this.requestUrl = strURL;
			this.view = view;
		}

		@Override
		protected Object doInBackground(Object... params) {
			try {
				pic = BitmapFactory.decodeStream(Connection.getLocalImageConnection(requestUrl).getInputStream());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@SuppressWarnings("deprecation")
		@Override
		protected void onPostExecute(Object result) {
			if (pic != null) { view.setImageBitmap(pic);}
		}
	}

}
