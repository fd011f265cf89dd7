/*
 * Data holder for one user notification: its id, owner id, read flag, date and type kept as
 * strings, message text and a page number. Only getters and setters exist and no field has an
 * initializer, so strings start null, the flag starts false and the page number starts at 0.
 */
package com.selvomex.camip.models;

public class Notifs {

	private String UserNotificationID;	

	private String UserID;
	private boolean IsRead;
	private String Date;
	private String Message;
	private String TypeID;
	private int PageNbr;

	public String getUserNotificationID() {
		return UserNotificationID;
	}

	public void setUserNotificationID(String userNotificationID) {
		UserNotificationID = userNotificationID;
	}

	

	public String getUserID() {
		return UserID;
	}

	public void setUserID(String userID) {
		UserID = userID;
	}

	public boolean isIsRead() {
		return IsRead;
	}

	public void setIsRead(boolean isRead) {
		this.IsRead = isRead;
	}

	public String getDate() {
		return Date;
	}

	public void setDate(String date) {
		this.Date = date;
	}

	public String getMessage() {
		return Message;
	}

	public void setMessage(String message) {
		this.Message = message;
	}

	public String getTypeID() {
		return TypeID;
	}

	public void setTypeID(String typeID) {
		this.TypeID = typeID;
	}

	public int getPageNbr() {
		return PageNbr;
	}

	public void setPageNbr(int pageNbr) {
		this.PageNbr = pageNbr;
	}



}
