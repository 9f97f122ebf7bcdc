/*
 * Caches calendar JSON in two forms through BaseCache: month calendars keyed by month number and
 * read back as a raw JSONArray, and a user's calendar keyed by user id and read back as
 * OccasionSimple beans.
 */
package com.dalribex.cache;

import android.content.Context;

import com.dalribex.base.BaseCache;
import com.dalribex.bean.OccasionSimple;
import com.dalribex.enums.CacheType;

import java.util.ArrayList;

import org.json.JSONArray;

public class CacheCalendar extends BaseCache{
	public CacheCalendar(Context paramContext) {
		super(paramContext);
	}
	/**
	 * 本地缓存月历
	 */
	public void cacheMonthCalendars(String jsonStr,int month){
		// The month number is appended to the key, so each month has its own entry and a new call
		// for the same month replaces it.
		jsonCacheByMd5(jsonStr, CacheType.monthCalendar.name()+month);
	}
	/**
	 * 获取月历的本地缓存
	 * @return
	 */
	public JSONArray getMonthCalendars(int month){
		return getJsonArrayByMd5(CacheType.monthCalendar.name()+month);
	}
	/**
	 * 本地缓存日历
	 * @param jsonStr
	 * @param uid
	 */
	public void cacheCalendar(String jsonStr,long uid){
		// Keyed by the uid passed in, so the calendar of each friend is stored separately.
		jsonCacheByMd5(jsonStr, CacheType.friendCalendar.name()+uid);
	}
	/**
	 * 读取日历的缓存
	 * @param uid
	 * @return
	 */
	public ArrayList<OccasionSimple>getCalendars(long uid){
		return getBeanArrayByMd5(OccasionSimple.class, CacheType.friendCalendar.name()+uid);
	}
}
