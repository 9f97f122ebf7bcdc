/*
 * Describes one card in a user's wallet: the order and card template it came from, its number,
 * face value and name, the brand's logo, background and initial, and who sent it with a message.
 * Most fields are bound through @NowJson to a snake_case key; id, passId, value, name, type and
 * message carry no such annotation. The class only holds data through getters and setters and has
 * no logic beyond toString.
 */
package com.dalribex.bean;

import com.dalribex.base.BaseBean;
import com.dalribex.cache.annotation.NowJson;

public class Wallet extends BaseBean {
	private long id ;
	/**
	 * 订单id的值，int64类型
	 */
	@NowJson("order_id")
	private long orderId;
	/**
	 * Kept as a long, like the other time fields expiration, send and use.
	 */
	@NowJson("active_time")
	private long activeTime;
	/**
	 * Kept as an int code, bound to the code_active key.
	 */
	@NowJson("code_active")
	private int codeActive;
	/**
	 * 卡券号码
	 */
	private String passId;
	/**
	 * 卡券模板ID
	 */
	@NowJson("card_id")
	private long cardId;
	/**
	 * 卡券面额
	 */
	private String value;
	/**
	 * Bound to the card_num key, so the JSON name differs from the field name showId; renaming
	 * either side breaks the binding.
	 */
	@NowJson("card_num")
	private String showId;
	/**
	 * 卡券名称
	 */
	private String name;
	/**
	 * 卡券类型
	 */
	private String type;
	/**
	 * 品牌ID
	 */
	@NowJson("brand_id")
	private long brandId;
	/**
	 * 品牌logo地址
	 */
	@NowJson("brand_logo")
	private String brandLogo;
	/**
	 * 品牌钱包背景
	 */
	@NowJson("brand_wallet")
	private String brandWallet;
	/**
	 * 品牌名字
	 */
	@NowJson("brand_name")
	private String brandName;
	/**
	 * 品牌首字母
	 */
	@NowJson("brand_firstletter")
	private String brandFirstletter;
	/**
	 * 留言
	 */
	private String message;
	/**
	 * 过期时间
	 */
	@NowJson("expiration_time")
	private long expirationTime;
	/**
	 * 发送时间
	 */
	@NowJson("send_time")
	private long sendTime;
	/**
	 * 使用时间
	 */
	@NowJson("use_time")
	private long useTime;
	/**
	 * 发送人id
	 */
	@NowJson("send_uid")
	private long sendUid;
	/**
	 * 发送人昵称
	 */
	@NowJson("send_user_nickname")
	private String sendUserNickname;
	/**
	 * 发送人头像
	 */
	@NowJson("send_user_avatar")
	private String sendUserAvatar;
	/**
	 * 是否是重新下载的礼物
	 */
	@NowJson("is_resend")
	private int isResend;
	
	/**
	 * showId is the one field that toString leaves out.
	 */
	public String getShowId() {
		return showId;
	}
	public void setShowId(String showId) {
		this.showId = showId;
	}
	public long getActiveTime() {
		return activeTime;
	}
	public void setActiveTime(long activeTime) {
		this.activeTime = activeTime;
	}
	public int getCodeActive() {
		return codeActive;
	}
	public void setCodeActive(int codeActive) {
		this.codeActive = codeActive;
	}
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public long getCardId() {
		return cardId;
	}
	public void setCardId(long cardId) {
		this.cardId = cardId;
	}
	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public long getBrandId() {
		return brandId;
	}
	public void setBrandId(long brandId) {
		this.brandId = brandId;
	}
	public String getBrandLogo() {
		return brandLogo;
	}
	public void setBrandLogo(String brandLogo) {
		this.brandLogo = brandLogo;
	}
	public String getBrandWallet() {
		return brandWallet;
	}
	public void setBrandWallet(String brandWallet) {
		this.brandWallet = brandWallet;
	}
	public String getBrandName() {
		return brandName;
	}
	public void setBrandName(String brandName) {
		this.brandName = brandName;
	}
	public String getBrandFirstletter() {
		return brandFirstletter;
	}
	public void setBrandFirstletter(String brandFirstletter) {
		this.brandFirstletter = brandFirstletter;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public long getExpirationTime() {
		return expirationTime;
	}
	public void setExpirationTime(long expirationTime) {
		this.expirationTime = expirationTime;
	}
	public long getSendTime() {
		return sendTime;
	}
	public void setSendTime(long sendTime) {
		this.sendTime = sendTime;
	}
	public long getUseTime() {
		return useTime;
	}
	public void setUseTime(long useTime) {
		this.useTime = useTime;
	}
	public long getSendUid() {
		return sendUid;
	}
	public void setSendUid(long sendUid) {
		this.sendUid = sendUid;
	}
	public String getSendUserNickname() {
		return sendUserNickname;
	}
	public void setSendUserNickname(String sendUserNickname) {
		this.sendUserNickname = sendUserNickname;
	}
	public String getSendUserAvatar() {
		return sendUserAvatar;
	}
	public void setSendUserAvatar(String sendUserAvatar) {
		this.sendUserAvatar = sendUserAvatar;
	}
	/**
	 * Int flag from is_resend, kept as a number rather than a boolean.
	 */
	public int getIsResend() {
		return isResend;
	}
	public void setIsResend(int isResend) {
		this.isResend = isResend;
	}
	
	public String getPassId() {
		return passId;
	}
	public void setPassId(String passId) {
		this.passId = passId;
	}
	/**
	 * A long, matching the int64 order id from the server.
	 */
	public long getOrderId() {
		return orderId;
	}
	public void setOrderId(long orderId) {
		this.orderId = orderId;
	}
	/**
	 * Prints every field except showId, in an order that differs from declaration order.
	 */
	@Override
	public String toString() {
		return "Wallet [id=" + id + ", cardId=" + cardId + ", value=" + value + ", name=" + name + ", type=" + type
				+ ", brandId=" + brandId + ", brandLogo=" + brandLogo + ", brandWallet=" + brandWallet + ", brandName="
				+ brandName + ", brandFirstletter=" + brandFirstletter + ", message=" + message + ", expirationTime="
				+ expirationTime + ", sendTime=" + sendTime + ", useTime=" + useTime + ", sendUid=" + sendUid
				+ ", sendUserNickname=" + sendUserNickname + ", sendUserAvatar=" + sendUserAvatar + ", isResend="
				+ isResend + ", activeTime=" + activeTime + ", codeActive=" + codeActive + ", passId=" + passId
				+ ", orderId=" + orderId + "]";
	}
}
