/*
 * Lists the three kinds of change an action can make: add, update or delete.
 */
package com.dalribex.enums;

public enum ActionType {
	add,//添加
	update,//更新
	delete//删除
}
