/*
 * Record of one camera image that can travel between Android components inside a Parcel. CREATOR
 * rebuilds each instance through the Parcel constructor, which delegates to readFromParcel.
 */
package com.selvomex.camip.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class CamImage implements Parcelable{
	
	
	public String id;
	public String userID;
	public String camSN;
	public String fileName;
	public Date creation_date;
	
	
	public CamImage() {
		 
	}
	public CamImage(Parcel in) {
        readFromParcel(in);
    }
	/**
	 * Reads the fields in exactly the order writeToParcel writes them, with the date last as a
	 * Serializable; changing only one of the two orders shifts every later field.
	 */
	private void readFromParcel(Parcel in) { 
        id = in.readString();
        userID = in.readString();
        camSN = in.readString();
        fileName = in.readString();
        creation_date = (Date) in.readSerializable();
    }
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		 dest.writeString(id);
		 dest.writeString(userID);
		 dest.writeString(camSN);
		 dest.writeString(fileName);
		 dest.writeSerializable(creation_date);
	}
	
	public static final Parcelable.Creator<CamImage> CREATOR = new Parcelable.Creator<CamImage>() {

		public CamImage createFromParcel(Parcel in) {
			return new CamImage(in);
		}

		public CamImage[] newArray(int size) {
			return new CamImage[size];
		}
	};

}
