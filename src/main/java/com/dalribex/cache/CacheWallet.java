/*
 * Caches two wallet lists as JSON, received cards and sent cards, each under a key that includes
 * the current user's id, and reads them back as Wallet beans.
 */
package com.dalribex.cache;

import android.content.Context;

import com.dalribex.base.BaseCache;
import com.dalribex.bean.Wallet;
import com.dalribex.enums.CacheType;
import com.dalribex.manage.ManageMe;

import java.util.ArrayList;

public class CacheWallet extends BaseCache{

	public CacheWallet(Context paramContext) {
		super(paramContext);
	}
	/* **************************wallet****************************/
	public void cacheWallet( String walletJson){
		// The key uses the user id at call time, so each account keeps its own wallet entry.
		jsonCacheByMd5(walletJson, CacheType.wallet.name()+ManageMe.getID(getContext()));
	}
	public ArrayList<Wallet> getWallet(){
		return getBeanArrayByMd5(Wallet.class, CacheType.wallet.name()+ManageMe.getID(getContext()));
	}
	
	/**
	 * The sendWallet prefix keeps sent cards apart from the received wallet of the same user.
	 */
	public void cacheSendWallet( String walletJson){
		jsonCacheByMd5(walletJson, CacheType.sendWallet.name()+ManageMe.getID(getContext()));
	}
	public ArrayList<Wallet> getSendWallet(){
		return getBeanArrayByMd5(Wallet.class, CacheType.sendWallet.name()+ManageMe.getID(getContext()));
	}
}
