package com.dalribex.cache.bean;

import android.content.Context;

import java.io.Serializable;

/**
 * The JSON text of a cached reply, written to a file as it is.
 */
public class JsonCache implements Serializable {

	private String data;

	public JsonCache(Context context, String data) {
		this.data = data;
	}

	public String getData() {
		return data;
	}

	/**
	 * Every cache is written with the @NowJson keys: no bean has an @OldJson mapping.
	 */
	public boolean isNowBean(Context context) {
		return true;
	}
}
