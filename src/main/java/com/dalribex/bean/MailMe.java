/*
 * The user's own delivery address with its default flag; isFirst is the only field code can
 * change.
 */
package com.dalribex.bean;

import com.dalribex.base.BaseBean;
import com.dalribex.cache.annotation.NowJson;

/**
 * 自己的派送地址
 */
public class MailMe extends BaseBean {

	private String infoid;

	/**
	 * "1"为默认地址
	 */
	@NowJson("is_first")
	private String isFirst;

	private String consignee;

	@NowJson("mail_address")
	private String mailAddress;

	public String getInfoid() {
		return infoid;
	}

	public String getIsFirst() {
		return isFirst;
	}

	public void setIsFirst(String isFirst) {
		// Stores the flag as text, so pass "1" rather than a number.
		this.isFirst = isFirst;
	}

	public String getConsignee() {
		return consignee;
	}

	public String getMailAddress() {
		return mailAddress;
	}
}
