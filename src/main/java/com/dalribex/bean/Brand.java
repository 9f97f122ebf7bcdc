/*
 * Holds one brand record whose fields are filled from the JSON keys named in the NowJson
 * annotations. ClassType gives the element type of each list: String for the image URLs and Shop
 * for the nested shop records. img is the only field with no key annotation. The favourite flag is
 * stored as an int and is exposed only as a boolean.
 */
package com.dalribex.bean;

import com.dalribex.annotaion.ClassType;
import com.dalribex.base.BaseBean;
import com.dalribex.cache.annotation.NowJson;

import java.util.ArrayList;

public class Brand extends BaseBean {
	
	@NowJson("brand_id")
	private long brandId;
	
	@NowJson("brand_name")
	private String brandName;
	
	@NowJson("brand_cat")
	private String brandCat;
	
	@NowJson("brand_logo")
	private String brandLogo;
	
	@NowJson("brand_desc")
	private String brandDesc;
	
	@NowJson("brand_detail")
	private String brandDetailImage;
	
	/**
	 * Unlike every other field here, img carries no NowJson key.
	 */
	private String img;
	
	@NowJson("is_favorited")//1为已收藏，0为未收藏
	private int isFavorited;
	
	/**
	 * ClassType supplies String as the element type, which Java's generic erasure hides from the
	 * field at runtime.
	 */
	@ClassType(String.class)
	@NowJson("brand_img")
	private ArrayList<String> brandImages;
	
	@ClassType(Shop.class)
	@NowJson("shopinfo")
	private ArrayList<Shop> shopInfo;

	public long getBrandId() {
		return brandId;
	}

	public void setBrandId(long brandId) {
		this.brandId = brandId;
	}

	public String getBrandName() {
		return brandName;
	}

	public void setBrandName(String brandName) {
		this.brandName = brandName;
	}

	public String getBrandCat() {
		return brandCat;
	}

	public void setBrandCat(String brandCat) {
		this.brandCat = brandCat;
	}

	public String getBrandLogo() {
		return brandLogo;
	}

	public void setBrandLogo(String brandLogo) {
		this.brandLogo = brandLogo;
	}

	public String getBrandDesc() {
		return brandDesc;
	}

	public void setBrandDesc(String brandDesc) {
		this.brandDesc = brandDesc;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}
	
	/**
	 * Only a stored 1 reads as true; 0 or any other number, such as 2, reads as false.
	 */
	public boolean getIsFavorited(){
		return isFavorited==1;
	}
	
	public void setIsFavorited(boolean isFavorited){
		// Writes 1 for true and 0 for false, so a set followed by a get keeps just these two
		// values.
		this.isFavorited = isFavorited==true?1:0;
	}

	public ArrayList<Shop> getShopInfo() {
		return shopInfo;
	}

	public void setShopInfo(ArrayList<Shop> shopInfo) {
		this.shopInfo = shopInfo;
	}

	public ArrayList<String> getBrandImages() {
		return brandImages;
	}

	public void setBrandImages(ArrayList<String> brandImages) {
		this.brandImages = brandImages;
	}

	public String getBrandDetailImage() {
		return brandDetailImage;
	}

	public void setBrandDetailImage(String brandDetailImage) {
		this.brandDetailImage = brandDetailImage;
	}

}
