/*
 * Parses a "snapshot" element and keeps its single "sd" child as an SD holder of four strings:
 * enable, cyclic, path and freespace. The no-arg instance is the parser. readEntry returns a new
 * Motion that wraps the SD built by readSD, or null when no sd child appears.
 */
package com.selvomex.camip.parser.wsxml;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Motion extends GenericXmlParser<Motion, Object> {

	private static final String TAG = "Motion";

	public SD sd;

	public Motion() {
		super();
		this.rootTag = "root";
		this.entryTag = "snapshot";
	}

	/**
	 * Sets only sd and does not chain to the no-arg constructor, so rootTag and entryTag are not
	 * assigned here.
	 */
	public Motion(SD sd) {
		this.sd = sd;
	}

	@Override
	protected Object readEntry(XmlPullParser parser) throws XmlPullParserException, IOException {
		parser.require(XmlPullParser.START_TAG, ns, "snapshot");
		SD sd = null;
		// Names are matched exactly and case-sensitively; if sd children repeat, the last one is
		// kept.
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			String name = parser.getName();
			if (name.equals("sd")) {
				sd = readSD(parser);
			} else {
				skip(parser);
			}
		}
		// The SD passed here was created under the parsing instance, not under the Motion being
		// returned.
		return new Motion(sd);
	}

	private SD readSD(XmlPullParser parser) throws IOException, XmlPullParserException {
		parser.require(XmlPullParser.START_TAG, ns, "sd");
		String enable = null;
		String cyclic = null;
		String path = null;
		String freespace = null;
		// A missing child leaves its field null, and values are stored as text with no conversion.
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			String name = parser.getName();
			if (name.equals("enable")) {
				enable = readText(parser);
			} else if (name.equals("cyclic")) {
				cyclic = readText(parser);
			} else if (name.equals("path")) {
				path = readText(parser);
			} else if (name.equals("freespace")) {
				freespace = readText(parser);
			} else {
				skip(parser);
			}
		}
		parser.require(XmlPullParser.END_TAG, ns, "sd");
		return new SD(enable, cyclic, path, freespace);
	}

	public class SD {
		public String enable;
		public String cyclic;
		public String path;
		public String freespace;

		SD(String enable, String cyclic, String path, String freespace) {
			this.enable = enable;
			this.cyclic = cyclic;
			this.path = path;
			this.freespace = freespace;
		}

		public String getEnable() {
			return this.enable;
		}

		public String getCyclic() {
			return this.cyclic;
		}
	}
}
