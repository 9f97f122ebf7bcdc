/*
 * Base for cache helpers that store and read JSON text and beans through CacheUtils, keyed by a
 * name under the app data directory that ManageApp gives for the stored context.
 */
package com.dalribex.base;

import android.content.Context;

import com.dalribex.cache.bean.JsonCache;
import com.dalribex.manage.ManageApp;
import com.dalribex.utils.CacheUtils;

import java.util.ArrayList;

import org.json.JSONArray;

public class BaseCache {
	private Context context;

	public BaseCache(Context context) {
		super();
		this.context = context;
	}

	protected Context getContext() {
		return context;
	}
	
	/**
	 * Looked up again on every call rather than stored.
	 */
	protected String getAppDataDir(){
		return ManageApp.getAppDataDir(context);
	}
	
	protected void jsonCacheByMd5(String data,String name) {
		CacheUtils.jsonCacheByMd5(context, data, getAppDataDir(), name);
	}
	
	protected <T> T  getBeanByMd5(Class<T> clazz,String name) {
		return CacheUtils.getBeanByMd5(context, clazz, getAppDataDir(), name);
	}
	
	protected <T> ArrayList<T> getBeanArrayByMd5(Class<T> clazz,String name) {
		return CacheUtils.getBeanArrayByMd5(context, clazz, getAppDataDir(), name);
	}
	
	protected String getJsonCacheDataByMd5(String name) {
		return getJsonCacheByMd5(name).getData();
	}
	
	protected JsonCache getJsonCacheByMd5(String name){
		return CacheUtils.getJsonCacheByMd5(getAppDataDir(), name);
	}
	
	/**
	 * Returns null when reading the cache or parsing its data as a JSON array fails, since every
	 * exception is swallowed.
	 */
	protected JSONArray getJsonArrayByMd5(String string){
		JSONArray ja=null;
		try {
			ja= new JSONArray(CacheUtils.getJsonCacheByMd5(getAppDataDir(), string).getData());
		} catch (Exception e) {}	
		return ja;
	}
	
	
	
	
}
