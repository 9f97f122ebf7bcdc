/*
 * Holds zero-padded picker labels without unit suffixes: 200 years, 12 months, and day lists for
 * each month length.
 */
package com.dalribex.utils;

import java.util.Calendar;

/**
 * @Title: DateUtilsNew
 * @Package com.dalribex.utils
 * 
 */

public class DateUtilsNew
{
	private static String[] DAY_31 = new String[31];
	private static String[] DAY_30 = new String[30];
	private static String[] DAY_29 = new String[29];
	private static String[] DAY_28 = new String[28];
	private static String[] MONTH = new String[12];
	private static String[] YEAR = new String[200];
	
	/**
	 * The years are fixed when the class loads. Index 100 is the current year, so the range runs
	 * from 100 years back to 99 years ahead.
	 */
	static
	{
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		for(int i = 0; i < YEAR.length; i++)
		{
			YEAR[i] = (year + i - 100) + "";
		}
		
		String day;
		String month;
		for(int i = 0; i < 31; i++)
		{
			if(i + 1 <= 9)
			{
				day = "0" + (i + 1);
			}
			else
			{
				day = (i + 1) + "";
			}
			// 每个数组只填到自身长度为止
			switch(i)
			{
			// This uses the same fall-through fill as in DateUtils, so each shorter day array
			// stops at its own length.
			default :
				DAY_28[i] = day;
			case(28) :
				DAY_29[i] = day;
			case(29) :
				DAY_30[i] = day;
				break;
			case(30) :
				break;
			}
			DAY_31[i] = day;
		}
		
		for(int i = 0; i < 12; i++)
		{
			if(i + 1 <= 9)
			{
				month = "0" + (i + 1);
			}
			else
			{
				month = (i + 1) + "";
			}
			MONTH[i] = month;
		}
	}
	
	public static String[] getYearArray()
	{
		return YEAR;
	}
	
	public static String[] getMonthArray()
	{
		return MONTH;
	}
	
	/**
	 * yearStr is a plain number, such as an entry of YEAR. February gets 29 days when that year is
	 * divisible by 4.
	 */
	public static String[] getDayArray(String yearStr, int monthPosition)
	{
		switch(monthPosition + 1)
		{
		case 1 :
		case 3 :
		case 5 :
		case 7 :
		case 8 :
		case 10 :
		case 12 :
			return DAY_31;
		case 2 :
			int year = Integer.valueOf(yearStr);
			LogUtils.log("year:" + year);
			if(year % 4 == 0)
			{
				LogUtils.log("day_29");
				return DAY_29;
			}
			else
			{
				LogUtils.log("day_28");
				return DAY_28;
			}
		default :
			return DAY_30;
		}
	}
}
