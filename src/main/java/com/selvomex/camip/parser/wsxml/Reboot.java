/*
 * Reads the reset_config text from a root element into a Reboot. Both tag names are null, and
 * readEntry itself requires the root start tag. It fills a fresh Reboot, so the parsing instance's
 * own field is left unchanged.
 */
package com.selvomex.camip.parser.wsxml;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Reboot extends GenericXmlParser<Reboot, Object> {

	private static final String TAG = "Reboot";

	private String reset_config;

	public Reboot() {
		super();
		this.rootTag = null;
		this.entryTag = null;
	}

	public String getReset_config() {
		return reset_config;
	}

	public void setReset_config(String reset_config) {
		this.reset_config = reset_config;
	}

	@Override
	protected Object readEntry(XmlPullParser parser) throws XmlPullParserException, IOException {
		parser.require(XmlPullParser.START_TAG, ns, "root");
		Reboot reboot = new Reboot();
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			String name = parser.getName();
			// Other children are skipped. If reset_config appears twice the last value wins, and
			// if it is absent the field stays null.
			if (name.equals("reset_config")) {
				reboot.setReset_config(readText(parser));
			} else {
				skip(parser);
			}
		}
		return reboot;
	}

}
