package com.dalribex.jiekou;

/**
 * 处理接口
 */
public interface Deal {

	/**
	 * 处理过程<br>
	 * 将远程数据(InputStream、json,xml)解析成对应数据类(bean,List,Map等)
	 * 
	 * @param object 远程数据
	 * @return 解析对象
	 */
	public Object deal(Object object);
	
}
