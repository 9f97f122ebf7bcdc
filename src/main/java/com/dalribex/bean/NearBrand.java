/*
 * Nearby brand entry mapped from JSON, with a getter and a setter for every field, so code can
 * build or adjust entries itself.
 */
package com.dalribex.bean;

import com.dalribex.base.BaseBean;
import com.dalribex.cache.annotation.NowJson;

/**
 * 附近的品牌
 */
public class NearBrand extends BaseBean {

	@NowJson("brand_id")
	private String brandId;

	@NowJson("brand_logo")
	private String brandLogo;

	@NowJson("brand_name")
	private String brandName;

	@NowJson("type_name")
	private String typeName;

	/**
	 * typeId is an int, whereas brandId stays a String.
	 */
	@NowJson("type_id")
	private int typeId;

	public String getBrandId() {
		return brandId;
	}

	public void setBrandId(String brandId) {
		this.brandId = brandId;
	}

	public String getBrandLogo() {
		return brandLogo;
	}

	public void setBrandLogo(String brandLogo) {
		this.brandLogo = brandLogo;
	}

	public String getBrandName() {
		return brandName;
	}

	public void setBrandName(String brandName) {
		this.brandName = brandName;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public int getTypeId() {
		return typeId;
	}

	public void setTypeId(int typeId) {
		this.typeId = typeId;
	}
}
