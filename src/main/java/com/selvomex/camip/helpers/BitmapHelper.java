/*
 * Callback for snapshot results, delivered as CamImage objects or file names.
 */
package com.selvomex.camip.helpers;

import com.selvomex.camip.models.CamImage;

import java.util.ArrayList;

public interface BitmapHelper {
	public void onSnapShotTaken(ArrayList<CamImage> images);
	public void onSnapShotTaken(String[] fileNames);
}
