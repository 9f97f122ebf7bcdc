/*
 * Stand-in for the XG push SDK's XGPushClickedResult (com.tencent.android.tpush), which no
 * registry serves: a notification the user tapped (the app reads nothing from it).
 */
package com.tencent.android.tpush;

public class XGPushClickedResult {

	/**
	 * Carries nothing here; the XG SDK's XGPushClickedResult holds the tapped message's title,
	 * content and action.
	 */
	XGPushClickedResult() {
	}
}
