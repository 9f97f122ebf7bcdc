/*
 * Mailing address record with an int id and an int default flag; all fields are read through
 * getters only.
 */
package com.dalribex.bean;

import com.dalribex.base.BaseBean;

/**
 * 邮寄地址
 */
public class CardAddress extends BaseBean {

	private int infoid;

	/**
	 * 1为默认地址
	 */
	private int is_first;

	private String consignee;

	private String province;

	private String city;

	private String mail_address;

	private String postcode;

	private String phone;

	public int getInfoid() {
		return infoid;
	}

	/**
	 * An int, unlike MailMe's String isFirst, so compare it with 1, not "1".
	 */
	public int getIs_first() {
		return is_first;
	}

	public String getConsignee() {
		return consignee;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getMail_address() {
		return mail_address;
	}

	public String getPostcode() {
		return postcode;
	}

	public String getPhone() {
		return phone;
	}
}
