/*
 * Stand-in for the QQ open SDK's Tencent (com.tencent.tauth), which no registry serves. There is
 * no QQ app or QQ account here: login signs in the one QQ user of this device (an open id made
 * once per run) with a new access token valid for 90 days; shares and invites are taken as sent.
 * Answers come on the main thread, as they do when the SDK's own screen closes.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class Tencent {

	private static final long EXPIRES_IN_SECONDS = 90L * 24 * 3600;
	private static String sDeviceOpenId;

	private final String mAppId;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private String mAccessToken;
	private String mOpenId;
	private long mExpiresAt;

	private Tencent(String appId) {
		mAppId = appId;
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId);
	}

	public boolean isSessionValid() {
		return mAccessToken != null && mOpenId != null && System.currentTimeMillis() < mExpiresAt;
	}

	public void setAccessToken(String accessToken, String expiresIn) {
		mAccessToken = accessToken;
		try {
			mExpiresAt = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
		} catch (NumberFormatException e) {
			mExpiresAt = 0;
		}
	}

	public void setOpenId(String openId) {
		mOpenId = openId;
	}

	/**
	 * Unlike the QQ SDK, which opens QQ or a web page for the user to authorize, no screen is
	 * shown and scope and activity are ignored. The listener always gets success with a fresh
	 * access token for the one device open id.
	 */
	public int login(Activity activity, String scope, final IUiListener listener) {
		synchronized (Tencent.class) {
			if (sDeviceOpenId == null) {
				sDeviceOpenId = UUID.randomUUID().toString().replace("-", "").toUpperCase();
			}
		}
		setAccessToken(UUID.randomUUID().toString().replace("-", "").toUpperCase(), String.valueOf(EXPIRES_IN_SECONDS));
		setOpenId(sDeviceOpenId);
		final JSONObject answer = new JSONObject();
		try {
			answer.put("ret", 0);
			answer.put("openid", mOpenId);
			answer.put("access_token", mAccessToken);
			answer.put("expires_in", String.valueOf(EXPIRES_IN_SECONDS));
			answer.put("appid", mAppId);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		complete(listener, answer);
		return 0;
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		// The QQ SDK hands the share to QQ; here params and activity are ignored and onComplete
		// always follows.
		complete(listener, ok());
	}

	public int invite(Activity activity, Bundle params, final IUiListener listener) {
		if (!isSessionValid()) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					listener.onError(new UiError(-1, "not logged in", null));
				}
			});
			return -1;
		}
		complete(listener, ok());
		return 0;
	}

	private void complete(final IUiListener listener, final JSONObject answer) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(answer);
			}
		});
	}

	private static JSONObject ok() {
		JSONObject answer = new JSONObject();
		try {
			answer.put("ret", 0);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return answer;
	}
}
