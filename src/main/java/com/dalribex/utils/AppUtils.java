/*
 * Reads facts about the running app and its device: the app name from resources, its internal file
 * and cache folders, and display metrics through the window service. It also gets its own package
 * info and checks whether an APK file has the same package name and signing set as the installed
 * app.
 */
package com.dalribex.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.dalribex.ui.R;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

public class AppUtils {

	// /////////////////应用信息
	public static String getAppName(Context context) {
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
		getWindowManager(context).getDefaultDisplay().getMetrics(metric);
		return metric;
	}

	public static PackageInfo getPackageInfo(Context context) {
		// Null is returned, after logging, when the package manager cannot find this app.
		PackageInfo packageInfo = null;
		try {
			packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			LogUtils.exception(e);
		}
		return packageInfo;
	}

	public static boolean isSignedLikeThisApp(Context context, File apk) {
		PackageManager pm = context.getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
		// A missing or empty signature list, or a different package name in the archive, ends the
		// check as false before the installed app is queried.
		if (archive == null || archive.signatures == null || archive.signatures.length == 0
				|| !context.getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
			if (installed.signatures == null || installed.signatures.length == 0) {
				return false;
			}
			// Signatures are compared as sets, so order and repeats are ignored. An archive with
			// one signature more than the installed app gives false.
			return new HashSet<Signature>(Arrays.asList(installed.signatures))
					.equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return false;
		}
	}
}
