/*
 * Holds a brand's detail view filled from the JSON keys in the NowJson annotations, including one
 * nested address object and a list of CardDetail entries whose types ClassType supplies. id and
 * fid have no key annotation. isLiked stays a raw int, so callers must compare the value
 * themselves, unlike the boolean favourite flag in Brand.
 */
package com.dalribex.bean;

import com.dalribex.annotaion.ClassType;
import com.dalribex.base.BaseBean;
import com.dalribex.cache.annotation.NowJson;

import java.util.ArrayList;

public class BrandDetail extends BaseBean {
	private long id;

	@NowJson("brand_name")
	private String brandName;

	@NowJson("brand_logo")
	private String brandLogo;

	/**
	 * brand_img is a single String here, while Brand maps the same key to a list of strings.
	 */
	@NowJson("brand_img")
	private String brandImg;

	@NowJson("is_liked")
	private int isLiked;

	private long fid;

	@NowJson("brand_type")
	private String brandType;

	/**
	 * The address key maps to one BrandLocationDetail object, not a list.
	 */
	@NowJson("address")
	@ClassType(BrandLocationDetail.class)
	private BrandLocationDetail brandLocationDetail;

	/**
	 * The field keeps its key's underscore, so its accessors are getBrand_desc and setBrand_desc.
	 */
	@NowJson("brand_desc")
	private String brand_desc;

	@NowJson("card_list")
	@ClassType(CardDetail.class)
	private ArrayList<CardDetail> cardList;

	/**
	 * Returns the stored list itself, or null when nothing has set it.
	 */
	public ArrayList<CardDetail> getCardList() {
		return cardList;
	}

	public String getBrand_desc() {
		return brand_desc;
	}

	public void setBrand_desc(String brand_desc) {
		this.brand_desc = brand_desc;
	}

	public BrandLocationDetail getBrandLocationDetail() {
		return brandLocationDetail;
	}

	public void setBrandLocationDetail(BrandLocationDetail brandLocationDetail) {
		this.brandLocationDetail = brandLocationDetail;
	}

	public long getFid() {
		return fid;
	}

	public void setFid(long fid) {
		this.fid = fid;
	}

	public String getBrandType() {
		return brandType;
	}

	public void setBrandType(String brandType) {
		this.brandType = brandType;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getBrandName() {
		return brandName;
	}

	public void setBrandName(String brandName) {
		this.brandName = brandName;
	}

	public String getBrandLogo() {
		return brandLogo;
	}

	public void setBrandLogo(String brandLogo) {
		this.brandLogo = brandLogo;
	}

	public String getBrandImg() {
		return brandImg;
	}

	public void setBrandImg(String brandImg) {
		this.brandImg = brandImg;
	}

	public int getIsLiked() {
		return isLiked;
	}

	public void setIsLiked(int isLiked) {
		this.isLiked = isLiked;
	}

	public void setCardList(ArrayList<CardDetail> cardList) {
		this.cardList = cardList;
	}

}
