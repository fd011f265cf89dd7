/*
 * Reads event video recording settings from an EvtdVideo element: Enable, PreRecording, Duration,
 * Delay and DuringOnly, all kept as text. readEntry requires the entry start tag, fills a new
 * VideoDuration through the setters and skips any other children.
 */
package com.selvomex.camip.parser.wsxml;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class VideoDuration extends GenericXmlParser<VideoDuration, Object> {

	private static final String TAG = "VideoDuration";

	private String enable;
	private String prerecording;
	private String duration;
	private String delay;
	private String duringonly;

	public VideoDuration() {
		super();
		this.rootTag = "root";
		this.entryTag = "EvtdVideo";
	}

	public String getDuration() {
		return duration;
	}

	public String getEnable() {
		return enable;
	}

	public String getDelay() {
		return delay;
	}

	/**
	 * Pairs with setDuringonly, which spells the name with different casing.
	 */
	public String getDuringOnly() {
		return duringonly;
	}

	public String getPrerecording() {
		return prerecording;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public void setPrerecording(String prerecording) {
		this.prerecording = prerecording;
	}

	public void setDuringonly(String duringonly) {
		this.duringonly = duringonly;
	}

	public void setDelay(String delay) {
		this.delay = delay;
	}

	public void setEnable(String enable) {
		this.enable = enable;
	}

	@Override
	protected Object readEntry(XmlPullParser parser) throws XmlPullParserException, IOException {
		parser.require(XmlPullParser.START_TAG, ns, "EvtdVideo");
		VideoDuration videoDuration = new VideoDuration();
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			// Matching is case-sensitive. DuringOnly here differs from the Duringonly that
			// EvtdSnapshot reads, and a child spelled Prerecording would be skipped rather than
			// stored.
			String name = parser.getName();
			if (name.equals("Enable")) {
				videoDuration.setEnable(readText(parser));
			} else if (name.equals("PreRecording")) {
				videoDuration.setPrerecording(readText(parser));
			} else if (name.equals("Duration")) {
				videoDuration.setDuration(readText(parser));
			} else if (name.equals("Delay")) {
				videoDuration.setDelay(readText(parser));
			} else if (name.equals("DuringOnly")) {
				videoDuration.setDuringonly(readText(parser));
			} else {
				skip(parser);
			}
		}
		// Fields not present stay null. For example, an entry with only Duration "30" returns null
		// from every getter except getDuration.
		return videoDuration;
	}

}
