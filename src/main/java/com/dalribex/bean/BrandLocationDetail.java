/*
 * Store record of city, name, address, phone and coordinates, all strings; cityName is the only
 * field with a setter.
 */
package com.dalribex.bean;

import com.dalribex.base.BaseBean;
import com.dalribex.cache.annotation.NowJson;

/**
 * 门店
 */
public class BrandLocationDetail extends BaseBean {

	@NowJson("city_name")
	private String cityName;

	@NowJson("shop_name")
	private String shopName;

	@NowJson("shop_addr")
	private String shopAddr;

	@NowJson("shop_tel")
	private String shopTel;

	/**
	 * The coordinates are text here, so callers convert them, for example with Double.parseDouble,
	 * before any math.
	 */
	private String lat;

	private String lng;

	/**
	 * "1"为已选坐标
	 */
	@NowJson("is_choose_coord")
	private String isChooseCoord;

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public String getShopName() {
		return shopName;
	}

	public String getShopAddr() {
		return shopAddr;
	}

	public String getShopTel() {
		return shopTel;
	}

	public String getLat() {
		return lat;
	}

	public String getLng() {
		return lng;
	}

	/**
	 * Returns the raw string; compare it with "1" rather than treating it as a boolean.
	 */
	public String getIsChooseCoord() {
		return isChooseCoord;
	}
}
