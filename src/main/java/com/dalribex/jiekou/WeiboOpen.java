package com.dalribex.jiekou;

/**
 * 微博三方开放权限数据接口
 */
public interface WeiboOpen {

	/**
	 * 获取WeiboConsumerKey
	 * 
	 * @return String
	 */
	public String getWeiboConsumerKey();

	/**
	 * 获取WeiboRedirectUrl
	 * 
	 * @return String
	 */
	public String getWeiboRedirectUrl();

	/**
	 * 获取WeiboAuthorizeUrl
	 * 
	 * @return String
	 */
	public String getWeiboAuthorizeUrl();

	/**
	 * 获取WeiboOpen
	 * 
	 * @return WeiboOpen
	 */
	public WeiboOpen getWeiboOpen();
	
}
