/*
 * Pairs a Deal with the object it processes, and MainService's loop calls
 * getDeal().deal(getData()).
 */
package com.dalribex.service;

import com.dalribex.jiekou.Deal;

public class ServiceTask {
	private Deal deal;
	private Object data;

	public ServiceTask(Deal deal, Object data) {
		this.deal = deal;
		this.data = data;
	}

	public Deal getDeal() {
		return deal;
	}

	public void setDeal(Deal deal) {
		this.deal = deal;
	}

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}
}
