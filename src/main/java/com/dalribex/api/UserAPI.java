/*
 * Builds request parameters for user-account operations and hands each request to the inherited
 * doTask, tagged with a TaskType so the HttpCallBack can tell the responses apart. Two parameter
 * schemes are in use. Requests to the first endpoint start from getHttpParam, which sets "m" to
 * METHOD_USER and "o" to "index", and then put the action name under "a". Requests to the V2
 * endpoint start from a bare HttpParam, put METHOD_USER under "a" and the operation name under
 * "m". The class holds no state beyond its constant strings, so the methods can be called in any
 * order.
 */
package com.dalribex.api;

import android.app.AlertDialog;
import android.content.Context;

import com.dalribex.base.BaseAPI;
import com.dalribex.bean.PhoneContact;
import com.dalribex.enums.OpenType;
import com.dalribex.enums.TaskType;
import com.dalribex.http.bean.HttpParam;
import com.dalribex.http.callback.HttpCallBack;
import com.dalribex.jiekou.InterfaceOpen;

import java.util.List;

import org.json.JSONArray;

public class UserAPI extends BaseAPI {

	/**
	 * Endpoint for requests whose base keys come from getHttpParam.
	 */
	protected final String SERVER_URL_PRIX = "http://api.service.example/api.php";
	/**
	 * Endpoint for requests built from a bare HttpParam, which therefore carry no "o" key.
	 */
	protected final String SERVER_URL_PRIX_V2 = "http://mp.service.example/api.php";
	/**
	 * Sent under "m" by getHttpParam but under "a" by the V2 requests, so the key it goes under
	 * depends on the endpoint.
	 */
	protected final String METHOD_USER = "User";

	/**
	 * Key for the JSON or list payload; importPhoneContact writes the same key as a literal.
	 */
	protected final String PARAM_INFO = "info";
	protected final String PARAM_UID = "uid";

	/**
	 * Action names, sent as the "a" value on top of the getHttpParam base.
	 */
	protected final String ACTION_ADD_TO_MY_FAVORITE = "AddToMyFavorite";
	protected final String ACTION_BIND_ACCOUNT = "BindAccount";
	protected final String ACTION_UPDATE_TOKEN = "UpdateToken";
	protected final String ACTION_FRIENDS_LIST = "FriendsList";
	protected final String ACTION_IMPORT_MOBILE_USER = "importMobileUser";
	protected final String ACTION_GET_USER_INFO_BY_UID = "GetUserinfoByUid";
	protected final String ACTION_FAVORITELIST = "FavoriteList";
	protected final String ACTION_DEL_MY_FAVORITE = "DelMyFavorite";
	protected final String ACTION_MULTI_DEL_MY_FAVORITE = "MultiDelMyFavorite";
	protected final String ACTION_UNBIND_ACCOUNT = "UnBindAccount";
	protected final String ACTION_GET_CAT = "GetCat";

	public UserAPI(Context cx) {
		super(cx);
	}

	/**
	 * get categories
	 * @param html
	 */
	public void getCat(HttpCallBack html) {
		// The category request carries only the base keys and its action, with no user-supplied
		// values.
		HttpParam hp = getHttpParam();
		hp.add("a", ACTION_GET_CAT);
		doTask(TaskType.tsGetCat, SERVER_URL_PRIX, 1, html, hp, 0);
	}

	/**
	 * Delete user favorite
	 * 
	 * @param type
	 * @param name
	 * @param html
	 */
	public void delMyFavorite(String type, String name, HttpCallBack html) {
		HttpParam hp = getHttpParam();
		hp.add("a", ACTION_DEL_MY_FAVORITE);
		hp.add("type", type);
		hp.add("name", name);
		doTask(TaskType.tsDelMyFavorite, SERVER_URL_PRIX, 1, html, hp, 0);
	}

	/**
	 * Get user addresslist
	 * 
	 * @param html
	 */
	public void getUserAddressList(HttpCallBack html) {
		// Unlike the other V2 requests, this one puts the operation under "m" before METHOD_USER
		// goes under "a", and it passes 5 where every other request passes 0.
		HttpParam httpParam = new HttpParam();
		httpParam.add("m", "getAddress");
		httpParam.add("a", METHOD_USER);
		doTask(TaskType.tsGetAddressList, SERVER_URL_PRIX_V2, 1, html, httpParam, 5);
	}

	/**
	 * Multi delete user favorite
	 * 
	 * @param info
	 * @param html
	 */
	public void multiDelMyFavorite(String info, HttpCallBack html) {
		HttpParam hp = getHttpParam();
		hp.add("a", ACTION_MULTI_DEL_MY_FAVORITE);
		hp.add(PARAM_INFO, info);
		doTask(TaskType.tsMultiDelMyFavorite, SERVER_URL_PRIX, 1, html, hp, 0);
	}

	/**
	 * Add or modify user address
	 * 
	 * @param html
	 * @param isAdd
	 * @param id
	 * @param consignee
	 * @param city
	 * @param province
	 * @param postcode
	 * @param address
	 * @param tel
	 * @param set_default
	 */
	public void setMail(HttpCallBack html, boolean isAdd, String id, String consignee, String city, String province, String postcode, String address, String tel,
			boolean set_default) {
		HttpParam hp = new HttpParam();
		hp.add("a", METHOD_USER);
		// isAdd picks both the operation name and the TaskType on the last line; id is sent only
		// when modifying, so it is ignored when adding.
		if (isAdd) {
			hp.add("m", "AddPostmail");
		} else {
			hp.add("m", "ModifyPostmail");
			hp.add("id", id);
		}
		// The flag is sent as 1 only when true; when false the key is left out entirely rather
		// than sent as 0.
		if (set_default) {
			hp.add("set_default", 1);
		}
		hp.add("consignee", consignee);
		hp.add("city", city);
		hp.add("province", province);
		hp.add("postcode", postcode);
		hp.add("address", address);
		hp.add("tel", tel);
		doTask(isAdd ? TaskType.tsAddMail : TaskType.tsUpdateMail, SERVER_URL_PRIX_V2, 1, html, hp, 0);
	}

	/**
	 * Delete user address
	 * 
	 * @param html
	 * @param id
	 */
	public void deleteAddress(HttpCallBack html, int id) {
		HttpParam hp = new HttpParam();
		hp.add("a", METHOD_USER);
		hp.add("m", "DelPostmail");
		hp.add("id", id);
		doTask(TaskType.tsDelAddress, SERVER_URL_PRIX_V2, 1, html, hp, 0);
	}

	/**
	 * Set user address as default address
	 * 
	 * @param html
	 * @param id
	 */
	public void setMailDefault(HttpCallBack html, String id) {
		HttpParam hp = new HttpParam();
		hp.add("a", METHOD_USER);
		hp.add("m", "IsDefaultMail");
		hp.add("id", id);
		doTask(TaskType.tsDefaultMail, SERVER_URL_PRIX_V2, 1, html, hp, 0);
	}

	/**
	 * get available cities
	 * @param html
	 * @param ad
	 * @return
	 */
	public AlertDialog getCities(HttpCallBack html, AlertDialog ad) {
		HttpParam hp = new HttpParam();
		hp.add("a", METHOD_USER);
		hp.add("m", "GetRegionArr");
		doTask(TaskType.tsCities, SERVER_URL_PRIX_V2, 1, html, hp, 0);
		return ad;
	}

	/**
	 * set city
	 * @param html
	 * @param ad
	 * @param cityId
	 * @param provinceId
	 * @return
	 */
	public AlertDialog setCity(HttpCallBack html, AlertDialog ad,long cityId,long provinceId) {
		HttpParam hp = new HttpParam();
		hp.add("a", METHOD_USER);
		hp.add("m", "UpdateRegion");
		hp.add("city_id",cityId);
		hp.add("province_id",provinceId);
		doTask(TaskType.tsCities, SERVER_URL_PRIX_V2, 1, html, hp, 0);
		return ad;
	}

	/**
	 * delete favorite
	 * @param fid
	 * @param html
	 */
	public void delMyFavoriteV2(long fid, HttpCallBack html) {
		// Deletes by numeric fid on the V2 endpoint, yet reports under the same tsDelMyFavorite as
		// delMyFavorite, which deletes by type and name.
		HttpParam hp = new HttpParam();
		hp.add("a", METHOD_USER);
		hp.add("m", "DelMyBrand");
		hp.add("fid", fid);
		doTask(TaskType.tsDelMyFavorite, SERVER_URL_PRIX_V2, 1, html, hp, 0);
	}

	/**
	 * add to favorite
	 * @param brandId
	 * @param brandType
	 * @param brandName
	 * @param html
	 */
	public void addFavoriteV2(String brandId, String brandType, String brandName, HttpCallBack html) {
		// Shares tsAddFavorite with addFavorite, so a callback cannot tell the two apart by task
		// type alone.
		HttpParam hp = new HttpParam();
		hp.add("a", METHOD_USER);
		hp.add("m", "AddToMyBrand");
		hp.add("brandId", brandId);
		hp.add("brandType", brandType);
		hp.add("brandName", brandName);
		doTask(TaskType.tsAddFavorite, SERVER_URL_PRIX_V2, 1, html, hp, 0);
	}

	/**
	 * user fav list
	 * @param uid
	 * @param html
	 */
	public void getFavList(long uid, HttpCallBack html) {
		HttpParam hp = getHttpParam();
		hp.add("a", ACTION_FAVORITELIST);
		hp.add(PARAM_UID, uid);
		doTask(TaskType.tsGetFavList, SERVER_URL_PRIX, 1, html, hp, 0);
	}

	/**
	 * get user info via uid
	 * @param uid
	 * @param html
	 */
	public void getUserInfoByUid(long uid, HttpCallBack html) {
		HttpParam hp = getHttpParam();
		hp.add("a", ACTION_GET_USER_INFO_BY_UID);
		hp.add(PARAM_UID, uid);
		doTask(TaskType.tsGetUserInfoByUid, SERVER_URL_PRIX, 1, html, hp, 0);
	}

	/**
	 * add to favorite
	 * @param type
	 * @param name
	 * @param html
	 */
	public void addFavorite(String type, String name, HttpCallBack html) {
		HttpParam hp = getHttpParam();
		hp.add("a", ACTION_ADD_TO_MY_FAVORITE);
		hp.add("type", type);
		hp.add("name", name);
		doTask(TaskType.tsAddFavorite, SERVER_URL_PRIX, 1, html, hp, 0);
	}

	/**
	 * unbind weibo
	 * @param intf
	 * @param html
	 */
	public void unBindAccountWeibo(InterfaceOpen intf, HttpCallBack html) {
		// The provider wrappers send the enum constant's name as the type string; for example,
		// OpenType.qq.name() yields "qq".
		unBindAccount(TaskType.tsUnBindWeibo, intf, OpenType.weibo.name(), html);
	}

	/**
	 * unbind qq
	 * @param intf
	 * @param html
	 */
	public void unBindAccountQQ(InterfaceOpen intf, HttpCallBack html) {
		unBindAccount(TaskType.tsUnBindQQ, intf, OpenType.qq.name(), html);
	}

	/**
	 * unbind renren
	 * @param intf
	 * @param html
	 */
	public void unBindAccountRenren(InterfaceOpen intf, HttpCallBack html) {
		unBindAccount(TaskType.tsUnBindRenren, intf, OpenType.renren.name(), html);
	}

	/**
	 * unbind account
	 * @param tsType
	 * @param intf
	 * @param openType
	 * @param html
	 */
	public void unBindAccount(TaskType tsType, InterfaceOpen intf, String openType, HttpCallBack html) {
		// intf must be non-null; its id and access token are read at call time and sent as "id"
		// and "token".
		HttpParam hp = getHttpParam();
		hp.add("a", ACTION_UNBIND_ACCOUNT);
		hp.add("type", openType);
		hp.add("id", intf.getId());
		hp.add("token", intf.getAccessToken());

		doTask(tsType, SERVER_URL_PRIX, 1, html, hp, 0);
	}

	/**
	 * bind account
	 * @param intf
	 * @param openType
	 * @param html
	 */
	public void bindOpen(InterfaceOpen intf, String openType, HttpCallBack html) {
		// Binding and token refresh differ only in the action name; both are reported as
		// tsSetOpen.
		setOpen(ACTION_BIND_ACCOUNT, intf, openType, html);
	}

	/**
	 * update binded token
	 * @param intf
	 * @param openType
	 * @param html
	 */
	public void updateOpen(InterfaceOpen intf, String openType, HttpCallBack html) {
		setOpen(ACTION_UPDATE_TOKEN, intf, openType, html);
	}

	/**
	 * bind account or update its token
	 * @param action
	 * @param intf
	 * @param openType
	 * @param html
	 */
	private void setOpen(String action, InterfaceOpen intf, String openType, HttpCallBack html) {
		HttpParam hp = getHttpParam();
		hp.add("a", action);
		hp.add("type", openType);
		hp.add("id", intf.getId());
		hp.add("token", intf.getAccessToken());
		// Only the bind and refresh path sends the expiry value; unbinding and the friend list
		// send only id and token.
		hp.add("expire_time", intf.getExpiresTime());

		doTask(TaskType.tsSetOpen, SERVER_URL_PRIX, 1, html, hp, 0);
	}

	/**
	 * get user friend list
	 * @param intf
	 * @param type
	 * @param html
	 */
	public void openFriendList(InterfaceOpen intf, String type, HttpCallBack html) {
		// Unlike the unbind wrappers, the caller supplies the provider type as a free string.
		HttpParam hp = getHttpParam();
		hp.add("a", ACTION_FRIENDS_LIST);
		hp.add("type", type);
		hp.add("id", intf.getId());
		hp.add("token", intf.getAccessToken());

		doTask(TaskType.tsOpenFriends, SERVER_URL_PRIX, 1, html, hp, 0);
	}

	/**
	 * import phone contact
	 * @param list
	 * @param html
	 */
	public void importPhoneContact(List<PhoneContact> list, HttpCallBack html) {
		// Only the mobile strings are sent, in list order; for example, contacts with mobiles "a"
		// and "b" give ["a","b"]. An empty list sends "[]", and a null list throws
		// NullPointerException.
		JSONArray ja = new JSONArray();
		for (int i = 0; i < list.size(); i++) {
			ja.put(list.get(i).getMobile());
		}

		HttpParam hp = getHttpParam();
		hp.add("a", ACTION_IMPORT_MOBILE_USER);
		hp.add("info", ja.toString());
		doTask(TaskType.tsImportPhoneContact, SERVER_URL_PRIX, 1, html, hp, 0);
	}

	/**
	 * Returns a new object on each call, so keys added for one request never carry into another.
	 */
	public HttpParam getHttpParam() {
		HttpParam hp = new HttpParam();
		hp.add("m", METHOD_USER);
		hp.add("o", "index");
		return hp;
	}

	/**
	 * send feedback
	 * @param info
	 * @param html
	 */
	public void getFeedbackTask(String info, HttpCallBack html) {
		HttpParam hp = getHttpParam();
		hp.add("a", "AddFeedback");
		hp.add("content", info);
		doTask(TaskType.tsFeedback, SERVER_URL_PRIX, 1, html, hp, 0);
	}

	/**
	 * update user profile
	 * @param hp
	 * @param html
	 */
	public void UpdateUserInfo(HttpParam hp, HttpCallBack html) {
		// Adds no keys of its own, so the caller's HttpParam must already hold everything, for
		// example the getHttpParam base keys plus an "a" action.
		doTask(TaskType.tsUpdateUserInfo, SERVER_URL_PRIX, 1, html, hp, 0);
	}

	/**
	 * update client id
	 * @param clientId
	 * @param html
	 */
	public void updateClientId(String clientId, HttpCallBack html) {
		HttpParam hp = getHttpParam();
		hp.add("a", "SaveMobileToken");
		hp.add("token", clientId);
		hp.add("os", "a");
		doTask(TaskType.tsUpdateClientId, SERVER_URL_PRIX, 1, html, hp, 0);
	}

}
