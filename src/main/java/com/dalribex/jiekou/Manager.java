package com.dalribex.jiekou;

/**
 * 管理器接口
 */
public interface Manager{
	
	/**
	 * 清空管理器内的数据
	 */
	public void clear();
	
}
