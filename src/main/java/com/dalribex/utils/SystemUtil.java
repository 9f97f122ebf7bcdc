package com.dalribex.utils;

import android.content.Context;
import android.os.StatFs;

public class SystemUtil {

	/**
	 * Free bytes on the SD card, or -1 when there is none.
	 */
	public static long getPhoneSDAvailableSize() {
		if (!SDCardUtils.sdCardCanUse()) {
			return -1;
		}
		StatFs stat = new StatFs(SDCardUtils.getSdCardAbsolutePath());
		return stat.getAvailableBytes();
	}

	/**
	 * Screen width in pixels.
	 */
	public static int getPhoneWidth(Context context) {
		return AppUtils.getDisplayMetrics(context).widthPixels;
	}
}
