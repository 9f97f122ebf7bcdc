package com.dalribex.http.callback;

import com.dalribex.http.bean.HttpTask;

/**
 * 请求结束后回调
 */
public interface HttpCallBack {
	/**
	 * Http请求结束Callback
	 * @param task
	 */
	void callBack(HttpTask task);
}
