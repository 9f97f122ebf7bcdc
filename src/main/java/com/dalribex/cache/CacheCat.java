/*
 * Caches two lists of types as JSON text under fixed keys, occasion types and favourite types, and
 * hands them back as unparsed strings.
 */
package com.dalribex.cache;

import android.content.Context;

import com.dalribex.base.BaseCache;
import com.dalribex.enums.CacheType;

public class CacheCat extends BaseCache{
	public CacheCat(Context paramContext) {
		super(paramContext);
	}

	/* ****************************分类信息******************************/
	/**
	 * 缓存分类
	 * @param cat
	 */
	public void cacheOccasionTypes(String cat){
		jsonCacheByMd5(cat, CacheType.occasionTypes.name());
	}
	/**
	 * 获取缓存的分类
	 * @return
	 */
	public String getOccasionTypes(){
		// Returns the stored JSON text as is; callers parse it themselves.
		return getJsonCacheDataByMd5(CacheType.occasionTypes.name());
	}
	
	/* ********************喜好分类******************************************/
	/**
	 * 缓存喜好分类
	 * @param favCat
	 */
	public void cacheFavTypes( String favCat){
		// The favTypes key is separate from occasionTypes, so the two lists never overwrite each
		// other.
		jsonCacheByMd5(favCat, CacheType.favTypes.name());
	}
	/**
	 * 获取喜好缓存
	 * @return
	 */
	public String getFavTypes(){
		return getJsonCacheDataByMd5(CacheType.favTypes.name());
	}
	
	


}
