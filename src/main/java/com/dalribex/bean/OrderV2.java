/*
 * V2 order filled in step by step through setters. It holds the CardDetail, recipients, fee,
 * message with an optional image, display fields for logo, avatar and nickname, flags, the
 * delivery address, and the time and tn of the created order. Unlike V1 Order, fee is text and
 * user is a uid string rather than a User object.
 */
package com.dalribex.bean;

import com.dalribex.base.BaseBean;

/**
 * 送卡订单（V2）
 */
public class OrderV2 extends BaseBean {

	private String id;

	/**
	 * A CardDetail, whereas V1 Order holds a Card.
	 */
	private CardDetail card;

	/**
	 * One uid, several joined by "|", or "-1" for myself.
	 */
	private String user;

	/**
	 * Kept as text; parse it before any arithmetic, for example with new BigDecimal(fee).
	 */
	private String fee;

	private String message;

	private String messageImage;

	private String brandLogo;

	private String userAvatar;

	private String userNickname;

	/**
	 * Has both a getter and a setter, unlike isOk.
	 */
	private boolean resend;

	/**
	 * Only setIsOk writes it and no getter exists, so this class never reads it back.
	 */
	private boolean isOk;

	/**
	 * add_time of the created order; read by the payment screen.
	 */
	private String time;

	/**
	 * upmp_tn of the created order; read by the payment screen.
	 */
	private String tn;

	/**
	 * The delivery fields use CardAddress names such as mail_address and postcode, but here they
	 * are writable.
	 */
	private String consignee;

	private String province;

	private String mail_address;

	private String phone;

	private String postcode;

	/**
	 * The snake-case names carry into the accessors, as in isSave_address and getMail_address.
	 */
	private boolean save_address;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public CardDetail getCard() {
		return card;
	}

	public void setCard(CardDetail card) {
		this.card = card;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getFee() {
		return fee;
	}

	public void setFee(String fee) {
		this.fee = fee;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getMessageImage() {
		return messageImage;
	}

	public void setMessageImage(String messageImage) {
		this.messageImage = messageImage;
	}

	public String getBrandLogo() {
		return brandLogo;
	}

	public void setBrandLogo(String brandLogo) {
		this.brandLogo = brandLogo;
	}

	public String getUserAvatar() {
		return userAvatar;
	}

	public void setUserAvatar(String userAvatar) {
		this.userAvatar = userAvatar;
	}

	public String getUserNickname() {
		return userNickname;
	}

	public void setUserNickname(String userNickname) {
		this.userNickname = userNickname;
	}

	public boolean isResend() {
		return resend;
	}

	public void setResend(boolean resend) {
		this.resend = resend;
	}

	public void setIsOk(boolean isOk) {
		this.isOk = isOk;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getTn() {
		return tn;
	}

	public void setTn(String tn) {
		this.tn = tn;
	}

	public String getConsignee() {
		return consignee;
	}

	public void setConsignee(String consignee) {
		this.consignee = consignee;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getMail_address() {
		return mail_address;
	}

	public void setMail_address(String mail_address) {
		this.mail_address = mail_address;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getPostcode() {
		return postcode;
	}

	public void setPostcode(String postcode) {
		this.postcode = postcode;
	}

	public boolean isSave_address() {
		return save_address;
	}

	public void setSave_address(boolean save_address) {
		this.save_address = save_address;
	}
}
