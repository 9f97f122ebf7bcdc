/*
 * Checks strings for blankness and minimum length, and estimates a display length that counts
 * multibyte characters as whole units.
 */
package com.dalribex.utils;

/**
 * @Title: StringUtils
 * @Package com.dalribex.utils
 * 
 */

public class StringUtils
{
	private static final int pswd = 6;
	
	
	public static boolean isNotBlank(String str)
	{
		return !isEmpty(str);
	}
	
	/**
	 * Every argument must be non-blank. An empty argument list returns true.
	 */
	public static boolean isNotBlank(String... str)
	{
		for(String string : str)
		{
			if(isEmpty(string))
				return false;
		}
		return true;
	}
	
	/**
	 * 字符串是否为空,为空或者为空格都算为空
	 */
	public static boolean isEmpty(String str)
	{
		if(str == null)
			return true;
		else
			return str.trim().length() == 0;
	}
	/**
	 * A null string counts as too short. The length is measured after trimming.
	 */
	public static boolean isNotMore(String str, int length)
	{
		if(str == null)
		{
			return true;
		}
		else
		{
			return str.trim().length() < length;
		}
	}
	
	/**
	 * 判断字符串去掉首尾空格后是否不足pswd个字符
	 */
	public static boolean isNotMore(String str)
	{
		return isNotMore(str, pswd);
	}
	
	/**
	 * 中文字符长度按1算, 其他字符长度按0.5算
	 */
	public static float getCount(String text)
	{
		// Each multibyte character adds extra bytes in the default charset, and the code takes
		// that as two per character (three-byte UTF-8). For "ab中", 5 bytes minus 3 characters
		// gives 2, which counts one wide character. The other 2 characters add 1, for a total of
		// 2.0.
		float count = 0.0f;
		byte[] bytes = text.getBytes();
		int num = bytes.length - text.length();
		count += num / 2;
		num = text.length() - num / 2;
		count += num / 2.0f;
		return count;
	}
}
