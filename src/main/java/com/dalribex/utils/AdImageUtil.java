/*
 * Builds the folder on external storage where ad images are kept, and empties it. getMemoryPath
 * picks the path that delMemoryFile then clears.
 */
package com.dalribex.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class AdImageUtil {
	
	public static String getAdPhoneCardMemoryPath(Context context){ 
		return Environment.getExternalStorageDirectory().getAbsolutePath()+"/"+AppUtils.getAppName(context)+"img/ad"; 
	}
	public static String getAdSDcardCardMemoryPath(Context context){ 
		return Environment.getExternalStorageDirectory().getAbsolutePath()+"/"+AppUtils.getAppName(context)+"img/ad"; 
	}
	
	/**
	 * A size of -1 from SystemUtil selects the phone-card builder. Either builder returns the
	 * external storage root, a slash, the app name and then img/ad.
	 */
	public static String getMemoryPath(Context context) { 
		long f=SystemUtil.getPhoneSDAvailableSize();
		String sdpath=f==-1?getAdPhoneCardMemoryPath(context):getAdSDcardCardMemoryPath(context);
		
		
		return sdpath; 
	}
	
	/**
	 * Only direct entries of the folder are deleted, and the boolean result of each File.delete is
	 * ignored.
	 */
	public static void delMemoryFile(Context context){
		String memoryAdDirPath = getMemoryPath(context);
		File memoryAdDir = new File(memoryAdDirPath);
		
		if (memoryAdDir==null||!memoryAdDir.exists()) {
			return;
		}
		
		for (File item : memoryAdDir.listFiles()) {
			item.delete();
		}
	}
}
