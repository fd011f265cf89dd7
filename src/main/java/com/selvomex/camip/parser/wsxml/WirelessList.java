/*
 * Maps an XML list of wireless access points onto WirelessList objects. The constructor sets the
 * root and entry tag names used by the inherited GenericXmlParser. readEntry reads one AP_List
 * element into a new WirelessList that holds the AP_Num text and one AP per other child element.
 */
package com.selvomex.camip.parser.wsxml;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class WirelessList extends GenericXmlParser {
	
	private static final String TAG = "WirelessList";
	private List<AP> AP_List;
	private String AP_Num;
	
	public WirelessList() {
		super();
		rootTag = "root";
		entryTag = "AP_List";
	}

	public String getAP_Num() {
		return AP_Num;
	}
	public void setAP_Num(String aP_Num) {
		AP_Num = aP_Num;
	}
	public List<AP> getAP() {
		return AP_List;
	}
	public void setAP(List<AP> aP) {
		AP_List = aP;
	}

	@Override
	protected Object readEntry(XmlPullParser parser)
			throws XmlPullParserException, IOException {
		// The parser must already sit on the AP_List start tag, or require throws
		// XmlPullParserException.
		parser.require(XmlPullParser.START_TAG, ns, "AP_List");
		// Results go into a fresh instance, not into this parser object, whose own AP_Num and
		// AP_List are not set here.
		WirelessList wirelessList = new WirelessList();
		
		List<AP> apList = new ArrayList<AP>();
		
		// Ends at the AP_List closing tag, since each child is fully read by readText or the inner
		// loop; with no children the list is empty and AP_Num stays null.
		while (parser.next() != XmlPullParser.END_TAG){
			if (parser.getEventType() != XmlPullParser.START_TAG){
				continue;
			}
			String name = parser.getName();
			if (name.equals("AP_Num")){
				// A repeated AP_Num replaces the earlier value.
				wirelessList.setAP_Num(readText(parser));
			} else if (!name.equals("AP_Num")){ // every other element is read as one access point
				AP ap = new AP();
				// Reads this access point's children until its own end tag; an unknown child goes
				// to skip, and a repeated child keeps its last text.
				while (parser.next() != XmlPullParser.END_TAG){
					if (parser.getEventType() != XmlPullParser.START_TAG){
						continue;
					}
					String childName = parser.getName();
					if (childName.equals("Level")){
						
						ap.setLevel(readText(parser));					
					
					}else if(childName.equals("SSID")){
						ap.setSSID(readText(parser));
					
					}else if(childName.equals("Ch")){
						ap.setCh(readText(parser));
					
					}else if(childName.equals("Mode")){
						ap.setMode(readText(parser));
					
					}else if(childName.equals("Enc")){
						ap.setEnc(readText(parser));
					
					}
					else{
						skip(parser);
					}
				}
				
				apList.add(ap);
				
			} else {				
				skip(parser);
			}
		}
		wirelessList.setAP(apList);
		
		return wirelessList;
		
	}

	public class AP{
		private String Level;
		public String getEnc() {
			return Enc;
		}
		public void setEnc(String enc) {
			Enc = enc;
		}
		private String SSID;
		private String Ch;
		private String Mode;
		private String Enc;
		
		public String getSSID() {
			return SSID;
		}
		public void setSSID(String sSID) {
			SSID = sSID;
		}
		public String getLevel() {
			return Level;
		}
		public void setLevel(String level) {
			Level = level;
		}
		public String getCh() {
			return Ch;
		}
		public void setCh(String ch) {
			Ch = ch;
		}
		public String getMode() {
			return Mode;
		}
		public void setMode(String mode) {
			Mode = mode;
		}
	
	}


}
