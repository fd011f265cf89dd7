/*
 * Reads storage card status from a root element: message, status, filesystem, total, used and free
 * size, used percentage and the cyclic storage flag, each kept as raw text. Tag names are null,
 * and readEntry requires the root start tag itself. It copies each recognized child into a new
 * Sdcard through its setter and leaves unrecognized children to skip.
 */
package com.selvomex.camip.parser.wsxml;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Sdcard extends GenericXmlParser<Sdcard, Object> {

	private static final String TAG = "Sdcard";

	private String message;
	private String status;
	private String filesystem;
	private String total_size;
	private String used_size;
	private String free_size;
	private String used_percentage;
	private String enable_cyclic_storage;

	public Sdcard() {
		super();
		this.rootTag = null;
		this.entryTag = null;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getUsed_size() {
		return used_size;
	}

	public void setUsed_size(String used_size) {
		this.used_size = used_size;
	}

	public String getTotal_size() {
		return total_size;
	}

	public void setTotal_size(String total_size) {
		this.total_size = total_size;
	}

	public String getEnable_cyclic_storage() {
		return enable_cyclic_storage;
	}

	public void setEnable_cyclic_storage(String enable_cyclic_storage) {
		this.enable_cyclic_storage = enable_cyclic_storage;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getUsed_percentage() {
		return used_percentage;
	}

	public void setUsed_percentage(String used_percentage) {
		this.used_percentage = used_percentage;
	}

	public String getFilesystem() {
		return filesystem;
	}

	public void setFilesystem(String filesystem) {
		this.filesystem = filesystem;
	}

	public String getFree_size() {
		return free_size;
	}

	public void setFree_size(String free_size) {
		this.free_size = free_size;
	}

	@Override
	protected Object readEntry(XmlPullParser parser) throws XmlPullParserException, IOException {
		parser.require(XmlPullParser.START_TAG, ns, "root");
		// A fresh object receives the values, so calling readEntry does not change the fields of
		// the instance doing the parsing.
		Sdcard sdcard = new Sdcard();
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			// Matching is by exact name. A missing child leaves its getter returning null, and a
			// repeated one keeps the last value. Sizes and the percentage are not converted, so a
			// used_percentage of "42" stays the string "42".
			String name = parser.getName();
			if (name.equals("message")) {
				sdcard.setMessage(readText(parser));
			} else if (name.equals("status")) {
				sdcard.setStatus(readText(parser));
			} else if (name.equals("filesystem")) {
				sdcard.setFilesystem(readText(parser));
			} else if (name.equals("total_size")) {
				sdcard.setTotal_size(readText(parser));
			} else if (name.equals("used_size")) {
				sdcard.setUsed_size(readText(parser));
			} else if (name.equals("free_size")) {
				sdcard.setFree_size(readText(parser));
			} else if (name.equals("used_percentage")) {
				sdcard.setUsed_percentage(readText(parser));
			} else if (name.equals("enable_cyclic_storage")) {
				sdcard.setEnable_cyclic_storage(readText(parser));
			} else {
				skip(parser);
			}
		}
		return sdcard;
	}

}
