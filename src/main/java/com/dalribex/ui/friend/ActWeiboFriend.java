/*
 * Lists the viewer's Weibo friends so they can be added or invited. If Weibo is usable on create,
 * the friend list is requested at once; otherwise ActWeibo is opened for authorization, and
 * onActivityResult either repeats the request on OK or closes on cancel. tsOpenFriends sorts the
 * reply into one ordered list, stores it as oriFriends and shows it. A text watcher on the search
 * bar filters oriFriends by name prefix into friends. The row buttons resolve their row through
 * the ListView and open either the add-message screen or the Weibo invite screen.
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
import com.dalribex.bean.OpenFriend;
import com.dalribex.enums.IntentExtraType;
import com.dalribex.enums.OpenType;
import com.dalribex.enums.RequestCode;
import com.dalribex.enums.TaskType;
import com.dalribex.http.bean.HttpTask;
import com.dalribex.manage.ManageMe;
import com.dalribex.ui.R;
import com.dalribex.ui.passport.ActWeibo;
import com.dalribex.utils.BeanUtils;
import com.dalribex.utils.StringUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 导入新浪微博好友
 * 
 */
public class ActWeiboFriend extends BaseAct {
	/**
	 * This filtered list is reused by the text watcher, which clears and refills the same instance
	 * on each keystroke before handing it to the adapter.
	 */
	private ArrayList<OpenFriend> friends = new ArrayList<OpenFriend>();
	@InjectView(R.id.import_friend_lv)
	private ListView friendLv;
	private AdapImportFriend adapter;
	/**
	 * This stays null until the first successful list reply, and until then the search watcher
	 * does nothing.
	 */
	private ArrayList<OpenFriend> oriFriends;

	@Override
	public void onCreateAct(Bundle savedInstanceState) {
		super.onCreateAct(savedInstanceState);
		this.setContentView(R.layout.import_friend);
		initView();
		boolean canUse = ManageMe.weiboCanUse(getContext());
		if (canUse) { // 可用
			new UserAPI(getContext()).openFriendList(ManageMe.getMe(getContext()).getWeibo(), OpenType.weibo.name(),
					this);
		} else { // 去授权
			this.openActForResult(ActWeibo.class, RequestCode.WEIBO);
			animTranslateRightIn();
		}
	}

	@ClickMethod(R.id.title_ib_Left)
	protected void clickBack(View v) {
		closeAct();
		animTranslateLeftIn();
	}

	private void initView() {
		this.viewGone(R.id.title_ib_right);
		setTitleLeft(R.drawable.icon_title_back);
		this.setTitle(getString(R.string.weibo_friend_title));
		// The adapter's context is overridden to the application context rather than this
		// activity.
		adapter = new AdapImportFriend(this) {
			@Override
			public Context getContext() {
				return ActWeiboFriend.this.getApplicationContext();
			}
		};
		friendLv.setAdapter(this.adapter);

		EditText nameEt = findEditTextById(R.id.search_bar_et);
		nameEt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String string = s.toString();

				// This guard keeps typing before the list has loaded from touching the adapter.
				if (oriFriends == null || friends == null)
					return;
				friends.clear();

				boolean isNull = StringUtils.isEmpty(string);
				for (int i = 0; i < oriFriends.size(); i++) {
					OpenFriend beanOpenFriend = oriFriends.get(i);
					// This is a case-sensitive prefix match: "Li" keeps "Lin" but not "lin" or
					// "Ali". An empty query keeps every friend.
					boolean isContain = beanOpenFriend.getName().startsWith(string) || isNull;
					if (isContain)
						friends.add(beanOpenFriend);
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
	 * 获取好友列表
	 * 
	 * @param task
	 */
	@HttpMethod(TaskType.tsOpenFriends)
	protected void tsOpenFriends(HttpTask task) {
		try {
			JSONObject jo = new JSONObject(task.getData());
			// When the result is not successful, the list stays unchanged and no message is shown.
			if (backResult(jo)) {
				JSONArray ja = backDataArray(jo);
				ArrayList<OpenFriend> friendsAdd = new ArrayList<OpenFriend>();
				ArrayList<OpenFriend> friendsInvite = new ArrayList<OpenFriend>();
				// This local list shadows the field and holds only people who are already friends.
				ArrayList<OpenFriend> friends = new ArrayList<OpenFriend>();

				for (int i = 0; i < ja.length(); i++) {
					OpenFriend friend = BeanUtils.nowBean(OpenFriend.class, ja.getJSONObject(i));
					if (friend.isMyFriend())
						friends.add(friend);
					else {
						// Non-friends with a positive uid go to the add group, and every other
						// non-friend goes to the invite group.
						if (friend.getUid() > 0)
							friendsAdd.add(friend);
						else
							friendsInvite.add(friend);
					}
				}
				// The final order is addable users, then invitees, then existing friends. For
				// example, replies [friend A, uid 5 B, uid 0 C] show as B, C, A.
				friendsAdd.addAll(friendsInvite);
				friendsAdd.addAll(friends);
				oriFriends = friendsAdd;
				// The adapter gets the combined list directly, while the friends field stays empty
				// until the user first types.
				adapter.setFriends(friendsAdd);
			}
		} catch (Exception e) {
			exception(e);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the WEIBO request is handled here, and result codes other than OK and CANCELED are
		// ignored.
		if (requestCode == RequestCode.WEIBO.ordinal()) {
			switch (resultCode(resultCode)) {
			case RESULT_OK:
				weiboOk();
				break;
			case RESULT_CANCELED:
				// Cancelling authorization closes this screen, since there is no list to show.
				closeAct();
				break;
			}
		}
	}

	private void weiboOk() {
		new UserAPI(getContext()).openFriendList(ManageMe.getMe(getContext()).getWeibo(), OpenType.weibo.name(), this);
	}

	@ClickMethod(R.id.open_friend_item_bt_add)
	protected void clickAddFriend(View v) {
		// The clicked button is mapped back to its row. The row index matches the adapter's
		// current list, which is the filtered one once the user has typed.
		int position = friendLv.getPositionForView(v);
		OpenFriend user = (OpenFriend) adapter.getItem(position);
		Intent intent = new Intent(this, ActAddMessage.class);
		intent.putExtra(IntentExtraType.userID.name(), user.getUid());
		openAct(intent);
	}

	@ClickMethod(R.id.open_friend_item_bt_invite)
	protected void clickInviteFriend(View v) {
		try {
			int position = friendLv.getPositionForView(v);
			OpenFriend user = (OpenFriend) adapter.getItem(position);
			Intent intent = new Intent(this, ActInviteWeibo.class);
			// The whole OpenFriend is passed as an extra, unlike the add path, which passes only
			// the uid.
			intent.putExtra(IntentExtraType.user.name(), user);
			openAct(intent);
		} catch (Exception e) {
			exception(e);
		}
	}
}
