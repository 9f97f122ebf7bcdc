/*
 * Stores cookie name/value pairs in insertion order, with duplicate names kept, so HttpTask and
 * DealHttp can carry cookies between a response and the next request.
 */
package com.dalribex.http.bean;

import com.dalribex.utils.StringUtils;

import java.util.ArrayList;

/**
 * Http cookie
 * 
 */
public class HttpCookie {
	private ArrayList<String> mKeys = new ArrayList<String>();
	private ArrayList<String> mValues = new ArrayList<String>();
	
	/**
	 * add cookie key-value
	 * @param key
	 * @param value
	 */
	public void add(String key, String value) {
		// Both lists grow together or not at all, so index i names the same pair in each; a null
		// value drops the pair.
		if(StringUtils.isNotBlank(key)) {
			if(value != null) {
				mKeys.add(key);
				mValues.add(value);
			}
		}
	}
	
	/**
	 * cookie size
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
	
	public String getValue(int location) {
		if(location >= 0 && location < mKeys.size()) {
			return mValues.get(location);
		}
		return "";
	}
	
	public void clear() {
		mKeys.clear();
		mValues.clear();
	}
}
