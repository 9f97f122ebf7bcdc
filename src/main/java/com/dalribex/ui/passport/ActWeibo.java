/*
 * Binds a Sina Weibo account through an OAuth token flow shown in a WebView. The authorize URL is
 * built from WeiboParameters, with the key and redirect URI taken from a lazily created WeiboImpl.
 * onPageStarted catches the redirect, and handleRedirectUrl parses it with Utility.parseUrl and
 * branches on error fields. On success it builds InfoWeibo and calls updateOpen or bindOpen on
 * UserAPI. tsSetOpen saves the binding through ManageMe.setSina and closes with OK. sms: links are
 * handed to the messaging app instead of the WebView.
 */
package com.dalribex.ui.passport;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dalribex.annotaion.ClickMethod;
import com.dalribex.annotaion.HttpMethod;
import com.dalribex.annotaion.InjectView;
import com.dalribex.api.UserAPI;
import com.dalribex.base.BaseAct;
import com.dalribex.bean.InfoWeibo;
import com.dalribex.enums.OpenType;
import com.dalribex.enums.TaskType;
import com.dalribex.http.bean.HttpTask;
import com.dalribex.jiekou.WeiboOpen;
import com.dalribex.jiekou.sub.WeiboImpl;
import com.dalribex.manage.ManageMe;
import com.dalribex.ui.R;
import com.weibo.sdk.android.WeiboParameters;
import com.weibo.sdk.android.util.Utility;

import org.json.JSONObject;

public class ActWeibo extends BaseAct implements WeiboOpen
{
	@InjectView(R.id.brand_weibo_wv) private WebView mWebView;
	private String mUrl;
	private WebSettings webSettings;
	private WeiboOpen weiboOpen;
	private AlertDialog dialog;
	/**
	 * Built in handleRedirectUrl and stored only when tsSetOpen reports success.
	 */
	private InfoWeibo open;

	@Override
	public void onCreateAct(Bundle savedInstanceState)
	{
		super.onCreateAct(savedInstanceState);
		setLayout(R.layout.brand_weibo);
		initView();
		startWeibo();
	}

	private void startWeibo()
	{
		WeiboParameters parameters=new WeiboParameters();
		parameters.add("client_id", getWeiboConsumerKey());
		parameters.add("response_type", "token");
		parameters.add("redirect_uri", getWeiboRedirectUrl());
		parameters.add("display", "mobile");
		parameters.add("forcelogin", "true");
		// The encoded parameters follow a "?" on the authorize URL. mUrl is kept so error cases
		// can reload it and onPageFinished can recognise it.
		mUrl = getWeiboAuthorizeUrl() + "?" + Utility.encodeUrl(parameters);
		dialog = getAlertDialog();
		webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new MyWebViewClient());
		mWebView.setVerticalScrollBarEnabled(false);
		mWebView.setHorizontalScrollBarEnabled(false);
		mWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		mWebView.loadUrl(mUrl);
	}

	private void initView()
	{
		setTitle(getString(R.string.band_weibo));
		viewGone(R.id.title_ib_right);
	}
	
	private void handleRedirectUrl(WebView view, String url)
	{
		// A new dialog covers the server call. It is closed by tsSetOpen, by the access_denied
		// branch, or by onPageFinished after the else branch reloads mUrl.
		dialog = getAlertDialog();
		Bundle values = Utility.parseUrl(url);
		String error = values.getString("error");
		String error_code = values.getString("error_code");
		// The redirect counts as success only when neither error nor error_code is present.
		if (error == null && error_code == null)
		{
			String uid=values.getString("uid");
			String accessToken = values.getString("access_token");
			String expiresIn = values.getString("expires_in");
			// ManageMe.weiboUpdate chooses between updating an existing binding and creating a new
			// one.
			boolean weiboIsOpen = ManageMe.weiboUpdate(getContext());
			open=new InfoWeibo();
			open.setId(uid);
			open.setAccessToken(accessToken);
			open.setExpiresIn(expiresIn);
			UserAPI userAPI = new UserAPI(getContext());
			if (weiboIsOpen)
				userAPI.updateOpen(open, OpenType.weibo.name(), this);
			else
				userAPI.bindOpen(open, OpenType.weibo.name(), this);
		} else if ("access_denied".equals(error))
		{
			dialogCancel(dialog);
			toast("Auth cancel");
		} else
		{
			// For any other failure, error is shown in preference to error_code and the authorize
			// page reloads. When that page finishes, onPageFinished dismisses the dialog.
			toast(error != null ? error : error_code);
			view.loadUrl(mUrl);
		}
	}
	
	@HttpMethod(TaskType.tsSetOpen)
	protected void tsSetOpen(HttpTask task)
	{
		try
		{
			JSONObject jo=new JSONObject(task.getData());
			if(backResult(jo)){
				toast(getString(R.string.band_weibo_success));
				ManageMe.setSina(getContext(), open);
				closeActForResultOk();
			}else
				toast(backMessage(jo));
		} catch (Exception e)
		{
			exception(e);
		}
		dialogCancel(dialog);
	}

	@ClickMethod(R.id.title_ib_Left)
	protected void clickBack(View v)
	{
		backError();
	}
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			backError();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private void backError()
	{
		closeActForResultCanceled();
		animTranslateLeftIn();
	}

	public class MyWebViewClient extends WebViewClient
	{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			// For example, sms:12345 becomes an "address" extra of 12345 on a messaging intent.
			// Returning true keeps the WebView from loading it.
			if (url.startsWith("sms:"))
			{
				Intent sendIntent = new Intent(Intent.ACTION_VIEW);
				sendIntent.putExtra("address", url.replace("sms:", ""));
				sendIntent.setType("vnd.android-dir/mms-sms");
				startActivity(sendIntent);
			} else
				return super.shouldOverrideUrlLoading(view, url);
			return true;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
		{
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon)
		{
			// The redirect is handled before it loads, and stopLoading prevents the WebView from
			// fetching it. super is skipped for this URL.
			if (url.startsWith(getWeiboRedirectUrl()))
			{
				handleRedirectUrl(view, url);
				view.stopLoading();
			} else
				super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url)
		{
			// The dialog is dismissed only when the authorize page itself finishes, not when later
			// pages in the login flow finish.
			if (url.equals(mUrl))
				dialogCancel(dialog);
			super.onPageFinished(view, url);
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
		{
			dialogCancel(dialog);
			handler.cancel();
		}
	}

	@Override
	public String getWeiboConsumerKey()
	{
		return getWeiboOpen().getWeiboConsumerKey();
	}

	@Override
	public String getWeiboRedirectUrl()
	{
		return getWeiboOpen().getWeiboRedirectUrl();
	}

	@Override
	public String getWeiboAuthorizeUrl()
	{
		return getWeiboOpen().getWeiboAuthorizeUrl();
	}

	@Override
	public WeiboOpen getWeiboOpen()
	{
		// Created on first use and then reused. The three getters above delegate through it.
		if (weiboOpen == null)
			weiboOpen = new WeiboImpl();
		return weiboOpen;
	}
}
