/*
 * Weibo login data: id, token and an absolute expiry in seconds, set either directly or from a
 * lifetime.
 */
package com.dalribex.bean;

import com.dalribex.base.BaseBean;
import com.dalribex.cache.annotation.NowJson;
import com.dalribex.jiekou.InterfaceOpen;

/**
 * 微博授权信息
 */
public class InfoWeibo extends BaseBean implements InterfaceOpen {

	private String id;

	@NowJson("token")
	private String accessToken;

	/**
	 * 过期时间，秒
	 */
	@NowJson("expire_time")
	private long expiresTime;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public long getExpiresTime() {
		return expiresTime;
	}

	public void setExpiresTime(long expiresTime) {
		this.expiresTime = expiresTime;
	}

	/**
	 * Lifetime in seconds as the platform gives it; also sets expiresTime from now.
	 */
	public void setExpiresIn(String expiresIn) {
		// Adds the lifetime to current epoch seconds: 1,000,000 plus "86400" gives 1,086,400. Bad
		// input throws before expiresTime changes.
		this.expiresTime = System.currentTimeMillis() / 1000 + Long.parseLong(expiresIn);
	}
}
