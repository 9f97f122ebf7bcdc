/*
 * Static entry point for HTTP requests: each doTask overload passes the task and callback, plus an
 * optional charset, to the shared AsyncHttp instance, which runs the request. The class also
 * defines the method codes, charset names, and the fully qualified class names of String,
 * URLEncoderStr and File.
 */
package com.dalribex.http;

import com.dalribex.http.bean.HttpTask;
import com.dalribex.http.bean.URLEncoderStr;
import com.dalribex.http.callback.HttpCallBack;
import com.dalribex.http.net.AsyncHttp;

import java.io.File;

public class Http {

	public static final int GET  = 0;
	public static final int POST = 1;
	
	public static final String CHARSET_UTF_8 = "utf-8";
	public static final String CHARSET_GB2312 = "gb2312";
	public static final String CHARSET_GBK = "gbk";
	public static final String CHARSET_ISO_8859_1 = "ISO-8859-1";
	
	public static final String CLASSNAME_STRING = String.class.getName();
	public static final String CLASSNAME_URLENCODE_STRING = URLEncoderStr.class.getName();
	public static final String CLASSNAME_FILE = File.class.getName();

	/**
	 * 执行http数据请求
	 * @param task
	 * @param callBack
	 */
	public static void doTask(HttpTask task, HttpCallBack callBack) {
		AsyncHttp.getInstance().doTask(task, callBack);
	}
	
	public static void doTask(HttpTask task, HttpCallBack callBack, String charset) {
		AsyncHttp.getInstance().doTask(task, callBack, charset);
	}
}
