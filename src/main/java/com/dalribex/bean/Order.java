/*
 * V1 order built up in code from a card, a recipient, a fee and a message, plus an ok flag.
 */
package com.dalribex.bean;

import com.dalribex.base.BaseBean;

/**
 * 送卡订单（V1）
 */
public class Order extends BaseBean {

	private Card card;

	private User user;

	private float fee;

	private String message;

	private boolean ok;

	public Card getCard() {
		return card;
	}

	public void setCard(Card card) {
		this.card = card;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public float getFee() {
		return fee;
	}

	public void setFee(float fee) {
		this.fee = fee;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * ok has this setter but no getter, so nothing here reads it back.
	 */
	public void setOk(boolean ok) {
		this.ok = ok;
	}
}
