package com.dalribex.jiekou;

import com.dalribex.bean.InfoQQ;

/**
 * QQ回调接口
 */
public interface QQSDK {

	/**
	 * QQ绑定完成回调
	 * 
	 * @param result 绑定结果
	 * @param data QQ信息
	 * @return boolean
	 */
	public boolean isQQBindDone(boolean result, InfoQQ data);
	
}
