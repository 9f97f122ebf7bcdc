/*
 * Collects request parameters of mixed types as key/value pairs in two index-aligned lists, in
 * insertion order and with duplicate keys allowed. Each value keeps its boxed runtime type, so
 * DealHttp can choose a body part per type. paramForGet turns the pairs into a query string for
 * GET. The multipart flag is set only by the constructor and tells DealHttp whether a POST goes
 * out as multipart or as a URL-encoded form.
 */
package com.dalribex.http.bean;

import com.dalribex.http.Http;
import com.dalribex.utils.StringUtils;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Http请求参数
 * 
 */
public class HttpParam {
	
	private ArrayList<String> mKeys = new ArrayList<String>();
	private ArrayList<Object> mValues = new ArrayList<Object>();
	private final String CLASSNAME_STRING = Http.CLASSNAME_STRING;
	private final String CLASSNAME_URLENCODE_STRING = Http.CLASSNAME_URLENCODE_STRING;
	private boolean isMultipart;

	public HttpParam() {
		
	}

	public HttpParam(boolean isMultipart) {
		this.isMultipart = isMultipart;
	}

	public void add(String key, String value) {
		// Unlike the other overloads, this one also passes the value to StringUtils.isNotBlank, so
		// a String value that fails that check drops the whole pair.
		if(StringUtils.isNotBlank(key,value)) {
			mKeys.add(key);
			mValues.add(value);
		}
	}
	
	/**
	 * Keeps the key even when the value fails the check, storing an empty string in its place so
	 * the pair is still sent.
	 */
	public void addNull(String key, String value) {
		if(StringUtils.isNotBlank(key)) {
			if(StringUtils.isNotBlank(value)) {
				mKeys.add(key);
				mValues.add(value);
			} else {
				mKeys.add(key);
				mValues.add("");
			}
		}
	}
	
	public void add(String key, URLEncoderStr value) {
		if(StringUtils.isNotBlank(key)) {
			mKeys.add(key);
			mValues.add(value);
		}
	}

	public void add(String key, int value) {
		if(StringUtils.isNotBlank(key)) {
			mKeys.add(key);
			mValues.add(value);
		}
	}
	
	public void add(String key, long value) {
		if(StringUtils.isNotBlank(key)) {
			mKeys.add(key);
			mValues.add(value);
		}
	}
	
	public void add(String key, boolean value) {
		if(StringUtils.isNotBlank(key)) {
			mKeys.add(key);
			mValues.add(value);
		}
	}
	
	public void add(String key, double value) {
		if(StringUtils.isNotBlank(key)) {
			mKeys.add(key);
			mValues.add(value);
		}
	}
	
	public void add(String key, char value) {
		if(StringUtils.isNotBlank(key)) {
			mKeys.add(key);
			mValues.add(value);
		}
	}
	
	public void add(String key, float value) {
		if(StringUtils.isNotBlank(key)) {
			mKeys.add(key);
			mValues.add(value);
		}
	}

	public void add(String key, File value) {
		if(StringUtils.isNotBlank(key)) {
			if(value != null) {
				mKeys.add(key);
				mValues.add(value);
			}
		}
	}
	
	/**
	 * param size
	 * @return
	 */
	public int size() {
		return mKeys.size();
	}

	public String getKey(int location) {
		if(location >= 0 && location < mKeys.size()) {
			return mKeys.get(location);
		}
		return "";
	}

	public Object getValue(String key) {
		// indexOf finds the first pair with this key, so later duplicates are unreachable here; a
		// missing key gives -1 and therefore null.
		int index = mKeys.indexOf(key);
		if(index >= 0 && index < mKeys.size()) {
			return mValues.get(index);
		}
		return null;
	}

	public Object getValue(int location) {
		if(location >= 0 && location < mKeys.size()) {
			return mValues.get(location);
		}
		return null;
	}

	public String paramForGet() {
		String param = "";
		if(mKeys != null && mKeys.size() > 0) {
			StringBuilder sb = new StringBuilder();
			boolean first = true;
			for(int loc = 0;loc < this.size();loc++) {
				if(first) {
					first = false;
				} else {
					sb.append("&");
				}
				String _key = this.getKey(loc);
				Object value = this.getValue(loc);
				String _value = "";
				// The encoding is chosen by runtime class name: values matching CLASSNAME_STRING
				// are URL-encoded, URLEncoderStr values are inserted as getStr() returns them, and
				// any other type goes through String.valueOf, so an int 3 under key n becomes n=3.
				String className = value.getClass().getName();
				if(CLASSNAME_STRING.equals(className)) {
					_value = URLEncoder.encode((String)value);
				} else if(CLASSNAME_URLENCODE_STRING.equals(className)) {
					_value = ((URLEncoderStr)value).getStr();
				} else {
					_value = String.valueOf(value);
				}
				if(StringUtils.isNotBlank(_key, _value)) {
					sb.append(_key+"="+_value);
				}
			}
			param = sb.toString();
		}
		return param;
	}
	
	public boolean isMultipart() {
		return isMultipart;
	}
}
