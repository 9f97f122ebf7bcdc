/*
 * A favourites category: type names the group and data lists its names. @ClassType(String.class)
 * records the element type that ArrayList<String> loses to erasure.
 */
package com.dalribex.bean;

import com.dalribex.annotaion.ClassType;
import com.dalribex.base.BaseBean;

import java.util.ArrayList;

/**
 * 喜好：类型及其下的名称
 */
public class Fav extends BaseBean {

	private String type;

	@ClassType(String.class)
	private ArrayList<String> data;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public ArrayList<String> getData() {
		return data;
	}

	public void setData(ArrayList<String> data) {
		this.data = data;
	}
}
