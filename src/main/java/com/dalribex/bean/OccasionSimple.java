/*
 * Bare anniversary record of id, text and a yyyyMMdd date, read through getters only.
 */
package com.dalribex.bean;

import com.dalribex.base.BaseBean;

/**
 * 纪念日
 */
public class OccasionSimple extends BaseBean {

	private long id;

	private String content;

	/**
	 * yyyyMMdd
	 */
	private String date;

	public long getId() {
		return id;
	}

	public String getContent() {
		return content;
	}

	public String getDate() {
		return date;
	}
}
