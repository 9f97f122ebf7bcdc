package com.dalribex.bean;

import com.dalribex.base.BaseBean;

/**
 * 转送钱包里的卡（V1）
 */
public class Resend extends BaseBean {

	private Wallet wallet;

	private User user;

	private String message;

	private boolean ok;

	public Wallet getWallet() {
		return wallet;
	}

	public void setWallet(Wallet wallet) {
		this.wallet = wallet;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setOk(boolean ok) {
		this.ok = ok;
	}
}
