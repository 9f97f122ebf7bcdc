/*
 * Stand-in for the Baidu map SDK's BaiduMapNavigation (com.baidu.mapapi.navi), which no registry
 * serves. Navigation is done by the Baidu Maps app, which is not installed here, so it always throws
 * (the callers catch that and tell the user).
 */
package com.baidu.mapapi.navi;

import android.content.Context;

public class BaiduMapNavigation {

	public static void openBaiduMapNavi(NaviPara para, Context context) {
		throw new IllegalStateException("Baidu Maps app is not installed");
	}
}
