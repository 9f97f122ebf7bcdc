/*
 * Builds calendar requests for memorable days and monthly listings, and hands each one to the
 * inherited doTask. Every public method starts from getHttpParam, which seeds the shared m and o
 * routing keys. It then adds the a action name and its own fields, and names a TaskType so the
 * callback can tell the replies apart. No state is kept between calls, so they can be made in any
 * order.
 */
package com.dalribex.api;

import android.content.Context;

import com.dalribex.base.BaseAPI;
import com.dalribex.enums.TaskType;
import com.dalribex.http.bean.HttpParam;
import com.dalribex.http.callback.HttpCallBack;

public class CalenderAPI extends BaseAPI {
	protected final String SERVER_URL_PRIX = "http://api.gift-server.example/api.php";
	
	protected final String ACTION_LIST = "List";
	protected final String ACTION_GET_MEMORABLE_DAY = "GetMemorableDay";
	protected final String ACTION_DEL_MEMORABLE_DAY = "delMemorableDay";
	protected final String ACTION_ADD_MEMORABLE_DAY = "addMemorableDay";

	protected final String METHOD_CALENDAR = "calendar";

	public CalenderAPI(final Context context){
		super(context);
	}
	
	/**
	 * All values are passed through as given, including is_private, which is a string, so the
	 * caller chooses its exact encoding.
	 */
	public void addMemorableDay(String year,String month,String day,final String name,String is_private,final HttpCallBack callBack) {
		HttpParam param = getHttpParam();
		param.add("a", ACTION_ADD_MEMORABLE_DAY);
		param.add("year", year);
		param.add("month", month);
		param.add("day", day);
		param.add("name", name);
		param.add("is_private", is_private);

		doTask(TaskType.tsAddMemorableDay, SERVER_URL_PRIX, 1, callBack, param, 0);
	}
	
	public void delMemorableDay(long id,final HttpCallBack callBack) {
		HttpParam param = getHttpParam();
		param.add("a", ACTION_DEL_MEMORABLE_DAY);
		param.add("id", id);

		doTask(TaskType.tsDelMemorableDay, SERVER_URL_PRIX, 1, callBack, param, 0);
	}
	
	public void getMemorableDay(long uid,final HttpCallBack callBack) {
		HttpParam param = getHttpParam();
		param.add("a", ACTION_GET_MEMORABLE_DAY);
		param.add("uid", uid);

		doTask(TaskType.tsGetMemorableDay, SERVER_URL_PRIX, 1, callBack, param, 0);
	}
	
	/**
	 * The month is taken as zero-based and shifted by one before sending, so 0 goes out as 1 and
	 * 11 goes out as 12.
	 */
	public void list(int month,final HttpCallBack callBack) {
		HttpParam param = getHttpParam();
		param.add("a", ACTION_LIST);
		param.add("month", month+1);

		doTask(TaskType.tsCalendarList, SERVER_URL_PRIX, 1, callBack, param, 0);
	}
	
	/**
	 * A new HttpParam is built on every call, so parameters added by one request never carry over
	 * into another. Overriding this changes the routing keys for every method in the class.
	 */
	protected HttpParam getHttpParam(){
		HttpParam param = new HttpParam();
		param.add("m", METHOD_CALENDAR);
		param.add("o", "index");
		return param;
	}
}
