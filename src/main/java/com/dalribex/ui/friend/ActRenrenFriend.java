/*
 * Lists the user's Renren friends as returned by the server, with buttons to send a friend request
 * or an invitation. If a Renren binding is usable on creation, the friend list is requested at
 * once. Otherwise the Renren login screen is opened for a result, and onActivityResult either
 * requests the list through renrenOk or closes the screen on cancel. tsOpenFriends sorts the reply
 * into the adapter and oriFriends, which the search box filters by name prefix.
 */
package com.dalribex.ui.friend;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.dalribex.adapter.AdapImportFriend;
import com.dalribex.annotaion.ClickMethod;
import com.dalribex.annotaion.HttpMethod;
import com.dalribex.annotaion.InjectView;
import com.dalribex.api.UserAPI;
import com.dalribex.base.BaseAct;
import com.dalribex.bean.InfoRenren;
import com.dalribex.bean.OpenFriend;
import com.dalribex.enums.IntentExtraType;
import com.dalribex.enums.OpenType;
import com.dalribex.enums.RequestCode;
import com.dalribex.enums.TaskType;
import com.dalribex.http.bean.HttpTask;
import com.dalribex.manage.ManageMe;
import com.dalribex.ui.R;
import com.dalribex.ui.passport.ActRenren;
import com.dalribex.utils.BeanUtils;
import com.dalribex.utils.StringUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActRenrenFriend extends BaseAct {

	private AdapImportFriend adapter;

	/**
	 * Sorted result of the last successful fetch; it stays null until then, which keeps the search
	 * filter idle.
	 */
	private ArrayList<OpenFriend> oriFriends;

	/**
	 * Search-result buffer reused on each keystroke and given to the adapter as the same instance.
	 */
	private ArrayList<OpenFriend> friends = new ArrayList<OpenFriend>();

	@InjectView(R.id.import_friend_lv)
	private ListView friendLv;

	@Override
	public void onCreateAct(Bundle savedInstanceState) {
		super.onCreateAct(savedInstanceState);
		setContentView(R.layout.import_friend);

		initView();

		// 检查人人
		boolean canUse = ManageMe.renrenCanUse(getContext());
		if (canUse) { // 有人人，获取朋友
			new UserAPI(getContext()).openFriendList(ManageMe.getMe(getContext()).getRenren(),
					OpenType.renren.name(), this);
		} else { // 没有人人，转跳
			// The result comes back to onActivityResult under RequestCode.RENREN.
			openActForResult(ActRenren.class, RequestCode.RENREN);
			animTranslateRightIn();
		}
	}

	@ClickMethod(R.id.title_ib_Left)
	protected void clickBack(View v) {
		closeAct();
		animTranslateLeftIn();
	}

	private void initView() {
		viewGone(R.id.title_ib_right);
		setTitleLeft(R.drawable.icon_title_back);
		setTitle(getString(R.string.renren_friend_title));
		adapter = new AdapImportFriend(this) {

			@Override
			public Context getContext() {
				return getApplicationContext();
			}
		};
		friendLv.setAdapter(adapter);

		EditText nameEt = findEditTextById(R.id.search_bar_et);
		nameEt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String string = s.toString();
				if (oriFriends == null || friends == null) {
					return;
				}
				friends.clear();
				boolean isNull = StringUtils.isEmpty(string);
				for (int i = 0; i < oriFriends.size(); i++) {
					OpenFriend beanOpenFriend = oriFriends.get(i);
					// Case-sensitive prefix match on the name; an empty query keeps every friend.
					boolean add = beanOpenFriend.getName().startsWith(string) || isNull;
					if (add) {
						friends.add(beanOpenFriend);
					}
				}
				adapter.setFriends(friends);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	/**
	 * 获取人人朋友
	 * 
	 * @param task
	 */
	@HttpMethod(TaskType.tsOpenFriends)
	protected void tsOpenFriends(HttpTask task) {
		try {
			JSONObject jo = new JSONObject(task.getData());
			if (backResult(jo)) { // 成功
				JSONArray ja = backDataArray(jo);

				ArrayList<OpenFriend> friendsInvite = new ArrayList<OpenFriend>();
				// Local list that shadows the search buffer field.
				ArrayList<OpenFriend> friends = new ArrayList<OpenFriend>();
				ArrayList<OpenFriend> friendsAdd = new ArrayList<OpenFriend>();
				for (int i = 0; i < ja.length(); i++) {
					JSONObject jo1 = ja.getJSONObject(i);
					OpenFriend friend = BeanUtils.nowBean(OpenFriend.class, jo1);
					// Three groups: existing friends, registered users who can be added (uid above
					// 0), and everyone else, who can only be invited.
					if (friend.isMyFriend()) {
						friends.add(friend);
					} else if (friend.getUid() > 0) {
						friendsAdd.add(friend);
					} else {
						friendsInvite.add(friend);
					}
				}
				// Display order: addable users, then invitable ones, then existing friends last.
				friendsAdd.addAll(friendsInvite);
				friendsAdd.addAll(friends);
				oriFriends = friendsAdd;
				adapter.setFriends(friendsAdd);
			}
		} catch (Exception e) {
			exception(e);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The request code is compared with the enum's ordinal.
		if (requestCode == RequestCode.RENREN.ordinal()) {
			switch (resultCode(resultCode)) {
			case RESULT_OK:
				renrenOk();
				break;
			case RESULT_CANCELED:
				// Cancelling the login leaves nothing to show, so the screen closes.
				closeAct();
			default:
				break;
			}
		}
	}

	/**
	 * 人人授权成功
	 */
	private void renrenOk() {
		InfoRenren renren = ManageMe.getMe(getContext()).getRenren();
		// Same request as the one in onCreateAct, now that authorisation has stored the Renren
		// info.
		new UserAPI(getContext()).openFriendList(renren, OpenType.renren.name(), this);
	}

	/**
	 * 添加好友
	 * 
	 * @param v
	 */
	@ClickMethod(R.id.open_friend_item_bt_add)
	protected void clickAddFriend(View v) {
		// The row position of the tapped button selects the friend; only its uid goes to
		// ActAddMessage.
		int position = friendLv.getPositionForView(v);
		OpenFriend user = (OpenFriend) adapter.getItem(position);
		Intent intent = new Intent(this, ActAddMessage.class);
		intent.putExtra(IntentExtraType.userID.name(), user.getUid());
		openAct(intent);
	}

	@ClickMethod(R.id.open_friend_item_bt_invite)
	protected void clickInviteFriend(View v) {
		int position = friendLv.getPositionForView(v);
		OpenFriend user = (OpenFriend) adapter.getItem(position);
		Intent i = new Intent(this, ActInviteRenren.class);
		// The whole OpenFriend is passed to the invite screen.
		i.putExtra(IntentExtraType.user.name(), user);
		openAct(i);
	}
}
