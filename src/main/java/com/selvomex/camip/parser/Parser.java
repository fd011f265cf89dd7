package com.selvomex.camip.parser;

import android.content.Context;
import android.util.Log;

import com.selvomex.camip.models.CamImage;
import com.selvomex.camip.models.Country;
import com.selvomex.camip.models.IpCamModel;
import com.selvomex.camip.models.Notifs;
import com.selvomex.camip.models.User;
import com.selvomex.camip.ressources.CamIpManager;
import com.selvomex.camip.utils.Logr;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Parser
{
	private static final String TAG = "Parser";
    public static String error;


    public static int addUser(String json)
    {
	    try
	    {
		    Logr.v(TAG, "addUser: " + json);
		    JSONObject rootObject = new JSONObject(json);
		    Boolean sucess = rootObject.getBoolean("Success");
		    if (sucess)
		    {
				JSONObject results = rootObject.getJSONObject("Results");
				return results.getInt("UserId");
		    }
		    else
		    {
		    	error = rootObject.getString("Errors");
                System.out.println("error"+error);
		    }
	    } 
	    catch (Exception e) 
	    {
				e.printStackTrace();
		}
		return -1;
    }


	public static int addCamToUser(String json)
	{
        try
        {
	        Logr.v(TAG, "addCamToUser: " + json);
            JSONObject rootObject = new JSONObject(json);
            Boolean sucess = rootObject.getBoolean("Success");
            if (sucess)
            {
                return rootObject.getInt("Results");
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return -1;
    }

	public static ArrayList<Country> getCountry(String json)
	{
		ArrayList<Country> list = new ArrayList<Country>();
		try
		{
			JSONObject rootObject = new JSONObject(json);
			Boolean sucess = rootObject.getBoolean("Success");
			if (sucess)
			{
				JSONArray countries = rootObject.getJSONArray("Results");
				for (int i = 0; i < countries.length(); i++)
				{
					Country country = new Country();
					JSONObject rec = countries.getJSONObject(i);
					country.setCountryName(rec.getString("CountryName"));
					country.setId(rec.getInt("CountryID"));
					list.add(country);
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return list;
	}


	public static boolean parseAuth(String json)
	{
        User user = new User();
		JSONObject results;
		try
		{
			JSONObject rootObject = new JSONObject(json);
			Boolean sucess = rootObject.getBoolean("Success");
			if (sucess)
			{
				results = rootObject.getJSONObject("Results");
               System.out.println("USER ID"+results.getInt("UserId"));
                user.setId(results.getInt("UserId"));
                try
                {
                    user.setFirsName(results.getString("Name"));
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                try
                {
                user.setLastName(results.getString("LastName"));
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                try
                {
                user.setImg_url(results.getString("PhotoName"));
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                try
                {
                user.setGender(results.getString("Gender"));
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                try
                {
                user.setTown(results.getString("Town"));
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                try
                {
                    user.setZipCode(results.getString("ZipCode"));
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                try
                {
                user.setCountry(results.getString("Country"));
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                try
                {
                user.setCountryId(results.getInt("CountryId"));
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                try
                {
                user.setPhoneNumber(results.getString("PhoneNumber"));
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                try
                {
                user.setAdress(results.getString("Adress"));
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

                try
                {
                 user.setBirthday(results.getString("Birthday"));
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                try
                {
                user.setEmail(results.getString("Email"));
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                try
                {
                user.setTimezone(results.getString("TimeZone"));
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
				try
				{
					CamIpManager.getInstance().setFtpLogin(results.getString("LoginFtp"));
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				try
				{
					CamIpManager.getInstance().setFtpPass(results.getString("PwdFTP"));
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}

                CamIpManager.getInstance().setUser(user);
				return true;
			}
			else
			{
				return false;
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return false;
	}

    public static ArrayList<Notifs> getAllNotif(String json)
    {
        ArrayList<Notifs> list = new ArrayList<Notifs>();

	    try
	    {
            JSONObject rootObject = new JSONObject(json);
		    Boolean sucess = rootObject.getBoolean("Success");
		    if (sucess)
		    {
			    JSONObject jsonResults = rootObject.getJSONObject("Results");
			    try
			    {
				    CamIpManager.getInstance().setAlertPageNmbr(jsonResults.getInt("PageNumber"));
			    }
			    catch (Exception e) {}

			    JSONArray jNotifs = jsonResults.getJSONArray("CamNotificationlist");
			    for (int i = 0; i < jNotifs.length(); i++)
			    {
				    Notifs notifs = new Notifs();
				    JSONObject rec = jNotifs.getJSONObject(i);
				    notifs.setUserNotificationID(rec.getString("UserNotificationID"));
				    notifs.setUserID(rec.getString("UserID"));
				    notifs.setIsRead(rec.getBoolean("IsRead"));
				    notifs.setDate(rec.getString("Date"));
				    notifs.setMessage(rec.getString("Message"));
				    notifs.setTypeID(rec.getString("TypeID"));
				    list.add(notifs);
			    }
		    }
		    else
		    {
			    return null;
		    }
	    }
	    catch (JSONException e)
	    {
            e.printStackTrace();
        	Logr.e(TAG, "json getAllNotif");
        }

        Logr.v("Service", "AllNotifs: " + list.size());
        return list;
    }




public static String getAddCamNewPassword(String json)
{
    String newPassword="";
    try
    {
        JSONObject rootObject = new JSONObject(json);
        Boolean sucess = rootObject.getBoolean("Success");
        if (sucess)
        {
            JSONObject results = rootObject.getJSONObject("Results");
             newPassword = results.getString("PasswordCam");

       }
    }
    catch (Exception e)
    {
    }

return newPassword;
}
    public static boolean getCamStatus(String json)
    {
        boolean status = false;
        try
        {
            JSONObject rootObject = new JSONObject(json);
            if (rootObject.getBoolean("Success"))
            {
                status = rootObject.getBoolean("Results");
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            Logr.e(TAG, "json getCamStatus");
        }


        return status;
    }
    public static ArrayList<IpCamModel> getAllCAM(String json)
    {
        ArrayList<IpCamModel> list = new ArrayList<IpCamModel>();

        try
        {
            JSONObject rootObject = new JSONObject(json);
            Boolean sucess = rootObject.getBoolean("Success");
            if (sucess)
            {
                JSONArray jCams = rootObject.getJSONArray("Results");
                for (int i = 0; i < jCams.length(); i++)
                {
                    IpCamModel camera = new IpCamModel();
                    JSONObject rec = jCams.getJSONObject(i);
                    camera.setSerialNumber(rec.getString("CamSN"));
                    camera.setCameraName(rec.getString("CamName"));
                    camera.setCamLogin(rec.getString("LoginCam"));
                    camera.setCamPassword(rec.getString("PasswordCam"));
                    camera.setIpExt(rec.getString("IpExt"));
                    camera.setIpInt(rec.getString("IpInt"));
                    camera.setWifiName(rec.getString("WifiName"));
                    camera.setWifiPass(rec.getString("WifiCode"));
                    camera.setWifiStaticIP(rec.getString("WifiIp"));
                    camera.setModelName(rec.getString("ModelName"));
                    camera.setModelDesc(rec.getString("ModelDesc"));
                    camera.setPortExt(rec.getString("PortExt"));
                    camera.setPortInt(rec.getString("PortInt"));
                    camera.setSdCard(rec.getBoolean("SDCard"));
                    camera.setGatewayMac(rec.getString("GatewayMac"));
                    camera.setFtpStatut(false);



                    list.add(camera);
                }
                CamIpManager.getInstance().setAllWebUPNPcam(list);
                CamIpManager.getInstance().setAllUPNPcam(list);
                System.out.println("camlist: "+CamIpManager.getInstance().getAllUPNPcam().size());

            }
            else
            {
                return null;
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            Logr.e(TAG, "json getAllNotif");
        }

        Logr.v("Service", "AllNotifs: " + list.size());
        return list;
    }


    public static ArrayList<CamImage> getAllMotionImgs(String json)
    {
        ArrayList<CamImage> list = new ArrayList<CamImage>();

        try
        {
            Log.v(TAG, json);
            JSONObject rootObject = new JSONObject(json);
            if (rootObject.getBoolean("Success"))
            {

                JSONArray json_array = rootObject.getJSONObject("Results").getJSONArray("CamNotificationlist");
                for (int i = 0; i < json_array.length(); i++)
                {
                    CamImage camimg = new CamImage();
                    JSONObject rec = json_array.getJSONObject(i);
                    if (rec.getString("PhotoName").contains("blanc.jpg"))
                    {
                        Log.v(TAG, rec.getString("PhotoName"));
                        continue;
                    }
                    camimg.id = rec.getString("UserNotificationID");
                    camimg.fileName = rec.getString("PhotoName");
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                    camimg.creation_date = format.parse(rec.getString("Date"));
                    Log.v(TAG, rec.getString("PhotoName"));
                    list.add(camimg);
                }
            }
            return list;
        }
        catch (Exception e)
        {
            Log.v(TAG, e.getMessage());

        }

        return list;
    }




    public static ArrayList<CamImage> getAllMotionVideos(String json)
    {
        ArrayList<CamImage> list = new ArrayList<CamImage>();

        try
        {
            Log.v(TAG, json);
            JSONObject rootObject = new JSONObject(json);
            if (rootObject.getBoolean("Success"))
            {
                JSONArray json_array = rootObject.getJSONObject("Results").getJSONArray("CamNotificationlist");
                Log.v("VIDEO", " " + json_array.length());

                for (int i = 0; i < json_array.length(); i++)
                {
                    CamImage camimg = new CamImage();
                    JSONObject rec = json_array.getJSONObject(i);
                    if (rec.getString("PhotoName").contains("off"))
                    {
                        Log.v(TAG, rec.getString("PhotoName"));
                        continue;
                    }
                    camimg.id = rec.getString("UserNotificationID");
                    camimg.fileName = rec.getString("PhotoName");
                    camimg.fileName.replace("jpg", "mp4");
                    Log.v(TAG, rec.getString("PhotoName"));
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                    camimg.creation_date = format.parse(rec.getString("Date"));
                    Log.v(TAG, rec.getString("PhotoName"));
                    list.add(camimg);
                }
            }
            return list;
        }
        catch (Exception e)
        {
            Log.v(TAG, e.getMessage());

        }

        return list;
    }




public boolean getBooleanResponse(String json)
{
	boolean result = false;
	try
	{
		JSONObject rootObject = new JSONObject(json);
		Boolean sucess = rootObject.getBoolean("Success");
		if (sucess)
		{
			result = rootObject.getBoolean("Results");
		}
	}
	catch (Exception e)
	{
		e.printStackTrace();
	}
	return result;
}
    
    

	public static String changePass(String json)
	{
		try
		{
			Logr.v(TAG, "changePass: " + json);
			JSONObject rootObject = new JSONObject(json);
			Boolean sucess = rootObject.getBoolean("Success");
			if (!sucess)
			{
				error = rootObject.getString("Errors");
				System.out.println("error" + error);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return json;
	}



public static String resetPass(String json)
{
    try
    {
	    Logr.v(TAG, "resetPass: "+json);
        JSONObject rootObject = new JSONObject(json);
        Boolean sucess = rootObject.getBoolean("Success");
        if (!sucess)
        {
            error = rootObject.getString("Errors");
            System.out.println("error" + error);
	}
    }
    catch (Exception e)
    {
        e.printStackTrace();
    }

    return json;
}
  

    public static int StateAddCam(String json, Context context)
    {
        int errorState = -1;
        try
        {
            JSONObject rootObject = new JSONObject(json);
            Boolean sucess = rootObject.getBoolean("Success");
            if (sucess)
            {
                Log.e(TAG,"VALID SN");

            }
            else
            {
                error = rootObject.getString("Errors");
                Log.e(TAG,"error" + error);

                JSONArray jsonArray = rootObject.getJSONArray("Errors");
                errorState = jsonArray.getInt(0);

                Log.e(TAG,"ERROR VALUE : "+ errorState);
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        return errorState;

    }


    public static IpCamModel UpdateAllCamForAddition(String json)
    {
        ArrayList<IpCamModel> list = CamIpManager.getInstance().getAllUPNPcam();
        IpCamModel camera = new IpCamModel();
        try
        {
            JSONObject rootObject = new JSONObject(json);
            JSONObject result = rootObject.getJSONObject("Results");

            camera.setSerialNumber(result.getString("CamSN"));
            camera.setCameraName(result.getString("CamName"));
            camera.setCamLogin(result.getString("LoginCam"));
            camera.setCamPassword(result.getString("PasswordCam"));
            camera.setIpExt(result.getString("IpExt"));
            camera.setIpInt(result.getString("IpInt"));
            camera.setWifiName(result.getString("WifiName"));
            camera.setWifiPass(result.getString("WifiCode"));
            camera.setWifiStaticIP(result.getString("WifiIp"));
            camera.setModelName(result.getString("ModelName"));
            camera.setModelDesc(result.getString("ModelDesc"));
            camera.setPortExt(result.getString("PortExt"));
            camera.setPortInt(result.getString("PortInt"));
            camera.setSdCard(result.getBoolean("SDCard"));
            camera.setGatewayMac(result.getString("GatewayMac"));

            list.add(camera);

            CamIpManager.getInstance().setAllWebUPNPcam(list);
            CamIpManager.getInstance().setAllUPNPcam(list);

        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return camera;
    }

    public static int ParseErrorCode(String json)
    {
        int value = 2;
        try
        {
            JSONObject rootObject = new JSONObject(json);
            JSONArray result = rootObject.getJSONArray("Errors");
            value = result.getInt(0);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        return value;
    }
    public static int parseCheck(String json)
    {
        int result_error = 1;
        try
        {

            JSONObject jObj = new JSONObject(json);
            Boolean sucess = jObj.getBoolean("Success");
            if (sucess)
            {
                result_error = jObj.getBoolean("Success") ? 0 : 1;
            }
            else
            {
                result_error = jObj.getJSONArray("Errors").getInt(0);
                System.out.println("RESULT ERROR " + result_error + " " + jObj.getJSONArray("Errors"));
            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return result_error;
    }
}
