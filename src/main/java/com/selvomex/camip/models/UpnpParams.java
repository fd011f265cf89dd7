/*
 * Holds one UPnP port mapping as three strings: external port, external IP and internal port. The
 * constructor sets all three, and each one can be replaced later through its setter.
 */
package com.selvomex.camip.models;

public class UpnpParams {


	
	public UpnpParams(String externalPort, String externalIp,
			String internalPort) {
		super();
		this.externalPort = externalPort;
		this.externalIp = externalIp;
		InternalPort = internalPort;
	}
	private String externalPort;
	private String externalIp;
	private String InternalPort;
	public String getExternalPort() {
		return externalPort;
	}
	public void setExternalPort(String externalPort) {
		this.externalPort = externalPort;
	}
	public String getExternalIp() {
		return externalIp;
	}
	public void setExternalIp(String externalIp) {
		this.externalIp = externalIp;
	}
	public String getInternalPort() {
		return InternalPort;
	}
	public void setInternalPort(String internalPort) {
		InternalPort = internalPort;
	}
	
	
	
	
}
