package com.dalribex.bean;

import com.dalribex.base.BaseBean;
import com.dalribex.cache.annotation.NowJson;

/**
 * 好友
 */
public class User extends BaseBean {

	private long uid;

	private String nickname;

	@NowJson("remark_name")
	private String remarkName;

	private String avatar;

	/**
	 * 1为男，其他为女
	 */
	private int gender;

	private String birthday;

	private String province;

	private String city;

	@NowJson("custom_bg")
	private String customBg;

	/**
	 * One of "#" or "A".."Z"; FriendGroup groups friends by it.
	 */
	@NowJson("firstletter")
	private String firstLetter;

	/**
	 * Text of a pending friend request.
	 */
	private String message;

	/**
	 * Id of the pending friend request, sent back to accept it.
	 */
	@NowJson("message_id")
	private long messageId;

	/**
	 * 1为好友，0为未处理的好友请求
	 */
	@NowJson("is_friend")
	private int isFriend;

	/**
	 * 1为屏蔽纪念日
	 */
	@NowJson("memorialday_shield")
	private int memorialdayShield;

	/**
	 * Set by FriendGroup on the first user of each letter.
	 */
	private boolean first;

	private boolean select;

	public long getUid() {
		return uid;
	}

	public void setUid(long uid) {
		this.uid = uid;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getRemarkName() {
		return remarkName;
	}

	public void setRemarkName(String remarkName) {
		this.remarkName = remarkName;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getCustomBg() {
		return customBg;
	}

	public void setCustomBg(String customBg) {
		this.customBg = customBg;
	}

	public String getFirstLetter() {
		return firstLetter;
	}

	public String getMessage() {
		return message;
	}

	public long getMessageId() {
		return messageId;
	}

	public boolean isFriend() {
		return isFriend == 1;
	}

	public int getMemorialdayShield() {
		return memorialdayShield;
	}

	public void setMemorialdayShield(int memorialdayShield) {
		this.memorialdayShield = memorialdayShield;
	}

	public boolean isFirst() {
		return first;
	}

	public void setFirst(boolean first) {
		this.first = first;
	}

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}
}
