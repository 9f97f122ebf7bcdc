/*
 * Calendar entry for a birthday or anniversary, holding the person's profile fields and two
 * yyyyMMdd strings. The today flag is set in code rather than mapped, and getBirthdayDisplay
 * reformats birthday for display.
 */
package com.dalribex.bean;

import com.dalribex.base.BaseBean;
import com.dalribex.cache.annotation.NowJson;

import java.text.SimpleDateFormat;

/**
 * 日历上的生日和纪念日
 */
public class Occasion extends BaseBean {

	private long uid;

	private String nickname;

	@NowJson("remark_name")
	private String remarkName;

	private String avatar;

	private int gender;

	/**
	 * yyyyMMdd
	 */
	private String birthday;

	private String province;

	private String city;

	@NowJson("custom_bg")
	private String customBg;

	/**
	 * yyyyMMdd
	 */
	private String date;

	private String content;

	/**
	 * Plain flag with a getter and a setter; nothing in this class computes it.
	 */
	private boolean today;

	public long getUid() {
		return uid;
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

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public int getGender() {
		return gender;
	}

	public String getBirthday() {
		return birthday;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getCustomBg() {
		return customBg;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getContent() {
		return content;
	}

	public boolean isToday() {
		return today;
	}

	public void setToday(boolean today) {
		this.today = today;
	}

	/**
	 * The yyyyMMdd birthday as yyyy.MM.dd, as Me.getBirthday shows it; "00-00" if it does not parse.
	 */
	public String getBirthdayDisplay() {
		try {
			// Creates new formatters on every call, since SimpleDateFormat is not thread-safe.
			// Eight digits are split 4.2.2 and joined with dots. Parsing is lenient by default, so
			// a month of 13 rolls into the next year instead of failing.
			return new SimpleDateFormat("yyyy.MM.dd").format(new SimpleDateFormat("yyyyMMdd").parse(birthday));
		} catch (Exception e) {
			// Also catches a null birthday, which makes parse throw.
			return "00-00";
		}
	}
}
