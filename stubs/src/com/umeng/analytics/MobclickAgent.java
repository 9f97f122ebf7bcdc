/*
 * Stand-in for Umeng analytics' MobclickAgent (com.umeng.analytics). The real SDK reports page
 * visits and events to Umeng's servers; this one reports nothing anywhere.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	/**
	 * Empty body, so no event is recorded, while Umeng's SDK records it for its servers.
	 */
	public static void onEvent(Context context, String eventId) {
	}
}
