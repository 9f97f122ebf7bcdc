/*
 * Holds the signed-in user as one static Me object, loaded from CacheMe on first access and
 * written back through CacheMe on every change. The social-account setters and logout change that
 * object and then persist it whole. The CanUse checks test whether a token has expired, while the
 * Update checks only test whether account info exists.
 */
package com.dalribex.manage;

import android.content.Context;

import com.dalribex.bean.InfoQQ;
import com.dalribex.bean.InfoRenren;
import com.dalribex.bean.InfoWeibo;
import com.dalribex.bean.Me;
import com.dalribex.cache.CacheMe;
import com.dalribex.utils.LogUtils;
import com.weibo.sdk.android.Oauth2AccessToken;

/**
 * 管理当前用户的信息，全局缓存一份
 * 
 */
public class ManageMe {

	private static Me ME;

	public static boolean hasMe(Context context) {
		return getMe(context) != null;
	}

	/**
	 * 获取用户信息。一开始会去缓存读用户信息，没有缓存则返回null
	 * 
	 * @return
	 */
	public static Me getMe(Context context) {
		// A null result from the cache leaves ME null, so the cache is read again on the next
		// call.
		if (ME == null) {
			ME = new CacheMe(context).getMe();
		}
		return ME;
	}

	/**
	 * 设置用户信息并把用户信息缓存到sharedpreferences，每次设置用户信息，都应该通过这个方法
	 * 
	 * @param me
	 */
	public static void setMe(Context context, Me me) {
		// A null user is ignored, and the previous one stays in place.
		if (me != null) {
			ME = me;
			new CacheMe(context).cacheMe(me);
		}
	}

	public static void setSina(Context context, InfoWeibo sina) {
		// Requires a stored user, because getMe must return non-null here; the write then persists
		// the whole user object.
		getMe(context).setWeibo(sina);
		new CacheMe(context).cacheMe(ME);
	}

	public static void setQQ(Context context, InfoQQ qq) {
		getMe(context).setQq(qq);
		new CacheMe(context).cacheMe(ME);
	}

	public static void setRenen(Context context, InfoRenren renren) {
		getMe(context).setRenren(renren);
		new CacheMe(context).cacheMe(ME);
	}

	public static void logout(Context context) {
		// Only the login flag is cleared, so the user and linked accounts stay cached.
		ME.setLogin(false);
		new CacheMe(context).cacheMe(ME);
	}

	public static boolean weiboCanUse(Context context) {
		InfoWeibo ww = getMe(context).getWeibo();
		// The expiry is treated as seconds: 1,700,000,000 becomes 1,700,000,000,000 before it is
		// compared with the current time in milliseconds.
		return (ww != null && ww.getExpiresTime() * 1000l > System
				.currentTimeMillis());
	}

	public static boolean qqCanUse(Context context) {
		InfoQQ qq = getMe(context).getQq();
		return (qq != null && qq.getExpiresTime() * 1000l > System
				.currentTimeMillis());
	}

	public static InfoQQ getQq(Context context) {
		return getMe(context).getQq();
	}

	public static boolean renrenCanUse(Context context) {
		InfoRenren renren = getMe(context).getRenren();
		return (renren != null && renren.getExpiresTime() * 1000l > System
				.currentTimeMillis());
	}

	public static boolean weiboUpdate(Context context) {
		InfoWeibo wb = getMe(context).getWeibo();
		// True whenever Weibo info is stored, whether it has expired or not.
		boolean update = (wb != null);
		return update;
	}

	public static boolean qqUpdate(Context context) {
		InfoQQ qq = getMe(context).getQq();
		boolean update = (qq != null);
		return update;
	}

	public static boolean renrenUpdate(Context context) {
		InfoRenren renren = getMe(context).getRenren();
		boolean update = (renren != null);
		return update;
	}
	
	public static Oauth2AccessToken getWeiboToken(Context context) {
		// Any failure, such as absent user or Weibo info, is logged and returns null. The expiry
		// is passed through without scaling.
		try {
			InfoWeibo ww = ManageMe.getMe(context).getWeibo();
			Oauth2AccessToken oauth2AccessToken = new Oauth2AccessToken();
			oauth2AccessToken.setToken(ww.getAccessToken());
			oauth2AccessToken.setExpiresTime(ww.getExpiresTime());
			return oauth2AccessToken;
		} catch (Exception e) {
			LogUtils.log("getWeiboToken失败");
		}
		return null;
	}
	public static long getID(Context context) {
		return getMe(context).getId();
	}
	
	public static String getVerify(Context context) {
		return getMe(context).getVerify();
	}

	public static boolean isMe(Context context, long id) {
		return id == getID(context);
	}

}
