package com.dalribex.jiekou;

/**
 * 输入输出基接口
 */
public interface Base{

	/**
	 * 控制台打印
	 * 
	 * @param msg 打印信息
	 */
	public void log(String msg);

	/**
	 * 控制台打印对象
	 * 
	 * @param msg 打印信息
	 */
	public void log(Object msg);

	/**
	 * 异常输出
	 * 
	 * @param e Exception
	 */
	public void exception(Exception e);

	/**
	 * 判断是否为空校验
	 * 
	 * @param name 对象名
	 * @param obj 对象
	 */
	public void isNull(String name, Object obj);
	
}
