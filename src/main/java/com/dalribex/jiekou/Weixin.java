package com.dalribex.jiekou;

/**
 * 微信公共接口数据接口
 */
public interface Weixin {

	/**
	 * 获取WeixinAppID
	 * 
	 * @return String
	 */
	public String getWeixinAppID();
	
}
