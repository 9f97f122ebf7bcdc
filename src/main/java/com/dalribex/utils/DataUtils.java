/*
 * Strips trailing zeros and a trailing decimal point from a money string.
 */
package com.dalribex.utils;

public class DataUtils
{
	/**
	 * 去除.0或者0 如果输入20 那么返回输出20
	 * @param money 钱
	 */
	public static String formatMoney(String money)
	{
		if(money.indexOf(".")==-1)//没有小数点
		{
			return money;
		}
		String str_point_10 = "0.";
		// Each call drops one trailing "0" or "." and recurses. For example "20.50" becomes
		// "20.5", and "20.00" goes to "20.0", then "20.", then "20". Once the dot is gone, the
		// first check stops the recursion, so "100.0" ends as "100" and not "1".
		if(money.endsWith(str_point_10.substring(str_point_10.length()-1)) ||money.endsWith("0"))//以0或.结尾
		{
			String sb = money.substring(0, money.length()-1);
			return formatMoney(sb);
		}
		else
		{
			return money;
		}
	}
}
