package com.dalribex.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.dalribex.ui.R;

public class AppUtils {

	// /////////////////应用信息
	public static String getAppName(Context context) {
		// This string also becomes part of the ad image directory path, so changing it moves that
		// folder.
		return getAppName(context, R.string.app_name);
	}

	public static String getAppName(Context context, int resouceId) {
		return context.getResources().getString(resouceId);
	}

	// //////////////////应用目录

	public static String getFileDirAbsolutePath(Context context) {
		return context.getFilesDir().getAbsolutePath();
	}

	public static String getCacheDirAbsolutePath(Context context) {
		return context.getCacheDir().getAbsolutePath();
	}

	// ///////////////应用环境信息
	public static WindowManager getWindowManager(Context context) {
		return (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
	}

	public static DisplayMetrics getDisplayMetrics(Context context) {
		DisplayMetrics metric = new DisplayMetrics();
		// Each call fills a new DisplayMetrics from the default display; nothing is cached.
		getWindowManager(context).getDefaultDisplay().getMetrics(metric);
		return metric;
	}

	public static PackageInfo getPackageInfo(Context context) {
		PackageInfo packageInfo = null;
		try {
			// When the package manager cannot find this package, the error is logged and null is
			// returned.
			packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			LogUtils.exception(e);
		}
		return packageInfo;
	}
}
