/*
 * Pairs an order id with its shops. @ClassType(Shop.class) names the list's element type, which
 * generics erase at run time.
 */
package com.dalribex.bean;

import com.dalribex.annotaion.ClassType;
import com.dalribex.base.BaseBean;
import com.dalribex.cache.annotation.NowJson;

import java.util.ArrayList;

public class BrandInfoFromWallet extends BaseBean {

	@NowJson("order_id")
	private long orderId;

	@ClassType(Shop.class)
	@NowJson("shopinfo")
	private ArrayList<Shop> shopInfo;

	public long getOrderId() {
		return orderId;
	}

	public ArrayList<Shop> getShopInfo() {
		return shopInfo;
	}
}
