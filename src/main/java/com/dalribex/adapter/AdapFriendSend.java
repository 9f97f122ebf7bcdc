/*
 * Lists friends for picking. When min and max are both 1, the rows only forward clicks to the
 * OnClick. Otherwise a tap toggles a user's selection and moves them, so the first num entries are
 * always the selected ones, and getSelectFriends returns exactly those. Headers mark where the
 * selected and unselected blocks start.
 */
package com.dalribex.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalribex.base.BaseAdap;
import com.dalribex.bean.User;
import com.dalribex.jiekou.OnClick;
import com.dalribex.ui.R;

import java.util.ArrayList;

public abstract class AdapFriendSend extends BaseAdap {
	private ArrayList<User> friends;
	private boolean isSingle = false;
	private int min;
	private int max;
	/**
	 * Count of selected users, who sit at indices 0 to num-1 of friends.
	 */
	private int num;
	private OnClick onClick;

	public AdapFriendSend(int min, int max, OnClick onClick) {
		this.min = min;
		this.max = max;
		this.onClick = onClick;
		if (min == 1 && max == 1) {
			isSingle = true;
		}
	}

	@Override
	public int getCount() {
		return friends == null ? 0 : friends.size();
	}

	@Override
	public Object getItem(int position) {
		return friends != null ? friends.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView,
			ViewGroup parent) {
		User beanUser = friends.get(position);
		convertView = inflate(R.layout.friend_send_list_item);
		ImageView iv_friend_send_list_item_bg = findImageViewById(
				R.id.iv_friend_send_list_item_bg, convertView);
		ImageView avatarIv = findImageViewById(R.id.friend_list_item_iv_avatar,
				convertView);
		setImageView(avatarIv, beanUser.getAvatar(), R.drawable.icon_male);
		TextView nameTv = findTextViewById(R.id.friend_list_item_tv_name,
				convertView);
		setText(nameTv, beanUser.getRemarkName());
		ImageView iv_friend_send_list_item_select = findImageViewById(
				R.id.iv_friend_send_list_item_select, convertView);
		TextView tv_friend_send_select = findTextViewById(
				R.id.tv_friend_send_select, convertView);
		if (!isSingle) {
			// The listener keeps the bind-time position; notifyDataSetChanged rebinds every row
			// after each move, so it stays in step with the list.
			iv_friend_send_list_item_bg.setOnClickListener(new onItemClick(
					beanUser, position));
			if(position == 0){
				viewShow(tv_friend_send_select);
				if(beanUser.isSelect()){
					setText(tv_friend_send_select, R.string.friend_send_text_select);
				}else{
					setText(tv_friend_send_select, R.string.friend_send_text_unselect);
				}
			}else if(position == num){
				viewShow(tv_friend_send_select);
				setText(tv_friend_send_select, R.string.friend_send_text_unselect);
			}
			if (beanUser.isSelect()) {
				iv_friend_send_list_item_select
						.setBackgroundResource(R.drawable.icon_sent_gift_selected);
			} else {
				iv_friend_send_list_item_select
						.setBackgroundResource(R.drawable.icon_sent_gift);
			}
		} else {
			onClick.setClick(iv_friend_send_list_item_bg);
		}
		return convertView;
	}

	public void setFriend(ArrayList<User> friends) {
		this.friends = friends;
		notifyDataSetChanged();
	}

	public ArrayList<User> getSelectFriends() {
		ArrayList<User> uids = new ArrayList<User>();
		for (int i = 0; i < num; i++) {
			uids.add(friends.get(i));
		}
		return uids;
	}

	private class onItemClick implements View.OnClickListener {
		private User user;
		private int position;

		public onItemClick(User user, int position) {
			this.user = user;
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// Deselecting puts the user right after the shrunken selected block: with [A*, B*, C]
			// and a tap on B, removing gives [A*, C], num becomes 1 and B is inserted at 1.
			// Selecting moves the user to the front and grows the block.
			if (user.isSelect()) {
				friends.remove(position);
				user.setSelect(false);
				num--;
				friends.add(num, user);
				notifyDataSetChanged();
			} else {
				friends.remove(position);
				user.setSelect(true);
				num++;
				friends.add(0, user);
				notifyDataSetChanged();

			}
		}
	}

}
