package com.dalribex.jiekou;

import android.view.View;

/**
 * 点击事件接口
 */
public interface OnClick {
	
	/**
	 * 点击事件
	 * 
	 * @param id 控件ID
	 */
	public void setClick(int id);
	
	/**
	 * 点击事件
	 * 
	 * @param id 控件ID
	 * @param parent 控件的父控件
	 */
	public void setClick(int id, View parent);
	
	/**
	 * 点击事件
	 * 
	 * @param view 控件
	 */
	public void setClick(View view);

}
