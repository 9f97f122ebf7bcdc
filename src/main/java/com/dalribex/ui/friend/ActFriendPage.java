/*
 * Shows the user's friends as a pull-to-refresh list with a letter index strip, a search box that
 * filters by remark name, and a top bar listing up to three people waiting for verification.
 * Cached friends fill the list at creation. A friend-list request then reloads it, and its reply
 * arrives in tsGetFriendList. That handler splits users into friends and non-friends, rebuilds the
 * FriendGroup and the index strip, and reapplies the current search text. The friends, beanGroup
 * and firstChars fields are shared by the adapter, the search filter and the strip's touch
 * handler, so they must be rebuilt together. Click handlers open add, search, QR and import
 * screens, and successful adds or verifications trigger another reload.
 */
package com.dalribex.ui.friend;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.zxing.client.android.CaptureAct;
import com.dalribex.adapter.AdapFriend;
import com.dalribex.annotaion.ClickMethod;
import com.dalribex.annotaion.HttpMethod;
import com.dalribex.annotaion.InjectView;
import com.dalribex.api.FriendsAPI;
import com.dalribex.bean.FriendGroup;
import com.dalribex.bean.MeUser;
import com.dalribex.bean.SearchUser;
import com.dalribex.bean.User;
import com.dalribex.cache.CacheFriend;
import com.dalribex.config.QrConfig;
import com.dalribex.enums.IntentExtraType;
import com.dalribex.enums.RequestCode;
import com.dalribex.enums.TaskType;
import com.dalribex.enums.UmengEventType;
import com.dalribex.http.bean.HttpTask;
import com.dalribex.manage.ManageMe;
import com.dalribex.ui.ActMainPage;
import com.dalribex.ui.R;
import com.dalribex.ui.passport.ActLogin;
import com.dalribex.utils.BeanUtils;
import com.dalribex.utils.CollectionUtils;
import com.dalribex.utils.StringUtils;
import com.dalribex.view.HeadListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActFriendPage extends ActMainPage implements HeadListView.OnRefreshListener{
	@InjectView(R.id.friend_lv)
	private HeadListView friendLv;
	@InjectView(R.id.search_bar_et)
	private EditText searchEt;
	@InjectView(R.id.friend_ll_group)
	private LinearLayout groupListLl;
	@InjectView(R.id.friend_ll_group_total)
	private LinearLayout groupLl;
	@InjectView(R.id.ll_friend_top_bar)
	private LinearLayout topBarLl;
	@InjectView(R.id.friend_sv)
	private ScrollView sv;
	
	private AdapFriend adapter;
	/**
	 * After each load this holds FriendGroup's ordered list, which is the order the index
	 * positions refer to.
	 */
	private ArrayList<User> friends;
	/**
	 * Users from the last reply who are not yet friends; only the first three get a row in the top
	 * bar.
	 */
	private ArrayList<User> noFriends;
	/**
	 * One letter per strip entry; entry i scrolls to beanGroup.getFirstCharPosition().get(i).
	 */
	private ArrayList<String> firstChars;
	private FriendGroup beanGroup;
	/**
	 * Latest search box text, reapplied by isSearch after every reload so a new reply does not
	 * drop the filter.
	 */
	private String searchStr;
	
	@Override
	public void onCreateAct(Bundle savedInstanceState) {
		super.onCreateAct(savedInstanceState);
		setLayout(R.layout.friend);
		initView();
		// The cached list is shown right away so the page is not empty while the request is
		// pending.
		friends = new CacheFriend(getContext()).getFriends();
		if(friends != null && friends.size() > 0){
			beanGroup = new FriendGroup(friends);
			// The adapter must get the list in FriendGroup's order, not the cache order, or index
			// jumps land on the wrong rows.
			friends = beanGroup.getFriends();
			adapter.setFriend(friends);
			showGroup();
		}
		// With cached friends the request is still sent even without network; only an empty cache
		// with no network skips it, with a toast.
		if(!hasNet() && CollectionUtils.isEmpty(friends)){
			toastNoNet();
		}else{
			apiGetFriendsList();
		}
	}

	/**
	 * Does nothing when logged out, so every reload path is a no-op for guests.
	 */
	private void apiGetFriendsList() {
		if(MeUser.isLogin){
			new FriendsAPI(getContext()).getFriendsList(ManageMe.getID(getContext()), this);
		}
	}

	@Override
	public void onResume() {
		// Reloads on every return to the page, so changes made on other screens appear without a
		// manual refresh.
		super.onResume();
		if(MeUser.isLogin){
			apiGetFriendsList();
		}
	}
	
	@Override
	public void onDestroyAct() {
		super.onDestroyAct();
	}

	private void initView() {
		viewGone(R.id.title_ib_Left);
		setTitleRight(R.drawable.btn_top_bar_add);
		setTitle(getString(R.string.friend_page_title));
		adapter = new AdapFriend(this){
			@Override
			public Context getContext() {
				return ActFriendPage.this.getApplicationContext();
			}
		};
		friendLv.setonRefreshListener(this);
		friendLv.setAdapter(adapter);
		searchEt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Filtering runs on every keystroke, not only when typing ends.
				searchStr = s.toString();
				isSearch();
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {}
		});
	}
	
	/**
	 * Empty text restores the full grouped list and the strip; any other text replaces the list
	 * with matches.
	 */
	private void isSearch() {
		if(StringUtils.isEmpty(searchStr)){
			noSearch();
		}else{
			search(searchStr);
		}
	}

	protected void noSearch() {
		viewShow(groupLl);
		adapter.setFriend(friends);
	}
	
	/**
	 * Case-insensitive substring match on remark name, e.g. "an" matches "Dan". The strip is
	 * hidden because its positions index the full list. When CollectionUtils.isNotBlank(friends)
	 * fails, the adapter and strip are left unchanged.
	 */
	private void search(String searchStr) {
		if(CollectionUtils.isNotBlank(friends)){
			viewGone(groupLl);
			ArrayList<User> searchUsers = new ArrayList<User>();
			for(int i = 0; i < friends.size(); i++){
				User user = friends.get(i);
				if(user.getRemarkName().toLowerCase().contains(searchStr.toLowerCase())){
					searchUsers.add(user);
				}
			}
			adapter.setSearchUsers(searchUsers);
		}
	}
	
	@Override
	public void onRefresh() {
		if(MeUser.isLogin){
			if(hasNet()){
				apiGetFriendsList();
			}else{
				toastNoNet();
				friendLv.onRefreshComplete();
			}
		}else{
			friendLv.onRefreshComplete();
		}
	}
	
	/**
	 * Needs beanGroup set first. Each letter view gets weight 1, so the letters split the strip's
	 * height equally; the touch math below relies on that.
	 */
	private void showGroup(){
		firstChars = beanGroup.getFirstChars();
		groupListLl.removeAllViews();
		for(int i = 0 ; i < firstChars.size() ; i++){
			View v = inflate(R.layout.group_tv);
			TextView tv = (TextView) v.findViewById(R.id.group_tv);
			tv.setTextColor(getResources().getColor(R.color.friend_frist_letter));
			tv.setText(firstChars.get(i));
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);
			groupListLl.addView(v , lp);
		}
		// The touch area keeps a fixed width of adjustSize(48) and spans the full height.
		LinearLayout.LayoutParams rlp = new LinearLayout.LayoutParams(adjustSize(48), LinearLayout.LayoutParams.MATCH_PARENT);
		groupLl.setLayoutParams(rlp);
		groupLl.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int measuredHeightList = groupListLl.getMeasuredHeight();
				int measuredHeight = v.getMeasuredHeight();
				// Half the spare height, the offset of the letter list inside the taller touch
				// area. Example: area 600, list 500 gives 50, so a touch at 290 becomes y = 240.
				float cha = (measuredHeight - measuredHeightList)/2.0F;
				// Only the background changes on press and release; every event, moves included,
				// goes on to the selection below.
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					v.setBackgroundResource(R.drawable.bg_friends_group);
					break;
				case MotionEvent.ACTION_UP:
					v.setBackgroundResource(R.drawable.bg_friends_group_unpress);
					break;
				default:
					break;
				}
				// Touches above or below the letter list fall outside 0..measuredHeightList and
				// are ignored.
				float y = event.getY() - cha;
				if(y >= 0 && y <= measuredHeightList){
					// Each letter gets an equal share of the list height because of the weight-1
					// layout in the loop above. Example: 10 letters, list height 500, y = 240
					// gives 4.8, truncated to index 4.
					float ge = firstChars.size()*y/measuredHeightList;
					int round = (int) ge;
					// A touch on the very bottom edge (y = 500 gives 10) reaches size, so that
					// index is skipped.
					if(round <= firstChars.size()-1){
						// Adds the header count because setSelection takes list positions, which
						// include the header rows.
						friendLv.setSelection(beanGroup.getFirstCharPosition().get(round) + friendLv.getHeaderViewsCount());
					}
				}
				// Returning false leaves the event to the view's own handling.
				return false;
			}
		});
	}
	
	/**
	 * Handles the friend-list reply: every user in the data array goes to friends or noFriends by
	 * isFriend().
	 */
	@HttpMethod(TaskType.tsGetFriendList) protected void tsGetFriendList(HttpTask task){
		try {
			JSONObject jo = new JSONObject(task.getData());
			if(backResult(jo)){
				JSONArray ja = backDataArray(jo);
				friends = new ArrayList<User>();
				noFriends = new ArrayList<User>();
				for(int i = 0 ; i < ja.length() ; i++){
					User user = BeanUtils.nowBean(User.class, ja.getJSONObject(i));
					if(user.isFriend()){
						friends.add(user);
					}else{
						noFriends.add(user);
					}
				}
				if(noFriends.size() >0){
					viewShow(topBarLl);
					// Old rows are cleared first, so repeated replies do not stack entries.
					topBarLl.removeAllViews();
					for(int i = 0 ; i < noFriends.size() ; i++){
						User user = noFriends.get(i);
						View view = inflate(R.layout.friend_top_bar_item);
						ImageView friend_iv_logo = findImageViewById(R.id.friend_iv_logo, view);
						setImageView(friend_iv_logo, user.getAvatar(), R.drawable.brand_image_default_dalribex);
						TextView friend_tv_name = findTextViewById(R.id.friend_tv_name, view);
						setText(friend_tv_name, user.getNickname());
						Button friend_bt_top_bar = findButtonById(R.id.friend_bt_top_bar, view);
						TextView friend_tv_name2 = findTextViewById(R.id.friend_tv_name2, view);
						String message = user.getMessage();
						if(StringUtils.isEmpty(message)){
							setText(friend_tv_name2, getString(R.string.adap_friend_want_add));
						}else{
							setText(friend_tv_name2, message);
						}
						// The button sends a verification for this user; it does not open a
						// screen.
						friend_bt_top_bar.setOnClickListener(new clickVerify(user));
						friend_bt_top_bar.setBackgroundResource(R.drawable.icon_use_green_up);
						friend_bt_top_bar.setText(R.string.tongguoyanzheng);
						friend_bt_top_bar.setTextColor(Color.parseColor(getString(R.color.white_text)));
						topBarLl.addView(view);
						// Stops after the third row (i = 0, 1, 2), however many requests are
						// pending.
						if(i == 2){
							break;
						}
					}
				}else{
					viewGone(topBarLl);
				}
				// With nobody at all, the list area gives way to the sv panel, and the title and
				// add button change to match.
				if(friends.size() <= 0 && noFriends.size() <= 0){
					setTitle(getString(R.string.add_friend));
					viewGone(R.id.title_ib_right);
					viewShow(sv);
				}else{
					setTitle(getString(R.string.friend_page_title));
					viewShow(R.id.title_ib_right);
					viewGone(sv);
					if(friends.size() == 1){viewShow(R.id.iv_friend_null);}else{viewGone(R.id.iv_friend_null);}
					// The group is rebuilt and the strip redrawn before friends takes the new
					// order, then the current search is reapplied.
					beanGroup = new FriendGroup(friends);
					showGroup();
					friends = beanGroup.getFriends();
					isSearch();
				}
			}
		} catch (Exception e) {
			exception(e);
		}
		// Outside the try, so the refresh indicator stops after success, a failed result or a
		// parse exception.
		friendLv.onRefreshComplete();
	}
	
	/**
	 * Holds the user of one top-bar row, so each button verifies its own request.
	 */
	private class clickVerify implements View.OnClickListener{
		private User user;
		public clickVerify(User user) {
			this.user = user;
		}
		@Override
		public void onClick(View v) {
			user.getMessageId();
			// Sends the user's message id, not the user id, with this activity as the callback.
			new FriendsAPI(ActFriendPage.this.getContext()).addFriends(user.getMessageId(), ActFriendPage.this , null);
		}
	}
	
	/**
	 * Guests go to login instead of the add-friend screen.
	 */
	@ClickMethod(R.id.title_ib_right) protected void clickAdd(View v){
		if(!MeUser.isLogin){
			openAct(ActLogin.class);
		}else{
			openAct(ActAddfriend.class);
		}
	}
	
	/**
	 * On success the list is reloaded, so an accepted user moves from the top bar into the list.
	 */
	@HttpMethod(TaskType.tsAddFriend) protected void tsAddFriend(HttpTask task){
		try {
			JSONObject jo = new JSONObject(task.getData());
			if(backResult(jo)){
				apiGetFriendsList();
			}else{
				toast(backMessage(jo));
			}
		} catch (Exception e) {
			exception(e);
		}
	}

	@ClickMethod({R.id.friend_list_item_iv_avatar_bg,	R.id.friend_list_item_iv_avatar,	R.id.friend_list_item_verify_iv_avatar_bg,R.id.friend_list_item_verify_iv_avatar})
	protected void clickAvatar(View v) {
		MobclickAgent.onEvent(getContext(), UmengEventType.click_friend_list_favorite.name());
		// Subtracts one to turn the list position into an adapter index, allowing for one header
		// row.
		int position = friendLv.getPositionForView(v) - 1;
		User friend = (User) adapter.getItem(position);
		// Friends open their profile and others the verification screen. Both use VERIFY_FRIEND,
		// so a successful return reloads the list.
		if (friend.isFriend()) {
			Intent intent = new Intent(getApplicationContext(),	ActUserInfo.class);
			intent.putExtra(IntentExtraType.user.name(), friend);
			openActForResult(intent, RequestCode.VERIFY_FRIEND);
		} else {
			Intent intent = new Intent(this,ActVerifyFriend.class);
			intent.putExtra(IntentExtraType.user.name(), friend);
			openActForResult(intent , RequestCode.VERIFY_FRIEND);
			animTranslateRightIn();
		}
	}
	
	@ClickMethod(R.id.friend_ll_search)	protected void clickSearch(View v) {
		openAct(ActFriendSearch.class);
		animTranslateRightIn();
	}

	@ClickMethod(R.id.friend_ll_qr)protected void clickQr(View v) {
		openActForResult(CaptureAct.class, RequestCode.QR);
		animTranslateRightIn();
	}

	@ClickMethod(R.id.friend_ll_weibo)protected void clickWeibo(View v) {
		openImportAct(ActWeiboFriend.class);
		animTranslateRightIn();
	}
	
	@ClickMethod(R.id.friend_ll_phone)protected void clickPhone(View v) {
		openImportAct(ActPhoneFriend.class);
		animTranslateRightIn();
	}
	
	@ClickMethod(R.id.friend_ll_renren)protected void clickRenren(View v) {
		openImportAct(ActRenrenFriend.class);
		animTranslateRightIn();
	}
	
	private void openImportAct(Class clazz) {
		openAct(clazz);
		animTranslateRightIn();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == resultOk()) {
			switch (requestCode(requestCode)) {
			case QR:
				qrResult(data);
				break;
			case VERIFY_FRIEND:
				apiGetFriendsList();
				break;
			}
		}
	}
	
	/**
	 * The scanned QR content is expected to end with .../{app}/{type}/{id}
	 */
	private void qrResult(Intent data) {
		String stringExtra = data.getStringExtra(IntentExtraType.qrCode.name());
		try {
			// Takes the last three "/" segments. For ".../app/user/42", uid is "42", addType is
			// "user" and app is "app". Fewer than three segments, or a missing extra, throws and
			// goes to exception(e).
			String[] split = stringExtra.split("/");
			String uid = split[split.length-1];
			String addType = split[split.length-2];
			String app = split[split.length-3];
			QrConfig qrConfig = new QrConfig();
			// Both the app segment and the type segment must match QrConfig; any mismatch gives
			// the same error toast.
			if(app.equals(qrConfig.getApp())){
				if(addType.equals(qrConfig.getTypeUser())){
					new FriendsAPI(getContext()).getSearchFriendQr(uid, this);
				}else{
					toast(getString(R.string.error_qr_code_notice));
				}
			}else{
				toast(getString(R.string.error_qr_code_notice));
			}
		} catch (Exception e) {
			exception(e);
		}
	}

	/**
	 * Reads only the first element of the data array. If that throws, for example on an empty
	 * array, the catch shows the same error_user toast as a null bean.
	 */
	@HttpMethod(TaskType.tsSearchFriend) protected void tsSearchFriend(HttpTask task){
		try {
			JSONObject jo = new JSONObject(task.getData());
			if(backResult(jo)){
				SearchUser user = BeanUtils.nowBean(SearchUser.class, backDataArray(jo).getJSONObject(0));
				if(user == null){
					toast(getString(R.string.error_user));
				}else{
					// Scanning your own code or an existing friend's code gives a toast instead of
					// the result screen.
					if(ManageMe.isMe(getContext(), user.getUid())){
						toast(getString(R.string.do_not_search_yourself));
					}else{
						if(user.isMyFriend()){
							toast(getString(R.string.already_friend));
						}else{
							Intent intent = new Intent(this , ActFriendSearchResult.class);
							intent.putExtra(IntentExtraType.searchUser.name(), user);
							openAct(intent);
						}
						
					}
				}
			}else{
				toast(backMessage(jo));
			}
		} catch (Exception e) {
			exception(e);
			toast(getString(R.string.error_user));
		}
	}

	/**
	 * Same handling as tsAddFriend: reload on success, otherwise show the server's message.
	 */
	@HttpMethod(TaskType.tsAddFriendRequest) protected void tsAddFriendRequest(HttpTask task){
		try {
			JSONObject jo = new JSONObject(task.getData());
			if(backResult(jo)){
				apiGetFriendsList();
			}else{
				toast(backMessage(jo));
			}
		} catch (Exception e) {
			exception(e);
		}
	}
}
