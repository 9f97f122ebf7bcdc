/*
 * Binds a Renren account through an OAuth token flow shown in a WebView. The authorize URL asks
 * for response_type=token, with the key and redirect URI taken from a lazily created RenrenImpl.
 * When the WebView starts loading a URL beginning with the redirect URI, the token fields are
 * parsed into InfoRenren, loading stops, and RenrenAPI fetches the user id. tsGetRenrenUserId then
 * calls updateOpen or bindOpen on UserAPI, and tsSetOpen saves the binding and closes with OK.
 * Back closes with a canceled result.
 */
package com.dalribex.ui.passport;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.dalribex.annotaion.ClickMethod;
import com.dalribex.annotaion.HttpMethod;
import com.dalribex.annotaion.InjectView;
import com.dalribex.api.RenrenAPI;
import com.dalribex.api.UserAPI;
import com.dalribex.base.BaseAct;
import com.dalribex.bean.InfoRenren;
import com.dalribex.enums.OpenType;
import com.dalribex.enums.TaskType;
import com.dalribex.http.bean.HttpTask;
import com.dalribex.jiekou.RenrenOpen;
import com.dalribex.jiekou.sub.RenrenImpl;
import com.dalribex.manage.ManageMe;
import com.dalribex.ui.R;

import java.net.URLDecoder;

import org.json.JSONObject;

public class ActRenren extends BaseAct implements RenrenOpen
{
	@InjectView(R.id.brand_weibo_wv) private WebView mWebView;
	private String mUrl;
	private WebSettings webSettings;
	private RenrenOpen renrenOpen;
	static FrameLayout.LayoutParams FILL = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
	private AlertDialog dialog;
	/**
	 * Filled in onPageStarted and read by both response handlers, so those handlers need the
	 * redirect to have been seen first.
	 */
	private InfoRenren renren;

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
		// With response_type=token, the access token comes back inside the redirect URL that
		// onPageStarted parses.
		mUrl = "https://graph.renren.com/oauth/authorize?x_renew=true&display=touch&scope=publish_share+read_user_share+publish_feed+create_album+photo_upload+read_user_album+status_update&response_type=token&client_id=" + 
				getRenrenApiKey() + "&redirect_uri=" + getRenrenUrl();
		// Shown while the page loads, and cancelled in onPageFinished or onReceivedSslError.
		dialog = getAlertDialog();
		webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		// Stops the WebView from offering to store the password typed into the login form.
		webSettings.setSavePassword(false);
		mWebView.setWebViewClient(new MyWebViewClient());
		mWebView.setVerticalScrollBarEnabled(false);
		mWebView.setHorizontalScrollBarEnabled(false);
		mWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		mWebView.loadUrl(mUrl);
	}

	private void initView()
	{
		setTitle(getString(R.string.band_renren_title));
		viewGone(R.id.title_ib_right);
	}

	@HttpMethod(TaskType.tsGetRenrenUserId)
	protected void tsGetRenrenUserId(HttpTask task)
	{
		try
		{
			JSONObject jo = new JSONObject(task.getData());
			long id=jo.getLong("uid");
			// The uid is read as a long and stored on InfoRenren as its decimal string.
			renren.setId(id+"");
			// ManageMe.renrenUpdate decides whether an existing binding is updated or a new one is
			// created. Both calls pass OpenType.renren.name() as the type.
			boolean renrenIsOpen = ManageMe.renrenUpdate(getContext());
			UserAPI userAPI = new UserAPI(getContext());
			if (renrenIsOpen)
				userAPI.updateOpen(renren, OpenType.renren.name(), this);
			else
				userAPI.bindOpen(renren, OpenType.renren.name(), this);
		} catch (Exception e)
		{
			exception(e);
		}
	}

	@HttpMethod(TaskType.tsSetOpen)
	protected void tsSetOpen(HttpTask task)
	{
		try
		{
			JSONObject jo = new JSONObject(task.getData());
			if (backResult(jo))
			{
				toast(getString(R.string.band_renren_success));
				// renren is stored only after the server accepts the binding.
				ManageMe.setRenen(getContext(), renren);
				closeActForResultOk();
			} else
				toast(backMessage(jo));
		} catch (Exception e)
		{
			exception(e);
		}
	}

	@ClickMethod(R.id.title_ib_Left)
	protected void clickBack(View v)
	{
		backError();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Returning true consumes the back key so the default handling does not also finish the
		// screen. It takes the same path as the title button.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			backError();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void backError()
	{
		// A canceled result tells the caller that no account was bound.
		closeActForResultCanceled();
		animTranslateLeftIn();
	}

	public class MyWebViewClient extends WebViewClient
	{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
		{
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon)
		{
			log("url:"+url);
			String renrenUrl = getRenrenUrl();
			if (url.startsWith(renrenUrl))
			{
				// The text after the redirect prefix is split on & and each piece on =. For
				// example, the piece expires_in=2592000 gives setExpiresIn("2592000").
				// access_token needs an exact name match, while the other two names are matched by
				// prefix.
				url=url.substring(renrenUrl.length());
				String[] words = url.split("&");
				renren = new InfoRenren();
				for(int i=0;i<words.length;i++){
					String[] infos=words[i].split("=");
					String name=infos[0];
					String value=infos[1];
					if(name.equals("access_token")){
						// Only the access token is URL-decoded. expires_in and scope are stored as
						// received.
						renren.setAccessToken(URLDecoder.decode(value));
					}else if(name.startsWith("expires_in")){
						renren.setExpiresIn(value);
					}else if(name.startsWith("scope")){
						renren.setScope(value);
					}
				}
				RenrenAPI api=new RenrenAPI(getContext());
				// The parsed token goes to RenrenAPI.getUserId, and its reply arrives at
				// tsGetRenrenUserId.
				api.getUserId(renren.getAccessToken(), ActRenren.this);
				// Stops the WebView from going on to load the redirect page itself.
				mWebView.stopLoading();
			}
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url)
		{
			dialogCancel(dialog);
			super.onPageFinished(view, url);
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
		{
			dialogCancel(dialog);
			// Any certificate error cancels the load and dismisses the dialog, leaving the page
			// unloaded.
			handler.cancel();
		}
	}

	@Override
	public String getRenrenApiKey()
	{
		return getRenrenOpen().getRenrenApiKey();
	}

	@Override
	public String getRenrenSecretKey()
	{
		return getRenrenOpen().getRenrenSecretKey();
	}

	@Override
	public String getRenrenAppID()
	{
		return getRenrenOpen().getRenrenAppID();
	}

	@Override
	public String getRenrenUrl()
	{
		return getRenrenOpen().getRenrenUrl();
	}

	@Override
	public RenrenOpen getRenrenOpen()
	{
		// Created on first use and then reused. All four getters above delegate through it.
		if(renrenOpen==null)
			renrenOpen=new RenrenImpl();
		return renrenOpen;
	}
}
