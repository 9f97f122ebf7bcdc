/*
 * Keeps the push client id and a map of notification ids as serialized objects in the app data
 * directory through CacheUtils, instead of BaseCache's JSON cache. The client id has one entry per
 * app, while the notification map is stored per current user id from ManageMe.
 */
package com.dalribex.cache;

import android.content.Context;

import com.dalribex.base.BaseCache;
import com.dalribex.enums.CacheType;
import com.dalribex.manage.ManageMe;
import com.dalribex.utils.CacheUtils;

import java.util.HashMap;
import java.util.LinkedList;

public class CacheGetui extends BaseCache{

	public CacheGetui(Context paramContext) {
		super(paramContext);
	}
	/**
	 * 本地化存储client id
	 * @param clientId
	 */
	public void cacheClientId(String clientId){
		CacheUtils.cacheObjByMd5(clientId, getAppDataDir(),CacheType.getuiId.name());
	}
	/**
	 * 获取GetuiId
	 * @return
	 */
	public String getClientId(){
		// The cast to String matches what cacheClientId stores under the same key.
		return (String) CacheUtils.getObjByMd5( getAppDataDir(), CacheType.getuiId.name());
	}

	// 存储消息列表
	public void cacheNotifications(HashMap<String, LinkedList<Integer>> orgNotifications) {
		// The current user's id is appended to the key, so each account on the device keeps its
		// own notification map.
		CacheUtils.cacheObjByMd5(orgNotifications, getAppDataDir(), CacheType.notifications.name()+ManageMe.getID(getContext()));
	}

	public HashMap<String, LinkedList<Integer>> getNotifications() {
		// Unchecked cast; it holds only if the entry was written by cacheNotifications.
		HashMap<String, LinkedList<Integer>> nowNotifications = (HashMap<String, LinkedList<Integer>>) CacheUtils.getObjByMd5(getAppDataDir(), CacheType.notifications.name()+ManageMe.getID(getContext()));
		return nowNotifications;
	}



}
