/*
 * Holds one card entry filled from the JSON keys in the NowJson annotations. Start time, end time,
 * value and advsum are kept as raw strings. notes, priceArray, priceValue, priceNow, price, minnum
 * and maxnum carry no key annotation. No method derives one field from another: each accessor
 * reads or writes only its own field, so any price or quantity logic lives with the callers.
 */
package com.dalribex.bean;

import com.dalribex.base.BaseBean;
import com.dalribex.cache.annotation.NowJson;

import java.util.ArrayList;

public class CardDetail extends BaseBean {
	@NowJson("card_id")
	private String cardId;
	/**
	 * The field keeps its key's underscore, so its accessors are getUse_type and setUse_type.
	 */
	@NowJson("use_type")
	private int use_type;
	@NowJson("card_img")
	private String cardImg;

	@NowJson("card_type")
	private String cardType;

	private String notes;

	@NowJson("card_name")
	private String cardName;

	@NowJson("card_rule")
	private String cardRule;

	@NowJson("card_useinfo")
	private String cardUseinfo;

	/**
	 * Both times stay as unparsed strings; nothing here checks their format or that the start
	 * comes before the end.
	 */
	@NowJson("card_starttime")
	private String cardStarttime;

	@NowJson("card_endtime")
	private String cardEndtime;

	/**
	 * card_val is a String, while discount is read as a float.
	 */
	@NowJson("card_val")
	private String cardVal;
	
	/**
	 * None of the price fields has a key; priceNow is an int while priceValue and price are
	 * Strings.
	 */
	private ArrayList<String> priceArray;
	@NowJson("discount")
	private float discount;
	private String priceValue;
	
	private int priceNow;

	@NowJson("card_advsum")
	private String cardAdvsum;

	private String price;
	/**
	 * No method here compares minnum with maxnum, so a caller that needs minnum <= maxnum must
	 * check it.
	 */
	private int minnum; // 最小购买数量
	private int maxnum;// 最大购买数量
	
	
	public int getUse_type() {
		return use_type;
	}
	public void setUse_type(int use_type) {
		this.use_type = use_type;
	}
	
	public float getDiscount() {
		return discount;
	}
	public void setDiscount(float discount) {
		this.discount = discount;
	}
	public String getPriceValue() {
		return priceValue;
	}
	public void setPriceValue(String priceValue) {
		this.priceValue = priceValue;
	}
	public String getNotes() {
		return notes;
	}
	public void setNotes(String notes) {
		this.notes = notes;
	}
	public int getMinnum() {
		return minnum;
	}
	public void setMinnum(int minnum) {
		this.minnum = minnum;
	}
	public int getMaxnum() {
		return maxnum;
	}
	public void setMaxnum(int maxnum) {
		this.maxnum = maxnum;
	}
	public String getCardImg() {
		return cardImg;
	}
	public void setCardImg(String cardImg) {
		this.cardImg = cardImg;
	}
	public int getPriceNow() {
		return priceNow;
	}
	public void setPriceNow(int priceNow) {
		this.priceNow = priceNow;
	}
	/**
	 * Returns the stored list itself, or null when nothing has set it.
	 */
	public ArrayList<String> getPriceArray() {
		return priceArray;
	}
	public void setPriceArray(ArrayList<String> priceArray) {
		this.priceArray = priceArray;
	}
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}

	public String getCardId() {
		return cardId;
	}

	public void setCardId(String cardId) {
		this.cardId = cardId;
	}

	public String getCardType() {
		return cardType;
	}

	public void setCardType(String cardType) {
		this.cardType = cardType;
	}

	public String getCardName() {
		return cardName;
	}

	public void setCardName(String cardName) {
		this.cardName = cardName;
	}

	public String getCardRule() {
		return cardRule;
	}

	public void setCardRule(String cardRule) {
		this.cardRule = cardRule;
	}

	public String getCardUseinfo() {
		return cardUseinfo;
	}

	public void setCardUseinfo(String cardUseinfo) {
		this.cardUseinfo = cardUseinfo;
	}

	public String getCardStarttime() {
		return cardStarttime;
	}

	public void setCardStarttime(String cardStarttime) {
		this.cardStarttime = cardStarttime;
	}

	public String getCardEndtime() {
		return cardEndtime;
	}

	public void setCardEndtime(String cardEndtime) {
		this.cardEndtime = cardEndtime;
	}

	public String getCardVal() {
		return cardVal;
	}

	public void setCardVal(String cardVal) {
		this.cardVal = cardVal;
	}

	public String getCardAdvsum() {
		return cardAdvsum;
	}

	public void setCardAdvsum(String cardAdvsum) {
		this.cardAdvsum = cardAdvsum;
	}

}
