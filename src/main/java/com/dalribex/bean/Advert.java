/*
 * Holds one advert whose fields are read through getters only. Urllist and position are static, so
 * every Advert shares one pair.
 */
package com.dalribex.bean;

import com.dalribex.base.BaseBean;
import com.dalribex.cache.annotation.NowJson;

import java.util.ArrayList;

/**
 * 广告
 */
public class Advert extends BaseBean {

	/**
	 * 1、2为品牌，3为网页
	 */
	@NowJson("adv_type")
	private String advType;

	@NowJson("adv_name")
	private String advName;

	@NowJson("brand_id")
	private String brandId;

	private String url;

	@NowJson("img_url")
	private String imgUrl;

	public String getAdvType() {
		return advType;
	}

	public String getAdvName() {
		return advName;
	}

	public String getBrandId() {
		return brandId;
	}

	public String getUrl() {
		return url;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	/**
	 * Pictures and position handed to the picture browser.
	 */
	public static ArrayList<String> Urllist;
	/**
	 * Static like Urllist, so it keeps its value until the next writer replaces it.
	 */
	public static int position;
}
