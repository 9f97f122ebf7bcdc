/*
 * Outcomes a screen can report back: success, cancellation, failure or deletion.
 */
package com.dalribex.enums;

public enum ResultCode {

	RESULT_OK,//成功
	RESULT_CANCELED,//取消
	RESULT_ERROR,//失败
	RESULT_DELETE,//删除
}
