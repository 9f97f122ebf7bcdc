package com.dalribex.bean;

import com.dalribex.base.BaseBean;
import com.dalribex.cache.annotation.NowJson;

/**
 * 通讯录联系人
 */
public class PhoneContact extends BaseBean {

	/**
	 * 0 when the number has no account here.
	 */
	private long uid;

	/**
	 * From the phone book.
	 */
	private String name;

	private String mobile;

	/**
	 * 1为好友
	 */
	@NowJson("is_my_friend")
	private int isMyFriend;

	public long getUid() {
		return uid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public int getIsMyFriend() {
		return isMyFriend;
	}

	/**
	 * Contacts are the same person when their mobile numbers are equal: a contact read from the
	 * server is looked up in the phone book list this way.
	 */
	@Override
	public boolean equals(Object o) {
		return o instanceof PhoneContact && mobile != null && mobile.equals(((PhoneContact) o).mobile);
	}

	@Override
	public int hashCode() {
		return mobile == null ? 0 : mobile.hashCode();
	}
}
