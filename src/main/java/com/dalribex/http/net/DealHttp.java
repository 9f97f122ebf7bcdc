/*
 * Performs one blocking HTTP exchange for an HttpTask with the Apache HttpClient. request builds a
 * GET or POST from the task, attaches the cookies saved in the "cookie" SharedPreferences,
 * executes the request and writes the status code and body back into the task. For login, register
 * and change-verify tasks, it also replaces the saved cookie list with the client's cookies. The
 * task needs a non-null context, because the preferences are read on every request.
 */
package com.dalribex.http.net;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalribex.enums.TaskType;
import com.dalribex.http.Http;
import com.dalribex.http.bean.HttpCookie;
import com.dalribex.http.bean.HttpParam;
import com.dalribex.http.bean.HttpTask;
import com.dalribex.http.bean.URLEncoderStr;
import com.dalribex.utils.LogUtils;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.CookieStore;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class DealHttp {

	/**
	 * The String constructor stores a non-null argument, replacing this default.
	 */
	private String charset = "utf-8";

	public DealHttp() {

	}

	public DealHttp(String charset) {
		if (charset != null) {
			this.charset = charset;
		}
	}

	public HttpTask request(HttpTask task) throws Exception {
		HttpParams httpParams = new BasicHttpParams();
		// The timeout, already in milliseconds, bounds both connecting and each socket read, so
		// 30000 allows up to 30 s for each.
		HttpConnectionParams.setConnectionTimeout(httpParams, task.getHttpTimeout());
		// 设置读取超时
		HttpConnectionParams.setSoTimeout(httpParams, task.getHttpTimeout());
		DefaultHttpClient httpClient = new DefaultHttpClient(httpParams);
		HttpUriRequest httpRequest = null;
		int method = task.getMethod();
		log("请求方式:"+(method == 0 ? "GET" : "POST"));
		if(method == 0) {//get
			httpRequest = requestForGet(task);
		} else if(method == 1) {//post
			httpRequest = requestForPost(task);
		} else {
			throw new RuntimeException("请检查请求方式");
		}
		
		// 读取cookie
		SharedPreferences cookie = task.getContext().getSharedPreferences("cookie", Context.MODE_PRIVATE);
		if(cookie != null) {
			try {
				// Saved cookies are a JSON array of {key, value} objects, in the form written
				// below after login. Each one goes into the client's cookie store, and the one
				// named al is also set as an explicit Cookie header. Any parsing error is
				// swallowed, and the request goes ahead anyway.
				if(!cookie.getString("cookie", "").equals("")) {
					CookieStore cookieStore = httpClient.getCookieStore();
					JSONArray arr = new JSONArray(cookie.getString("cookie", ""));
					for(int i = 0;i < arr.length();i++) {
						JSONObject json = arr.getJSONObject(i);
						log("请求cookie信息:"+json.getString("key"));
						cookieStore.addCookie(new BasicClientCookie(json.getString("key"), json.getString("value")));
						if(json.getString("key").equals("al")) {
							httpRequest.setHeader("Cookie", "al=" + json.getString("value"));
						}
					}
					httpClient.setCookieStore(cookieStore);
				}
			} catch (Exception e) {
			}
		}
		
		HttpResponse httpResponse = httpClient.execute(httpRequest);
		// By now the store holds both the cookies loaded above and any the response set. All of
		// them are copied onto the task and saved in the same JSON form, overwriting the previous
		// list.
		if(task.getTaskType() == TaskType.tsLogin || task.getTaskType() == TaskType.tsChangeVerify || task.getTaskType() == TaskType.tsRegister) {
			CookieStore cookieStore = httpClient.getCookieStore();
			HttpCookie httpCookie = new HttpCookie();
			List<Cookie> cookies = cookieStore.getCookies();
			JSONArray arr = new JSONArray();
			for (Cookie cookie1 : cookies) {
				log("返回Cookie:"+cookie1.getName());
				httpCookie.add(cookie1.getName(), cookie1.getValue());
				JSONObject json = new JSONObject();
				json.put("key", cookie1.getName());
				json.put("value", cookie1.getValue());
				arr.put(json);
			}
			task.setHttpCookie(httpCookie);
			// 保存cookie
			SharedPreferences.Editor edit = task.getContext()
					.getSharedPreferences("cookie", Context.MODE_PRIVATE).edit();
			edit.putString("cookie", arr.toString());
			edit.commit();
		}
		
		int responseCode = httpResponse.getStatusLine().getStatusCode();
		task.setResponseCode(responseCode);
		log("状态码:"+responseCode);
		String resultString = EntityUtils.toString(httpResponse.getEntity());
		task.setData(resultString);
		log("返回值:"+resultString);
		
		return task;
	}
	
	/**
	 * request for Get method
	 * @param task
	 * @return
	 * @throws Exception 
	 */
	private HttpUriRequest requestForGet(HttpTask task) throws Exception {
		// Appends the task's query string, so a url /p with params a=1 and b=2 becomes /p?a=1&b=2.
		String url = task.getUrl() + task.paramForGet();
		log("请求url:"+url);
		HttpGet httpGet = new HttpGet(url);
		return httpGet;
	}
	
	/**
	 * request for Post method
	 * @param task
	 * @return
	 * @throws Exception 
	 */
	private HttpUriRequest requestForPost(HttpTask task) throws Exception {
		HttpParam param = task.getParam();
		HttpPost httpPost = null;
		HttpEntity entity = null;
		String url = task.getUrl();
		log("请求url:"+url);
		// Each value becomes a part chosen by runtime class name. Strings and URLEncoderStr text
		// are re-decoded from their platform-default bytes with charset and sent as text in that
		// charset. File values become file parts, and anything else is sent as String.valueOf
		// text.
		if(task.isMultipart()) {
			MultipartEntity multipartEntity = new MultipartEntity();
			for(int i = 0;i < param.size();i++) {
				String key = param.getKey(i);
				Object value = param.getValue(i);
				String className = value.getClass().getName();
				log("请求参数:"+key);
				if(className.equals(Http.CLASSNAME_STRING)) {
					multipartEntity.addPart(key, 
							new StringBody(new String(((String) value).getBytes(), charset), Charset.forName(charset)));
				} else if(className.equals(Http.CLASSNAME_FILE)) {
					multipartEntity.addPart(key, new FileBody((File)value));
				} else if(className.equals(Http.CLASSNAME_URLENCODE_STRING)) {
					multipartEntity.addPart(key, 
							new StringBody(new String(((URLEncoderStr) value).getStr().getBytes(), charset), Charset.forName(charset)));
				} else {
					multipartEntity.addPart(key, new StringBody(String.valueOf((value))));
				}
			}
			entity = multipartEntity;
		} else {
			// String values get the same re-decoding, while every other type, File and
			// URLEncoderStr included, is sent as String.valueOf text; the whole form is then
			// URL-encoded with charset.
			List<BasicNameValuePair> formParams = new ArrayList<BasicNameValuePair>();
			for(int i = 0;i < param.size();i++) {
				String key = param.getKey(i);
				Object value = param.getValue(i);
				String className = value.getClass().getName();
				log("请求参数:"+key);
				if(className.equals(Http.CLASSNAME_STRING)) {
					formParams.add(new BasicNameValuePair(key, new String(((String) value).getBytes(), charset)));
				} else {
					formParams.add(new BasicNameValuePair(key, String.valueOf(value)));
				}
			}
			entity = new UrlEncodedFormEntity(formParams, charset);
		}
		httpPost = new HttpPost(url);
		httpPost.setEntity(entity);
		
		return httpPost;
	}
	
	private void log(String _log) {
		LogUtils.log(_log);
	}
	
}
