package com.dalribex.utils;

import android.util.Log;

/**
 * Debug log of the app; it never throws, null messages included.
 */
public class LogUtils {

	private static final String TAG = "dalribex";

	public static void log(String msg) {
		Log.d(TAG, String.valueOf(msg));
	}

	public static void log(Object msg) {
		log(String.valueOf(msg));
	}

	public static void exception(Throwable e) {
		Log.e(TAG, String.valueOf(e), e);
	}
}
