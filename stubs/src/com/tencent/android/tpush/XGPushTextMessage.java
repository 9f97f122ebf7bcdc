/*
 * Stand-in for the XG push SDK's XGPushTextMessage (com.tencent.android.tpush), which no registry
 * serves: a pass-through ("text") message, made by XGPushBaseReceiver from the push intent.
 */
package com.tencent.android.tpush;

public class XGPushTextMessage {

	private final String content;

	XGPushTextMessage(String content) {
		this.content = content;
	}

	public String getContent() {
		return content;
	}
}
