/*
 * Builds Chinese-labelled year, month and day arrays for date pickers, and converts between Date,
 * Calendar fields and "yyyyMMdd" strings. The static block fills the fixed month and day-length
 * tables. initYmd must run before getYearArray, getMonthArray or getDayArray, because it fills
 * YEAR and the "up to today" arrays that they return. The string parsers read fixed character
 * positions and return defaults instead of throwing.
 */
package com.dalribex.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils
{
	private static String[] DAY_31 = new String[31];
	private static String[] DAY_30 = new String[30];
	private static String[] DAY_29 = new String[29];
	private static String[] DAY_28 = new String[28];
	private static String[] MONTH = new String[12];
	private static String[] YEAR = new String[100];
	private static String[] NOWDAYS;
	private static String[] NOWMONTHS;
	private static int test;
	
	/**
	 * The switch falls through on purpose. For i from 0 to 27, the default case fills DAY_28,
	 * DAY_29 and DAY_30. For i of 28 it fills DAY_29 and DAY_30, and for 29 it fills only DAY_30.
	 * For 30 it fills none of the three. DAY_31 gets every entry.
	 */
	static
	{
		String day;
		for(int i = 0; i < 31; i++)
		{
			day = (i + 1) + "日";
			// 每个数组只填到自身长度为止
			switch(i)
			{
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
			MONTH[i] = (i + 1) + "月";
		}
		test = 0;
	}
	
	/**
	 * YEAR runs from 99 years ago at index 0 to the current year at index 99. Calendar.MONTH is
	 * zero-based, so in March (value 2) NOWMONTHS holds three labels, "1月" to "3月". NOWDAYS ends
	 * at today's day of the month.
	 */
	public static void initYmd()
	{
		Calendar cld = Calendar.getInstance();
		int year = cld.get(Calendar.YEAR);
		for(int i = 0; i < 100; i++)
			YEAR[i] = (year + i - 99) + "年";
		int nowMon = cld.get(Calendar.MONTH);
		NOWMONTHS = new String[nowMon + 1];
		for(int i = 0; i < NOWMONTHS.length; i++)
			NOWMONTHS[i] = (i + 1) + "月";
		int nowDay = cld.get(Calendar.DAY_OF_MONTH);
		NOWDAYS = new String[nowDay];
		for(int i = 0; i < NOWDAYS.length; i++)
			NOWDAYS[i] = (i + 1) + "日";
	}
	
	public static String[] getYearArray()
	{
		return YEAR;
	}
	
	/**
	 * The last year position is the current year, so its month list stops at the current month.
	 */
	public static String[] getMonthArray(int yearPosition)
	{
		if(yearPosition == YEAR.length - 1)
		{
			return NOWMONTHS;
		}
		else
		{
			return MONTH;
		}
	}
	
	/**
	 * NOWMONTHS must already be set by initYmd. In the current year and month the list stops at
	 * today. Otherwise the month length is chosen by month. February takes 29 days when the year,
	 * parsed from the label without its trailing "年", is divisible by 4.
	 */
	public static String[] getDayArray(int yearPosition, int monthPosition)
	{
		if(yearPosition == YEAR.length - 1 && monthPosition == NOWMONTHS.length - 1)
		{
			return NOWDAYS;
		}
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
			String yearName = YEAR[yearPosition];
			int year = Integer.valueOf(yearName.substring(0, yearName.length() - 1));
			if(year % 4 == 0)
				return DAY_29;
			else
				return DAY_28;
		default :
			return DAY_30;
		}
	}
	
	/**
	 * Like getDayArray, but the year label is passed in directly and no month is cut off at today.
	 * yearStr must end with one suffix character, such as "年".
	 */
	public static String[] getDayArrayTotal(String yearStr, int monthPosition)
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
			int year_int = Integer.valueOf(yearStr.substring(0, yearStr.length() - 1));
			if(year_int % 4 == 0)
				return DAY_29;
			else
				return DAY_28;
		default :
			return DAY_30;
		}
	}
	
	/**
	 * The date is a "yyyyMMdd" string. The title is "今天" for today, "明天" for tomorrow, just the
	 * month within this year, or year plus month otherwise. A blank date gives "".
	 */
	public static String getTitle(String date)
	{
		return StringUtils.isNotBlank(date) ? (isToday(date) ? "今天" : isTomorrow(date) ? "明天" : isThisYear(date) ? getMonth(date) + "月" : getYear(date) + "年" + getMonth(date) + "月") : "";
	}
	
	/**
	 * Calendar.set takes a zero-based month, so month 0 is formatted as "01". Values out of range
	 * roll over into the next field under the default lenient calendar.
	 */
	public static String getDateStr(int year, int month, int date)
	{
		Calendar calendar = Calendar.getInstance();
		calendar.set(year, month, date);
		return getDateStr(calendar.getTime());
	}
	
	
	public static String getDateStr(String year, String month, String date)
	{
		Calendar calendar = Calendar.getInstance();
		calendar.set(Integer.valueOf(year), Integer.valueOf(month), Integer.valueOf(date));
		return getDateStr(calendar.getTime());
	}
	public static String getDateStr(Date date)
	{
		return new SimpleDateFormat("yyyyMMdd").format(date);
	}
	
	public static String getDateStr(long time)
	{
		return getDateStr(new Date(time));
	}
	
	public static String getDateYMD(String date)
	{
		return getYear(date) + "年" + getMonth(date) + "月" + getDay(date) + "日";
	}
	
	public static String getTodayStr()
	{
		return getDateStr(new Date(System.currentTimeMillis()));
	}
	
	public static String getTomorrowStr()
	{
		// Tomorrow is taken as now plus 24 hours in milliseconds, and the result is formatted in
		// the default time zone.
		return getDateStr(new Date(System.currentTimeMillis() + 24 * 60 * 60 * 1000));
	}
	
	public static boolean isToday(String date)
	{
		return date.equals(getTodayStr());
	}
	
	public static boolean isToday(Date date)
	{
		return getDateStr(date).equals(getTodayStr());
	}
	
	private static boolean isTomorrow(String date)
	{
		return date.equals(getTomorrowStr());
	}
	
	private static boolean isThisYear(String date)
	{
		return getYear(date) == getYear(getTodayStr());
	}
	
	public static String getYm(String str)
	{
		int year = getYear(str);
		int month = getMonth(str);
		return year + "-" + month;
	}
	
	public static String getYm(Date date)
	{
		return getYm(getDateStr(date));
	}
	
	/**
	 * Characters 0 to 3 are read as the year. A string that is too short or not numeric gives 0,
	 * while getMonth and getDay below fall back to 1.
	 */
	public static int getYear(String str)
	{
		int year = 0;
		try
		{
			year = Integer.valueOf(str.substring(0, 4));
		}
		catch(Exception e)
		{}
		return year;
	}
	
	public static int getYear(Date date)
	{
		return getYear(getDateStr(date));
	}
	
	public static int getMonth(String str)
	{
		int month = 1;
		try
		{
			month = Integer.valueOf(str.substring(4, 6));
		}
		catch(Exception e)
		{}
		return month;
	}
	
	public static int getMonth(Date date)
	{
		return getMonth(getDateStr(date));
	}
	
	public static int getDay(String str)
	{
		int day = 1;
		try
		{
			day = Integer.valueOf(str.substring(6));
		}
		catch(Exception e)
		{}
		return day;
	}
	
	public static int getDay(Date date)
	{
		return getDay(getDateStr(date));
	}
	
	// 获得当前年月日
	public static int getCurrentYear()
	{
		return getYear(getTodayStr());
	}
	
	public static int getCurrentMonth()
	{
		return getMonth(getTodayStr());
	}
	
	public static int getCurrentDay()
	{
		return getDay(getTodayStr());
	}
	
	public static boolean equals(Date date, Date clickDate)
	{
		if(date == null || clickDate == null)
		{
			return false;
		}
		
		return getDateStr(date).equals(getDateStr(clickDate));
	}
	
	/**
	 * Only the calendar years are subtracted, so the month and day of the birthday are ignored. A
	 * birthday that cannot be parsed gives the current year as the age.
	 */
	public static int getAge(String birthday)
	{
		int age = 0;
		try
		{
			age = getCurrentYear() - getYear(birthday);
		}
		catch(Exception e)
		{
			
		}
		return age;
	}
	
	public static String format(String after, Date d)
	{
		String date = "0000-00-00";
		try
		{
			SimpleDateFormat formatter = new SimpleDateFormat(after);
			date = formatter.format(d);
		}
		catch(Exception e)
		{
			
		}
		return date;
	}
	
	/**
	 * The string is parsed with the before pattern and re-formatted with the after pattern.
	 * "0000-00-00" is returned if parsing or formatting fails.
	 */
	public static String format(String before, String after, String str)
	{
		String date = "0000-00-00";
		try
		{
			SimpleDateFormat formatter1 = new SimpleDateFormat(before);
			Date d = formatter1.parse(str);
			date = format(after, d);
		}
		catch(Exception e)
		{
			
		}
		return date;
	}
}
