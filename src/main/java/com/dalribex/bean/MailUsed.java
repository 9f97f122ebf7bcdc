/*
 * Where a card was sent: address, consignee, courier_no and express_company, all read-only
 * strings.
 */
package com.dalribex.bean;

import com.dalribex.base.BaseBean;

/**
 * 卡已寄出的地址和快递
 */
public class MailUsed extends BaseBean {

	private String address;

	private String consignee;

	private String courier_no;

	private String express_company;

	public String getAddress() {
		return address;
	}

	public String getConsignee() {
		return consignee;
	}

	public String getCourier_no() {
		return courier_no;
	}

	public String getExpress_company() {
		return express_company;
	}
}
