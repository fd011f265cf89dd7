/*
 * Parses a MotionDetection element into its Enable text and one detection window read from the W00
 * child. The window's eight fields (Active, Name, Left, Top, Width, Height, Sensitivity, Objsize)
 * stay as strings. The no-arg instance supplies the tag names and does the parsing. readEntry
 * collects the values and passes them to the two-argument constructor, which copies the window
 * into a Wnumber owned by the new object.
 */
package com.selvomex.camip.parser.wsxml;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class MotionDetectionList extends GenericXmlParser<MotionDetectionList, Object> {

	private String enable;
	public Wnumber wnumberConfig;

	public MotionDetectionList() {
		super();
		this.rootTag = "root";
		this.entryTag = "MotionDetection";

	}

	/**
	 * Chains to this() so the result also gets the tag names. A null window leaves wnumberConfig
	 * null; otherwise the window is copied into an inner instance bound to this object.
	 */
	public MotionDetectionList(String enable, Wnumber w) {
		this();
		this.enable = enable;
		if (w != null) {
			this.wnumberConfig = new Wnumber(w.active, w.name, w.left, w.top, w.width, w.height, w.sensitivity,
					w.objsize);
		}
	}

	public String getEnable() {
		return enable;
	}

	public void setEnable(String enable) {
		this.enable = enable;
	}

	@Override
	protected Object readEntry(XmlPullParser parser) throws XmlPullParserException, IOException {
		parser.require(XmlPullParser.START_TAG, ns, "MotionDetection");
		String enable = null;
		Wnumber w = null;
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			String name = parser.getName();
			// Only the child named exactly W00 is read. Any other window name, such as W01, is
			// skipped, so at most one window reaches the result.
			if (name.equals("Enable")) {
				enable = readText(parser);
			} else if (name.equals("W00")) {
				w = readWnumber(parser);
			} else {
				skip(parser);
			}
		}
		return new MotionDetectionList(enable, w);
	}

	private Wnumber readWnumber(XmlPullParser parser) throws IOException, XmlPullParserException {

		parser.require(XmlPullParser.START_TAG, ns, "W00");
		String active = null;
		String name = null;
		String left = null;
		String top = null;
		String width = null;
		String height = null;
		String sensitivity = null;
		String objsize = null;

		// A missing child leaves its field null, and a repeated one keeps its last value.
		// Coordinates and sizes are never turned into numbers.
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			String tag = parser.getName();
			if (tag.equals("Active")) {
				active = readText(parser);
			} else if (tag.equals("Name")) {
				name = readText(parser);
			} else if (tag.equals("Left")) {
				left = readText(parser);
			} else if (tag.equals("Top")) {
				top = readText(parser);
			} else if (tag.equals("Width")) {
				width = readText(parser);
			} else if (tag.equals("Height")) {
				height = readText(parser);
			} else if (tag.equals("Sensitivity")) {
				sensitivity = readText(parser);
			} else if (tag.equals("Objsize")) {
				objsize = readText(parser);
			} else {
				skip(parser);
			}
		}
		// Confirms that the loop stopped on W00's own closing tag before the result is built.
		parser.require(XmlPullParser.END_TAG, ns, "W00");

		return new Wnumber(active, name, left, top, width, height, sensitivity, objsize);
	}

	public class Wnumber {
		public String active;
		public String name;
		public String left;
		public String top;
		public String width;
		public String height;
		public String sensitivity;
		public String objsize;

		Wnumber(String active, String name, String left, String top, String width, String height, String sensitivity,
				String objsize) {
			this.active = active;
			this.name = name;
			this.left = left;
			this.top = top;
			this.width = width;
			this.height = height;
			this.sensitivity =sensitivity;
			this.objsize =objsize;
		}
	}
}
