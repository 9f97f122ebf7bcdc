/*
 * Stand-in for the XG push SDK's XGPushShowedResult (com.tencent.android.tpush), which no
 * registry serves: a notification the push service showed (the app reads nothing from it).
 */
package com.tencent.android.tpush;

public class XGPushShowedResult {

	XGPushShowedResult() {
	}
}
