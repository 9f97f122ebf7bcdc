/*
 * Stand-in for the XG push SDK's XGPushBaseReceiver (com.tencent.android.tpush), which no registry
 * serves. It turns the push broadcasts into the message objects and calls the subclass:
 * - action PUSH_MESSAGE, String extra "content" (the message text) -> onTextMessage;
 * - action FEEDBACK, int extra "feedback" (1 register, 2 unregister, 3 set tag, 4 delete tag,
 *   5 notification shown, 6 notification clicked), int extra "errorCode", String extra "tagName"
 *   -> the matching result method.
 */
package com.tencent.android.tpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class XGPushBaseReceiver extends BroadcastReceiver {

	static final String ACTION_PUSH_MESSAGE = "com.tencent.android.tpush.action.PUSH_MESSAGE";
	static final String ACTION_FEEDBACK = "com.tencent.android.tpush.action.FEEDBACK";
	static final String EXTRA_CONTENT = "content";
	static final String EXTRA_FEEDBACK = "feedback";
	static final String EXTRA_ERROR_CODE = "errorCode";
	static final String EXTRA_TAG_NAME = "tagName";
	static final int FEEDBACK_REGISTER = 1;
	static final int FEEDBACK_UNREGISTER = 2;
	static final int FEEDBACK_SET_TAG = 3;
	static final int FEEDBACK_DELETE_TAG = 4;
	static final int FEEDBACK_SHOWED = 5;
	static final int FEEDBACK_CLICKED = 6;

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (ACTION_PUSH_MESSAGE.equals(action)) {
			onTextMessage(context, new XGPushTextMessage(intent.getStringExtra(EXTRA_CONTENT)));
		} else if (ACTION_FEEDBACK.equals(action)) {
			int errorCode = intent.getIntExtra(EXTRA_ERROR_CODE, 0);
			String tagName = intent.getStringExtra(EXTRA_TAG_NAME);
			switch (intent.getIntExtra(EXTRA_FEEDBACK, 0)) {
			case FEEDBACK_REGISTER:
				onRegisterResult(context, errorCode, new XGPushRegisterResult());
				break;
			case FEEDBACK_UNREGISTER:
				onUnregisterResult(context, errorCode);
				break;
			case FEEDBACK_SET_TAG:
				onSetTagResult(context, errorCode, tagName);
				break;
			case FEEDBACK_DELETE_TAG:
				onDeleteTagResult(context, errorCode, tagName);
				break;
			case FEEDBACK_SHOWED:
				onNotifactionShowedResult(context, new XGPushShowedResult());
				break;
			case FEEDBACK_CLICKED:
				onNotifactionClickedResult(context, new XGPushClickedResult());
				break;
			}
		}
	}

	public abstract void onRegisterResult(Context context, int errorCode, XGPushRegisterResult result);

	public abstract void onUnregisterResult(Context context, int errorCode);

	public abstract void onSetTagResult(Context context, int errorCode, String tagName);

	public abstract void onDeleteTagResult(Context context, int errorCode, String tagName);

	public abstract void onTextMessage(Context context, XGPushTextMessage message);

	public abstract void onNotifactionShowedResult(Context context, XGPushShowedResult result);

	public abstract void onNotifactionClickedResult(Context context, XGPushClickedResult result);
}
