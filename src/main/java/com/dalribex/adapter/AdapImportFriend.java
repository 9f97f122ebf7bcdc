/*
 * Shows OpenFriend entries as open_friend_item rows, each with a name and one of three buttons
 * chosen per friend. setFriends swaps in a new list and requests a redraw. getView inflates a
 * fresh row on every call and passes the add or invite button id, with the row, to the shared
 * OnClick.
 */
package com.dalribex.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalribex.base.BaseAdap;
import com.dalribex.bean.OpenFriend;
import com.dalribex.jiekou.OnClick;
import com.dalribex.ui.R;

import java.util.ArrayList;

public abstract class AdapImportFriend extends BaseAdap{
	private ArrayList<OpenFriend> friends;
	private OnClick onClick;
	
	public AdapImportFriend(com.dalribex.jiekou.OnClick onClick){
		this.onClick=onClick;
	}
	
	@Override
	public int getCount() {
		// A null list and an empty list both give zero rows, so no row is requested until
		// setFriends supplies entries.
		if(friends==null || friends.size()<=0){
			return 0;
		}
		return friends.size();
	}

	@Override
	public Object getItem(int position) {
		return friends.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view=inflate(R.layout.open_friend_item);
		OpenFriend friend=friends.get(position);
		TextView name=findTextViewById(R.id.open_friend_item_tv_name, view);
		setText(name,friend.getName());
		// A friend already marked as mine shows only the added button, even with a positive uid;
		// otherwise a uid above zero shows add, and zero or below shows invite.
		if(friend.isMyFriend()){
			viewShow(R.id.open_friend_item_bt_added,view);
		}else if(friend.getUid()>0){
			viewShow(R.id.open_friend_item_bt_add,view);
			onClick.setClick(R.id.open_friend_item_bt_add, view);
		}else{
			viewShow(R.id.open_friend_item_bt_invite,view);
			onClick.setClick(R.id.open_friend_item_bt_invite, view);
		}
		return view;
	}
	
	public void setFriends(ArrayList<OpenFriend> friends){
		this.friends=friends;
		notifyDataSetChanged();
	}
}
