/*
 * Builds storage paths for images and sounds and reads and writes bitmaps at them. Most path
 * helpers use external storage when it is mounted writable and otherwise the app's internal files
 * directory. Snapshots go into a per-user, per-camera folder built from the user id and the
 * current camera's serial number held by CamIpManager, so both must be set before
 * saveToCacheFile(Bitmap) or checkGallerieFiles(ctx, false) runs. checkGallerieFiles lists that
 * folder, or tmp, and passes the result to the bitmap helper.
 */
package com.selvomex.camip.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import com.selvomex.camip.models.CamImage;
import com.selvomex.camip.ressources.CamIpManager;
import com.selvomex.camip.ressources.Constantes;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class CacheImagesManager {

	private static final String TAG = "CacheImagesManager";

	/**
	 * On external storage the sound directory is created if absent; the internal fallback puts the
	 * file directly in getFilesDir().
	 */
	public static String getSoundSavedPath(String p_fileName){
		if (hasSDCard()) {
			File dir = new File(getSDCardPath()+Constantes.SOUND_PATH);
			dir.mkdirs();
			return dir.getAbsolutePath()+"/"+p_fileName;
		}
		else{
			Context context = CamIpManager.getInstance().getAppContext();
			File dir = context.getFilesDir();
			return new File(dir,p_fileName).getAbsolutePath();
		}
	}

	private static String getSavePath(String p_fileName){
		if (hasSDCard()) {
			File dir = new File(getSDCardPath()+Constantes.IMAGES_PATH);
			dir.mkdirs();
			return dir.getAbsolutePath() + "/" + p_fileName;
		}
		else{
			Context context = CamIpManager.getInstance().getAppContext();
			File dir = context.getFilesDir();
			return new File(dir,p_fileName).getAbsolutePath();
		}

	}

	/**
	 * The internal fallback ignores p_folder, so the file sits directly in getFilesDir() rather
	 * than in a subfolder.
	 */
	private static String getSavePath(String p_fileName, String p_folder){
		if (hasSDCard()) {
			File dir = new File(getSDCardPath()+Constantes.IMAGES_PATH+"/"+p_folder);
			dir.mkdirs();
			return dir.getAbsolutePath() + "/" + p_fileName;
		}
		else{
			Context context = CamIpManager.getInstance().getAppContext();
			File dir = context.getFilesDir();
			return new File(dir,p_fileName).getAbsolutePath();
		}

	}

	private static String getTmpSavePath(String p_fileName){
		if (hasSDCard()) {
			File dir = new File(getSDCardPath()+Constantes.IMAGES_PATH+"/tmp");
			dir.mkdirs();
			return dir.getAbsolutePath() + "/" + p_fileName;
		}
		else{
			Context context = CamIpManager.getInstance().getAppContext();
			File dir = context.getFilesDir();
			return new File(dir,p_fileName).getAbsolutePath();
		}

	}

	/**
	 * File.delete removes only an empty directory, so this returns false while tmp still holds
	 * files; DeleteFolderRecursive removes the contents first.
	 */
	public static boolean deleteTmp(){	 
		File dir = new File(getSDCardPath()+Constantes.IMAGES_PATH+"/tmp");
		return dir.delete();
	}

	/**
	 * Returns null when the file is absent, when BitmapFactory cannot decode it, or when any
	 * exception is thrown.
	 */
	public static Bitmap loadFromFile(String p_fileName) {        
		Bitmap ret = null;

		Log.v(TAG, "Loading file: " + p_fileName);

		try {
			File file = new File(p_fileName);  

			if (file.exists()) {  
				ret = BitmapFactory.decodeFile(p_fileName);  
			}  

			return ret;  
		} catch (Exception e) {  
			return null;  
		}  

	}

	public static Bitmap loadFromCacheFile(String p_fileName) {        
		return loadFromFile(getSavePath(p_fileName,"camImg"));
	}

	public static boolean saveToCacheFile(Bitmap p_bitmap){
		Calendar cal = Calendar.getInstance();
		// The name is the current time to the second, so two saves within the same second write to
		// the same file; the month abbreviation follows the default locale.
		SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss");
		String fileName = sdf.format(cal.getTime());

		File dir = new File(getSDCardPath()+Constantes.IMAGES_PATH+"/"+CamIpManager.getInstance().getUser().getId()+"/"+CamIpManager.getInstance().getCurrentCamDevice().getSerialNumber());
		dir.mkdirs();

		return saveToFile(dir.getAbsolutePath()+"/"+fileName+".jpg", p_bitmap);
	}

	public static boolean saveToCacheFile(Bitmap p_bitmap,String p_fileName){        
		return saveToFile(getSavePath(p_fileName,"camImg"), p_bitmap);
	}

	public static boolean saveToTmpFile(Bitmap p_bitmap,String p_fileName){        
		// saveToFile always encodes JPEG, so the .png suffix does not change the stored format.
		return saveToFile(getTmpSavePath(p_fileName+".png"), p_bitmap);
	}

	private static boolean saveToFile(String p_fileName,Bitmap p_bitmap){        
		boolean retour = false;
		try {        
			FileOutputStream out = new FileOutputStream(p_fileName);  
			// Quality 80 on the 0 to 100 scale; compress returns false if encoding fails, and that
			// result becomes the return value.
			retour = p_bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
			out.flush();  
			out.close();      
		} catch (Exception e) {  
			e.printStackTrace();
			retour = false;
		}    

		return retour;
	}

	public static void checkGallerieFiles(Context p_ctx,boolean p_isTmp){

		ArrayList<CamImage> lstFiles = new ArrayList<CamImage>();

		File dir; 


		if(p_isTmp){
			dir = new File(getSDCardPath()+Constantes.IMAGES_PATH+"/tmp");
		}
		else{
			// Same folder that saveToCacheFile(Bitmap) writes to, so it lists the snapshots saved
			// for this user and camera.
			dir = new File(getSDCardPath()+Constantes.IMAGES_PATH+"/"+CamIpManager.getInstance().getUser().getId()+"/"+CamIpManager.getInstance().getCurrentCamDevice().getSerialNumber());
		}

		if(dir.exists()){
			String[] fileNames;
			fileNames = dir.list(); 

			// dir.list() returns null on an I/O error; the null check then ends the loop with an
			// empty list.
			for(int i =0; fileNames != null && i< fileNames.length; i++){
				Log.v(TAG,"checkGallerieFiles "+dir.getPath()+"/"+fileNames[i]);
				CamImage img = new CamImage();
				img.fileName = new String(fileNames[i]);
				img.creation_date = new Date(new File(dir.getPath()+"/"+fileNames[i]).lastModified());
				lstFiles.add(img);
			}
		}
		// Called even when the folder does not exist, in which case the helper receives an empty
		// list.
		CamIpManager.getInstance().getBitmapHelper().onSnapShotTaken(lstFiles);
	}


	public static boolean saveNoMediaFile(){
		boolean retour = false;
		try {
			File dir = new File(getSDCardPath()+"/Acme");
			// mkdirs returns false when the folder already exists, so the result can be false even
			// though the empty .nomedia file is created below.
			retour = dir.mkdirs();
			String fileName = dir.getAbsolutePath()+"/.nomedia";
			FileOutputStream out = new FileOutputStream(fileName);
			out.flush();  
			out.close();        
		} catch (Exception e) {  
			e.printStackTrace();
			retour = false;
		}

		return retour;
	}

	private static boolean hasSDCard() {  
		String status = Environment.getExternalStorageState();  
		// Only MEDIA_MOUNTED counts; a read-only mount sends the path helpers to internal storage.
		if (status.equals(Environment.MEDIA_MOUNTED)) { // check if SD card available  
			return true;  
		} else {  
			return false;  
		}  
	} 
	public static String getSDCardPath() {  
		File path = Environment.getExternalStorageDirectory();  
		return path.getAbsolutePath();  
	}


	/**
	 * Children are deleted depth-first because File.delete fails on a directory that still has
	 * entries.
	 */
	public static void DeleteFolderRecursive(File fileOrDirectory)
	{
		if (fileOrDirectory.isDirectory()){
			for (String element : fileOrDirectory.list()) {        
				File child = new File(fileOrDirectory, element);
				if(child.isDirectory()){
					DeleteFolderRecursive(child);
				}
				else{
					child.delete();
				}
			}
		}
		fileOrDirectory.delete();
	}

	public static Bitmap takeSnapShot(String address){
		try{
			
			// Constantes.SNAPSHOT is a format string filled with the address; any exception during
			// download yields null.
			return Tools.downloadSnapShotBitmap("http://"+String.format(Constantes.SNAPSHOT, address));
		}
		catch(Exception e){
			e.printStackTrace();
			return null;
			
		}
		
	}

}
