/*
 * Read-only V2 card with a card_type and an unparsed price string that callers turn into a Price
 * themselves.
 */
package com.dalribex.bean;

import com.dalribex.base.BaseBean;
import com.dalribex.cache.annotation.NowJson;

public class CardV2 extends BaseBean {

	@NowJson("card_type")
	private String type;

	/**
	 * JSON text of a Price.
	 */
	private String price;

	public String getType() {
		return type;
	}

	public String getPrice() {
		return price;
	}
}
