/*
 * Stores a brand's JSON and reads it back as a Brand, through BaseCache's MD5-keyed cache with a
 * key of the brand cache type name plus the brand id, so each brand has its own entry.
 */
package com.dalribex.cache;

import android.content.Context;

import com.dalribex.base.BaseCache;
import com.dalribex.bean.Brand;
import com.dalribex.enums.CacheType;

public class CacheBrand extends BaseCache{
	public CacheBrand(Context paramContext) {
		super(paramContext);
	}
	/**
	 * 缓存品牌
	 * @param brandJson
	 * @param brandId
	 */
	public void cacheBrand(String brandJson,long brandId){
		jsonCacheByMd5(brandJson, CacheType.brand.name()+brandId);
	}
	/**
	 * 缓存品牌
	 * @param brandJson
	 * @param brandId
	 */
	public void cacheBrand1(String brandJson,long brandId){
		// Uses the same key as cacheBrand, so either call overwrites the other's entry for that
		// id.
		jsonCacheByMd5(brandJson, CacheType.brand.name()+brandId);
	}
	/**
	 * 获取缓存的品牌
	 * @param brandId
	 * @return
	 */
	public Brand getBrand(long brandId){
		return getBeanByMd5(Brand.class, CacheType.brand.name()+brandId);
	}

}
