package com.dalribex.http.bean;

/**
 * A parameter value that is already URL-encoded: GET sends it as it is, multipart sends getStr(),
 * a form POST its toString().
 */
public class URLEncoderStr {

	private String str;

	public URLEncoderStr(String str) {
		this.str = str;
	}

	public String getStr() {
		return str;
	}

	@Override
	public String toString() {
		return str;
	}
}
