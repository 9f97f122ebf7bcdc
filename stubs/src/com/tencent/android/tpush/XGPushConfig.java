/*
 * Stand-in for the XG push SDK's XGPushConfig (com.tencent.android.tpush), which no registry
 * serves. The stand-in has no log of its own to switch on; the flag is only kept.
 */
package com.tencent.android.tpush;

import android.content.Context;

public class XGPushConfig {

	private static boolean sDebug;

	public static void enableDebug(Context context, boolean debug) {
		sDebug = debug;
	}
}
