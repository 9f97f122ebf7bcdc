/*
 * Small replacement for the Weibo SDK v2's Oauth2AccessToken (com.weibo.sdk.android), which no
 * registry serves: an access token and the time it expires.
 */
package com.weibo.sdk.android;

public class Oauth2AccessToken {

	private String token;
	private long expiresTime;

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setExpiresTime(long expiresTime) {
		this.expiresTime = expiresTime;
	}
}
