/*
 * Checks whether external storage is mounted and gives its root path.
 */
package com.dalribex.utils;

import android.os.Environment;

public class SDCardUtils
{
	public static boolean sdCardCanUse()
	{
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}
	
	public static String getSdCardAbsolutePath()
	{
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}
}
