/*
 * Groups location entries under one province: a numeric pid, the name from province_name, and a
 * list of BrandLocationDetail entries whose element type ClassType supplies.
 */
package com.dalribex.bean;

import com.dalribex.annotaion.ClassType;
import com.dalribex.base.BaseBean;
import com.dalribex.cache.annotation.NowJson;

import java.util.ArrayList;

public class BrandLocation extends BaseBean {
	private long pid;

	@NowJson("province_name")
	private String provinceName;

	/**
	 * shop has no NowJson key, unlike provinceName.
	 */
	@ClassType(BrandLocationDetail.class)
	private ArrayList<BrandLocationDetail> shop;

	public long getPid() {
		return pid;
	}

	public void setPid(long pid) {
		this.pid = pid;
	}

	public String getProvinceName() {
		return provinceName;
	}

	public void setProvinceName(String provinceName) {
		this.provinceName = provinceName;
	}

	public ArrayList<BrandLocationDetail> getShop() {
		return shop;
	}

	public void setShop(ArrayList<BrandLocationDetail> shop) {
		this.shop = shop;
	}

}
