/*
 * Sends HTTP requests to an IP camera and hands back the status code and response body. An
 * instance is built with a camera and a relative path, then given a listener and an optional
 * caller. It is fetched with Get on the calling thread, asyncGet on a new thread, or sendGet, and
 * every outcome goes to the listener's onWebServiceResponse, with -1 and a null body on failure.
 * The static methods POST a body to a full URL and return either the Integer status code or the
 * String body, chosen by a flag. They read credentials from the CamIpManager singleton's current
 * device, except First_exec, which takes them as arguments.
 */
package com.selvomex.camip.parser;

import android.util.Base64;
import android.util.Log;

import com.selvomex.camip.models.IpCamModel;
import com.selvomex.camip.parser.wsxml.WebServiceListener;
import com.selvomex.camip.ressources.CamIpManager;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

import org.apache.http.HttpResponse;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class iPixordCamAPIConnection {

    /**
     * ************************************
     * Constants
     * *************************************
     */
    public static String TAG = "CamAPIConnection";

    /**
     * ************************************
     * Variables & Objects
     * *************************************
     */
    private Object caller;
    /**
     * Supplies the login and password for Get and sendGet, and the host for sendGet only; Get
     * takes its host from CamIpManager instead.
     */
    private IpCamModel current_cam;
    private String path;
    /**
     * Get and sendGet call this without a null check, so setWebServiceListener must run before
     * either of them.
     */
    private WebServiceListener ws_listener;


    /**
     * ************************************
     * Constructors
     * *************************************
     */
    public iPixordCamAPIConnection(IpCamModel cam, String path) {
        this.current_cam = cam;
        this.path = path;
    }

    /**
     * Returns this so the setters can be chained after the constructor, e.g. new
     * iPixordCamAPIConnection(cam, "x").setWebServiceListener(l).setCaller(c).
     */
    public iPixordCamAPIConnection setWebServiceListener(WebServiceListener ws_listener) {
        this.ws_listener = ws_listener;
        return this;
    }

    /**
     * The caller is passed back unchanged as the first argument of every listener callback, so one
     * listener can tell which request answered; it stays null if never set.
     */
    public iPixordCamAPIConnection setCaller(Object caller) {
        this.caller = caller;
        return this;
    }

    /**
     * ************************************
     * Functions
     * *************************************
     */
    public void asyncGet() {
        // Runs Get on a fresh thread so the network call does not block the caller; the listener
        // is therefore invoked on that background thread, not on the thread that called asyncGet.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Get();
            }
        }).start();

    }

    public void Get() {
        // Both limits are in milliseconds: 6000 to establish the connection and 6000 to wait for
        // data on the socket.
        final int TIME_OUT_SOCKET = 6000;
        final int TIME_OUT_CONNEXION = 6000;

        /**
         * Variables
         */
        int status_code = -1;
        // Stays empty unless the body is read, and is only passed on when the request and the body
        // read both succeed.
        String html_response_body = "";
        try {
            String current_cam_login = current_cam.getCamLogin();
            String current_cam_password = current_cam.getCamPassword();

            HttpParams httpParams = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParams, TIME_OUT_CONNEXION);
            HttpConnectionParams.setSoTimeout(httpParams, TIME_OUT_SOCKET);
            HttpConnectionParams.setSoTimeout(httpParams, TIME_OUT_SOCKET);

            // Only spaces are encoded, e.g. "cgi bin/a b" becomes "cgi%20bin/a%20b"; other
            // reserved characters are left as they are.
            path = path.replace(" ", "%20");

            String url = "http://";
            // The host comes from CamIpManager's current device, not from current_cam, so the
            // credentials of current_cam are sent to whichever device the manager currently holds.
            url += CamIpManager.getInstance().getCurrentCamDevice().getIpInt() + "/";
            url += path;

            Log.i(TAG, "Async call for GET webservice " + url);


            HttpGet request = new HttpGet(url);
            request.setParams(httpParams);

            try {

                request.setHeader("Content-Type", "text/plain");

                // The Basic auth header is added only when both login and password are non-null;
                // otherwise the request goes out without credentials.
                if (current_cam_login != null && current_cam_password != null) {
                    Log.v(TAG, "Using auth : " + current_cam_login + ", ***");
                    request.addHeader(BasicScheme.authenticate(new UsernamePasswordCredentials(
                            current_cam_login, current_cam_password), "UTF-8", false));
                }

                DefaultHttpClient client = new DefaultHttpClient(httpParams);
                // execute blocks until the response headers arrive or a timeout fires; a timeout
                // or an unreachable host throws and lands in the catch below, which reports -1.
                HttpResponse response = client.execute(request);
                response.setParams(httpParams);

                status_code = response.getStatusLine().getStatusCode();

                // BasicResponseHandler throws HttpResponseException, a ClientProtocolException,
                // for any status of 300 or above, so a 401 from the camera reaches this catch and
                // the listener sees -1 and null rather than 401.
                try {

                    //Fetch response body
                    html_response_body = new BasicResponseHandler().handleResponse(response);

                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                    e.getCause();
                    e.getMessage();
                    ws_listener.onWebServiceResponse(caller, -1, null);
                    return;
                }

            } catch (Exception e) {
                // Covers I/O failures from execute and from the body read; each failure branch
                // returns, so the success callback below is not reached after a failure.
                e.printStackTrace();
                e.getMessage();
                ws_listener.onWebServiceResponse(caller, -1, null);
                return;

            }
        }catch (Exception t){
            // Catches failures before the request is sent, such as a null current device in
            // CamIpManager or a URL that HttpGet rejects; the listener again gets -1 and null.
            t.printStackTrace();
            t.getMessage();
            ws_listener.onWebServiceResponse(caller, -1, null);
            return;
        }
        // Reached only when every step succeeded, so status_code here is a real HTTP status below
        // 300.
        ws_listener.onWebServiceResponse(caller, status_code, html_response_body);
        Log.e(TAG,"responseBody+"+status_code);

    }


    /**
     * Posts postData to url and returns an Integer status code when get_status_code is true,
     * otherwise the String body; callers must cast the Object result to match the flag.
     * Credentials come from CamIpManager's current device and are attached only when use_auth is
     * true.
     */
    static Object exec(String url, String postData, boolean get_status_code, boolean use_auth) {
        final int TIME_OUT_SOCKET = 6000;
        final int TIME_OUT_CONNEXION = 6000;
        Log.v(TAG, "exec " + url + " " + use_auth);


        /**
         * Variables
         */
        int status_code = -1;
        String html_response_body = "";

        try {
            String current_cam_login = CamIpManager.getInstance().getCurrentCamDevice().getCamLogin();

            String current_cam_password = CamIpManager.getInstance().getCurrentCamDevice().getCamPassword();

            HttpParams httpParams = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParams, TIME_OUT_CONNEXION);
            HttpConnectionParams.setSoTimeout(httpParams, TIME_OUT_SOCKET);

            url = url.replace(" ", "%20");
            Log.e(TAG, url);
            HttpPost request = new HttpPost(url);
            // getBytes uses the platform default charset; a null postData throws
            // NullPointerException, which the generic catch turns into a -1 or "" result.
            request.setEntity(new ByteArrayEntity(postData.getBytes()));

            if (use_auth) {
                Log.i(TAG, "Using auth : " + current_cam_login + ",***");
                request.addHeader(BasicScheme.authenticate(new UsernamePasswordCredentials(
                        current_cam_login, current_cam_password), "UTF-8", false));
            }

            DefaultHttpClient client = new DefaultHttpClient(httpParams);
            HttpResponse response = client.execute(request);
            response.setParams(httpParams);

            status_code = response.getStatusLine().getStatusCode();

            //Fetch response body
            html_response_body = new BasicResponseHandler().handleResponse(response);

            Log.e(TAG, html_response_body);
        } catch (ClientProtocolException e) {
            // For a status of 300 or above, status_code is already set when handleResponse throws,
            // so a 401 yields Integer 401, or an empty body string when the body was asked for.
            e.printStackTrace();
            return get_status_code ? status_code : html_response_body;
        } catch (Exception e) {
            // Other failures fall through to the normal return: status_code is -1 if no response
            // arrived, or the real code if the failure came after it.
            e.printStackTrace();
        }
        if (get_status_code) {
            Log.i(TAG, "Statut code === " + status_code);
            return Integer.valueOf(status_code);
        } else {
            return html_response_body;
        }
    }

    /**
     * Same POST flow and result contract as exec, with longer 8000 ms timeouts and the response
     * body logged at debug level.
     */
    static Object ExecuteFirstPasswordChange(String url, String postData, boolean get_status_code, boolean use_auth) {
        final int TIME_OUT_SOCKET = 8000;
        final int TIME_OUT_CONNEXION = 8000;

        Log.v(TAG, "exec " + url + " " + use_auth);

        /**
         * Variables
         */
        int status_code = -1;
        String html_response_body = "";

        try {
            String current_cam_login = CamIpManager.getInstance().getCurrentCamDevice().getCamLogin();

            String current_cam_password = CamIpManager.getInstance().getCurrentCamDevice().getCamPassword();

            HttpParams httpParams = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParams, TIME_OUT_CONNEXION);
            HttpConnectionParams.setSoTimeout(httpParams, TIME_OUT_SOCKET);

            url = url.replace(" ", "%20");

            HttpPost request = new HttpPost(url);
            request.setEntity(new ByteArrayEntity(postData.getBytes()));

            if (use_auth) {
                Log.i(TAG, "Using auth : " + current_cam_login + ",***");
                request.addHeader(BasicScheme.authenticate(new UsernamePasswordCredentials(
                        current_cam_login, current_cam_password), "UTF-8", false));
            }

            DefaultHttpClient client = new DefaultHttpClient(httpParams);
            HttpResponse response = client.execute(request);
            response.setParams(httpParams);

            status_code = response.getStatusLine().getStatusCode();

            //Fetch response body
            html_response_body = new BasicResponseHandler().handleResponse(response);

            Log.d("RESPONSE body", html_response_body);

        } catch (ClientProtocolException e) {
            e.printStackTrace();
            return get_status_code ? status_code : html_response_body;
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (get_status_code) {
            return Integer.valueOf(status_code);
        } else {
            return html_response_body;
        }
    }


    /**
     * Same POST flow and result contract as exec, but the Login and Password arguments
     * authenticate instead of the current device's stored credentials, so the caller chooses the
     * account.
     */
    static Object First_exec(String url, String postData, boolean get_status_code, boolean use_auth, String Login, String Password) {
        final int TIME_OUT_SOCKET = 6000;
        final int TIME_OUT_CONNEXION = 6000;
        Log.v(TAG, "exec " + url + " " + use_auth);

        /**
         * Variables
         */
        int status_code = -1;
        String html_response_body = "";

        try {

            HttpParams httpParams = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParams, TIME_OUT_CONNEXION);
            HttpConnectionParams.setSoTimeout(httpParams, TIME_OUT_SOCKET);

            url = url.replace(" ", "%20");

            HttpPost request = new HttpPost(url);
            request.setEntity(new ByteArrayEntity(postData.getBytes()));

            if (use_auth) {
                Log.i(TAG, "Using auth : " + Login + ",***");
                request.addHeader(BasicScheme.authenticate(new UsernamePasswordCredentials(
                        Login, Password), "UTF-8", false));
            }

            DefaultHttpClient client = new DefaultHttpClient(httpParams);
            HttpResponse response = client.execute(request);
            response.setParams(httpParams);

            status_code = response.getStatusLine().getStatusCode();

            //Fetch response body
            html_response_body = new BasicResponseHandler().handleResponse(response);
            Log.e(TAG, " " + html_response_body);
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            return get_status_code ? status_code : html_response_body;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Logged on every path except the early ClientProtocolException return above.
        Log.e(TAG, " " + html_response_body + " code " + status_code);
        if (get_status_code) {
            return Integer.valueOf(status_code);
        } else {
            return html_response_body;
        }
    }

    /**
     * Same result contract as exec, but sent through HttpURLConnection, with the Authorization
     * header value taken from the header BasicScheme builds.
     */
    static Object execc(String url, String postData, boolean get_status_code, boolean use_auth) {
        final int TIME_OUT_SOCKET = 6000;
        final int TIME_OUT_CONNEXION = 6000;
        Log.v(TAG, "exec " + url + " " + use_auth);

        /**
         * Variables
         */
        int status_code = -1;
        String html_response_body = "";

        try {
            String current_cam_login = CamIpManager.getInstance().getCurrentCamDevice().getCamLogin();
            String current_cam_password = CamIpManager.getInstance().getCurrentCamDevice().getCamPassword();

            HttpParams httpParams = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParams, TIME_OUT_CONNEXION);
            HttpConnectionParams.setSoTimeout(httpParams, TIME_OUT_SOCKET);

            url = url.replace(" ", "%20");

            java.net.URL getUrl = new URL(url);
            HttpURLConnection connection = (HttpURLConnection) getUrl.openConnection();


            if (use_auth) {
                Log.i(TAG, "Using auth : " + current_cam_login + ",***");
                connection.setRequestProperty("Authorization",
                        BasicScheme.authenticate(new UsernamePasswordCredentials(
                                current_cam_login, current_cam_password), "UTF-8", false).getValue());
            }

            connection.setRequestMethod("POST");
            connection.setReadTimeout(TIME_OUT_SOCKET);
            connection.setConnectTimeout(TIME_OUT_CONNEXION);

            //Send request
            DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
            // Writing to getOutputStream opens the connection and fixes the request as a POST with
            // this body, so the method, timeouts and Authorization header must be set before this
            // point.
            wr.writeBytes(postData);

            // Execute HTTP Post Request
            connection.connect();
            BufferedReader rdr = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            // Only the first line of the body is kept; a reply of "a\nb" returns "a", and an empty
            // body gives null.
            html_response_body = rdr.readLine();
            // getInputStream throws for statuses of 400 and above, so this line is then skipped
            // and status_code stays -1 rather than the real code.
            status_code = connection.getResponseCode();

            Log.e(TAG, html_response_body);
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            return status_code;
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (get_status_code) {
            return status_code;
        } else {
            return html_response_body;
        }
    }

    /**
     * Performs a GET against current_cam's address with a hand-built Basic auth header and reports
     * the whole body to the listener; it runs on the calling thread.
     */
    public void sendGet(String path) {
        path = path.replace(" ", "%20");

        String url = "http://";
        url += current_cam.getIpInt() + "/";
        url += path;

        java.net.URL requestUrl = null;
        try {
            requestUrl = new URL(url);
        } catch (MalformedURLException e1) {
            e1.printStackTrace();
        }
        HttpURLConnection con = null;
        try {
            con = (HttpURLConnection) requestUrl.openConnection();
            // Only a 13000 ms connect timeout is set here; no read timeout is applied, so reading
            // waits as long as the connection's default allows.
            con.setConnectTimeout(13000);
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        try {
            con.setRequestMethod("GET");
            String authString = current_cam.getCamLogin() + ":" + current_cam.getCamPassword();
            // NO_WRAP keeps the Base64 text on one line as an HTTP header needs; login "a" and
            // password "b" give "a:b", encoded as "YTpi". getBytes uses the platform default
            // charset.
            String encoding = Base64.encodeToString(authString.getBytes(), Base64.NO_WRAP);
            con.setRequestProperty("Authorization", "Basic " + encoding);
        } catch (ProtocolException e) {
            e.printStackTrace();
        }

        // The request is sent by getResponseCode below, so every header must be set before that
        // call.
        con.setRequestProperty("User-Agent", "Mozilla/5.0");

        int responseCode = 0;
        try {
            // If this throws, responseCode keeps its initial 0, and that 0 is what the final
            // callback receives.
            responseCode = con.getResponseCode();
        } catch (IOException e) {
            e.printStackTrace();
        }
        BufferedReader in = null;
        try {
            in = new BufferedReader(new InputStreamReader(con.getInputStream()));
        } catch (IOException e) {
            e.printStackTrace();
            ws_listener.onWebServiceResponse(caller, -1, null);
            return;
        }
        String inputLine;
        StringBuffer response = new StringBuffer();

        try {
            // Lines are joined with no separator, so a reply of "a" then "b" reaches the listener
            // as "ab".
            while ((inputLine = in.readLine()) != null) {
                response.append(inputLine);
            }
        } catch (IOException e) {
            e.printStackTrace();
            ws_listener.onWebServiceResponse(caller, -1, null);

        }
        try {
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
            ws_listener.onWebServiceResponse(caller, -1, null);

        }

//print result
        System.out.println(response.toString());
        // The listener gets the code read earlier together with the joined body text.
        ws_listener.onWebServiceResponse(caller, responseCode, response.toString());

    }
}
