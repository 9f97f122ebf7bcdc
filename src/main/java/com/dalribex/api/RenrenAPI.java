/*
 * Calls the Renren API with an access token. getUserId goes through the REST server using the
 * version and format pairs from getHttpParam. share and putStatus post to separate v2 endpoints
 * with the token stored on the current user's Renren record.
 */
package com.dalribex.api;

import android.content.Context;

import com.dalribex.base.BaseAPI;
import com.dalribex.enums.TaskType;
import com.dalribex.http.bean.HttpParam;
import com.dalribex.http.callback.HttpCallBack;
import com.dalribex.manage.ManageMe;

public class RenrenAPI extends BaseAPI {

	private static final String BASEURL = "https://api.renren.com";
	private static final String DO_RESTSERVER = "/restserver.do";

	public RenrenAPI(Context context) {
		super(context);
	}

	/** 
	 * 
	 *@Description 获取uid 
	 */
	public void getUserId(String token, HttpCallBack callBack) {
		// Here the token comes from the caller, unlike share and putStatus, which read it from
		// ManageMe; the "method" value selects the REST call.
		HttpParam param = getHttpParam();
		param.add("access_token", token);
		param.add("method", "users.getLoggedInUser");
		doTask(TaskType.tsGetRenrenUserId, BASEURL + DO_RESTSERVER,
				1, callBack, param, 0);
	}

	protected HttpParam getHttpParam() {
		HttpParam param = new HttpParam();
		param.add("v", "1.0");
		param.add("format", "JSON");
		return param;
	}

	public void share(String comment, HttpCallBack callBack) {
		// A bare HttpParam is used here, so the v2 endpoints receive no "v" or "format" pairs.
		HttpParam param = new HttpParam();
		param.add("access_token", ManageMe.getMe(context).getRenren()
				.getAccessToken());
		param.add("comment", comment);
		param.add("url", "http://www.appsite.example");
		doTask(TaskType.tsShareToRenren, "https://api.renren.com/v2/share/url/put",
				1, callBack, param, 0);
	}

	public void putStatus(String content, HttpCallBack callBack) {
		HttpParam param = new HttpParam();
		param.add("access_token", ManageMe.getMe(context).getRenren()
				.getAccessToken());
		param.add("content", content);
		doTask(TaskType.tsPutStatus, "https://api.renren.com/v2/status/put",
				1, callBack, param, 0);
	}
}
