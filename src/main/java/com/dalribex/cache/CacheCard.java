/*
 * Caches the card list JSON under one fixed key and reads it back as Card beans.
 */
package com.dalribex.cache;

import android.content.Context;

import com.dalribex.base.BaseCache;
import com.dalribex.bean.Card;
import com.dalribex.enums.CacheType;

import java.util.ArrayList;

public class CacheCard extends BaseCache{

	public CacheCard(Context paramContext) {
		super(paramContext);
	}
	/**
	 * 缓存cards
	 * @param cards
	 */
	public void cacheCard(String cards){
		// With a single key, each call replaces the previous card list.
		jsonCacheByMd5(cards, CacheType.cards.name());
	}
	/**
	 * 获取cards
	 * @return
	 */
	public ArrayList<Card> getCard(){
		return getBeanArrayByMd5(Card.class, CacheType.cards.name());
	}
}
