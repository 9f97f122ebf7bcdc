/*
 * Stand-in for the XG push SDK's XGPushRegisterResult (com.tencent.android.tpush), which no
 * registry serves: the outcome of a registration (the app reads nothing from it).
 */
package com.tencent.android.tpush;

public class XGPushRegisterResult {

	XGPushRegisterResult() {
	}
}
