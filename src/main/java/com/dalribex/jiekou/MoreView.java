package com.dalribex.jiekou;

import android.view.View;

/**
 * 更多提示界面接口
 */
public interface MoreView {
	
	/**
	 * 获取更多界面
	 * 
	 * @return 更多界面View
	 */
	public View moreView();

}
