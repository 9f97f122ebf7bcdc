/*
 * Friend from a third-party platform, with an optional local uid and a friendship flag.
 */
package com.dalribex.bean;

import com.dalribex.base.BaseBean;
import com.dalribex.cache.annotation.NowJson;

/**
 * 三方平台的好友
 */
public class OpenFriend extends BaseBean {

	private String id;

	/**
	 * 0 when the friend has no account here.
	 */
	private long uid;

	private String name;

	/**
	 * 1为好友
	 */
	@NowJson("is_my_friend")
	private int isMyFriend;

	public String getId() {
		return id;
	}

	public long getUid() {
		return uid;
	}

	public String getName() {
		return name;
	}

	public boolean isMyFriend() {
		// Only exactly 1 counts; 0, which is the int default, or any other value reads as false.
		return isMyFriend == 1;
	}
}
