/*
 * Stand-in for the XG push SDK's XGPushManager (com.tencent.android.tpush), which no registry
 * serves. There is no push server here: registering gives this install's device token (40 hex
 * digits, made on the first registration and kept in the app's preferences), reported to the
 * callback on the main thread and, as a FEEDBACK broadcast, to the app's XGPushBaseReceiver.
 * Messages arrive as PUSH_MESSAGE broadcasts (see XGPushBaseReceiver).
 */
package com.tencent.android.tpush;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.security.SecureRandom;

public class XGPushManager {

	public static void registerPush(Context context, final XGIOperateCallback callback) {
		final Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		SharedPreferences prefs = app.getSharedPreferences("xg_push_stand_in", Context.MODE_PRIVATE);
		String token = prefs.getString("token", null);
		// The XG SDK gets the device token from its push server; here it is made on this device,
		// and once stored it never changes for this install.
		if (token == null) {
			byte[] bytes = new byte[20];
			new SecureRandom().nextBytes(bytes);
			StringBuilder hex = new StringBuilder();
			for (byte b : bytes) {
				hex.append(String.format("%02x", b & 0xff));
			}
			token = hex.toString();
			prefs.edit().putString("token", token).commit();
		}
		final String deviceToken = token;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (callback != null) {
					callback.onSuccess(deviceToken, 0);
				}
				Intent feedback = new Intent(XGPushBaseReceiver.ACTION_FEEDBACK);
				feedback.setPackage(app.getPackageName());
				feedback.putExtra(XGPushBaseReceiver.EXTRA_FEEDBACK, XGPushBaseReceiver.FEEDBACK_REGISTER);
				app.sendBroadcast(feedback);
			}
		});
	}
}
