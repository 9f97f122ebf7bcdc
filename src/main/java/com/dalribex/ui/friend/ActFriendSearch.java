/*
 * Looks up another user from the text typed in one field and, when the server returns someone who
 * is neither the current user nor already a friend, opens ActFriendSearchResult for them. The
 * title-bar right button starts the request through FriendsAPI and keeps its progress dialog in
 * ad. The reply arrives in tsSearchFriend, which dismisses that dialog before parsing. When the
 * result screen finishes with OK, this screen closes too, so a finished add-friend flow unwinds
 * past the search.
 */
package com.dalribex.ui.friend;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.dalribex.annotaion.ClickMethod;
import com.dalribex.annotaion.HttpMethod;
import com.dalribex.annotaion.InjectView;
import com.dalribex.api.FriendsAPI;
import com.dalribex.base.BaseAct;
import com.dalribex.bean.SearchUser;
import com.dalribex.enums.IntentExtraType;
import com.dalribex.enums.RequestCode;
import com.dalribex.enums.TaskType;
import com.dalribex.http.bean.HttpTask;
import com.dalribex.manage.ManageMe;
import com.dalribex.ui.R;
import com.dalribex.utils.BeanUtils;
import com.dalribex.utils.StringUtils;

import org.json.JSONObject;

public class ActFriendSearch extends BaseAct {

	@InjectView(R.id.setting_search_friend_et)
	private EditText searchFriendEt;
	private AlertDialog ad;

	@Override
	public void onCreateAct(Bundle savedInstanceState) {
		super.onCreateAct(savedInstanceState);
		setLayout(R.layout.setting_friend_search);
		initView();
	}

	private void initView() {
		setTitle(getString(R.string.search_friend_title));
		setTitleRight(R.drawable.btn_top_bar_ok);
	}

	@ClickMethod(R.id.title_ib_Left)
	protected void clickLeft(View view) {
		closeAct();
		animTranslateLeftIn();
	}
	
	@ClickMethod(R.id.title_ib_right)
	protected void clickRight(View view) {
		// Network and empty input are checked before any request, so no dialog is opened in either
		// case.
		if(!hasNet()){toastNoNet();return;}
		String searchStr = searchFriendEt.getText().toString();
		if(StringUtils.isEmpty(searchStr)){
			toast(getString(R.string.input_search_name));
			return;
		}
		ad = new FriendsAPI(getContext()).getSearchFriend(searchStr, this, getAlertDialog());
	}
	
	@HttpMethod(TaskType.tsSearchFriend)
	protected void tsSearchFriend(HttpTask task) {
		dialogCancel(ad);
		try {
			JSONObject jo = new JSONObject(task.getData());
			if(backResult(jo)){
				// Only the first element of the data array is used; an empty array throws, and the
				// catch below then reports that no user was found.
				JSONObject userJo = backDataArray(jo).getJSONObject(0);
				SearchUser user = BeanUtils.nowBean(SearchUser.class, userJo);
				if(user==null){
					toast(getString(R.string.search_friend_no_user));
				}else if(ManageMe.isMe(getContext(), user.getUid())){
					toast(getString(R.string.search_friend_cant_search_yourself));
				}else if(user.isMyFriend()){
					toast(getString(R.string.search_friend_already_friend));
				}else{
					Intent intent = new Intent(this,ActFriendSearchResult.class);
					// The whole SearchUser travels as a serializable extra under the searchUser
					// name, which ActFriendSearchResult reads back in onCreateAct.
					intent.putExtra(IntentExtraType.searchUser.name(), user);
					openActForResult(intent, RequestCode.SEARCH_RESULT);
					animTranslateRightIn();
				}
			}else{
				toast(backMessage(jo));
			}
		} catch (Exception e) {exception(e);toast(getString(R.string.search_friend_no_user));}	
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The result screen returns OK after its ActAddMessage step returned OK, so closing here
		// takes the user back past the search as well.
		if(resultCode==resultOk()){
			switch(requestCode(requestCode)){
			case SEARCH_RESULT:
				closeAct();
				break;
			default:
				break;
			
			}
		}
	}
}
