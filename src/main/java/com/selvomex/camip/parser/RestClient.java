package com.selvomex.camip.parser;

import com.selvomex.camip.utils.Logr;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

public class RestClient
{
	
	public enum RequestMethod
	{
		GET,POST
	}
	
	private ArrayList <NameValuePair> params;
	private ArrayList <NameValuePair> headers;
	
	private String url;
	
	private int responseCode;
	private String message;
	private String returnString=null;
	
	private String response;
	private String param;
	private DefaultHttpClient client;
	
private HttpGet requestGet;
private HttpPost requestPost;


	public String getErrorMessage()
	{
		return response;
	}
	
	public String getResponse()
	{
		return response;
	}
	
	public int getResponseCode()
	{
		return responseCode;
	}
	
	
	public void AddParam(String name, String value)
	{
		params.add(new BasicNameValuePair(name, value));
	}
	
	public void AddHeader(String name, String value)
	{
		headers.add(new BasicNameValuePair(name, value));
	}

	public String Execute(RequestMethod method) throws Exception
	{

		switch(method) 
		{
			case GET:
			{
				//add parameters
				String combinedParams = "";
				if(!params.isEmpty())
				{
					combinedParams += "?";
					for(NameValuePair p : params)
					{
						String paramString = p.getName() + "=" + URLEncoder.encode(p.getValue(),"UTF-8");
						if(combinedParams.length() > 1)
						{
							combinedParams  +=  "&" + paramString;
						}
						else
						{
							combinedParams += paramString;
						}
					}
				}

				 requestGet = new HttpGet(url + combinedParams);
				
				//add headers
				for(NameValuePair h : headers)
				{
					requestGet.addHeader(h.getName(), h.getValue());
				}

				executeRequest(requestGet, url);
				break;
			}
			case POST:
			{
				requestPost = new HttpPost(url);
				
				 //add headers
			    for(NameValuePair h : headers)
			    {
				    	requestPost.addHeader(h.getName(), h.getValue());
			    }

			    if(!params.isEmpty()){
		                    requestPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			    }

			    executeRequest(requestPost, url);
			    break;
			}
		}
		
		return returnString;
	}


	public void httpPost(String uri, String json) throws UnsupportedEncodingException
	{  
	    HttpPost httpPost = new HttpPost(uri);  
	    StringEntity se = new StringEntity(json);  
	      
	    se.setContentType(new BasicHeader(HTTP.CONTENT_TYPE,"application/json"));  
	    httpPost.setEntity(se);  
	    executeRequest(httpPost, url);
	}  
	
	private void executeRequest(HttpUriRequest request, String url) 
	{
		client = new DefaultHttpClient();
		
		URL hostUrl =ConvertToUrl(url);
		try
		{

			HttpURLConnection urlConn = (HttpURLConnection) hostUrl.openConnection();
			urlConn.setReadTimeout( 6000 ); // define in milliseconds
			urlConn.setConnectTimeout( 6000 ); // define in milliseconds
			responseCode = urlConn.getResponseCode();
			Logr.e("RESTCLIENT", "*****responseCode: " + responseCode);
			if( responseCode == 200 )
			{
				InputStream  in = new BufferedInputStream( urlConn.getInputStream() );
				response= convertStreamToString(in);
				returnString="OK";
				
				in.close();
			}
		}
		catch (ClientProtocolException e)
		{
			client.getConnectionManager().shutdown();
			e.printStackTrace();
		}
		catch (IOException e)
		{
			client.getConnectionManager().shutdown();
			returnString ="error";
			e.printStackTrace();
		}
	}
	
	public void cancel()
	{
		if (requestPost!=null)
			requestPost.abort();
		if (requestGet!=null)
			requestGet.abort();
	}

	private static String convertStreamToString(InputStream is) 
	{
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
	    StringBuilder sb = new StringBuilder();

	    String line = null;
	    try 
	    {
	        while ((line = reader.readLine()) != null) 
	        {
	            sb.append(line + "\n");
	        }
	    }
	    catch (IOException e) 
	    {
	    	e.printStackTrace();
	    }
	    finally 
	    {
	        try 
	        {
	            is.close();
	        } 
	        catch (IOException e) 
	        {
	        	e.printStackTrace();
	        }
	    }
	 
	    return sb.toString();
	}



	public RestClient(String url)
	{
		this.url = url;

		params = new ArrayList<NameValuePair>();
		headers = new ArrayList<NameValuePair>();
		requestGet = null;
		requestPost = null;
	}

	public RestClient() 
	{
		requestGet = null;
		requestPost = null;
	}

	private URL ConvertToUrl(String urlStr)
	{
		try
		{
		// a URL whose values are already encoded is used as it is: quoting it again turns each % into %25
		try { return new URI(urlStr).toURL(); } catch (URISyntaxException e) { }
		URL url= new URL(urlStr);
		URI uri=  new URI(url.getProtocol(), url.getUserInfo(), url.getHost(), url.getPort(), url.getPath(), url.getQuery(),url.getRef());
		return uri.toURL();
		}
		catch (Exception e)
		{
		e.printStackTrace();
		}
		return null;
		}
		}
