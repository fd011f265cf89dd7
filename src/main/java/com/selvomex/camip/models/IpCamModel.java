/*
 * Mutable holder for one IP camera's settings: local and external addresses and ports, model and
 * name, Wi-Fi and camera credentials, and status flags. String fields start as "" rather than
 * null, so a getter returns "" until its setter runs. Booleans all start false; ftpStatut gets
 * that from the Java default, not from an initializer.
 */
package com.selvomex.camip.models;

public class IpCamModel {
	
	private String serialNumber="";	
	/**
	 * EverSpringCamAPIConnection targets ipInt for local requests and ipExt otherwise, choosing by
	 * CamIpManager.isLocally or by an explicit argument.
	 */
	private String ipExt="";
	private String ipInt="";
	private String portExt="";
	private String portInt="";
	private String modelName="";
	private String modelDesc="";
	private String cameraName="";
	private String wifiName="";
	private String wifiPass="";
	/**
	 * The login and password feed the Basic auth header that EverSpringCamAPIConnection.exec
	 * builds for every authenticated request to the current camera.
	 */
	private String camLogin="";
	private String camPassword="";
	private String wifiStaticIP="";
	private boolean sdCard=false;
	private boolean ftpStatut;
	private boolean localPresence=false;
	private boolean connected=false;

	private String gatewayMac="";
	/**
	 * External HTTP port; the connection class appends it after getIpExt with a colon, as in
	 * "ipExt:PortHttpExt", when some setters reach the camera from outside.
	 */
	private String PortHttpExt="";	
	/**
	 * Upper-cases on each read, so a value stored as "ab12" comes back as "AB12" while the field
	 * keeps its original case. A null passed to setSerialNumber makes this call throw
	 * NullPointerException.
	 */
	public String getSerialNumber() {
		return serialNumber.toUpperCase();
	}
	public void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}
	public String getIpExt() {
		return ipExt;
	}
	public void setIpExt(String ipExt) {
		this.ipExt = ipExt;
	}
	public String getIpInt() {
		return ipInt;
	}
	public void setIpInt(String ipInt) {
		this.ipInt = ipInt;
	}
	public String getPortExt() {
		return portExt;
	}
	public void setPortExt(String portExt) {
		this.portExt = portExt;
	}
	public String getPortInt() {
		return portInt;
	}
	public void setPortInt(String portInt) {
		this.portInt = portInt;
	}
	public String getModelName() {
		return modelName;
	}
	public void setModelName(String modelName) {
		this.modelName = modelName;
	}	
	public String getModelDesc() {
		return modelDesc;
	}
	public void setModelDesc(String modelDesc) {
		this.modelDesc = modelDesc;
	}
	public String getCameraName() {
		return cameraName;
	}
	public void setCameraName(String cameraName) {
		this.cameraName = cameraName;
	}
	public String getWifiName() {
		return wifiName;
	}
	public void setWifiName(String wifiName) {
		this.wifiName = wifiName;
	}
	public String getWifiPass() {
		return wifiPass;
	}
	public void setWifiPass(String wifiPass) {
		this.wifiPass = wifiPass;
	}
	public String getCamLogin() {
		return camLogin;
	}
	public void setCamLogin(String camLogin) {
		this.camLogin = camLogin;
	}
	public String getCamPassword() {
		return camPassword;
	}
	public void setCamPassword(String camPassword) {
		this.camPassword = camPassword;
	}
	public String getWifiStaticIP() {
		return wifiStaticIP;
	}
	public void setWifiStaticIP(String wifiStaticIP) {
		this.wifiStaticIP = wifiStaticIP;
	}
	public boolean isSdCard() {
		return sdCard;
	}
	public void setSdCard(boolean sdCard) {
		this.sdCard = sdCard;
	}
	public String getGatewayMac() {
		return gatewayMac;
	}
	public void setGatewayMac(String gatewayMac) {
		this.gatewayMac = gatewayMac;
	}
	public String getPortHttpExt() {
		return PortHttpExt;
	}
	public void setPortHttpExt(String portHttpExt) {
		PortHttpExt = portHttpExt;
	}
	public boolean getLocalPresence() {
		return localPresence;
	}
	public void setLocalPresence(boolean localPresence) {
		this.localPresence = localPresence;
	}
	
	
	public boolean isConnected() {
		return connected;
	}
	public void setConnected(boolean connected) {
		this.connected = connected;
	}
	
	public boolean isFtpStatut() {
		return ftpStatut;
	}
	public void setFtpStatut(boolean ftpStatut) {
		this.ftpStatut = ftpStatut;
	}
	
	/**
	 * Short debug text containing only the camera name and the FTP flag, for example "CAM MODEL
	 * :Hall FTP true".
	 */
	public String camToString()
	{
		return "CAM MODEL :"+this.getCameraName()+" FTP " +this.isFtpStatut();
	}
	
	
	
	

}
