/*
 * Describes how a value is expressed: as one value, a range, a set or something else.
 */
package com.dalribex.enums;

public enum ValueType {

	single,//单
	range,//范围
	set,//集合
	other,//其它
}
