/*
 * City id and name mapped from JSON, plus firstLetter and first, which are set in code.
 */
package com.dalribex.bean;

import com.dalribex.base.BaseBean;
import com.dalribex.cache.annotation.NowJson;

public class City extends BaseBean {

	@NowJson("city_id")
	private long cityId;

	@NowJson("city_name")
	private String cityName;

	/**
	 * Set by hand, CityGroup groups cities by it.
	 */
	private String firstLetter;

	/**
	 * Has a setter but no getter, so nothing in this class reads it back.
	 */
	private boolean first;

	public long getCityId() {
		return cityId;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public String getFirstLetter() {
		return firstLetter;
	}

	public void setFirstLetter(String firstLetter) {
		this.firstLetter = firstLetter;
	}

	public void setFirst(boolean first) {
		this.first = first;
	}
}
