/*
 * Caches a user's favourites JSON keyed by the fav type name plus the user id, and reads it back
 * as Fav beans.
 */
package com.dalribex.cache;

import android.content.Context;

import com.dalribex.base.BaseCache;
import com.dalribex.bean.Fav;
import com.dalribex.enums.CacheType;

import java.util.ArrayList;

public class CacheFav extends BaseCache{
	public CacheFav(Context paramContext) {
		super(paramContext);
	}
	/**
	 * 缓存喜好
	 * @param jsonStr
	 */
	public void cacheFavorites( String jsonStr , long uid){
		// The uid is part of the key, so each user's favourites are stored separately.
		jsonCacheByMd5(jsonStr, CacheType.fav.name()+uid);
	}
	/**
	 * 获取缓存喜好
	 * @return
	 */
	public ArrayList<Fav> getFavorites(long uid){
		return getBeanArrayByMd5(Fav.class, CacheType.fav.name()+uid);
	}

}
