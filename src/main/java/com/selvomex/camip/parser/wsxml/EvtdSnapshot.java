/*
 * Parses an EvtdSnapshot element into a value object that holds its Enable and Duringonly text and
 * an optional Schedule, all kept as raw strings. The no-arg instance acts as the parser and sets
 * the root and entry tag names for the base class. readEntry walks the children, sends each known
 * name to a small reader, and builds a fresh EvtdSnapshot through the five-argument constructor,
 * which copies any nested objects. Trigger, Alarm and Schedule are inner classes, so each instance
 * is tied to the EvtdSnapshot that created it.
 */
package com.selvomex.camip.parser.wsxml;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class EvtdSnapshot extends GenericXmlParser<EvtdSnapshot, Object> {

	public  String Enable;
	public  String Duringonly;
	public  Trigger triggerConfig;
	public  Alarm alarmConfig;
	public  Schedule scheduleConfig;

	public EvtdSnapshot() {
		super();
		this.rootTag = "root";
		this.entryTag = "EvtdSnapshot";
	}

	/**
	 * Chains to the no-arg constructor so the tag names are also set on the result. It then copies
	 * each non-null nested argument into a new inner instance created under this object; a null
	 * argument leaves the matching field null.
	 */
	public EvtdSnapshot(String enable, String duringonly, Trigger trigger, Alarm alarm, Schedule schedule) {
		this();
		this.Enable = enable;
		this.Duringonly = duringonly;
		
		if (trigger != null) {
			this.triggerConfig = new Trigger(trigger.Type, trigger.Interval,
					trigger.Wait);
		}
		if(alarm!=null){
			this.alarmConfig=new Alarm(alarm.Type,alarm.Pre,alarm.Post,alarm.Interval);
		}
		if(schedule!=null){
			// readEntry creates its Schedule under the parsing instance, so this copy is the one
			// that belongs to the new snapshot.
			this.scheduleConfig=new Schedule(schedule.Day,schedule.StartTime,schedule.EndTime);
		}
	}

	@Override
	protected EvtdSnapshot readEntry(XmlPullParser parser) throws XmlPullParserException, IOException {
		parser.require(XmlPullParser.START_TAG, ns, "EvtdSnapshot");
		String enable = null;
		String duringonly = null;
		Schedule schedule=null;
		// Children may come in any order. If a name repeats, the value read last wins, and an
		// absent child leaves its local null.
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			String name = parser.getName();
			if (name.equals("Enable")) {
				enable = readEnable(parser);
			}
			else if(name.equals("Duringonly")){
				duringonly=readDuringOnly(parser);
			}
			else if(name.equals("Schedule")){
				schedule=readSchedule(parser);
			}
			else {
				skip(parser);
			}
		}
		return new EvtdSnapshot(enable,duringonly, null,null,schedule);
	}

	private String readEnable(XmlPullParser parser) throws IOException,
			XmlPullParserException {
		parser.require(XmlPullParser.START_TAG, ns, "Enable");
		String text = readText(parser);
		// Checking the closing tag right after readText means readText must leave the parser on
		// Enable's end tag, or this call throws.
		parser.require(XmlPullParser.END_TAG, ns, "Enable");
		return text; 
	}
	
	private Schedule  readSchedule(XmlPullParser parser) throws IOException, XmlPullParserException{
		parser.require(XmlPullParser.START_TAG, ns, "Schedule");
		String day=null;
		String start_time=null;
		String end_time=null;
		// A missing child stays null. For example, a Schedule holding only Day "1" and EndTime "2"
		// yields Day "1", StartTime null and EndTime "2".
		while(parser.next()!=XmlPullParser.END_TAG){
			if(parser.getEventType()!=XmlPullParser.START_TAG){
				continue;
			}
			String name=parser.getName();
			if(name.equals("StartTime")){
				start_time=readText(parser);
			}
			else if(name.equals("EndTime")){
				end_time=readText(parser);
			}
			else if(name.equals("Day")){
				day=readText(parser);
			}
			else{
				skip(parser);
			}
		}
		parser.require(XmlPullParser.END_TAG, ns, "Schedule");
		return new Schedule(day,start_time,end_time);
	}
	
	private String readDuringOnly(XmlPullParser parser) throws IOException, XmlPullParserException{
		parser.require(XmlPullParser.START_TAG, ns, "Duringonly");
		String duringonly=readText(parser);
		parser.require(XmlPullParser.END_TAG, ns, "Duringonly");
		return duringonly;
	}

	private String readLink(XmlPullParser parser) throws IOException,
			XmlPullParserException {
		String link = "";
		parser.require(XmlPullParser.START_TAG, ns, "link");
		String tag = parser.getName();
		String relType = parser.getAttributeValue(null, "rel");
		if (tag.equals("link") && relType.equals("alternate")) {
			link = parser.getAttributeValue(null, "href");
			parser.nextTag();
		}
		parser.require(XmlPullParser.END_TAG, ns, "link");
		return link;
	}
	
	public class Trigger {
		public String Type;
		public String Interval;
		public String Wait;

		Trigger(String type, String interval, String wait) {
			this.Type = type;
			this.Interval = interval;
			this.Wait = wait;
		}

	}
	
	public class Alarm{
		public String Type;
		public String Pre;
		public String Post;
		public String Interval;
		Alarm(String type,String pre,String post,String interval){
			this.Type=type;
			this.Pre=pre;
			this.Post=post;
		    this.Interval=interval;
		}
	}
	
	public class Schedule{
		public String Day;
		public String StartTime;
		public String EndTime;
		Schedule(String day,String start_time,String end_time){
			this.Day=day;
			this.StartTime=start_time;
			this.EndTime=end_time;
		}
	}
}
