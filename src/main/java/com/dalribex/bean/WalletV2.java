package com.dalribex.bean;

import com.dalribex.base.BaseBean;
import com.dalribex.cache.annotation.NowJson;

/**
 * 钱包里的卡（V2）
 */
public class WalletV2 extends BaseBean {

	private String id;

	/**
	 * Sender's uid, "0" when there is none.
	 */
	private String uid;

	@NowJson("brand_id")
	private String brandId;

	@NowJson("brand_name")
	private String brandName;

	@NowJson("brand_logo")
	private String brandLogo;

	@NowJson("card_id")
	private String cardId;

	@NowJson("card_name")
	private String cardName;

	@NowJson("card_type")
	private String cardType;

	/**
	 * 2为已使用，3为不可用
	 */
	@NowJson("card_status")
	private String cardStatus;

	@NowJson("use_type")
	private String useType;

	@NowJson("is_resend")
	private String isResend;

	/**
	 * JSON text of a Price.
	 */
	private String price;

	private String val;

	@NowJson("active_time")
	private String activeTime;

	@NowJson("expiration_time")
	private String expirationTime;

	@NowJson("send_time")
	private String sendTime;

	@NowJson("user_avatar")
	private String userAvatar;

	@NowJson("user_name")
	private String userName;

	/**
	 * JSON text of a MailUsed.
	 */
	private String mail;

	private String passid;

	@NowJson("qr_code")
	private String qrCode;

	@NowJson("card_num")
	private String cardNum;

	@NowJson("card_no")
	private String cardNo;

	@NowJson("card_pwd")
	private String cardPwd;

	@NowJson("verify_code")
	private String verifyCode;

	public String getId() {
		return id;
	}

	public String getUid() {
		return uid;
	}

	public String getBrandId() {
		return brandId;
	}

	public String getBrandName() {
		return brandName;
	}

	public String getBrandLogo() {
		return brandLogo;
	}

	public String getCardId() {
		return cardId;
	}

	public String getCardName() {
		return cardName;
	}

	public String getCardType() {
		return cardType;
	}

	public String getCardStatus() {
		return cardStatus;
	}

	public String getUseType() {
		return useType;
	}

	public String getIsResend() {
		return isResend;
	}

	public String getPrice() {
		return price;
	}

	public String getVal() {
		return val;
	}

	public String getActiveTime() {
		return activeTime;
	}

	public String getExpirationTime() {
		return expirationTime;
	}

	public String getSendTime() {
		return sendTime;
	}

	public String getUserAvatar() {
		return userAvatar;
	}

	public String getUserName() {
		return userName;
	}

	public String getMail() {
		return mail;
	}

	public String getPassid() {
		return passid;
	}

	public String getQrCode() {
		return qrCode;
	}

	public String getCardNum() {
		return cardNum;
	}

	public String getCardNo() {
		return cardNo;
	}

	public String getCardPwd() {
		return cardPwd;
	}

	public void setCardPwd(String cardPwd) {
		this.cardPwd = cardPwd;
	}

	public String getVerifyCode() {
		return verifyCode;
	}
}
