package com.dalribex.cache;

import android.content.Context;

import com.dalribex.base.BaseCache;
import com.dalribex.bean.Me;
import com.dalribex.enums.CacheType;
import com.dalribex.utils.BeanUtils;

import org.json.JSONObject;

public class CacheMe extends BaseCache{

	public CacheMe(Context paramContext) {
		super(paramContext);
	}
	/* **************************me****************************/
	/**
	 * 缓存自己信息
	 * @param meJsonStr
	 */
	public void cacheMe(String meJsonStr){
		jsonCacheByMd5(meJsonStr, CacheType.me.name());
	}
	/**
	 * Both overloads turn the data into a JSON string and store it under the single me key, so the
	 * latest call replaces earlier data.
	 */
	public void cacheMe(JSONObject obj) {
		cacheMe(obj.toString());
	}
	public void cacheMe(Me me) {
		cacheMe(BeanUtils.nowJson(me));
	}
	/**
	 * 获取me
	 * @return
	 */
	public Me getMe(){
		return getBeanByMd5(Me.class, CacheType.me.name());
	}
}
