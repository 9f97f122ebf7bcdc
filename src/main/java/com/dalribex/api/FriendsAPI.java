/*
 * Builds friend requests (removing, renaming, adding, searching and listing friends) and sends
 * each through the inherited doTask with its own TaskType. Base-endpoint calls start from
 * getHttpParam, which seeds m=friend and o=index and then add an action under a. V2 calls build an
 * empty HttpParam with a=Friend and name the operation in m. Dialog-taking methods only return the
 * dialog they were given, and no state is shared between calls.
 */
package com.dalribex.api;

import android.app.AlertDialog;
import android.content.Context;

import com.dalribex.base.BaseAPI;
import com.dalribex.enums.TaskType;
import com.dalribex.http.bean.HttpParam;
import com.dalribex.http.callback.HttpCallBack;

public class FriendsAPI extends BaseAPI {
	protected final String SERVER_URL_PRIX = "http://api.gift-server.example/api.php";
	protected final String SERVER_URL_PRIX_V2 = "http://mp.gift-portal.example/api.php";
	
	protected final String PARAM_ACCOUNT = "account";
	protected final String PARAM_TYPE = "type";
	protected final String PARAM_ID = "id";

	protected final String METHOD_FRIEND = "friend";
	protected final String ACTION_LIST = "list";
	protected final String ACTION_SEARCH_USER = "SearchUser";
	protected final String ACTION_ADD_FRIEND = "addfriend";
	protected final String ACTION_SEARCH_USER_BY_UID = "searchuserbyid";
	protected final String ACTION_ADD_FRIEND_REQUEST = "AddFriendRequest";
	protected final String ACTION_RM_FRIEND = "rmFriend";

	public FriendsAPI(Context context) {
		super(context);
	}

	/**
	 * The friend's uid is sent under the id key with the rmFriend action.
	 */
	public void deleteFriend(long uid, final HttpCallBack callBack){
		HttpParam param = getHttpParam();
		param.add("a", ACTION_RM_FRIEND);
		param.add(PARAM_ID, uid);

		doTask(TaskType.tsRomoveFriend, SERVER_URL_PRIX, 0, callBack, param, 0);
	}
	
	/**
	 * 修改好友备注
	 * @param uid
	 * @param name
	 * @param isshow
	 * @param callBack
	 */
	public void renameFriend(long uid, String name,boolean isshow,final HttpCallBack callBack) {
		HttpParam param = new HttpParam();
		param.add("a", "Friend");
        param.add("m", "ModifyNoteName");
        param.add("uid", uid);
        param.add("noteName", name);
        param.add("isShow", isshow?0:1);
		doTask(TaskType.tsRenameFriend, SERVER_URL_PRIX_V2, 0, callBack, param, 0);
	}
	
	/**
	 * 好友的礼券亲密度和收藏的优惠项目
	 * @param uid
	 * @param callBack
	 */
	public void getFriendFav(long uid, final HttpCallBack callBack) {
		HttpParam param = new HttpParam();
		param.add("a", "Friend");
        param.add("m", "FriendFavor");
        param.add("uid", uid);
        doTask(TaskType.tsFriendFav, SERVER_URL_PRIX_V2, 0, callBack, param, 0);
	}

	/**
	 * The target user goes out under uid with the request message, and the dialog is returned
	 * untouched.
	 */
	public AlertDialog addFriendRequest(long to_uid, String msg, final HttpCallBack callBack, AlertDialog dialog){
		HttpParam param = getHttpParam();
		param.add("a", ACTION_ADD_FRIEND_REQUEST);
		param.add("uid", to_uid);
		param.add("message", msg);
		doTask(TaskType.tsAddFriendRequest, SERVER_URL_PRIX, 0, callBack, param, 0);
		
		return dialog;
	}
	
	/**
	 * The type argument is sent under the uid key.
	 */
	public void getNearBrandList(long type,final HttpCallBack callBack){
		HttpParam param = new HttpParam();
		param.add("a", "Friend");
        param.add("m", "NearBrand");
        param.add("uid", type);
		doTask(TaskType.tsNearBrand, SERVER_URL_PRIX_V2, 0, callBack, param, 0);
	}
	
	/**
	 * The type argument is sent under the id key.
	 */
	public void getFriendsList(long type,final HttpCallBack callBack){
		HttpParam param = getHttpParam();
		param.add("a", ACTION_LIST);
        param.add(PARAM_ID, type);
		doTask(TaskType.tsGetFriendList, SERVER_URL_PRIX, 0, callBack, param, 0);
	}

	/**
	 * Searches by login name. The QR variant below uses a different action and adds type=uid, yet
	 * both report their replies as tsSearchFriend.
	 */
	public AlertDialog getSearchFriend(String account,final HttpCallBack callBack, final AlertDialog ad){
		HttpParam param = getHttpParam();
		param.add("a", "SearchUserBylogname");
		param.add(PARAM_ACCOUNT, account);
		doTask(TaskType.tsSearchFriend, SERVER_URL_PRIX, 1, callBack, param, 0);
		
		return ad;
	}
	
	public void getSearchFriendQr(String account,final HttpCallBack callBack){
		HttpParam param = getHttpParam();
		param.add("a", ACTION_SEARCH_USER);
		param.add("type", "uid");
		param.add(PARAM_ACCOUNT, account);
		doTask(TaskType.tsSearchFriend, SERVER_URL_PRIX, 1, callBack, param, 0);
	}

	public AlertDialog addFriends(long friend_uid, final HttpCallBack callBack, final AlertDialog ad){
		HttpParam param = getHttpParam();
		param.add("a", ACTION_ADD_FRIEND);
		param.add(PARAM_ID, friend_uid);
		
		doTask(TaskType.tsAddFriend, SERVER_URL_PRIX, 1, callBack, param, 0);
		
		return ad;
	}
	
	/**
	 * Seeds m=friend and o=index for the base-endpoint methods, while the V2 calls build their own
	 * parameters with a=Friend.
	 */
	protected HttpParam getHttpParam() {
		HttpParam param = new HttpParam();
		param.add("m", METHOD_FRIEND);
		param.add("o", "index");
		return param;
	}
}
