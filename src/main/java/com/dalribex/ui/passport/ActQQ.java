package com.dalribex.ui.passport;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.dalribex.annotaion.ClickMethod;
import com.dalribex.annotaion.HttpMethod;
import com.dalribex.annotaion.InjectView;
import com.dalribex.api.QQAPI;
import com.dalribex.api.UserAPI;
import com.dalribex.base.BaseAct;
import com.dalribex.bean.InfoQQ;
import com.dalribex.enums.OpenType;
import com.dalribex.enums.TaskType;
import com.dalribex.http.bean.HttpTask;
import com.dalribex.jiekou.QQOpen;
import com.dalribex.jiekou.sub.QQImpl;
import com.dalribex.manage.ManageMe;
import com.dalribex.ui.R;

import org.json.JSONObject;

public class ActQQ extends BaseAct implements QQOpen {

    private String mUrl;
    /**
     * Key/value pairs from the redirect fragment, replaced by a new Bundle on each matching
     * redirect.
     */
    private Bundle value;
    /**
     * Taken in startQQ and cancelled by every WebView callback and after the bind reply.
     */
    private AlertDialog dialog;
    @InjectView(R.id.brand_weibo_wv)
    private WebView mWebView;
    private WebSettings webSettings;
    static FrameLayout.LayoutParams FILL = new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT);

    @Override
    public void onCreateAct(Bundle savedInstanceState) {
        super.onCreateAct(savedInstanceState);
        setLayout(R.layout.brand_weibo);
        initView();
        startQQ();
    }

    private void startQQ() {
        mUrl="https://openmobile.qq.com/oauth2.0/m_authorize?response_type=token&state=test&client_id="+getQQAppID()+"&redirect_uri=auth://tauth.qq.com/&scope=all";
        log("url:"+mUrl);
        dialog=getAlertDialog();
        webSettings=mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Set before loadUrl so the client already sees the first page and any redirect.
        mWebView.setWebViewClient(new MyWebViewClient());
        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        mWebView.loadUrl(mUrl);
    }

    private void initView() {
        setTitle(getString(R.string.qq_login_title));
        viewGone(R.id.title_ib_right);
        setTitleLeft(R.drawable.icon_title_back);
    }

    /**
     * Null until the redirect arrives; gets token data in onPageStarted, its id in tsGetQQOpenID,
     * and is saved in tsSetOpen.
     */
    private InfoQQ open;

    @HttpMethod(TaskType.tsGetQQOpenID)
    protected void tsGetQQOpenID(HttpTask task) {
        String data = task.getData();
        String openid = null;
        try {
            // Takes the value of the second '&'-separated pair, so data shaped like "k1=v1&k2=v2"
            // gives "v2"; with fewer parts the exception is caught and openid stays null.
            openid = data.split("&")[1].split("=")[1];
        } catch (Exception e) {
        }
        boolean qqUpdate = ManageMe.qqUpdate(getContext());
        open.setId(openid);
        UserAPI api = new UserAPI(getContext());
        // ManageMe.qqUpdate picks updating an existing link or binding a new one; both calls pass
        // the name of OpenType.qq and this activity as callback.
        if (qqUpdate) {
            api.updateOpen(open, OpenType.qq.name(), this);
        } else api.bindOpen(open, OpenType.qq.name(), this);

    }

    @HttpMethod(TaskType.tsSetOpen)
    protected void tsSetOpen(HttpTask task) {
        try {
            JSONObject jo=new JSONObject(task.getData());
            // Only a successful answer stores the account through ManageMe.setQQ and closes with
            // OK; otherwise the server's message is shown and the screen stays open.
            if (backResult(jo)) {
                toast("绑定成功");
                ManageMe.setQQ(getContext(),open);
                closeActForResultOk();
            }else{
                toast(backMessage(jo));
            }
        } catch (Exception e) {
            exception(e);
        }
        // Runs after success, failure or exception, so the dialog is always dismissed here.
        dialogCancel(dialog);
    }

    @ClickMethod(R.id.title_ib_Left)
    protected void clickBack(View v) {
        closeAct();
        animTranslateLeftIn();
    }

    public class MyWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            dialogCancel(dialog);
            // An "sms:" link opens the messaging app with the text after the scheme as the
            // "address" extra; returning true keeps the WebView from loading it.
            if (url.startsWith("sms:")) {
                Intent sendIntent = new Intent(Intent.ACTION_VIEW);
                sendIntent.putExtra("address", url.replace("sms:", ""));
                sendIntent.setType("vnd.android-dir/mms-sms");
                startActivity(sendIntent);
                return true;
            }
            return super.shouldOverrideUrlLoading(webView, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            dialogCancel(dialog);
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            dialogCancel(dialog);
            String prefixUrl = "auth://tauth.qq.com/?#";

            // the redirect URL carries the access token, so it is not logged
            if (!url.startsWith(prefixUrl)) {
                log("getUrl:" + url);
            }
            if (url.startsWith(prefixUrl)) {
                // parse the token parameters from the OAuth redirect fragment
                String substring = url.substring(prefixUrl.length());
                String[] array = substring.split("&");
                value = new Bundle();
                for (String tmp : array) {
                    String[] v = tmp.split("=", -1);
                    // A fragment pair without an '=' is skipped. A value that itself holds '=' keeps only
                    // the text before it, e.g. "a=b=c" stores "b" under "a".
                    if (v.length < 2) continue;
                    value.putString(v[0], v[1]);
                }
                // getString returns null for a key absent from the fragment, and that null is
                // passed on unchanged.
                String accessToken = value.getString("access_token");
                String expiresIn = value.getString("expires_in");
                open = new InfoQQ();
                open.setAccessToken(accessToken);
                open.setExpiresIn(expiresIn);
                QQAPI api = new QQAPI(getContext());
                // Started with the activity's HTTP callback; `open` must already exist, as it was
                // created just above.
                api.getOpenID(accessToken, getHttpCallBack());
                mWebView.stopLoading();
            }
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            dialogCancel(dialog);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            dialogCancel(dialog);
            // Any certificate error aborts the load instead of proceeding.
            handler.cancel();
        }
    }

    @Override
    public String getQQAppID() {
        return getQQOpen().getQQAppID();
    }

    @Override
    public String getQQScope() {
        return getQQOpen().getQQScope();
    }

    @Override
    public String getQQCallBack() {
        return getQQOpen().getQQCallBack();
    }

    private QQOpen qqOpen;

    @Override
    public QQOpen getQQOpen() {
        // Created on first use and reused by all three getters; startQQ reaches it through
        // getQQAppID.
        if (qqOpen == null)
            qqOpen = new QQImpl();
        return qqOpen;
    }
}
