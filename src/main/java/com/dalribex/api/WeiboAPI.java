/*
 * Sends share requests to two fixed external endpoints through the inherited doTask, both reported
 * as tsWeiboShare. The caller supplies the access token and status text on each call.
 */
package com.dalribex.api;

import android.content.Context;

import com.dalribex.base.BaseAPI;
import com.dalribex.enums.TaskType;
import com.dalribex.http.bean.HttpParam;
import com.dalribex.http.callback.HttpCallBack;

import java.io.File;

public class WeiboAPI extends BaseAPI {

	public WeiboAPI(Context cx) {
		super(cx);
	}
	/**
	 * share image to weibo
	 * @param accessToken
	 * @param msg
	 * @param pic
	 * @param html
	 */
	public void upload(String accessToken, String msg, File pic, HttpCallBack html) {
		// The image upload builds its HttpParam with the true flag, which is the only request here
		// that adds a File.
		HttpParam hp = new HttpParam(true);
		hp.add("access_token", accessToken);
		hp.add("status", msg);
		hp.add("pic", pic);
		doTask(TaskType.tsWeiboShare, "https://upload.api.weibo.com/2/statuses/upload.json", 1, html, hp, 0);
	}

	/**
	 * Neither request method in this class calls this; both build their own HttpParam.
	 */
	public HttpParam getHttpParam() {
		HttpParam result = new HttpParam(true);
		return result;
	}

	/**
	 * share text message to weibo
	 * @param accessToken
	 * @param msg
	 * @param html
	 */
	public void update(String accessToken, String msg, HttpCallBack html) {
		HttpParam hp = new HttpParam();
		hp.add("access_token", accessToken);
		hp.add("status", msg);
		doTask(TaskType.tsWeiboShare, "https://api.weibo.com/2/statuses/update.json", 1, html, hp, 0);
	}
}
