package com.dalribex.bean;

import com.dalribex.annotaion.ClassType;
import com.dalribex.base.BaseBean;

import java.util.ArrayList;

/**
 * 卡的价格
 */
public class Price extends BaseBean {

	/**
	 * single、set、range、percent、text、none
	 */
	private String type;

	private String value;

	@ClassType(String.class)
	private ArrayList<String> set;

	private int min;

	private int max;

	private int step;

	public String getType() {
		return type;
	}

	public String getValue() {
		return value;
	}

	public ArrayList<String> getSet() {
		return set;
	}

	public int getMin() {
		return min;
	}

	public int getMax() {
		return max;
	}

	public int getStep() {
		return step;
	}
}
