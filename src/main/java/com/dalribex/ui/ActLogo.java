/*
 * The launch screen runs startup steps in a fixed order and then hands off. It clears
 * Configs.FRIST_CLASS, starts MainService if it is not running, registers the WeChat app id,
 * copies the cached client id into ManageApp and registers for push. autoLogin then restores the
 * login state, finishes this screen and opens ActMain unless FRIST_CLASS was set in between.
 */
package com.dalribex.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.dalribex.base.BaseAct;
import com.dalribex.bean.Me;
import com.dalribex.bean.MeUser;
import com.dalribex.cache.CacheGetui;
import com.dalribex.cache.CachePush;
import com.dalribex.config.Configs;
import com.dalribex.enums.IntentExtraType;
import com.dalribex.jiekou.Weixin;
import com.dalribex.jiekou.sub.WeixinImpl;
import com.dalribex.manage.ManageApp;
import com.dalribex.manage.ManageMe;
import com.dalribex.service.MainService;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.android.tpush.service.XGPushService;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class ActLogo extends BaseAct implements Weixin {

	private boolean isTime = false;
	
	@Override
	public void onCreateAct(Bundle savedInstanceState) {
		super.onCreateAct(savedInstanceState);
		
		// It is cleared first so autoLogin falls back to ActMain.
		Configs.FRIST_CLASS = null;

		startService();
		
		registerWinxin();
		
		getCacheClientId();
		
		initPush();
		
		autoLogin();
	}

	
	/**
	 * 初始化推送
	 */
	private void initPush() {
		// Turns on debug logging in the push library.
		XGPushConfig.enableDebug(this, true);

		Context context = getApplicationContext();
		XGPushManager.registerPush(this, new XGIOperateCallback() {
			@Override
			public void onSuccess(Object data, int flag) {
				Log.e("TPush", "注册成功，设备token为：" + data);
				String token = data.toString();
				new CachePush(ActLogo.this).setToken(token);
			}

			@Override
			public void onFail(Object data, int errCode, String msg) {
				Log.e("TPush", "注册失败，错误码：" + errCode + ",错误信息：" + msg);
			}
		});

		Intent service = new Intent(context, XGPushService.class);
		context.startService(service);
	}
	
	/** 开启服务 */
	private void startService() {
		// MainService sets serviceState in onCreate and clears it in onDestroy, which keeps this
		// from starting it twice.
		if (!MainService.serviceState) {
			Intent intent = new Intent(this, MainService.class);
			startService(intent);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private void registerWinxin() {
		String weixinAppID = getWeixinAppID();
		IWXAPI api = WXAPIFactory.createWXAPI(getApplicationContext(), weixinAppID, false);
		api.registerApp(weixinAppID);
	}
	
	private void getCacheClientId() {
		String cid = new CacheGetui(getContext()).getClientId();
		ManageApp.setClientId(cid);
	}

	private void autoLogin() {
		// finish() only marks the activity as finishing, so the rest of the method still runs and
		// opens the next screen.
		finish();
		Me me = (ManageMe.getMe(getContext()));
		boolean isLogin = MeUser.getIsLogin(this);
		MeUser.isLogin = isLogin;
		// ManageMe.getMe must return non-null here. When logged in, the same Me is saved again
		// with its own login name. When logged out, an empty Me replaces it.
		me.setLogin(true);
		if (isLogin) {
			me.setLoginName(ManageMe.getMe(getContext()).getLoginName());
			ManageMe.setMe(getContext(), me);
		} else {
			me.setLoginName("");
			ManageMe.setMe(getContext(), new Me());
		}
		Intent intent = new Intent(this, Configs.FRIST_CLASS == null ? ActMain.class : Configs.FRIST_CLASS);
		// Forwards the getui extra, which is -1 when the app was launched without it.
		intent.putExtra(IntentExtraType.getui.name(), getIntent().getIntExtra(IntentExtraType.getui.name(), -1));
		openAct(intent);
	}

	@Override
	public String getWeixinAppID() {
		Weixin weixinImpl = new WeixinImpl();
		return weixinImpl.getWeixinAppID();
	}
}
