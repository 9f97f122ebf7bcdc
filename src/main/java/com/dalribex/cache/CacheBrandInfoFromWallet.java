/*
 * Stores the brand data seen from the wallet and reads it back as a BrandInfoFromWallet, keyed by
 * the brandInfoInWallet type name plus the brand id.
 */
package com.dalribex.cache;

import android.content.Context;

import com.dalribex.base.BaseCache;
import com.dalribex.bean.BrandInfoFromWallet;
import com.dalribex.enums.CacheType;

public class CacheBrandInfoFromWallet extends BaseCache{

	public CacheBrandInfoFromWallet(Context paramContext) {
		super(paramContext);
	}

	/**
	 * 缓存品牌
	 * @param brandJson
	 * @param brandId
	 */
	public void cacheBrandInfoFromWallet(String brandJson,long brandId){
		jsonCacheByMd5(brandJson, CacheType.brandInfoInWallet.name()+brandId);
	}
	/**
	 * 获取缓存的品牌
	 * @param brandId
	 * @return
	 */
	public BrandInfoFromWallet getBrandInfoFromWallet(long brandId){
		// The brandInfoInWallet prefix keeps these entries apart from CacheBrand's entries for the
		// same brand id.
		return getBeanByMd5(BrandInfoFromWallet.class, CacheType.brandInfoInWallet.name()+brandId);
	}

}
