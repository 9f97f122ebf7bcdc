/*
 * Shows a web page whose address comes from the "WebUrl" intent extra in a WebView that runs
 * JavaScript, allows zooming and keeps every followed link inside itself; the back button only
 * closes the screen.
 */
package com.dalribex.ui.card;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dalribex.annotaion.ClickMethod;
import com.dalribex.annotaion.InjectView;
import com.dalribex.base.BaseAct;
import com.dalribex.ui.R;

public class ActActivity extends BaseAct{

	@InjectView(R.id.webView)
	private WebView webView;
	
	private String webUrl;
	
	@Override
	public void onCreateAct(Bundle savedInstanceState) {
		super.onCreateAct(savedInstanceState);
		setContentView(R.layout.card_activity_info);
		// init must run after setContentView, because findViewById looks the WebView up in the
		// layout that call installs.
		init();
	}
	
	private void init(){
		webView=(WebView) findViewById(R.id.webView);
		webUrl=getIntent().getStringExtra("WebUrl");
		webView.setWebViewClient(new WebViewClient());
		WebSettings ws = webView.getSettings();
		ws.setJavaScriptEnabled(true);//设置支持javascript脚本   
		ws.setPluginsEnabled(true);//设置可以支持插件   
		ws.setUseWideViewPort(false);   
		ws.setSupportZoom(true);
		ws.setCacheMode(1);//优先使用缓存
		
		ws.setJavaScriptCanOpenWindowsAutomatically(true);//允许JS自动打开窗口   
		ws.setLoadsImagesAutomatically(true);//支持自动加载图片   
		ws.setBuiltInZoomControls(true); 
		webView.requestFocusFromTouch();
		loadUrl();
	}
	
	private void loadUrl(){
		// Replaces the plain client set in init, so only this one is active: each link the page
		// follows is loaded back into the same WebView, and returning true tells the WebView the
		// app handled it, so no outside browser opens.
		webView.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				webView.loadUrl(url);
				return true;
			}
			
		});
		webView.loadUrl(webUrl);
	}
	
	class ActWebViewClient extends WebViewClient{  
		@Override  
		public boolean shouldOverrideUrlLoading(WebView view, String url) {  
			view.loadUrl(url);                  
			return true;  
		}   
	}
	
	@ClickMethod(R.id.activity_ib_back)
	protected void clickClose(View view){
		finish();
	}
	
	
}
