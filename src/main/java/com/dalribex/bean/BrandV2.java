/*
 * A second brand record shape, filled from the JSON keys in the NowJson annotations. It carries a
 * String id, an int brand type, a short description and a list of CardV2 entries. Each accessor
 * only reads or writes its own field.
 */
package com.dalribex.bean;

import com.dalribex.annotaion.ClassType;
import com.dalribex.base.BaseBean;
import com.dalribex.cache.annotation.NowJson;

import java.util.ArrayList;

public class BrandV2 extends BaseBean{
	/**
	 * id is a String here, while Brand uses a long brandId and BrandDetail a long id.
	 */
	private String id;
	@NowJson("brand_logo")
	private String brandLogo;
	@NowJson("brand_name")
	private String brandName;
	/**
	 * brand_type is read as an int here but as a String in BrandDetail.
	 */
	@NowJson("brand_type")
	private int brandType;
	@NowJson("simple_des")
	private String simpleDes;
	/**
	 * ClassType names CardV2 as the list's element type, since erasure removes it from the field's
	 * runtime type.
	 */
	@ClassType(CardV2.class)
	@NowJson("card_list")
	private ArrayList<CardV2> cardList;

	public String getId() {
		return id;
	}
	public void setId(String id) {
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
	public int getBrandType() {
		return brandType;
	}
	public void setBrandType(int brandType) {
		this.brandType = brandType;
	}
	public String getSimpleDes() {
		return simpleDes;
	}
	public void setSimpleDes(String simpleDes) {
		this.simpleDes = simpleDes;
	}
	public ArrayList<CardV2> getCardList() {
		return cardList;
	}
	public void setCardList(ArrayList<CardV2> cardList) {
		this.cardList = cardList;
	}
	
}
