package com.dalribex.bean;

import com.dalribex.base.BaseBean;
import com.dalribex.cache.annotation.NowJson;

/**
 * 门店
 */
public class Shop extends BaseBean {

	@NowJson("shop_name")
	private String shopName;

	@NowJson("shop_addr")
	private String shopAddr;

	@NowJson("shop_tel")
	private String shopTel;

	public String getShopName() {
		return shopName;
	}

	public String getShopAddr() {
		return shopAddr;
	}

	public String getShopTel() {
		return shopTel;
	}
}
