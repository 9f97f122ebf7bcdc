package com.dalribex.bean;

import com.dalribex.base.BaseBean;

/**
 * 注册信息
 */
public class Register extends BaseBean {

	private String phone;

	private String password;

	private String code;

	private String nickname;

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setPsw(String psw) {
		this.password = psw;
	}
}
