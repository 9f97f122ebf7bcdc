package com.dalribex.jiekou;

/**
 * 三方公开接口权限数据接口
 */
public interface InterfaceOpen {
	
	/**
	 * 获取AccessToken
	 * 
	 * @return String
	 */
	public String getAccessToken();

	/**
	 * 获取ExpiresTime
	 * 
	 * @return long
	 */
	public long getExpiresTime();

	/**
	 * 获取Id
	 * 
	 * @return String
	 */
	public String getId();
	
	/**
	 * 设置AccessToken
	 * 
	 * @param accessToken AccessToken
	 */
	public void setAccessToken(String accessToken);

	/**
	 * 设置ExpiresTime
	 * 
	 * @param expiresTime ExpiresTime
	 */
	public void setExpiresTime(long expiresTime);

	/**
	 * 设置Id
	 * 
	 * @param id Id
	 */
	public void setId(String id);
	
}
