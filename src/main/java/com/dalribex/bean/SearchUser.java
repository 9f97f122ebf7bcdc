package com.dalribex.bean;

import com.dalribex.base.BaseBean;
import com.dalribex.cache.annotation.NowJson;

/**
 * 搜索到的用户
 */
public class SearchUser extends BaseBean {

	private long uid;

	private String nickname;

	private String avatar;

	private int gender;

	private String city;

	private String birthday;

	/**
	 * 1为好友
	 */
	@NowJson("is_my_friend")
	private int isMyFriend;

	public long getUid() {
		return uid;
	}

	public String getNickname() {
		return nickname;
	}

	public String getAvatar() {
		return avatar;
	}

	public int getGender() {
		return gender;
	}

	public String getCity() {
		return city;
	}

	public String getBirthday() {
		return birthday;
	}

	public boolean isMyFriend() {
		return isMyFriend == 1;
	}
}
