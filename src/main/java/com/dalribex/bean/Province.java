package com.dalribex.bean;

import com.dalribex.annotaion.ClassType;
import com.dalribex.base.BaseBean;
import com.dalribex.cache.annotation.NowJson;

import java.util.ArrayList;

public class Province extends BaseBean {

	@NowJson("province_id")
	private long provinceId;

	@NowJson("province_name")
	private String provinceName;

	@ClassType(City.class)
	@NowJson("city_list")
	private ArrayList<City> cityList;

	public long getProvinceId() {
		return provinceId;
	}

	public String getProvinceName() {
		return provinceName;
	}

	public ArrayList<City> getCityList() {
		return cityList;
	}
}
