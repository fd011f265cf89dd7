/*
 * Turns one wireless XML element into an iPixordWifiParams object holding that element's settings
 * as strings. readEntry expects the parser on the wireless start tag and reads each known flat
 * child as text into the matching field. It descends into Adhoc (which may hold a Passive), wep
 * and wpa elements, fills the matching inner holder objects and attaches them to the result.
 * Unknown elements at every level go to the inherited skip, and any field whose element is missing
 * stays null. The inner classes only store values; all parsing happens in readEntry.
 */
package com.selvomex.camip.parser.wsxml;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class iPixordWifiParams extends GenericXmlParser {
	
	/**
	 * Sets the root and entry tag names used by the inherited GenericXmlParser; entryTag must
	 * match the name that readEntry requires.
	 */
	public iPixordWifiParams() {
		super();
		rootTag = "root";
		entryTag = "wireless";
	}

	/**
	 * Every scalar field keeps the raw text of the element with the same name, with no conversion
	 * or checks, so numbers and addresses stay strings.
	 */
	private String Wireless_Connection;
	private String IP_Mode;
	private String WIRELESS_MAC;
	private String WIRELESS_IP;
	private String Netmask;
	private String Gateway;
	private String WIRELESS_IP_PRI;
	private String Netmask_PRI;
	private String Gateway_PRI;
	private String Brower_IP;
	private String Brower_Conn;
	private String Wireless_status;
	private String Wireless_Mode;
	private String Operation_Mode;
	private String SSID;
	private String Security;
	private String Domain;
	private String Channel;
	/**
	 * The three nested holders stay null unless the matching Adhoc, wpa or wep element appears in
	 * the input.
	 */
	private Adhoc Adhoc;
	private Wpa wpa;
	private Wep wep;
	public String getWireless_Connection() {
		return Wireless_Connection;
	}
	public void setWireless_Connection(String wireless_Connection) {
		Wireless_Connection = wireless_Connection;
	}
	public String getIP_Mode() {
		return IP_Mode;
	}
	public void setIP_Mode(String iP_Mode) {
		IP_Mode = iP_Mode;
	}
	public String getWIRELESS_MAC() {
		return WIRELESS_MAC;
	}
	public void setWIRELESS_MAC(String wIRELESS_MAC) {
		WIRELESS_MAC = wIRELESS_MAC;
	}
	public String getWIRELESS_IP() {
		return WIRELESS_IP;
	}
	public void setWIRELESS_IP(String wIRELESS_IP) {
		WIRELESS_IP = wIRELESS_IP;
	}
	public String getNetmask() {
		return Netmask;
	}
	public void setNetmask(String netmask) {
		Netmask = netmask;
	}
	public String getGateway() {
		return Gateway;
	}
	public void setGateway(String gateway) {
		Gateway = gateway;
	}
	public String getWIRELESS_IP_PRI() {
		return WIRELESS_IP_PRI;
	}
	public void setWIRELESS_IP_PRI(String wIRELESS_IP_PRI) {
		WIRELESS_IP_PRI = wIRELESS_IP_PRI;
	}
	public String getNetmask_PRI() {
		return Netmask_PRI;
	}
	public void setNetmask_PRI(String netmask_PRI) {
		Netmask_PRI = netmask_PRI;
	}
	public String getGateway_PRI() {
		return Gateway_PRI;
	}
	public void setGateway_PRI(String gateway_PRI) {
		Gateway_PRI = gateway_PRI;
	}
	public String getBrower_IP() {
		return Brower_IP;
	}
	public void setBrower_IP(String brower_IP) {
		Brower_IP = brower_IP;
	}
	public String getBrower_Conn() {
		return Brower_Conn;
	}
	public void setBrower_Conn(String brower_Conn) {
		Brower_Conn = brower_Conn;
	}
	public String getWireless_status() {
		return Wireless_status;
	}
	public void setWireless_status(String wireless_status) {
		Wireless_status = wireless_status;
	}
	public String getWireless_Mode() {
		return Wireless_Mode;
	}
	public void setWireless_Mode(String wireless_Mode) {
		Wireless_Mode = wireless_Mode;
	}
	public String getOperation_Mode() {
		return Operation_Mode;
	}
	public void setOperation_Mode(String operation_Mode) {
		Operation_Mode = operation_Mode;
	}
	public String getSSID() {
		return SSID;
	}
	public void setSSID(String sSID) {
		SSID = sSID;
	}
	public String getSecurity() {
		return Security;
	}
	public void setSecurity(String security) {
		Security = security;
	}
	public String getDomain() {
		return Domain;
	}
	public void setDomain(String domain) {
		Domain = domain;
	}
	public String getChannel() {
		return Channel;
	}
	public void setChannel(String channel) {
		Channel = channel;
	}
	public Adhoc getAdhoc() {
		return Adhoc;
	}
	public void setAdhoc(Adhoc adhoc) {
		Adhoc = adhoc;
	}
	public Wpa getWpa() {
		return wpa;
	}
	public void setWpa(Wpa wpa) {
		this.wpa = wpa;
	}
	public Wep getWep() {
		return wep;
	}
	public void setWep(Wep wep) {
		this.wep = wep;
	}
	
	/**
	 * Holds the children of a wep element; the four keys and the selector are stored side by side
	 * as plain text, exactly as read.
	 */
	public class Wep{
		
		private String WEP_Auth;
		private String WEP_Encryption;
		private String WEP_Key1;
		private String WEP_SEL;
		private String WEP_KeyType;
		private String WEP_Key2;
		private String WEP_Key3;
		private String WEP_Key4;
		
		public String getWEP_Auth() {
			return WEP_Auth;
		}
		public void setWEP_Auth(String wEP_Auth) {
			WEP_Auth = wEP_Auth;
		}
		public String getWEP_Encryption() {
			return WEP_Encryption;
		}
		public void setWEP_Encryption(String wEP_Encryption) {
			WEP_Encryption = wEP_Encryption;
		}
		public String getWEP_Key1() {
			return WEP_Key1;
		}
		public void setWEP_Key1(String wEP_Key1) {
			WEP_Key1 = wEP_Key1;
		}
		public String getWEP_SEL() {
			return WEP_SEL;
		}
		public void setWEP_SEL(String wEP_SEL) {
			WEP_SEL = wEP_SEL;
		}
		public String getWEP_KeyType() {
			return WEP_KeyType;
		}
		public void setWEP_KeyType(String wEP_KeyType) {
			WEP_KeyType = wEP_KeyType;
		}
		public String getWEP_Key2() {
			return WEP_Key2;
		}
		public void setWEP_Key2(String wEP_Key2) {
			WEP_Key2 = wEP_Key2;
		}
		public String getWEP_Key3() {
			return WEP_Key3;
		}
		public void setWEP_Key3(String wEP_Key3) {
			WEP_Key3 = wEP_Key3;
		}
		public String getWEP_Key4() {
			return WEP_Key4;
		}
		public void setWEP_Key4(String wEP_Key4) {
			WEP_Key4 = wEP_Key4;
		}
		
		
	}
	
	/**
	 * Holds the Encryption and Pre_Shared_Key children of a wpa element.
	 */
	public class Wpa{
		private String Pre_Shared_Key;
		private String Encryption;
		
		public String getPre_Shared_Key() {
			return Pre_Shared_Key;
		}
		public void setPre_Shared_Key(String pre_Shared_Key) {
			Pre_Shared_Key = pre_Shared_Key;
		}
		public String getEncryption() {
			return Encryption;
		}
		public void setEncryption(String encryption) {
			Encryption = encryption;
		}		
		
	}
	
	/**
	 * Holds the children of an Adhoc element; Passive stays null unless a Passive child was
	 * present.
	 */
	public class Adhoc{
		
		private String Mode;
		private Passive Passive;

		public Passive getPassive() {
			return Passive;
		}
		public void setPassive(Passive passive) {
			Passive = passive;
		}
		public String getMode() {
			return Mode;
		}
		public void setMode(String mode) {
			Mode = mode;
		}
		
	}
	
	/**
	 * Holds the Type, Default and Any children of a Passive element inside Adhoc.
	 */
	public class Passive{
		private String Default;
		private String Any;
		private String Type;
		
		public String getDefault() {
			return Default;
		}
		public void setDefault(String default1) {
			Default = default1;
		}
		public String getAny() {
			return Any;
		}
		public void setAny(String any) {
			Any = any;
		}
		public String getType() {
			return Type;
		}
		public void setType(String type) {
			Type = type;
		}
		
		
	}

	/**
	 * Each nested loop runs until the first END_TAG at its own depth, which only works because
	 * every child is fully read by readText, a nested loop or skip before the next call to next.
	 */
	@Override
	protected Object readEntry(XmlPullParser parser)
			throws XmlPullParserException, IOException {
		// The caller must place the parser on the wireless start tag; otherwise require throws
		// XmlPullParserException.
		parser.require(XmlPullParser.START_TAG, ns, "wireless");
		// Values go into a new instance, so the fields of the parser object running this method
		// are never set.
		iPixordWifiParams wifiParams = new iPixordWifiParams();
		
		// Text, whitespace and other non-start events are passed over; the loop stops at the
		// closing wireless tag.
		while (parser.next() != XmlPullParser.END_TAG){
			if (parser.getEventType() != XmlPullParser.START_TAG){
				continue;
			}
			String name = parser.getName();
			// Element names are matched case-sensitively, so Adhoc is capitalised here while wep
			// and wpa must be lower case; a differently cased tag falls through to skip.
			if (name.equals("Wireless_Connection")){
				// If a flat element appears twice, the later text overwrites the earlier one.
				wifiParams.setWireless_Connection(readText(parser));
			} else if (name.equals("IP_Mode")){ 

				wifiParams.setIP_Mode(readText(parser));
			} else if (name.equals("WIRELESS_MAC")){ 

				wifiParams.setWIRELESS_MAC(readText(parser));
			} else if (name.equals("WIRELESS_IP")){ 

				wifiParams.setWIRELESS_IP(readText(parser));
			} else if (name.equals("Netmask")){ 

				wifiParams.setNetmask(readText(parser));
			} else if (name.equals("Gateway")){ 

				wifiParams.setGateway(readText(parser));
			} else if (name.equals("WIRELESS_IP_PRI")){ 

				wifiParams.setWIRELESS_IP_PRI(readText(parser));
			} else if (name.equals("Netmask_PRI")){ 

				wifiParams.setNetmask_PRI(readText(parser));
			} else if (name.equals("Gateway_PRI")){ 

				wifiParams.setGateway_PRI(readText(parser));
			} else if (name.equals("Brower_IP")){ 

				wifiParams.setBrower_IP(readText(parser));
			} else if (name.equals("Brower_Conn")){ 

				wifiParams.setBrower_Conn(readText(parser));
			} else if (name.equals("Wireless_status")){ 

				wifiParams.setWireless_status(readText(parser));
			} else if (name.equals("Wireless_Mode")){ 

				wifiParams.setWireless_Mode(readText(parser));
			} else if (name.equals("Operation_Mode")){ 

				wifiParams.setOperation_Mode(readText(parser));
			} else if (name.equals("SSID")){ 

				wifiParams.setSSID(readText(parser));
			} else if (name.equals("Security")){ 

				wifiParams.setSecurity(readText(parser));
			} else if (name.equals("Domain")){ 

				wifiParams.setDomain(readText(parser));
			} else if (name.equals("Channel")){
				wifiParams.setChannel(readText(parser));
			}
			else if(name.equals("Adhoc")){
				// Repeats the name check the branch has already made; the real guard is the
				// END_TAG check after the loop.
				parser.require(XmlPullParser.START_TAG, ns, "Adhoc");
				Adhoc adhoc = new Adhoc();
				while (parser.next() != XmlPullParser.END_TAG){
					if (parser.getEventType() != XmlPullParser.START_TAG){
						continue;
					}
					String name_adhoc = parser.getName();
					// Inside Adhoc only Mode and Passive are kept; other children are skipped.
					if (name_adhoc.equals("Mode")){
						adhoc.setMode(readText(parser));
					}else if(name_adhoc.equals("Passive")){
						// Passive is read one level deeper with the same loop pattern, and is
						// attached to the Adhoc even when it has no known children.
						Passive passive = new Passive();
						parser.require(XmlPullParser.START_TAG, ns, "Passive");
						while (parser.next() != XmlPullParser.END_TAG){
							if (parser.getEventType() != XmlPullParser.START_TAG){
								continue;
							}
							String name_passive = parser.getName();
							if (name_passive.equals("Type")){
								passive.setType(readText(parser));
							}else if (name_passive.equals("Default")){
								passive.setDefault(readText(parser));
							}else if (name_passive.equals("Any")){
								passive.setAny(readText(parser));
							}else{
								skip(parser);
							}
						}
						// Confirms that the inner loop ended on the Passive closing tag before
						// control returns to the Adhoc loop.
						parser.require(XmlPullParser.END_TAG, ns, "Passive");
						adhoc.setPassive(passive);
					}else{
						skip(parser);
					}
				}
				// Confirms the parser is on the Adhoc closing tag, so the outer loop resumes at
				// the next sibling of Adhoc.
				parser.require(XmlPullParser.END_TAG, ns, "Adhoc");
				// A second Adhoc element would replace this object instead of merging with it.
				wifiParams.setAdhoc(adhoc);
			}
			else if(name.equals("wep")){
				parser.require(XmlPullParser.START_TAG, ns, "wep");
				Wep wep = new Wep();
				while (parser.next() != XmlPullParser.END_TAG){
					if (parser.getEventType() != XmlPullParser.START_TAG){
						continue;
					}
					String name_wep = parser.getName();
					// Each known wep child maps to one setter; the order of children in the XML
					// does not matter.
					if (name_wep.equals("WEP_Auth")){
						wep.setWEP_Auth(readText(parser));						
					}else if (name_wep.equals("WEP_Encryption")){
						wep.setWEP_Encryption(readText(parser));
					}else if (name_wep.equals("WEP_KeyType")){
						wep.setWEP_KeyType(readText(parser));
					}else if (name_wep.equals("WEP_SEL")){
						wep.setWEP_SEL(readText(parser));
					}else if (name_wep.equals("WEP_Key1")){
						wep.setWEP_Key1(readText(parser));
					}else if (name_wep.equals("WEP_Key2")){
						wep.setWEP_Key2(readText(parser));
					}else if (name_wep.equals("WEP_Key3")){
						wep.setWEP_Key3(readText(parser));
					}else if (name_wep.equals("WEP_Key4")){
						wep.setWEP_Key4(readText(parser));
					}else{
						skip(parser);
					}
				}
				// Ensures the wep loop ended on its own closing tag before the result is attached.
				parser.require(XmlPullParser.END_TAG, ns, "wep");
				// The Wep object is attached even when every field is null, so a non-null getWep
				// only means a wep element was present.
				wifiParams.setWep(wep);
			}
			else if(name.equals("wpa")){
				parser.require(XmlPullParser.START_TAG, ns, "wpa");
				Wpa wpa = new Wpa();
				while (parser.next() != XmlPullParser.END_TAG){
					if (parser.getEventType() != XmlPullParser.START_TAG){
						continue;
					}
					// Only Encryption and Pre_Shared_Key are read from wpa; anything else is
					// skipped.
					String name_wpa = parser.getName();
					if (name_wpa.equals("Encryption")){
						wpa.setEncryption(readText(parser));						
					}else if (name_wpa.equals("Pre_Shared_Key")){
						wpa.setPre_Shared_Key(readText(parser));
					}else{
						skip(parser);
					}
				}
				// Ensures the wpa loop ended on its own closing tag.
				parser.require(XmlPullParser.END_TAG, ns, "wpa");
				wifiParams.setWpa(wpa);
			}
			else {				
				// Any other top-level element is skipped whole, nested content included, so
				// unknown sections do not break the loop.
				skip(parser);
			}
		}
		// Whichever of wep, wpa and Adhoc were missing are left null in the result.
		return wifiParams;
	}

}
