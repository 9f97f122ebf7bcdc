package com.dalribex.jiekou;

/**
 * 父Adapter接口
 */
public interface Adap extends ViewSetting{

	/**
	 * 操作Adapter的接口 设置Adapter
	 * 
	 * @param adap Adap
	 */
	public void setAdap(Adap adap);
	
	/**
	 * 获取Adapter的接口
	 * 
	 * @return Adap Adap接口
	 */
	public Adap getAdap();
	
	/**
	 * 获取id对应的字符串
	 * 
	 * @param id 字符串资源id
	 * @return String
	 */
	public String getString(int id);

}
