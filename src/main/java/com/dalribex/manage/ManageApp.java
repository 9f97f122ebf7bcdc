/*
 * Lazily computes and caches app-wide facts in static fields: screen size and density, storage
 * directories, and version data. Each getter fills its field on first use and returns that stored
 * value afterwards. A field still at its empty marker (-1 or an empty string) is worked out again
 * on the next call. Directories sit on the SD card under the app name when the card is usable, and
 * otherwise in internal cache or file storage.
 */
package com.dalribex.manage;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;

import com.dalribex.utils.AppUtils;
import com.dalribex.utils.LogUtils;
import com.dalribex.utils.Md5Utils;
import com.dalribex.utils.SDCardUtils;
import com.dalribex.utils.StringUtils;

public class ManageApp {

	/**
	 * -1 marks a screen value that has not been read yet.
	 */
	private static int screenWidth = -1;
	private static int screenHight = -1;
	private static float density = -1;

	/**
	 * An empty string marks a path that has not been computed yet.
	 */
	private static String imageFileDir = "";
	private static String appDataDir = "";
	private static String apkDir = "";

	public static int getDesignWidth() {
		return 640;
	}
	
	public static String getOs(){
		return "android";
	}

	private static int versionCode = -1;
	private static String versionName = "";
	private static String clientId;
	
	public static String getClientId() {
		return clientId;
	}

	public static void setClientId(String clientId) {
		ManageApp.clientId = clientId;
	}

	/**
	 * 返回屏幕显示区域的宽
	 * 
	 * @param context
	 * @return
	 */
	public static int getSreenWidth(Context context) {
		// The width is read once, so later calls return the first measured width even if the
		// display metrics later change.
		if (screenWidth < 0) {
			screenWidth = getDm(context).widthPixels;
		}
		return screenWidth;
	}

	public static int getScreenHight(Context context) {
		if (screenHight < 0) {
			screenHight = getDm(context).heightPixels;
		}
		return screenHight;
	}

	public static float getDensity(Context context) {
		if (density < 0) {
			density = getDm(context).density;
		}
		return density;
	}

	private static DisplayMetrics getDm(Context context) {
		return AppUtils.getDisplayMetrics(context);
	}

	public static String getAppDataDir(Context context) {
		// The SD card check happens only on first computation, and the chosen root then stays
		// fixed for the process. Both branches end in a folder named by the MD5 of "app".
		if (strIsEmpty(appDataDir)) {
			if (sdCardCanUse()) {
				appDataDir = getSdCardDir(context) + "/file/"
						+ Md5Utils.MD5("app") + "/";
			} else {
				appDataDir = getCacheDir(context) + "/"
						+ Md5Utils.MD5("app") + "/";
			}
		}
		return appDataDir;
	}

	/**
	 * 获取apk的存储路径
	 * 
	 * @param context
	 * @return
	 */
	public static String getAPKDir(Context context) {
		// Unlike getAppDataDir, the fallback here is the internal files directory rather than the
		// cache directory.
		if (strIsEmpty(apkDir)) {
			if (sdCardCanUse()) {
				apkDir = getSdCardDir(context) + "/file/apk/";
			} else {
				apkDir = getFileDir(context) + "/apk/";
			}
		}
		return apkDir;
	}

	public static String getImageFileDir(Context context) {
		if (strIsEmpty(imageFileDir)) {
			if (sdCardCanUse()) {
				imageFileDir = getSdCardDir(context) + "/file/image/";
			} else {
				imageFileDir = getFileDir(context) + "/image/";
			}
		}
		return imageFileDir;
	}

	public static int getVersionCode(Context context) {
		// If the package lookup fails, versionCode stays -1 and the lookup is retried on the next
		// call.
		if (versionCode < 0) {
			PackageInfo packagetInfo = getPackagetInfo(context);
			if (packagetInfo != null) {
				versionCode = packagetInfo.versionCode;
			}
		}
		return versionCode;
	}

	public static String getVersionName(Context context) {
		// This uses the same lazy pattern, so an empty result leaves the field to be looked up
		// again.
		if (strIsEmpty(versionName)) {
			PackageInfo packagetInfo = getPackagetInfo(context);
			if (packagetInfo != null) {
				versionName = packagetInfo.versionName;
			}
		}
		return versionName;
	}

	/**
	 * Looks up this app's own package with no extra flags; a NameNotFoundException is logged and
	 * yields null.
	 */
	private static PackageInfo getPackagetInfo(Context context) {
		PackageInfo packageInfo = null;
		try {
			packageInfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			LogUtils.exception(e);
			packageInfo = null;
		}
		return packageInfo;
	}

	private static boolean strIsEmpty(String s) {
		return StringUtils.isEmpty(s);
	}

	/**
	 * 获取系统缓存目录
	 * 
	 * @param context
	 * @return
	 */
	private static String getCacheDir(Context context) {
		return AppUtils.getCacheDirAbsolutePath(context);
	}

	/**
	 * 获取系统文件目录
	 * 
	 * @param context
	 * @return
	 */
	private static String getFileDir(Context context) {
		return AppUtils.getFileDirAbsolutePath(context);
	}

	private static boolean sdCardCanUse() {
		return SDCardUtils.sdCardCanUse();
	}

	/**
	 * 获取sd卡上的文件路径
	 * 
	 * @param context
	 * @return
	 */
	public static String getSdCardDir(Context context) {
		// Example: SD root "/sdcard" plus app name "Dalribex" gives "/sdcard/Dalribex".
		return SDCardUtils.getSdCardAbsolutePath() + "/" + getAppName(context);
	}

	private static String getAppName(Context context) {
		return AppUtils.getAppName(context);
	}
}
