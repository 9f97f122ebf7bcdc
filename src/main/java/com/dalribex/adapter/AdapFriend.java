/*
 * Lists users in two forms: friends as avatar and name rows, and others as verification rows with
 * a message and a send button. The list is empty unless MeUser.isLogin is set. Avatar views carry
 * their User as a tag and hand their clicks, along with the send button's, to the OnClick passed
 * in.
 */
package com.dalribex.adapter;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalribex.base.BaseAdap;
import com.dalribex.bean.MeUser;
import com.dalribex.bean.User;
import com.dalribex.jiekou.OnClick;
import com.dalribex.ui.R;
import com.dalribex.utils.StringUtils;

import java.util.ArrayList;

public abstract class AdapFriend extends BaseAdap {

	private ArrayList<User> friends;
	private OnClick onClick;
	/**
	 * Friend rows cached by position and used in place of convertView; every field is rebound on
	 * each call, so a cached view still shows the user now at that position.
	 */
	private SparseArray<View> views;
	private boolean isSearch;

	public AdapFriend(OnClick onClick) {
		this.onClick = onClick;
		views = new SparseArray<View>();
	}

	@Override
	public int getCount() {
		return MeUser.isLogin && friends != null ? friends.size() : 0;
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
		// Needs setFriend or setSearchUsers first; getCount returns 0 until then.
		User beanUser = friends.get(position);
		if (beanUser.isFriend()) {
			convertView = views.get(position);
			if (convertView == null) {
				// Inflated once per position and kept in views, so later calls for that position
				// reuse it.
				convertView = inflate(R.layout.friend_list_item);
				views.append(position, convertView);
			}
			convertView.setTag(position);
			ImageView bgIv = findImageViewById(
					R.id.friend_list_item_iv_avatar_bg, convertView);
			bgIv.setTag(beanUser);
			onClick.setClick(bgIv);
			ImageView avatarIv = findImageViewById(
					R.id.friend_list_item_iv_avatar, convertView);
			avatarIv.setTag(beanUser);
			onClick.setClick(avatarIv);
			setImageView(avatarIv, beanUser.getAvatar(), R.drawable.icon_male);
			TextView nameTv = findTextViewById(R.id.friend_list_item_tv_name,
					convertView);
			setText(nameTv, beanUser.getRemarkName());
		} else {
			// 非好友展示的界面
			convertView = inflate(R.layout.friend_list_item_verify);
			TextView firstLetterTv = findTextViewById(
					R.id.friend_list_item_verify_tv_first_letter, convertView);
			// 分组标题
			if (beanUser.isFirst() && !isSearch) {
				// The invite header appears only above the user flagged as first, and never in
				// search results, where setSearchUsers sets isSearch.
				viewShow(firstLetterTv);
				setText(firstLetterTv,
						getString(R.string.adap_friend_friend_invite));
			} else {
				viewGone(firstLetterTv);
			}
			// 验证消息
			TextView messageTv = findTextViewById(
					R.id.friend_list_item_verify_tv_messsage, convertView);
			String message = beanUser.getMessage();
			// An empty verification message falls back to the default request text.
			if (StringUtils.isEmpty(message))
				message = getString(R.string.adap_friend_want_add);
			setText(messageTv, message);
			// 头像
			ImageView bgIv = findImageViewById(
					R.id.friend_list_item_verify_iv_avatar_bg, convertView);
			bgIv.setTag(beanUser);
			onClick.setClick(bgIv);
			ImageView avatarIv = findImageViewById(
					R.id.friend_list_item_verify_iv_avatar, convertView);
			avatarIv.setTag(beanUser);
			onClick.setClick(avatarIv);
			int defaultId = R.drawable.icon_male;
			setImageView(avatarIv, beanUser.getAvatar(), defaultId);
			TextView nameTv = findTextViewById(
					R.id.friend_list_item_verify_tv_name, convertView);
			setText(nameTv, beanUser.getRemarkName());
			int btn = R.id.friend_list_item_verify_ib_send;
			onClick.setClick(btn, convertView);
		}
		return convertView;
	}

	public void setFriend(ArrayList<User> friends) {
		isSearch = false;
		this.friends = friends;
		notifyDataSetChanged();
	}

	/**
	 * Same list handling as setFriend, but hides the invite group header.
	 */
	public void setSearchUsers(ArrayList<User> friends) {
		isSearch = true;
		this.friends = friends;
		notifyDataSetChanged();
	}
}
