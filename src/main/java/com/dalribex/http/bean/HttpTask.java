/*
 * Carries one HTTP request through its life. The caller fills in the url, method, timeout,
 * parameters, headers, cookies, context and task type. DealHttp reads these to build and send the
 * request, then writes the status code, the body and, for some task types, the returned cookies
 * back onto this same object. DealHttp treats method 0 as GET and 1 as POST. setParam must come
 * before any addParam or isMultipart call, because those dereference param without creating it.
 */
package com.dalribex.http.bean;

import android.content.Context;

import com.dalribex.bean.OrderV2;
import com.dalribex.enums.TaskType;

import java.io.File;

/**
 * Http请求任务
 * 
 */
public class HttpTask {

	/**
	 * 请求url地址
	 */
	private String url;
	/**
	 * 请求类型：get/post
	 */
	private int method;
	/**
	 * 响应状态码
	 */
	private int responseCode;
	/**
	 * 超时时间
	 */
	private int httpTimeout = 30 * 1000;
	/**
	 * 请求参数
	 */
	private HttpParam param;
	/**
	 * 请求头
	 */
	private HttpHeader httpHeader;
	/**
	 * cookie
	 */
	private HttpCookie httpCookie;
	/**
	 * context
	 */
	private Context context;
	/**
	 * 服务器返回值
	 */
	private String data;
	/**
	 * 订单信息
	 * @see OrderV2
	 */
	private OrderV2 order;
	/**
	 * 业务类型
	 * @see TaskType
	 */
	private TaskType taskType;
	
	
	public OrderV2 getOrder() {
		return order;
	}

	public void setOrder(OrderV2 order) {
		this.order = order;
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public int getHttpTimeout() {
		return httpTimeout;
	}

	public void setHttpTimeout(int httpTimeout) {
		// Takes seconds but stores milliseconds, while the default and getHttpTimeout are in
		// milliseconds: setHttpTimeout(15) stores 15000, and DealHttp uses that value for both the
		// connect and the read timeout.
		this.httpTimeout = httpTimeout * 1000;
	}

	public void addParam(String key, String value) {
		param.add(key, value);
	}

	public void addParam(String key, int value) {
		param.add(key, value);
	}

	public void addParam(String key, long value) {
		param.add(key, value);
	}
	
	public void addParam(String key, boolean value) {
		param.add(key, value);
	}
	
	public void addParam(String key, double value) {
		param.add(key, value);
	}
	
	public void addParam(String key, char value) {
		param.add(key, value);
	}
	
	public void addParam(String key, float value) {
		param.add(key, value);
	}

	public void addParam(String key, File value) {
		param.add(key, value);
	}

	public void addHeader(String key, String value) {
		// Unlike params, headers and cookies are created lazily on the first add, so a task
		// without any has null holders; hasHttpHeader and hasHttpCookie treat null and empty
		// alike.
		if(httpHeader == null) {
			httpHeader = new HttpHeader();
		}
		httpHeader.add(key, value);
	}
	
	public void addCookie(String key, String value) {
		if(httpCookie == null) {
			httpCookie = new HttpCookie();
		}
		httpCookie.add(key, value);
	}
	
	public boolean isMultipart() {
		return param.isMultipart();
	}
	
	/**
	 * when Http task Method is get,the method will return 
	 * all the params that build for the http url
	 * @return params
	 */
	public String paramForGet() {
		// Only method 0 gets a result: a leading ? plus the joined pairs, such as ?a=1&b=2, ready
		// to append to the url. A null param yields an empty string, while an empty param still
		// yields a lone ?.
		if(method == 0) {
			return param == null ? "" : "?"+param.paramForGet();
		} else {
			throw new RuntimeException("不是get方法");
		}
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getMethod() {
		return method;
	}

	public void setMethod(int method) {
		this.method = method;
	}

	public HttpParam getParam() {
		return param;
	}

	public void setParam(HttpParam param) {
		this.param = param;
	}

	public int getResponseCode() {
		return responseCode;
	}

	public void setResponseCode(int responseCode) {
		this.responseCode = responseCode;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public HttpHeader getHttpHeader() {
		return httpHeader;
	}

	public void setHttpHeader(HttpHeader httpHeader) {
		this.httpHeader = httpHeader;
	}
	
	public boolean hasHttpHeader() {
		return httpHeader != null && httpHeader.size() > 0;
	}

	public HttpCookie getHttpCookie() {
		return httpCookie;
	}

	public void setHttpCookie(HttpCookie httpCookie) {
		this.httpCookie = httpCookie;
	}
	
	public boolean hasHttpCookie() {
		return httpCookie != null && httpCookie.size() > 0;
	}

	public TaskType getTaskType() {
		return taskType;
	}

	public void setTaskType(TaskType taskType) {
		this.taskType = taskType;
	}
	
}
