package com.dalribex.jiekou;

/**
 * 人人公共接口数据接口
 */
public interface RenrenOpen {

	/**
	 * 获取RenrenSecretKey
	 * 
	 * @return String
	 */
	public String getRenrenSecretKey();

	/**
	 * 获取RenrenApiKey
	 * 
	 * @return String
	 */
	public String getRenrenApiKey();

	/**
	 * 获取RenrenAppID
	 * 
	 * @return String
	 */
	public String getRenrenAppID();

	/**
	 * 获取RenrenUrl
	 * 
	 * @return String
	 */
	public String getRenrenUrl();

	/**
	 * 获取RenrenOpen
	 * 
	 * @return RenrenOpen
	 */
	public RenrenOpen getRenrenOpen();

}
