/*
 * Static helpers that talk HTTP to the current IP camera. Most of them fill a host into a
 * Constantes URL template with String.format and send a GET through exec. The camera and its
 * credentials come from the shared CamIpManager singleton, and either its isLocally flag or an int
 * argument picks the internal IP or the external IP, sometimes followed by the external HTTP port.
 * exec returns either the response body as a String or the HTTP status as an Integer, so each
 * caller casts according to the flag it passes. Values placed in a query pass through param first,
 * because the URL is still a format string when they are added.
 */
package com.selvomex.camip.parser;

import android.content.Context;

import com.selvomex.camip.R;
import com.selvomex.camip.ressources.CamIpManager;
import com.selvomex.camip.ressources.Constantes;
import com.selvomex.camip.utils.CacheImagesManager;
import com.selvomex.camip.utils.Logr;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.HttpResponse;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public class EverSpringCamAPIConnection {

	public static String TAG = "CamAPIConnection";

	/**
	 * Copies a bundled raw sound resource into a cache file, then posts that file with a fixed id
	 * as multipart form data to the upload URL. The status code is read and discarded, and
	 * failures are only printed. If the cache file cannot be opened, the method returns before any
	 * upload.
	 */
	public static void sendAudio(Context context) {
		HttpClient httpclient = new DefaultHttpClient();

		String audioId = "1234";
		InputStream is;
		is = context.getResources().openRawResource(R.raw.soundconverted);

		OutputStream os;
		File file;
		try {
			file = new File(CacheImagesManager.getSoundSavedPath("toSend.wav"));
			os = new FileOutputStream(file);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		try {
			// Copies in 1024-byte chunks until read returns -1 at the end of the stream.
			byte[] buf = new byte[1024];

			int len;
			while ((len = is.read(buf)) != -1) {
				os.write(buf, 0, len);
			}
			os.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				os.close();
			} catch (Exception e) {

				e.printStackTrace();
			}
		}

		try {
			is.close();
			String ip = "172.16.1.169";

			// UPLOAD_SOUND takes the IP as its single format argument.
			String URL = String.format(Constantes.UPLOAD_SOUND, ip);

			HttpPost httpPost = new HttpPost(URL);
			MultipartEntity entity = new MultipartEntity();
			entity.addPart("id", new StringBody(audioId));
			entity.addPart("data", new FileBody(file));
			httpPost.setEntity(entity);
			httpclient.execute(httpPost).getStatusLine().getStatusCode();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Sends the Wi-Fi enabling flag set to 1, with the host chosen by isLocally. The external
	 * branch uses only the external IP, with no port. What gets logged is the Integer status from
	 * exec.
	 */
	public static void enablingWifi() {
		String URL = Constantes.UPDATE_PARAMS + Constantes.WIFI_ENABLING
				+ "=1";
		if (CamIpManager.getInstance().isLocally())

			URL = String.format(URL, CamIpManager.getInstance()
					.getCurrentCamDevice().getIpInt());
		else
			URL = String.format(URL, CamIpManager.getInstance()
					.getCurrentCamDevice().getIpExt());

		Logr.i(TAG, "enablingWifi: " + exec(URL, true,true));
	}

	/**
	 * Only the status is logged, and exceptions are swallowed.
	 */
	public static void enablingAnounymous(String ip) {

		String URL = String
				.format(Constantes.UPDATE_PARAMS
						+ Constantes.ENABLING_ANOUNYMOUS + "=1", ip);

		// The host comes from the caller, but the credentials come from the current device.
		String login = CamIpManager.getInstance().getCurrentCamDevice()
				.getCamLogin();
		String password = CamIpManager.getInstance().getCurrentCamDevice()
				.getCamPassword();

		try {
			HttpClient httpClient = new DefaultHttpClient();

			HttpGet httpGet = new HttpGet(URL);
			// Builds a preemptive Basic header directly instead of going through exec, so exec's 4
			// s and 6 s timeouts do not apply to this client.
			httpGet.addHeader(BasicScheme.authenticate(
					new UsernamePasswordCredentials(login, password),
					"UTF-8", false));

			HttpResponse response = httpClient.execute(httpGet);

			int statusCode = response.getStatusLine().getStatusCode();


			Logr.i(TAG, "enablingAnounymous: " + statusCode);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * internalOrExternaly 0 targets the internal IP; any other value targets the external IP plus
	 * the external HTTP port. Login and password are encoded by param before the host is formatted
	 * in. Returns the HTTP status, or -1 if the request threw.
	 */
	public static int configCredentials(String login, String password,
			int internalOrExternaly) {
		String URL = Constantes.UPDATE_PARAMS + Constantes.USER_LOG + "="
				+ param(login) + "&" + Constantes.USER_PASS + "=" + param(password);

		if (internalOrExternaly == 0)
			URL = String.format(URL, CamIpManager.getInstance()
					.getCurrentCamDevice().getIpInt());
		else
			URL = String.format(URL, CamIpManager.getInstance()
					.getCurrentCamDevice().getIpExt() + ":"
					+ CamIpManager.getInstance().getCurrentCamDevice()
							.getPortHttpExt());
		return (Integer) exec(URL, true,true);
	}

	/**
	 * Sets the camera's event_1 HTTP message to msg, always over the internal IP, whatever
	 * isLocally says.
	 */
	public static int configMotionEvent(String msg) {

		String URL = Constantes.UPDATE_PARAMS + "event_1.http.message=" + param(msg);

		URL = String.format(URL, CamIpManager.getInstance()
				.getCurrentCamDevice().getIpInt());

		return (Integer) exec(URL, true,true);
	}

	/**
	 * Sets the UPnP RTSP port range maximum, then the minimum, to the same value, which pins the
	 * range to one port. Only the second request's status is returned. value is not passed through
	 * param, so it must already be URL-safe and contain no '%'.
	 */
	public static int setExternalRTSPPort(String value) {

		String URL = Constantes.UPDATE_PARAMS + "upnpc.rtsp.port_max="
				+ value;
		URL = String.format(URL, CamIpManager.getInstance()
				.getCurrentCamDevice().getIpInt());
		exec(URL, true,true);


		URL = Constantes.UPDATE_PARAMS + "upnpc.rtsp.port_min=" + value;

		URL = String.format(URL, CamIpManager.getInstance()
				.getCurrentCamDevice().getIpInt());
		return (Integer) exec(URL, true,true);
	}

	/**
	 * Same two-step update, maximum then minimum, for the HTTP port range, also over the internal
	 * IP only; value has the same precondition as in setExternalRTSPPort.
	 */
	public static int setExternalHTTPPort(String value) {
		String URL = Constantes.UPDATE_PARAMS + "upnpc.http.port_max="
				+ value;

		URL = String.format(URL, CamIpManager.getInstance()
				.getCurrentCamDevice().getIpInt());
		exec(URL, true,true);

		URL = Constantes.UPDATE_PARAMS + "upnpc.http.port_min=" + value;

		URL = String.format(URL, CamIpManager.getInstance()
				.getCurrentCamDevice().getIpInt());

		return (Integer) exec(URL, true,true);
	}

	/**
	 * Allow to enable or disable snapshot storing on SD Card
	 */
	public static int enableSdCardStorage(boolean etat, int internalOrExternaly) {
		// Maps the flag to "1" or "0". The host is chosen as in configCredentials, where 0 means
		// internal and anything else means external IP and port.
		String value = etat ? "1" : "0";
		String URL = Constantes.UPDATE_PARAMS + Constantes.ENABLE_SNAPSHOT_TO_SD
				+ "=" + value;

		if (internalOrExternaly == 0)
			URL = String.format(URL, CamIpManager.getInstance()
					.getCurrentCamDevice().getIpInt());
		else
			URL = String.format(URL, CamIpManager.getInstance()
					.getCurrentCamDevice().getIpExt() + ":"
					+ CamIpManager.getInstance().getCurrentCamDevice()
							.getPortHttpExt());
		return (Integer) exec(URL, true,true);
	}

	/**
	 * securityMode 3 sends the key under the WPA2 parameter name and 2 under the WPA name; any
	 * other mode leaves the parameter name empty. The DHCP flag becomes 1 or 0 and the Wi-Fi type
	 * is fixed at 0. The external host includes the HTTP port.
	 */
	public static int SetWifiParams(String ssid, String wpakey,
			int securityMode, boolean isDhcpEnable) {
		String key = "";
		if (securityMode == 3)
			key = Constantes.WIFI_WPA2_KEY;
		else if (securityMode == 2)
			key = Constantes.WIFI_WPA_KEY;
		String value_dhcp = isDhcpEnable ? "1" : "0";
		String URL = Constantes.UPDATE_PARAMS + Constantes.WIFI_ENABLING + "=1&"
				+ Constantes.WIFI_SSID + "=" + param(ssid) + "&" + key + "=" + param(wpakey)
				+ "&" + Constantes.WIFI_TYPE + "=0&" + Constantes.WIFI_SECURITY
				+ "=" + securityMode + "&" + Constantes.WIFI_DHCP + "="
				+ value_dhcp;

		if (CamIpManager.getInstance().isLocally())
			URL = String.format(URL, CamIpManager.getInstance()
					.getCurrentCamDevice().getIpInt());
		else
			URL = String.format(URL, CamIpManager.getInstance()
					.getCurrentCamDevice().getIpExt()
					+ ":"
					+ CamIpManager.getInstance().getCurrentCamDevice()
							.getPortHttpExt());

		return (Integer) exec(URL, true,true);
	}

	/**
	 * Sets the UPNP parameter to 0 and then back to 1
	 */
	public static void updateUPNP(String ip) throws Exception {
		// Both requests run in body mode and their results are dropped. Nothing is checked between
		// them, so the 1 is sent even if the 0 request failed.
		String URL = Constantes.UPDATE_PARAMS + Constantes.UPDATE_UPNP + "=0";
		URL = String.format(URL, ip);
		exec(URL, false,true);

		String URL1 = Constantes.UPDATE_PARAMS + Constantes.UPDATE_UPNP + "=1";
		URL1 = String.format(URL1, ip);
		exec(URL1, false,true);

	}

	/**
	 * Get external RTSP port
	 */
	public static String getExtRtspPort(String ip) throws Exception {
		// Keeps the text after the first '=' and drops the last two characters, so a body "k=554"
		// followed by two trailing characters yields "554". An empty body, which exec returns on
		// failure, makes substring throw, and this method lets the exception propagate.
		String infos = (String) exec(
				String.format(Constantes.GET_PARAMS + Constantes.EXT_PORT, ip),
				false,true);
		return infos
				.substring(infos.indexOf("=") + 1, (infos.length() - 2));
	}

	/**
	 * Get external HTTP port
	 */
	public static String getExtHttpPort(String ip) throws Exception {
		String infos = (String) exec(
				String.format(Constantes.GET_PARAMS + Constantes.EXT_HTTP_PORT, ip),
				false,true);
		return infos
				.substring(infos.indexOf("=") + 1, (infos.length() - 2));
	}

	/**
	 * Get internal RTSP port
	 */
	public static String getIntRtspPort(String ip) {
		String infos = (String) exec(
				String.format(Constantes.GET_PARAMS + Constantes.INT_PORT, ip),
				false,true);
		// This check catches the "" that exec returns when the request fails, which would
		// otherwise make substring throw on an end index of -2.
		if (infos.isEmpty()) return infos;
		return infos
				.substring(infos.indexOf("=") + 1, (infos.length() - 2));
	}

	/**
	 * Get external ip
	 */
	public static String getExtIp(String ip) {
		// Sent without auth; every double quote is stripped from the body, and a failed request
		// returns "".
		String infos = (String) exec(
				String.format(Constantes.RETURN_IP, ip), false,false);

		return infos.replace("\"", "");
	}

	/**
	 * Asks for the current Wi-Fi IP, with the host chosen by isLocally, and reports connected only
	 * when the reply contains more than two dots.
	 */
	public static boolean isConnectedWifi() {
		String URL = Constantes.GET_PARAMS + Constantes.WIFI_CURRENT_IP;
		if (CamIpManager.getInstance().isLocally())
			URL = String.format(URL, CamIpManager.getInstance()
					.getCurrentCamDevice().getIpInt());
		else
			URL = String.format(URL, CamIpManager.getInstance()
					.getCurrentCamDevice().getIpExt());

		return contains_ip((String) exec(URL, false,true));
	}
	public static boolean contains_ip(String str) {
	    // For example, "a.b.c.d" has length 7 and drops to 4 once the dots are removed, and 3 > 2
	    // gives true; "" gives 0 and false.
	    return str.length() - str.replace(".", "").length() > 2;//because ip contains at least 3 '.'
	}

	/**
	 * Static-address variant of the query above, adding IP, gateway and netmask without param
	 * encoding. Unlike the shorter overload, its external branch adds no HTTP port.
	 */
	public static int SetWifiParams(String ssid, String wpakey,
			int securityMode, boolean isDhcpEnable, String ipAddr,
			String netMask, String gateway) {

		String key = "";
		if (securityMode == 3)
			key = Constantes.WIFI_WPA2_KEY;
		else if (securityMode == 2)
			key = Constantes.WIFI_WPA_KEY;
		String value_dhcp = isDhcpEnable ? "1" : "0";
		String URL = Constantes.UPDATE_PARAMS + Constantes.WIFI_ENABLING + "=1&"
				+ Constantes.WIFI_SSID + "=" + param(ssid) + "&" + key + "=" + param(wpakey)
				+ "&" + Constantes.WIFI_TYPE + "=0&" + Constantes.WIFI_SECURITY
				+ "=" + securityMode + "&" + Constantes.WIFI_DHCP + "="
				+ value_dhcp + "&" + Constantes.WIFI_IP_ADDRESS + "=" + ipAddr + "&"
				+ Constantes.WIFI_GATEWAY + "=" + gateway + "&" + Constantes.WIFI_NET_MASK
				+ "=" + netMask;

		if (CamIpManager.getInstance().isLocally())
			URL = String.format(URL, CamIpManager.getInstance()
					.getCurrentCamDevice().getIpInt());
		else
			URL = String.format(URL, CamIpManager.getInstance()
					.getCurrentCamDevice().getIpExt());

		return (Integer) exec(URL, true,true);
	}

	/**
	 * Runs one echo through the system ping binary and blocks until it exits. Returns true only
	 * for exit code 0; an interrupt or a process that cannot start yields false.
	 */
	public static boolean ping(String host) {
		System.out.println(" executeCammand");
		Runtime runtime = Runtime.getRuntime();
		try {
			Process process = runtime.exec("/system/bin/ping -c 1 "
					+ host);
			int exitValue = process.waitFor();
			System.out.println(" mExitValue " + exitValue);
			if (exitValue == 0) {
				return true;
			} else {
				return false;
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
			System.out.println(" Exception:" + e);
		} catch (IOException e) {
			e.printStackTrace();
			System.out.println(" Exception:" + e);
		}
		return false;
	}

	/**
	 * WIFI_REBOOT takes the host on its own rather than being appended to UPDATE_PARAMS; the
	 * returned status is ignored.
	 */
	public static void reboot() {

		String URL = Constantes.WIFI_REBOOT;
		if (CamIpManager.getInstance().isLocally())
			URL = String.format(URL, CamIpManager.getInstance()
					.getCurrentCamDevice().getIpInt());
		else
			URL = String.format(URL, CamIpManager.getInstance()
					.getCurrentCamDevice().getIpExt());

		exec(URL, true,true);

	}

	/**
	 * URL-encodes a value put in a query (a space as %20, as exec sends it), with '%' doubled for
	 * the String.format that then fills in the host.
	 */
	private static String param(String value) {
		// The doubling runs last so each escape's '%' survives String.format: an escape stored as
		// "%%20" is formatted back to "%20".
		return Connection.encodeParam(value).replace("+", "%20").replace("%", "%%");
	}

	/**
	 * Sends one GET with a 4 s connect timeout and a 6 s read timeout. In status mode it returns
	 * the Integer status, which stays -1 if anything threw. Otherwise it returns the body String,
	 * or "" on failure. BasicResponseHandler throws for statuses of 300 and above, so in body mode
	 * an error response also yields "".
	 */
	public static Object exec(String URL, boolean isNeedStatut, boolean useAuth) {
		Object responseText = "";
		int status = -1;
		try {
			String login = CamIpManager.getInstance().getCurrentCamDevice()
					.getCamLogin();
			String password = CamIpManager.getInstance().getCurrentCamDevice()
					.getCamPassword();

			BasicHttpParams httpParameters = new BasicHttpParams();

			HttpConnectionParams.setConnectionTimeout(httpParameters, 4000);
			HttpConnectionParams.setSoTimeout(httpParameters, 6000);

			// Only spaces are encoded here; the values the methods above put in a query are
			// encoded by param().
			URL = URL.replace(" ", "%20");

			HttpGet httpGet = new HttpGet(URL);

			// useAuth adds a preemptive Basic header built from the current device's login and
			// password.
			if (useAuth)
				httpGet.addHeader(BasicScheme.authenticate(
						new UsernamePasswordCredentials(login, password),
						"UTF-8", false));

			HttpClient httpClient = new DefaultHttpClient(httpParameters);
			HttpResponse response = httpClient.execute(httpGet);

			status = response.getStatusLine().getStatusCode();
			responseText = new BasicResponseHandler().handleResponse(response);

		} catch (Exception e) {
			e.printStackTrace();
		}

		// The status overwrites the body after the try, so status mode returns an Integer and
		// never text.
		if (isNeedStatut)
			responseText = Integer.valueOf(status);
		return responseText;
	}
}
