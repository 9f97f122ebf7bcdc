package com.dalribex.jiekou;

import com.dalribex.base.BaseAct;
import com.tencent.tauth.Tencent;

/**
 * QQ初始化接口
 */
public interface QQ {
	
	/**
	 * QQ初始化
	 * 
	 * @param act 初始化对象
	 * @param qqsdk 回调接口
	 * @return Tencent
	 */
	public Tencent QQBind(BaseAct act, QQSDK qqsdk);

}
