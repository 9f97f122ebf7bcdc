package com.dalribex.jiekou;

/**
 * QQ三方开放权限数据接口
 */
public interface QQOpen {

	/**
	 * 获取QQAppID
	 * 
	 * @return String
	 */
	public String getQQAppID();

	/**
	 * 获取QQScope
	 * 
	 * @return String
	 */
	public String getQQScope();

	/**
	 * 获取QQOpen
	 * 
	 * @return QQOpen
	 */
	public QQOpen getQQOpen();

	/**
	 * 获取QQ回调地址
	 * 
	 * @return String
	 */
	public String getQQCallBack();
	
}
