/*
 * Requests the payment string for an unpaid order. getHttpParame sets module "gift", and
 * getTnFromUnionPay adds operation "upmp", action "Purchase" and the order id before handing the
 * request to doTask.
 */
package com.dalribex.api;

import android.content.Context;

import com.dalribex.base.BaseAPI;
import com.dalribex.enums.TaskType;
import com.dalribex.http.bean.HttpParam;
import com.dalribex.http.callback.HttpCallBack;

public class PayAPI extends BaseAPI {

	protected final String SERVER_URL_PRIX = "http://api.vendor.example/api.php";
	//module 
	protected final String METHOD_GIFT = "gift";
	// 订单ID
	protected final String PARAM_ORDER_ID = "order_id";

	//Order
	protected final String ORDER_UPMP = "upmp";

	// action 购买
	protected final String ACTION_PURCHASE = "Purchase";
	
	public PayAPI(Context context) {
		super(context);
	}

	/** 
	 * 
	 *@Description  购买 3，(未支付的订单,获取支付串)
	 */	
	public void getTnFromUnionPay(long orderId,HttpCallBack callBack) {
		HttpParam parameters = getHttpParame();
		parameters.add("o", ORDER_UPMP);
		parameters.add("a", ACTION_PURCHASE);
		// The order id is passed as the long itself rather than as a String.
		parameters.add(PARAM_ORDER_ID, orderId);
		doTask(TaskType.tsGetUpmpTn, SERVER_URL_PRIX, 1, callBack,
				parameters, 0);
	}

	protected HttpParam getHttpParame() {
		HttpParam parameters = new HttpParam();
		parameters.add("m", METHOD_GIFT);
		return parameters;
	}
}
