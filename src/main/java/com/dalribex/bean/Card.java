/*
 * V1 gift card mapped from JSON: ids as longs, discount as a float, value as a nested Value, plus
 * brand texts; every field is read-only.
 */
package com.dalribex.bean;

import com.dalribex.base.BaseBean;
import com.dalribex.cache.annotation.NowJson;

/**
 * 礼品卡（V1）
 */
public class Card extends BaseBean {

	private long id;

	@NowJson("brand_id")
	private long brandId;

	private String name;

	@NowJson("brand_logo")
	private String logoUrl;

	@NowJson("brand_bg")
	private String brandBg;

	private float discount;

	private Value value;

	/**
	 * Keeps its snake-case name, as does the getter getBrand_name, unlike the annotated fields.
	 */
	private String brand_name;

	private String introduce;

	@NowJson("brand_detail")
	private String brandDetail;

	public long getId() {
		return id;
	}

	public long getBrandId() {
		return brandId;
	}

	public String getName() {
		return name;
	}

	public String getLogoUrl() {
		return logoUrl;
	}

	public String getBrandBg() {
		return brandBg;
	}

	public float getDiscount() {
		return discount;
	}

	public Value getValue() {
		return value;
	}

	public String getBrand_name() {
		return brand_name;
	}

	public String getIntroduce() {
		return introduce;
	}

	public String getBrandDetail() {
		return brandDetail;
	}
}
