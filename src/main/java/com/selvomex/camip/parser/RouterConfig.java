package com.selvomex.camip.parser;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;

public class RouterConfig
{
    private static final String API_LOGIN = "/api/user/login";
    private static final String API_SESSION = "/api/user/session";
    private static final String API_ACTIVATE_UPNP = "/api/security/upnp";
    private static final String API_LOGIN_DATA = "<request><Username>admin</Username><Password>YWRtaW4=</Password></request>";
    private static final String API_SESSION_DATA = "<request><keep>1</keep></request>";
    private static final String API_ACTIVATE_DATA = "<request><UpnpStatus>1</UpnpStatus></request>";

    public static int activateUPNPFromRouter(final String ipAdr)
            throws Exception
    {
        final String url = "http://" + ipAdr + API_ACTIVATE_UPNP;
        HttpPost httpPost = new HttpPost(url);
        StringEntity se = new StringEntity(API_ACTIVATE_DATA, HTTP.UTF_8);
        se.setContentType("text/xml");
        httpPost.setEntity(se);
        HttpResponse httpResponse = new DefaultHttpClient().execute(httpPost);

        // throws on a non-2xx status
        new BasicResponseHandler().handleResponse(httpResponse);

        return httpResponse.getStatusLine().getStatusCode();
    }

    public static int openSession(final String ipAdr)
            throws Exception
    {
        final String url = "http://" + ipAdr + API_SESSION;
        HttpPost httpPost = new HttpPost(url);
        StringEntity se = new StringEntity(API_SESSION_DATA, HTTP.UTF_8);
        se.setContentType("text/xml");
        httpPost.setEntity(se);
        HttpResponse httpResponse = new DefaultHttpClient().execute(httpPost);

        // throws on a non-2xx status
        new BasicResponseHandler().handleResponse(httpResponse);

        return httpResponse.getStatusLine().getStatusCode();
    }

    public static int authenticate(final String ipAdr)
            throws Exception
    {
        final String url = "http://" + ipAdr + API_LOGIN;
        HttpPost httpPost = new HttpPost(url);
        StringEntity se = new StringEntity(API_LOGIN_DATA, HTTP.UTF_8);
        se.setContentType("text/xml");
        httpPost.setEntity(se);
        HttpResponse httpResponse = new DefaultHttpClient().execute(httpPost);

        // throws on a non-2xx status
        new BasicResponseHandler().handleResponse(httpResponse);

        return httpResponse.getStatusLine().getStatusCode();
    }
}
