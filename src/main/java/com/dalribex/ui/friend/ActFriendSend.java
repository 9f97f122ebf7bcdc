/*
 * Lets the user pick friends to receive the card order passed in the order extra, then either
 * hands the order to another screen or sends it directly. The friend list is fetched through
 * FriendsAPI into friends, filtered by the search field as the user types, and shown through
 * AdapFriendSend, which also holds the selection. When the card type starts with "1", one friend
 * is used and ActMessage takes over; otherwise the chosen uids go into the order and either
 * ActShippingAddress opens or CardAPI sends it, with the reply handled in tsSendOrderPercent. Each
 * successful path ends with this screen returning OK to its caller.
 */
package com.dalribex.ui.friend;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalribex.adapter.AdapFriendSend;
import com.dalribex.annotaion.ClickMethod;
import com.dalribex.annotaion.HttpMethod;
import com.dalribex.annotaion.InjectView;
import com.dalribex.api.CardAPI;
import com.dalribex.api.FriendsAPI;
import com.dalribex.base.BaseAct;
import com.dalribex.bean.CardDetail;
import com.dalribex.bean.OrderV2;
import com.dalribex.bean.User;
import com.dalribex.cache.CacheFriend;
import com.dalribex.enums.IntentExtraType;
import com.dalribex.enums.RequestCode;
import com.dalribex.enums.TaskType;
import com.dalribex.http.bean.HttpTask;
import com.dalribex.manage.ManageMe;
import com.dalribex.ui.R;
import com.dalribex.ui.card.ActMessage;
import com.dalribex.ui.card.ActShippingAddress;
import com.dalribex.utils.BeanUtils;
import com.dalribex.utils.CollectionUtils;
import com.dalribex.utils.StringUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActFriendSend extends BaseAct {
	private AlertDialog ad;
	private AdapFriendSend adapter;
	@InjectView(R.id.lv_friend_send)
	private ListView lv_friend_send;
	private OrderV2 order;
	@InjectView(R.id.search_bar_et)
	private EditText searchEt;
	private String searchStr;
	private ArrayList<User> friends;

	@Override
	public void onCreateAct(Bundle savedInstanceState) {
		setLayout(R.layout.friend_send);
		setTitle(getString(R.string.brand_detail_card_send_friend_select));
		viewGone(R.id.title_ib_right);
		order = (OrderV2) getIntent().getSerializableExtra(IntentExtraType.order.name());
		// A header row with the brand logo, the card name and a send button is inflated on its own
		// and added into the top bar layout.
		View view = inflate(R.layout.friend_top_bar_item);
		CardDetail cd = order.getCard();
		ImageView friend_iv_logo = findImageViewById(R.id.friend_iv_logo, view);
		setImageView(friend_iv_logo, order.getBrandLogo(), R.drawable.brand_image_default_dalribex);
		TextView friend_tv_name = findTextViewById(R.id.friend_tv_name, view);
		setText(friend_tv_name, cd.getCardName());
		Button friend_bt_top_bar = findButtonById(R.id.friend_bt_top_bar, view);
		friend_bt_top_bar.setBackgroundResource(R.drawable.btn_orange);
		friend_bt_top_bar.setText(R.string.brand_detail_card_send_friend);
		friend_bt_top_bar.setTextColor(Color.parseColor(getString(R.color.white_text)));
		friend_bt_top_bar.setOnClickListener(this);
		LinearLayout ll_friend_send_top_bar = findLinearLayoutById(R.id.ll_friend_send_top_bar);
		ll_friend_send_top_bar.addView(view);
		// A maxnum below minnum is passed on as Integer.MAX_VALUE: minnum 1 with maxnum 0 gives
		// the adapter 1 and MAX_VALUE, while minnum 1 with maxnum 3 passes 1 and 3 unchanged.
		adapter = new AdapFriendSend(cd.getMinnum(), cd.getMaxnum()<cd.getMinnum()?Integer.MAX_VALUE:cd.getMaxnum(),this) {
			@Override
			public Context getContext() {
				return ActFriendSend.this.getApplicationContext();
			}
		};
		lv_friend_send.setAdapter(adapter);
		// friends is assigned only in tsGetFriendList, so any list already held is shown before
		// the fresh request.
		if(friends != null && friends.size()>0){
			adapter.setFriend(friends);
		}
		// With no network and no friends loaded only a toast is shown; in every other case the
		// list is requested, including offline when friends are present.
		if(!hasNet() && CollectionUtils.isEmpty(friends)){
			toastNoNet();
		}else{
			apiGetFriendsList();
		}
		// Each edit reapplies the filter to the full friends list, so deleting text widens the
		// results again.
		searchEt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				searchStr = s.toString();
				isSearch();
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {}
		});
	}
	
	@ClickMethod(R.id.iv_friend_send_list_item_bg)
	protected void onItemClick(View view) {
		// The tapped row's position comes from the clicked background view, and the adapter item
		// at that position is the friend used.
		User user = (User) adapter.getItem(lv_friend_send.getPositionForView(view));
		// Only the first character of the card type is checked; "1" sends the tapped friend to
		// ActMessage with avatar and remark name, while any other value sets just the uid.
		if(order.getCard().getCardType().substring(0, 1).equals("1")){
			order.setUser(user.getUid()+"");
			order.setUserAvatar(user.getAvatar());
			order.setUserNickname(user.getRemarkName());
			Intent intent = new Intent(this,ActMessage.class);
			intent.putExtra(IntentExtraType.order.name(), order);
			openActForResult(intent, RequestCode.ORDER);
		}else{
			String ids = user.getUid()+"";
			order.setUser(ids);
			if(order.getCard().getUse_type()==4){
				Intent intent = new Intent(this,ActShippingAddress.class);
				intent.putExtra("order", order);
				openActForResult(intent, RequestCode.ORDER);
			}else{
				ad = new CardAPI(getContext()).sendOrderV2(order, this, getAlertDialog());
			}
		}
	}
	
	@ClickMethod(R.id.friend_bt_top_bar)
	protected void onSendClick(View view) {
		ArrayList<User> users = adapter.getSelectFriends();
		// The selection comes from the adapter; with none chosen a toast is shown and nothing is
		// sent.
		if(users.size()<=0){
			toast("您至少需要选择1个好友");
		}else if(order.getCard().getCardType().substring(0, 1).equals("1")){
			// Only the first selected friend is used on this path, even when several are selected.
			User user = users.get(0);
			order.setUser(user.getUid()+"");
			order.setUserAvatar(user.getAvatar());
			order.setUserNickname(user.getRemarkName());
			Intent intent = new Intent(this,ActMessage.class);
			intent.putExtra(IntentExtraType.order.name(), order);
			openActForResult(intent, RequestCode.ORDER);
		}else{
			String ids = null;
			// Selected uids are joined with "|": uids 12, 34 and 56 give "12|34|56", and a single
			// uid 12 gives "12".
			for(User user : users){
				if(ids!=null){
					ids = ids +"|"+user.getUid();
				}else{
					ids = user.getUid()+"";
				}
			}
			order.setUser(ids);
			// Use type 4 collects a shipping address first; its OK result is forwarded like the
			// message screen's.
			if(order.getCard().getUse_type()==4){
				Intent intent = new Intent(this,ActShippingAddress.class);
				intent.putExtra("order", order);
				openActForResult(intent, RequestCode.ORDER);
			}else{
				ad = new CardAPI(getContext()).sendOrderV2(order, this, getAlertDialog());
			}
		}
	}
	
	@HttpMethod({TaskType.tsSendOrderPercent,TaskType.tsSendOrderActivity,TaskType.tsResendGiftCard})
	protected void tsSendOrderPercent(HttpTask task) {
		try {
			dialogCancel(ad);
			JSONObject jo = new JSONObject(task.getData());
			if(backResult(jo)){
				// The three send task types share this handler; on success the caller receives the
				// order carried by the task, not the order field.
				order.setIsOk(true);
				closeActForResultOk(new Intent().putExtra(IntentExtraType.order.name(), task.getOrder()));
			}else{
				toast(backMessage(jo));
			}
		} catch (Exception e) {exception(e);}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// An OK from the message or shipping address screen is forwarded with its data unchanged
		// as this screen's result.
		if(resultCode==resultOk() && requestCode==RequestCode.ORDER.ordinal()){
			closeActForResultOk(data);
		}
	}
	
	private void apiGetFriendsList() {
		// The list is requested for the current user's own ID, and the reply arrives in
		// tsGetFriendList.
		new FriendsAPI(getContext()).getFriendsList(ManageMe.getID(getContext()), this);
	}

	private void isSearch() {
		// An empty search string restores the full friends list; any other text filters it.
		if(StringUtils.isEmpty(searchStr)){
			noSearch();
    	}else{
			search(searchStr);
		}
	}
	
	private void search(String searchStr) {
		// When CollectionUtils.isNotBlank rejects friends, for example before the list has loaded,
		// the adapter keeps what it already shows.
		if(CollectionUtils.isNotBlank(friends)){
			ArrayList<User> searchUsers = new ArrayList<User>();
			for(int i = 0; i<friends.size(); i++){
				User user = friends.get(i);
				// Matching is a case-insensitive substring test on the remark name, so "an"
				// matches both "Ann" and "JOAN".
				if(user.getRemarkName().toLowerCase().contains(searchStr.toLowerCase())){
					searchUsers.add(user);
				}
			}
			adapter.setFriend(searchUsers);
		}
	}
	
	protected void noSearch(){
		adapter.setFriend(friends);
	}
	
	@ClickMethod(R.id.title_ib_Left)
	protected void clickBack(View view) {
		closeAct();
	}
	
	@HttpMethod(TaskType.tsGetFriendList)
	protected void tsGetFriendList(HttpTask task) {
		try {
			JSONObject jo = new JSONObject(task.getData());
			if(backResult(jo)){
				JSONArray ja = backDataArray(jo);
				friends = new ArrayList<User>();
				for(int i = 0;i<ja.length();i++){
					User user = BeanUtils.nowBean(User.class, ja.getJSONObject(i));
					// Only entries marked as friends with a non-zero uid are kept, but the whole
					// unfiltered array still goes to the cache below.
					if(user.isFriend() && user.getUid()!=0){
						friends.add(user);
					}
				}
				// When no entry survives the filter nothing is cached or shown; otherwise the raw
				// array is cached and the current search text is applied to the new list.
				if(friends.size()>0){
					new CacheFriend(getContext()).cacheFriends(ja.toString());
					isSearch();
				}
			}
		} catch (Exception e) {exception(e);}
	}
}
