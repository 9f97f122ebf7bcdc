/*
 * Caches the friends list JSON under a key of the friends type name plus the current user's id
 * from ManageMe, and reads it back as User beans.
 */
package com.dalribex.cache;

import android.content.Context;

import com.dalribex.base.BaseCache;
import com.dalribex.bean.User;
import com.dalribex.enums.CacheType;
import com.dalribex.manage.ManageMe;

import java.util.ArrayList;

public class CacheFriend extends BaseCache{

	public CacheFriend(Context paramContext) {
		super(paramContext);
	}
	/* **************************好友****************************/
	public void cacheFriends( String friendsJson){
		jsonCacheByMd5(friendsJson,CacheType.friends.name()+ManageMe.getID(getContext()));
	}
	/**
	 * 本地缓存 获取好友
	 * @return
	 */
	public ArrayList<User> getFriends(){
		// The id is looked up at call time, so after a user switch this reads the new user's entry
		// rather than the old one.
		return getBeanArrayByMd5(User.class, CacheType.friends.name()+ManageMe.getID(getContext()));
	}
}
