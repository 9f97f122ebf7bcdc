package com.dalribex.bean;

import com.dalribex.base.BaseBean;

/**
 * 推送消息
 */
public class PushMessage extends BaseBean {

	/**
	 * 0 for every user.
	 */
	private long userid;

	private int message_type;

	private int type;

	private String version;

	private String sys;

	private String content;

	public long getUserid() {
		return userid;
	}

	public int getMessage_type() {
		return message_type;
	}

	public int getType() {
		return type;
	}

	public String getVersion() {
		return version;
	}

	public String getSys() {
		return sys;
	}

	public String getContent() {
		return content;
	}
}
