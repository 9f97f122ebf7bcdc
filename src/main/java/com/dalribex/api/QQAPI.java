/*
 * Sends requests to QQ open-platform endpoints: one resolves the openid for an access token, the
 * other posts a share using the signed-in user's stored QQ credentials. The QQOpen methods
 * delegate to a QQImpl that is created on first use and kept for the object's life. Through that
 * delegation, getQQAppID supplies the consumer key of every share request.
 */
package com.dalribex.api;

import android.content.Context;

import com.dalribex.base.BaseAPI;
import com.dalribex.enums.TaskType;
import com.dalribex.http.bean.HttpParam;
import com.dalribex.http.callback.HttpCallBack;
import com.dalribex.jiekou.QQOpen;
import com.dalribex.jiekou.sub.QQImpl;
import com.dalribex.manage.ManageMe;
import com.dalribex.ui.R;

public class QQAPI extends BaseAPI implements QQOpen {

	private QQOpen qqOpen;

	public QQAPI(Context context) {
		super(context);

	}

	/**
	 * @Description 获取QQ openId
	 */
	public void getOpenID(String access_token, HttpCallBack callBack) {
		// Only the access token is sent, because getHttpParam needs the stored openid, which is
		// what this call looks up.
		HttpParam httpParam = new HttpParam();
		httpParam.add("access_token", access_token);

		doTask(TaskType.tsGetQQOpenID, "https://graph.z.qq.com/moc2/me",
				0, callBack, httpParam, 0);
	}

	/**
	 * @Description 分享到qq空间
	 */
	public void addShare(String comment, HttpCallBack callBack) {
		HttpParam httpParam = getHttpParam();

		httpParam.add("title",
				context.getResources().getString(R.string.qq_share_title));
		httpParam.add("url", "http://www.appsite.example/");
		httpParam.add("comment", comment);
		httpParam.add("summary",
				context.getResources().getString(R.string.qq_share_summary));
		httpParam.add("images", "http://api.vendor.example/jic/i/defaut_brand_logo.png");
		httpParam.add("site", "Appsite");
		httpParam.add("fromurl", "http://www.appsite.example/");

		doTask(TaskType.tsAddQQShare, "https://graph.qq.com/share/add_share",
				1, callBack, httpParam, 0);
	}

	protected HttpParam getHttpParam() {
		HttpParam httpParam = new HttpParam();

		// The token and openid come from the QQ record of ManageMe.getMe(context), so addShare
		// expects the current user to already hold QQ credentials.
		httpParam.add("access_token", ManageMe.getMe(context).getQq()
				.getAccessToken());
		httpParam.add("oauth_consumer_key", getQQAppID());
		httpParam.add("openid", ManageMe.getMe(context).getQq().getId());

		return httpParam;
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

	@Override
	public QQOpen getQQOpen() {
		// The first call creates the QQImpl; every later call, including the three getters above,
		// reuses that same instance.
		if (qqOpen == null) {
			qqOpen = new QQImpl();
		}
		return qqOpen;
	}
}
