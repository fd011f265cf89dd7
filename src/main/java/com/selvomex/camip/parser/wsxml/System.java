/*
 * Holds device system settings read from a system element, all as strings: host, LED, timezone,
 * the daylight saving window, time mode, set time, and the NTP server settings with their update
 * interval. The no-arg constructor sets the root and entry tag names. readEntry requires the
 * system start tag and fills a new System through its setters. Because this class is named System
 * and sits in this package, an unqualified System anywhere in the package refers to it rather than
 * java.lang.System, so standard calls there need the full name java.lang.System.
 */
package com.selvomex.camip.parser.wsxml;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class System extends GenericXmlParser<System, Object> {

	private String host;
	private String timezone;
	private String led;
	private String start_time;
	private String end_time;
	private String time_mode;
	private String set_time;
	private String ntp_server_type;
	private String ntp_server;
	private String update_interval;
	private String ntp_fromDHCP;
	private String daylightsaving;

	public System() {
		super();
		this.rootTag = "root";
		this.entryTag = "system";
	}

	public String getTimezone() {
		return timezone;
	}

	public void setTimezone(String timezone) {
		this.timezone = timezone;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public String getLed() {
		return led;
	}

	public void setLed(String led) {
		this.led = led;
	}

	public String getEnd_time() {
		return end_time;
	}

	public void setEnd_time(String end_time) {
		this.end_time = end_time;
	}

	public String getNtp_server_type() {
		return ntp_server_type;
	}

	public void setNtp_server_type(String ntp_server_type) {
		this.ntp_server_type = ntp_server_type;
	}

	public String getStart_time() {
		return start_time;
	}

	public void setStart_time(String start_time) {
		this.start_time = start_time;
	}

	public String getNtp_server() {
		return ntp_server;
	}

	public void setNtp_server(String ntp_server) {
		this.ntp_server = ntp_server;
	}

	public String getUpdate_interval() {
		return update_interval;
	}

	public void setUpdate_interval(String update_interval) {
		this.update_interval = update_interval;
	}

	public String getNtp_fromDHCP() {
		return ntp_fromDHCP;
	}

	public void setNtp_fromDHCP(String ntp_fromDHCP) {
		this.ntp_fromDHCP = ntp_fromDHCP;
	}

	public String getTime_mode() {
		return time_mode;
	}

	public void setTime_mode(String time_mode) {
		this.time_mode = time_mode;
	}

	public String getDaylightsaving() {
		return daylightsaving;
	}

	public void setDaylightsaving(String daylightsaving) {
		this.daylightsaving = daylightsaving;
	}

	public String getSet_time() {
		return set_time;
	}

	public void setSet_time(String set_time) {
		this.set_time = set_time;
	}

	@Override
	protected Object readEntry(XmlPullParser parser) throws XmlPullParserException, IOException {
		parser.require(XmlPullParser.START_TAG, ns, "system");
		// Unqualified, this name resolves to this package's class, not java.lang.System.
		System system = new System();
		// Children may come in any order. Each known name goes to one setter; a repeated name
		// keeps its last value, and an absent one leaves its field null.
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			// Names are case-sensitive, so ntp_fromDHCP must match that exact spelling. ntp_server
			// and ntp_server_type are tested as whole strings, so neither matches the other.
			String name = parser.getName();
			if (name.equals("host")) {
				system.setHost(readText(parser));
			} else if (name.equals("led")) {
				system.setLed(readText(parser));
			} else if (name.equals("timezone")) {
				system.setTimezone(readText(parser));
			} else if (name.equals("daylightsaving")) {
				system.setDaylightsaving(readText(parser));
			} else if (name.equals("start_time")) {
				system.setStart_time(readText(parser));
			} else if (name.equals("end_time")) {
				system.setEnd_time(readText(parser));
			} else if (name.equals("time_mode")) {
				system.setTime_mode(readText(parser));
			} else if (name.equals("set_time")) {
				system.setSet_time(readText(parser));
			} else if (name.equals("ntp_server_type")) {
				system.setNtp_server_type(readText(parser));
			} else if (name.equals("ntp_server")) {
				system.setNtp_server(readText(parser));
			} else if (name.equals("update_interval")) {
				system.setUpdate_interval(readText(parser));
			} else if (name.equals("ntp_fromDHCP")) {
				system.setNtp_fromDHCP(readText(parser));
			} else {
				skip(parser);
			}
		}
		return system;
	}

}
