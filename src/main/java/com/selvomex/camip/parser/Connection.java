/*
 * Static helpers that talk to a remote account and camera web service, to cameras on the local
 * network, to an HTTP file listing and to an FTP server, and turn the replies into model objects
 * or simple results. Most account calls build a URL from a format string in Constantes, open
 * either an HttpURLConnection or a RestClient, read the first response line and pass it to a
 * Parser method. RestClient-based GET calls keep their client in a shared static field, which is
 * how cancelRequest reaches the request in flight. Form posts build their body with getQuery
 * before writing it. Failures are caught and printed, and callers get null, false, -1, 0 or a
 * status code instead; exceptions escape only from RegisterToServer and getHttpMotionFolder.
 */
package com.selvomex.camip.parser;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.selvomex.camip.ProductConfig;
import com.selvomex.camip.models.CamImage;
import com.selvomex.camip.models.Country;
import com.selvomex.camip.models.IpCamModel;
import com.selvomex.camip.models.Notifs;
import com.selvomex.camip.parser.RestClient.RequestMethod;
import com.selvomex.camip.ressources.CamIpManager;
import com.selvomex.camip.ressources.Constantes;
import com.selvomex.camip.utils.Logr;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.PasswordAuthentication;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Every member is static, so the fields below are shared by all callers and threads; a second
 * RestClient call replaces the client the first one stored.
 */
public class Connection {

	private static final String TAG = "Connection";
	private static HttpPost httppost = null;
	/**
	 * Set by each RestClient-based method just before Execute, so cancelRequest can only reach the
	 * most recently started REST request.
	 */
	private static RestClient client = null;
	/**
	 * response holds the last body read by getNotifsStatus, getCountry and the two motion fetches;
	 * the other methods declare a local of the same name that shadows it.
	 */
	private static String response = null, finalpath = null;

	/**
	 * Stops whatever POST and REST request the static fields hold; calls made through a plain
	 * HttpURLConnection are not stored anywhere and are not affected.
	 */
	public static void cancelRequest() {
		if (httppost != null) httppost.abort();
		else Log.v(TAG, "Not current POST request to cancel");
		if (client != null) client.cancel();
		else Log.v(TAG, "No current REST request to cancel");
		
	}
	
	
	/**
	 * Requests a camera's info page with the fixed web login and password placed in the URL as
	 * user:pass@host, and returns the raw body on HTTP 200 or null on any other code.
	 */
	public static String getINFO(String ip){
		
		client = null;
		String infoUrl = "http://" + Constantes.WEB_LOGIN + ":" + Constantes.WEB_PASS + "@" + ip + Constantes.GET_INFO;
	
		try {
			client = new RestClient(infoUrl);
			client.Execute(RequestMethod.GET);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (client.getResponseCode() != 200 ) {
			return null;
		}		
		Logr.e("", "GET_INFO: "+client.getResponse());
		return client.getResponse();
	}
	
	/**
	 * Makes the camera at ip refresh its snapshot by fetching the refresh URL; the body is only
	 * echoed to standard output. The ip passed in is returned whether or not the request
	 * succeeded.
	 */
	public static String refreshLocalImageConnection(String ip){
		try{
			// Sets the process-wide default Authenticator, so any later HttpURLConnection in the
			// process that meets an auth challenge answers with these same credentials.
			Authenticator.setDefault(new Authenticator() {
			    @Override
			    protected PasswordAuthentication getPasswordAuthentication() {
			        return new PasswordAuthentication (Constantes.WEB_LOGIN, Constantes.WEB_PASS.toCharArray());
			    }
			});
			URL url = new URL("http://"+ip+Constantes.REFRESH_LOCAL_SNAPSHOT);
			HttpURLConnection urlc = (HttpURLConnection) url.openConnection();
			urlc.connect();
			readStream(urlc.getInputStream());
		}catch(Exception ex){
			ex.printStackTrace();
		} 
		
		return ip;
	}

	/**
	 * Reads the stream to its end, printing each line, then closes the reader, which also closes
	 * the underlying stream; read and close errors are printed, not thrown.
	 */
	private static void readStream(InputStream is)  {
		  BufferedReader br = null;
		  String line;
		  try {
		    br = new BufferedReader(new InputStreamReader(is));
		    while(( line = br.readLine() ) != null) {
		      System.out.println(line);
		    }
		  } catch (IOException e) {
		    e.printStackTrace();
		  } finally {
		    if (br != null) {
		      try {
		        br.close();
		      } catch (IOException e) {
		        e.printStackTrace();
		      }
		    }
		  }   
		}
	
	/**
	 * Opens but does not connect a connection to the given URL; the caller connects and reads it.
	 * A malformed URL throws to the caller.
	 */
	public static URLConnection getLocalImageConnection(String url) throws Exception{
		return new URL(url).openConnection();
	}
	

	
	/**
	 * Creates an account with a POST whose URL query carries the encoded fields plus the current
	 * language; nothing is written to the body. Returns Parser.addUser's code for the first
	 * response line, or -1 when nothing was read, for example after a network error or an error
	 * status.
	 */
	public static int addUser(String email, String password, String firstName, String lastName) {
		// Arguments are passed in the order email, password, first name, last name, language, and
		// WEB_CREATE_ACCOUNT's placeholders must follow that order.
		String requestUrl = String.format(Constantes.WEB_CREATE_ACCOUNT,encodeParam(email),encodeParam(password),encodeParam(firstName),encodeParam(lastName), CamIpManager.getInstance().getCurrentLanguage());
		Logr.v(TAG, "addUser");
		String response = null;
		
		try {
			URL url = new URL(requestUrl);
			
	        HttpURLConnection http = (HttpURLConnection)url.openConnection();
	        http.setDoOutput(true);
	        http.setRequestMethod("POST");
	       
	        http.connect();
	        
	        BufferedReader reader = new BufferedReader(new InputStreamReader(http.getInputStream()));
		    response = reader.readLine();
		   
	      
	        } catch (Exception e) {
			e.printStackTrace();
		}


		if (response != null) {
			return Parser.addUser(response);
		}
		else {
			return -1;
		}		
	}
	
	
	/**
	 * Returns the HTTP status of the remove request for the given serial number.
	 */
	public static int removeCam(String sn, Context con) {
		String requestUrl = String.format(Constantes.WEB_REMOVE_CAM,sn);
		Logr.v(TAG, "RemoveCam : " + requestUrl);
		// Kept as the result when any step throws; getInputStream throws on 4xx and 5xx statuses,
		// so a server error also comes back as 503 rather than its own code.
		int code = 503;
		try {
	        URL url = new URL(requestUrl);
	        HttpURLConnection http = (HttpURLConnection)url.openConnection();
	        http.setDoOutput(true);
	        http.setRequestMethod("POST");
	        http.setConnectTimeout(6000); //set timeout to 6 seconds
	        http.setReadTimeout(6000);
	       
	        http.connect();
	        
	        BufferedReader reader = new BufferedReader(new InputStreamReader(http.getInputStream()));
		    String resp = reader.readLine();
		    Log.e(TAG, "REPONSE : "+resp);
		
		    code = http.getResponseCode();
		        
        
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, e.getMessage());
		}
		return code;
	}
	
	/**
	 * Sends the camera's settings as a UTF-8 form body and returns the raw first line of the
	 * reply, or null if nothing was read. Parser.addUser is run on that line, but the method
	 * returns the raw line rather than the parsed value.
	 */
	public static String addCam(IpCamModel ipcam)  {
	
		String response = null;
		String requestUrl = Constantes.WEB_ADD_UPDATE_CAM;
		Logr.v(TAG, "addCamToUser : " + requestUrl);
		
		try {
			URL url = new URL(requestUrl);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setReadTimeout(10000);
			conn.setConnectTimeout(15000);
			conn.setRequestMethod("POST");
			conn.setDoInput(true);
			conn.setDoOutput(true);
			 
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// Colons are stripped from the serial number, so "00:11:22" is sent as "001122".
			params.add(new BasicNameValuePair("CamSN", ipcam.getSerialNumber().replace(":", "")));
			params.add(new BasicNameValuePair("UserId", CamIpManager.getInstance().getUser().getId()+""));
			// Appending "" turns a null getter result into the text "null"; a real null would make
			// URLEncoder throw inside getQuery.
			params.add(new BasicNameValuePair("CamName", ipcam.getCameraName()+""));
			params.add(new BasicNameValuePair("LoginCam", ipcam.getCamLogin()+""));
			params.add(new BasicNameValuePair("PasswordCam", ipcam.getCamPassword()+""));
			params.add(new BasicNameValuePair("IpExt", ipcam.getIpExt()+""));
			params.add(new BasicNameValuePair("IpInt", ipcam.getIpInt()+""));
			params.add(new BasicNameValuePair("PortExt", ipcam.getPortExt()+""));
			params.add(new BasicNameValuePair("PortInt", ipcam.getPortInt()+""));
			params.add(new BasicNameValuePair("WifiName", ipcam.getWifiName()+""));
			params.add(new BasicNameValuePair("WifiCode", ipcam.getWifiPass()+""));
			params.add(new BasicNameValuePair("WifiIp", ipcam.getWifiStaticIP()+""));
			params.add(new BasicNameValuePair("ModelName", ipcam.getModelName()+""));
			params.add(new BasicNameValuePair("ModelDesc", ipcam.getModelDesc()+""));
			params.add(new BasicNameValuePair("SDCard", ipcam.isSdCard()+""));
			params.add(new BasicNameValuePair("GatewayMac", ipcam.getGatewayMac()+""));
			params.add(new BasicNameValuePair("PortHttpExt", ipcam.getPortHttpExt()+""));
			
			// only parameter names are logged, values hold passwords
			for (int i = 0; i<params.size(); i++) {
				Log.v("Parser",params.get(i).getName());
			}
			
		    // getOutputStream connects implicitly, so the body goes out before the explicit
		    // connect, which is then ignored because the connection is already open.
		    OutputStream os = conn.getOutputStream();
		    BufferedWriter writer = new BufferedWriter(
		            new OutputStreamWriter(os, "UTF-8"));
		    // Writes something like CamSN=001122&UserId=7&CamName=Front+door, with every name and
		    // value form-encoded.
		    writer.write(getQuery(params));
		    writer.flush();
		    writer.close();
		    os.close();
		 
		    conn.connect();
		    
		    BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
		    response = reader.readLine();
		    
		 
		        } catch (Exception e) {
				e.printStackTrace();
			}
		
		
		if (response != null) {
			Log.v("Parser","R> "+response);
			Parser.addUser(response);		
		}
		
		return response;
	}

	/**
	 * Logs in with the username and password URL-encoded into the query of a POST with no body;
	 * the connect timeout is 5 seconds. Returns Parser.parseAuth's verdict on the first reply
	 * line, or false when nothing could be read.
	 */
	public static boolean authenticate(Context con,String username, String password){
			String response = null;
			
			
			String requestUrl = String.format(Constantes.WEB_AUTHENTICATION,encodeParam(username),encodeParam(password));

			Logr.v(TAG, "authenticate");
			
			try {
		        URL url = new URL(requestUrl);
		        HttpURLConnection http = (HttpURLConnection)url.openConnection();
		        http.setDoOutput(true);
		        http.setRequestMethod("POST");
		        http.setConnectTimeout(5000); //set timeout to 5 seconds
		        
		        http.connect();
		        
		        BufferedReader reader = new BufferedReader(new InputStreamReader(http.getInputStream()));
			    response = reader.readLine();
		        
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (response != null) {
				return Parser.parseAuth(response);
			}
			
			
			return false;
	}
	
	/**
	 * Returns false on any status other than 200, otherwise whatever Parser.getCamStatus decides
	 * from the body.
	 */
	public static boolean getCamStatus(String camSn) {
		client = null;
		String requestUrl = String.format(Constantes.WEB_GET_CAM_STATUS,camSn);
		Logr.v(TAG, "getCamStatus : " + requestUrl);
		try {
			client = new RestClient(requestUrl);
			client.Execute(RequestMethod.GET);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (client.getResponseCode() != 200) {
			return false;
		}
		Logr.e("", "getCamStatus: "+client.getResponse());
		return Parser.getCamStatus(client.getResponse());
	}
	/**
	 * Only asks Android whether an active network is connected or connecting; that does not prove
	 * the internet is reachable, which is the extra step hasActiveInternetConnection takes.
	 */
	public static boolean isConnectingToInternet(Context con) {

	    ConnectivityManager connectivityManager = (ConnectivityManager) con
	              .getSystemService(Context.CONNECTIVITY_SERVICE);
	      NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
	      return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
	   }
	
	/**
	 * Probes a public endpoint that answers 204 with an empty body. A captive portal or proxy that
	 * serves a page instead, for example a 200 login page, makes this return false. It blocks on
	 * the network, so on Android it must run off the main thread.
	 */
	public static boolean hasActiveInternetConnection(Context context) {
	    if (isConnectingToInternet(context)) {
	        try {
	            HttpURLConnection urlc = (HttpURLConnection) (new URL(
	                    "http://clients3.google.com/generate_204")
	                    .openConnection());
	            urlc.setRequestProperty("User-Agent", "Test");
	            urlc.setRequestProperty("Connection", "close");
	            urlc.setConnectTimeout(5000);
	            urlc.connect();
	            return (urlc.getResponseCode() == 204 && urlc
	                    .getContentLength() == 0);
	        } catch (IOException e) {
	            Log.e("Connection", "Error checking internet connection", e);
	            return false;
	        }
	    } else {
	        Log.d("Connection","No network available!");
	    }
	    return false;
	}

	
	/**
	 * Fetches the user's cameras; returns null on any status other than 200, otherwise the list
	 * built by Parser.getAllCAM.
	 */
	public static ArrayList<IpCamModel> getCamList(String userId) {
		client = null;
		String requestUrl = String.format(Constantes.WEB_GET_CAM_LIST,userId);
		Logr.v(TAG, "getCamList : " + requestUrl);
		try {
			client = new RestClient(requestUrl);
			client.Execute(RequestMethod.GET);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (client.getResponseCode() != 200) {
			return null;
		}
		Logr.e("", "getMotionList: "+client.getResponse());
		return Parser.getAllCAM(client.getResponse());
	}
	/**
	 * Sends a new login and password to the camera at ip through its set-params URL, with both
	 * values URL-encoded. No credentials are set on this connection; if the camera challenges, the
	 * default Authenticator answers, provided refreshLocalImageConnection has installed one.
	 * Success is judged by Parser.parseAuth on the first line.
	 */
	public static boolean settings(String login, String pass, String ip){
		String response = null;
		String requestUrl = "http://" + ip + Constantes.SET_PARAMS + Constantes.USER_LOG + "=" + encodeParam(login)
				+ "&" + Constantes.USER_PASS + "=" + encodeParam(pass);
		try {
			URL url = new URL(requestUrl);
	        HttpURLConnection http = (HttpURLConnection)url.openConnection();
	        http.setDoOutput(true);
	        http.setRequestMethod("POST");
	       
	        http.connect();
	        
	        BufferedReader reader = new BufferedReader(new InputStreamReader(http.getInputStream()));
		    response = reader.readLine();
	      
	        } catch (Exception e) {
			e.printStackTrace();
		}
		
		if (response != null) {
			return Parser.parseAuth(response);
		}
		
		return false;
	}
	
	/**
	 * Fetches motion notifications for one camera and user; null on any status other than 200,
	 * otherwise Parser.getAllNotif's list.
	 */
	public static ArrayList<Notifs> getMotionList(String camSn, String userId) {
		client = null;
		String requestUrl = String.format(Constantes.WEB_MOTION_LIST,camSn,userId);
		Logr.v(TAG, "getMotionList : " + requestUrl);
		try {
			client = new RestClient(requestUrl);
			client.Execute(RequestMethod.GET);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (client.getResponseCode() != 200) {
			return null;
		}
		Logr.e("", "getMotionList: "+client.getResponse());
		return Parser.getAllNotif(client.getResponse());
	}
	
	/**
	 * Paged search of notifications by access code, date range and value; null on any status other
	 * than 200.
	 */
	public static ArrayList<Notifs> searchMotionList(int page, int pageSize , String accessCode, String dateBegin, String dateEnd, int value) {
		client = null;
		// pageSize is passed before page, so WEB_SEARCH_NOTIF's placeholders must take the size
		// first; with page 2 and size 20, swapping them would ask for page 20 of size 2.
		String requestUrl = String.format(Constantes.WEB_SEARCH_NOTIF,pageSize , page, accessCode, dateBegin, dateEnd, value);
		Logr.v(TAG, "searchMotionList : " + requestUrl);
		try {
			client = new RestClient(requestUrl);
			client.Execute(RequestMethod.GET);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (client.getResponseCode() != 200) {
			return null;
		}
		Logr.e("", "getMotionList: "+client.getResponse());
		return Parser.getAllNotif(client.getResponse());
	}
	
	
	/**
	 * Registers a push registration key for the current user with a UTF-8 form post. The reply
	 * line is only logged and never checked, so true means no exception was thrown; any failure is
	 * printed and rethrown to the caller.
	 */
	public static boolean RegisterToServer(String RegistrationKey, String mobileOs, String languageId)  throws IOException {
		
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("Registrationkey", RegistrationKey));
		nameValuePairs.add(new BasicNameValuePair("MobileOS", mobileOs));
		nameValuePairs.add(new BasicNameValuePair("languageId", languageId));
		// The user id is read from CamIpManager before any network work, so a user must already be
		// set when this is called.
		nameValuePairs.add(new BasicNameValuePair("UserID", String.valueOf(CamIpManager.getInstance().getUser().getId())));
		
		
		 try
		    {	
		        URL url =new URL(Constantes.SEND_NOTIF_REGISTRATION);
		        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		        conn.setReadTimeout(10000);
		        conn.setConnectTimeout(15000);
		        conn.setRequestMethod("POST");
		        conn.setDoInput(true);
		        conn.setDoOutput(true);
		         
		        OutputStream os = conn.getOutputStream();
		        BufferedWriter writer = new BufferedWriter(
		                new OutputStreamWriter(os, "UTF-8"));
		        writer.write(getQuery(nameValuePairs));
		        writer.flush();
		        writer.close();
		        os.close();
		     
		        conn.connect();
		        
		        
		        BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
		        String result = reader.readLine();
		        Logr.v("RegisterKey", "getResponse(): "+result);
		        
		    
		    }
		    catch(Exception e){
		        e.printStackTrace();     
		        throw e;
		}
		
		return true;
	}
	
	/**
	 * Same form and flow as RegisterToServer, sent to the unregister URL instead. Errors are only
	 * printed, so the method returns true in every case.
	 */
	public static boolean deleteNotif(String RegistrationKey, String mobileOs, String languageId) {
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("Registrationkey", RegistrationKey));
		nameValuePairs.add(new BasicNameValuePair("MobileOS", mobileOs));
		nameValuePairs.add(new BasicNameValuePair("languageId", languageId));
		nameValuePairs.add(new BasicNameValuePair("UserID", String.valueOf(CamIpManager.getInstance().getUser().getId())));
		
		
		 try
		    {	
		        URL url =new URL(Constantes.SEND_NOTIF_UNREGISTER);
		        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		        conn.setReadTimeout(10000);
		        conn.setConnectTimeout(15000);
		        conn.setRequestMethod("POST");
		        conn.setDoInput(true);
		        conn.setDoOutput(true);
		         
		        OutputStream os = conn.getOutputStream();
		        BufferedWriter writer = new BufferedWriter(
		                new OutputStreamWriter(os, "UTF-8"));
		        writer.write(getQuery(nameValuePairs));
		        writer.flush();
		        writer.close();
		        os.close();
		     
		        conn.connect();
		        
		        
		        BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
		        String result = reader.readLine();
		        Logr.v("RegisterKey", "getResponse(): "+result);
		        
		    
		    }
		    catch(Exception e){
		        e.printStackTrace();     
		}
		
		return true;
	}
	
	/**
	 * Asks whether notifications are enabled for the current user; false on any status other than
	 * 200, otherwise Parser's boolean reading of the body, which is also stored in the shared
	 * response field.
	 */
	public static boolean getNotifsStatus() {
		Parser parser = new Parser();
		client = null;
		try {
			client = new RestClient(Constantes.CHECK_NOTIFICATION_STATUS + "userID=" + CamIpManager.getInstance().getUser().getId());
			client.Execute(RequestMethod.GET);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (client.getResponseCode() != 200) {
			return false;
		}
		response = client.getResponse();
		return parser.getBooleanResponse(response);
	}
	
	
	/**
	 * Fetches the country list; null on any status other than 200, otherwise Parser.getCountry's
	 * result.
	 */
	public static ArrayList<Country> getCountry() {
		
		client = null;
		try {
			client = new RestClient(Constantes.WEB_COUNTRY_LIST);
			client.Execute(RequestMethod.GET);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (client.getResponseCode() != 200)
			return null;
		response = client.getResponse();
		return Parser.getCountry(response);
	}
	
	
	/**
	 * Sends the notification state as the text true or false. Returns false only when an exception
	 * is thrown, which includes error statuses because getInputStream throws on them; the reply
	 * line itself is only logged.
	 */
	public static boolean updateNotifState(boolean state) {
		try{
			URL url = new URL(Constantes.UPDATE_NOTIF_STATE + "userId=" + CamIpManager.getInstance().getUser().getId() + "&state=" + state);
			HttpURLConnection http = (HttpURLConnection)url.openConnection();
	        http.setDoOutput(true);
	        http.setRequestMethod("POST");
	        http.setReadTimeout(4000);
	        http.setConnectTimeout(4000);
	        
	        http.connect();
	        
	        BufferedReader reader = new BufferedReader(new InputStreamReader(http.getInputStream()));
		    String result = reader.readLine();
	        Logr.v("updateNotif", "getResponseCode(): "+result);
	        
		}catch(Exception e){
			e.printStackTrace();
			return false;
		}
		
		return true;
	}

	
	/**
	 * Sends profile fields in the query of a POST with no body and returns the HTTP status, or 0
	 * if anything throws.
	 */
	public static int updateProfile(String firstname, String lastname, String birthday, String gender, String address, String country, String city, String zipCode) {
		try{
			// Only names, address and city go through URLEncoder; gender, zip code, birthday and
			// country id are appended as they are, so they must already be URL-safe. A null
			// free-text field makes URLEncoder throw, and the method returns 0.
			URL url = new URL(Constantes.WEB_UPDATE_PROFILE  + "userid=" + CamIpManager.getInstance().getUser().getId() + "&name="+URLEncoder.encode(firstname, "UTF-8") 
					+ "&lastName="+URLEncoder.encode(lastname,"UTF-8") + "&gender="+gender + "&adress="+URLEncoder.encode(address,"UTF-8") 
					+ "&town="+URLEncoder.encode(city,"UTF-8") + "&zipCode="+zipCode + "&birthDate="+birthday + "&countryId="+country 
					+ "&language=" + CamIpManager.getInstance().getCurrentLanguage());
			
	        HttpURLConnection http = (HttpURLConnection)url.openConnection();
	        http.setDoOutput(true);
	        http.setRequestMethod("POST");
	
	        http.connect();
	        
	        BufferedReader reader = new BufferedReader(new InputStreamReader(http.getInputStream()));
		    String sresult = reader.readLine();
	        Logr.v("updateProfile", "getResponse(): "+sresult);
	        System.out.println("updateProfile getResponse(): "+sresult);
	        Parser.parseAuth(sresult);
	        
	        return http.getResponseCode();
	        
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return 0;
		
	}
	
	
	/**
	 * Fetches the motion list and keeps its image entries. Each entry is stamped with the camera
	 * serial and user id used for the request, so later code can find where it came from. Returns
	 * null on any status other than 200.
	 */
	public static ArrayList<CamImage> getMotionFiles(String userId,String camSn, boolean orderByAscending) throws IOException{
		client = null;
		try {
			// Arguments are passed serial first, then user id, the same order getMotionList uses
			// for this format string.
			String request = String.format(Constantes.WEB_MOTION_LIST, camSn , userId);
			client = new RestClient(request);
			client.Execute(RequestMethod.GET);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if ( client.getResponseCode() != 200){
			return null;
		}
		response = client.getResponse();
		ArrayList<CamImage> motions = Parser.getAllMotionImgs(response);
		if (motions != null) {
			for (int i = 0; i< motions.size(); i++) {
				CamImage ci = motions.get(i);
				ci.camSN = camSn;
				ci.userID = userId;
			}
		}
		return motions;	
	}
	
	
	/**
	 * Same request as getMotionFiles, but Parser picks the video entries; each one is stamped with
	 * the serial and user id in the same way.
	 */
	public static ArrayList<CamImage> getMotionVideo(String userId,String camSn, boolean orderByAscending) throws IOException{
		client = null;
		try {
			String request = String.format(Constantes.WEB_MOTION_LIST, camSn , userId);
			client = new RestClient(request);
			client.Execute(RequestMethod.GET);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if ( client.getResponseCode() != 200){
			return null;
		}
		response = client.getResponse();
		ArrayList<CamImage> motions = Parser.getAllMotionVideos(response);
		if (motions != null) {
			for (int i = 0; i< motions.size(); i++) {
				CamImage ci = motions.get(i);
				ci.camSN = camSn;
				ci.userID = userId;
			}
		}
		return motions;	
	}
	

	
	//GET ALL IMG FROM REP GIVEN
		public static ArrayList<String> getHttpMotionFolder(String userId, String camSerial, boolean isThumbnail) throws IOException{
			ArrayList<String> fileNames = new ArrayList<String>();
			String url = null;
			
			// The thumbnail folder nests under the camera folder: for serial X the path ends in
			// /X/thumbnails_X/ instead of /X/.
			if(isThumbnail)
				url = "http://"+ProductConfig.CLOUD_HTTP_REPOSITORY_ADDR+":"+ProductConfig.CLOUD_HTTP_REPOSITROY_PORT+"/camera_"+userId+"/"+userId+"/"+camSerial+"/thumbnails_" + camSerial +"/";
			else
				url = "http://"+ProductConfig.CLOUD_HTTP_REPOSITORY_ADDR+":"+ProductConfig.CLOUD_HTTP_REPOSITROY_PORT+"/camera_"+userId+"/"+userId+"/"+camSerial+"/";
				
			
			// maxBodySize(0) removes Jsoup's size limit, so a long listing is not cut off and no
			// file names are lost.
			Document doc = Jsoup.connect(url).maxBodySize(0).get();

			Elements links = doc.getElementsByAttribute("href"); 
			for (Element link : links) {
			    String text = link.ownText();
			    if (text.contains(".")) {
			    	fileNames.add(text);
				}
			}
			return fileNames;
		}
	
		//GET ALL IMG FROM REP GIVEN
		public static ArrayList<String> getFtpMotion(String camSerial, String imgToDisplay){
			 ArrayList<String> fileNames = new ArrayList<String>();
			 try{
		            FTPClient ftpClient = new FTPClient();
		            ftpClient.connect(ProductConfig.CLOUD_FTP_REPOSITORY_ADDR, ProductConfig.CLOUD_FTP_REPOSITROY_PORT);
		            ftpClient.login(CamIpManager.getInstance().getFtpLogin(), CamIpManager.getInstance().getFtpPass());
		            
		            System.out.println("status :: "+ftpClient.getStatus());
		            
		            // Binary mode and passive mode are set before listing; in passive mode the
		            // client opens the data connection itself, which works from behind NAT.
		            ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
		            ftpClient.enterLocalPassiveMode();
		            
		            try {
			            FTPFile[] files = ftpClient.listFiles("/home/camera_upload/"+camSerial+"/"+imgToDisplay);
		            	 for (int i = 0; i< files.length; i++) {
		        			System.out.println("Files->: "+files[i].getName());
		        			// The match is case-sensitive, so "A.JPG" is not included.
		        			if (files[i].getName().endsWith(".jpg")) {
		        					fileNames.add(files[i].getName());
							}
		        		}
		            	 ftpClient.logout();
		                 ftpClient.disconnect();
		            }
					catch (Exception e) {
						e.printStackTrace();
						ftpClient.logout();
		                ftpClient.disconnect();
					}
		            
		           
			 }catch (Exception fe) {
					fe.printStackTrace();
			}
	            return fileNames;
		}
		
		/**
		 * Uppercases the text, appends a fixed salt and returns the lowercase hex MD5 of the bytes
		 * in the platform default charset, or null if MD5 is unavailable.
		 */
		public static String MD5(String text) {
			text = text.toUpperCase() + Constantes.MD5_SALT;
		   try {
		        java.security.MessageDigest md = java.security.MessageDigest.getInstance("MD5");
		        byte[] array = md.digest(text.getBytes());
		        StringBuffer sb = new StringBuffer();
		        for (int i = 0; i < array.length; ++i) {
		          // OR-ing with 0x100 always gives three hex digits and substring keeps the last
		          // two, so byte 0x0A becomes "10a" and then "0a", which keeps the result at 32
		          // characters.
		          sb.append(Integer.toHexString((array[i] & 0xFF) | 0x100).substring(1,3));
		       }
		        return sb.toString();
		    } catch (java.security.NoSuchAlgorithmException e) {
		    }
		   	return null;
		}
		
		
		/**
		 * Unsalted MD5 that keeps the input's case, returned as lowercase hex, or an empty string
		 * if MD5 is unavailable.
		 */
		public static final String md5(final String s) {

		    try {
		        // Create MD5 Hash
		        MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
		        digest.update(s.getBytes());
		        byte messageDigest[] = digest.digest();

		        StringBuilder hexString = new StringBuilder();
		        for (byte aMessageDigest : messageDigest) {
		            String h = Integer.toHexString(0xFF & aMessageDigest);
		            // Pads single digits with a leading zero: 0x0A gives "a" and then "0a", the
		            // same result the other helper gets with its 0x100 trick.
		            while (h.length() < 2)
		                h = "0" + h;
		            hexString.append(h);
		        }
		        return hexString.toString();

		    } catch (NoSuchAlgorithmException e) {
		        e.printStackTrace();
		    }
		    return "";
		} 

		/**
		 * Changes the password with a GET on RestClient, with the user id formatted as is and the
		 * three passwords URL-encoded. Returns Parser.changePass's text, or null on any status
		 * other than 200.
		 */
		public static String changeUserPassword(final int userId, final String oldPass, final String newPass, final String confirmNewPass) {
			String requestUrl = String.format(Constantes.UPDATE_PASSWORD,userId,encodeParam(oldPass),encodeParam(newPass),encodeParam(confirmNewPass),CamIpManager.getInstance().getCurrentLanguage());

			Logr.v(TAG, "changeUserPassword");
			try {
				client = new RestClient(requestUrl);
				client.Execute(RequestMethod.GET);
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (client.getResponseCode() != 200) {
				return null;
			}
			Logr.e("", "update pass: "+client.getResponse());
			return Parser.changePass(client.getResponse());
		}
		
		
		/**
		 * Requests a password reset for the URL-encoded email with a POST that has no body.
		 * Returns Parser.resetPass's text for the first reply line, or null when nothing was read.
		 */
		public static String resetUserPassword(final String email) {
			
			String response = null;
			
			
			String requestUrl = String.format(Constantes.RESET_PASSWORD,encodeParam(email),CamIpManager.getInstance().getCurrentLanguage());

			Logr.v(TAG, "resetUserPassword : " + requestUrl);
			
			try {
		        URL url = new URL(requestUrl);
		        HttpURLConnection http = (HttpURLConnection)url.openConnection();
		        http.setDoOutput(true);
		        http.setRequestMethod("POST");
		        
		        http.connect();
		        
		        BufferedReader reader = new BufferedReader(new InputStreamReader(http.getInputStream()));
			    response = reader.readLine();
		
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (response != null) {
				return Parser.resetPass(response);
			}
			
			return null;
		}

		
		/**
		 * Form-encodes a value as UTF-8, so "a b&c" becomes "a+b%26c". A null input returns null,
		 * which String.format then writes as "null". Java always supports UTF-8, so the fallback
		 * branch exists only to satisfy the checked exception.
		 */
		public static String encodeParam(String value) {
			if (value == null) return null;
			try {
				return URLEncoder.encode(value, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				return value;
			}
		}

		/**
		 * Joins the pairs as name=value with & between them, encoding both sides; [(MobileOS,
		 * android), (languageId, fr)] gives "MobileOS=android&languageId=fr", and an empty list
		 * gives "". The first flag keeps a & from coming before the first pair.
		 */
		private static String getQuery(List<NameValuePair> params) throws UnsupportedEncodingException
		{
		    StringBuilder result = new StringBuilder();
		    boolean first = true;

		    for (NameValuePair pair : params)
		    {
		        if (first)
		            first = false;
		        else
		            result.append("&");

		        result.append(URLEncoder.encode(pair.getName(), "UTF-8"));
		        result.append("=");
		        result.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
		    }

		    return result.toString();
		}
		
		/**
		 * Checks whether a serial number can be added; returns 1 on any status other than 200,
		 * otherwise Parser.parseCheck's code. Callers therefore see the same 1 for a transport
		 * failure and for a parsed reply of 1.
		 */
		public static int checkSNCam(final String sn) {
			String requestUrl = String.format(Constantes.CHECKSNADDCAM,sn,CamIpManager.getInstance().getCurrentLanguage());
			Logr.v(TAG, "checkSNCAM : " + requestUrl);
			try {
				client = new RestClient(requestUrl);
				client.Execute(RequestMethod.GET);
				
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (client.getResponseCode() != 200) {
				return 1;
			}
			Logr.e("", "check: "+client.getResponse());
			return Parser.parseCheck(client.getResponse());
		}
	
}
