/*
 * Reads Wi-Fi and mobile state from the Android system services and turns it into dotted IPv4
 * strings, labels and flags used to decide how a camera is reached. DHCP integers are formatted
 * byte by byte, and the Wi-Fi BSSID without colons serves as the gateway MAC. checkConnection
 * writes its result into the CamIpManager singleton. getGateway and GetSubnetMask_WIFI take their
 * context from that manager, so its app context must be set before they are called; the other
 * methods use the Context passed in.
 */
package com.selvomex.camip.tools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.selvomex.camip.models.IpCamModel;
import com.selvomex.camip.ressources.CamIpManager;

public class NetworkTools { 
	
	
	/**
	 * DHCP values keep the first octet in the lowest byte, so each byte is shifted down and
	 * masked; for example 0x0101A8C0 gives 192.168.1.1.
	 */
	private static String intToIP(int addr) {
	     return String.format("%d.%d.%d.%d",
	            (addr & 0xFF),
	            ((addr >> 8) & 0xFF),
	            ((addr >> 16) & 0xFF),
	            ((addr >> 24) & 0xFF));
	 }

	   /**
	    * Returns the whole DHCP record (own address, gateway, netmask, DNS servers), not only the
	    * gateway address.
	    */
	   public static DhcpInfo getGateway(){

		    WifiManager wifiManager = (WifiManager)CamIpManager.getInstance().getAppContext().getSystemService(Context.WIFI_SERVICE);
		    return wifiManager.getDhcpInfo();
		}
	   
	   /**
	    * Formats the DHCP netmask as dotted text, for example 0x00FFFFFF becomes 255.255.255.0.
	    */
	   public static String GetSubnetMask_WIFI(){
		   
	 	    WifiManager wifiManager = (WifiManager)CamIpManager.getInstance().getAppContext().getSystemService(Context.WIFI_SERVICE);
	 	    WifiInfo wifi = wifiManager.getConnectionInfo();
	 	    
		    DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
		    
			return intToIP( dhcpInfo.netmask );

	   }
	    
	    
	    public static String getGateWayMacId(Context context) { 

	        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
	        WifiInfo wifiInfo = wifiManager.getConnectionInfo(); 
	        
	        
	        // Colons are removed, e.g. "aa:bb:cc:dd:ee:ff" becomes "aabbccddeeff", the form
	        // compared with the camera's gateway MAC in checkConnection. Before the phone is
	        // associated with an access point there is no BSSID, and the MAC is empty.
	        return wifiInfo.getBSSID() == null ? "" : wifiInfo.getBSSID().replace(":","");
	    }

	    public static String intToIp(int ip) { 
	        return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + ( ip >> 24 & 0xFF);
	    }


	    /**
	     * The gateway comes from the current DHCP lease; a value of 0 is printed as 0.0.0.0.
	     */
	    public static String getGateWayIP(Context context) { 
	        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
	        DhcpInfo dhcp = wifiManager.getDhcpInfo();
	        return intToIp(dhcp.gateway);
	    }
	    
	    
		/**
		 * Sets the 3G, external and local flags of CamIpManager. A connected or connecting mobile
		 * network takes priority, so the camera counts as external over 3G even if Wi-Fi is also
		 * up. On Wi-Fi the camera counts as local only when its stored gateway MAC equals the
		 * current BSSID without colons, ignoring case, so AABBCCDDEEFF matches aabbccddeeff. With
		 * neither network up, no flag is changed and the earlier values stay.
		 */
		public static void checkConnection(IpCamModel cam,Context context) {
			ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mobile = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			boolean mobileConnected=false;
			if (mobile!=null) {
				State mobState = mobile.getState();
				mobileConnected = ( mobState == State.CONNECTED || mobState == State.CONNECTING );
				if (mobileConnected) {
					CamIpManager.getInstance().set_3G(true);
					CamIpManager.getInstance().setExternallyConnected(true);
					CamIpManager.getInstance().setLocally(false);
					
					return;
				}
			}
			NetworkInfo wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			boolean wifiConnected=false;
			if (wifi!=null) {
				State wiFiState = wifi.getState();
				wifiConnected = ( wiFiState == State.CONNECTED || wiFiState == State.CONNECTING );
				if(wifiConnected) {
					CamIpManager.getInstance().set_3G(false);
					if (cam.getGatewayMac().equalsIgnoreCase(getGateWayMacId(context))) {
						//connecter à la gateway, on governe localement la webcam
						CamIpManager.getInstance().setExternallyConnected(false);
						CamIpManager.getInstance().setLocally(true);
					} else {
						CamIpManager.getInstance().setExternallyConnected(true);
						CamIpManager.getInstance().setLocally(false);
					}
					
					
					return;
				}
			}
			
			return;
			
		}
		
		/**
		 * Returns true at the first network of any type whose state is CONNECTED; CONNECTING does
		 * not count here, unlike in checkConnection.
		 */
		public static boolean isConnectingToInternet(Context context) {
	        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	          if (connectivity != null) {
	              NetworkInfo[] networkInfo = connectivity.getAllNetworkInfo();
	              if (networkInfo != null) {
	                  for (int i = 0; i < networkInfo.length; i++) {                		  
	                      if (networkInfo[i].getState() == NetworkInfo.State.CONNECTED)
	                          return true;
	                  }
	              }
	          }
	          return false;
	    }
		
	    /**
	     * calculateSignalLevel maps the RSSI to a level from 0 to 9, which is scaled to a
	     * percentage, so level 7 gives 7/10*100 = 70; the top level yields 90, never 100.
	     */
	    public static int getWifiSignalStrength(Context context){
	        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
	        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
	        int numberOfLevels = 10;
	        int level = WifiManager.calculateSignalLevel(wifiInfo.getRssi(), numberOfLevels);
	         
	        return (int)(Double.valueOf(level)/Double.valueOf(numberOfLevels)*100);
	    }
	    
	    /**
	     * Mobile is checked first, so with both links up the answer is "3G"; with neither, the
	     * empty string is returned.
	     */
	    public static String checkConnectionType(Context context){
	    	String type ="";
	    	  ConnectivityManager conManager =(ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
	           // A device without a mobile radio (or without Wi-Fi) has no info for that type.
	           NetworkInfo mobile = conManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
	           NetworkInfo wifi = conManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
	           boolean is3g = mobile != null && mobile.isConnectedOrConnecting();
	           boolean iswifi = wifi != null && wifi.isConnectedOrConnecting();
				if(is3g){
					type = "3G";
				} else if (iswifi){
					type = "Wifi";
				}
				return type;
	    }
		
	    /**
	     * On connected Wi-Fi the SSID is returned as the platform reports it, which on recent
	     * Android is wrapped in double quotes. Otherwise, if mobile info exists, the radio subtype
	     * name such as "LTE" is returned even when mobile is not connected; if not, the result is
	     * the empty string.
	     */
	    public static String getSSID(Context context){
	    	String SSID = "";
			//Check for existing connection
					ConnectivityManager manager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
					NetworkInfo mobileInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
					NetworkInfo wifiInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
					//check if there is a WiFi connection and get SSID
					if(wifiInfo!=null && wifiInfo.isConnected()){
						WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
						WifiInfo wInfo = wifiManager.getConnectionInfo();
						SSID = wInfo.getSSID();

					//if there is no wifi, but mobile, set the mobile network provider as SSID
					}else if(mobileInfo!=null){
						SSID = mobileInfo.getSubtypeName();
					}

			return SSID ;
			}
	

 
	 

}
