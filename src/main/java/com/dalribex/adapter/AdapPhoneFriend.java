/*
 * Shows phone contacts as open_friend_item rows with a name and one of the added, add or invite
 * buttons. Because convertView is reused when it already has the name TextView, getView sets the
 * visibility of all three buttons on each bind. It shows one and hides the other two, so a
 * recycled row never keeps a button from an earlier contact. The add or invite button is handed to
 * the shared OnClick with the row.
 */
package com.dalribex.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalribex.base.BaseAdap;
import com.dalribex.bean.PhoneContact;
import com.dalribex.jiekou.OnClick;
import com.dalribex.ui.R;

import java.util.ArrayList;

/**
 * 手机通讯录好友数据适配器
 */
public abstract class AdapPhoneFriend extends BaseAdap {

    private ArrayList<PhoneContact> contacts;
    private OnClick onClick;

    public AdapPhoneFriend(com.dalribex.jiekou.OnClick onClick) {
        this.onClick = onClick;
    }

    @Override
    public int getCount() {
        if (contacts == null || contacts.size() <= 0) {
            return 0;
        }
        return contacts.size();
    }

    @Override
    public Object getItem(int position) {
        return contacts != null ? contacts.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null || convertView.findViewById(R.id.open_friend_item_tv_name) == null){// 没有可复用的视图时重新加载布局
			convertView = inflate(R.layout.open_friend_item);
		}
        PhoneContact friend = contacts.get(position);
        TextView name = findTextViewById(R.id.open_friend_item_tv_name, convertView);
        setText(name, friend.getName());
        // isMyFriend equal to 1 takes priority over uid; otherwise a uid above zero shows add, and
        // anything else shows invite.
        if (friend.getIsMyFriend() == 1) {
            viewShow(R.id.open_friend_item_bt_added, convertView);
            viewGone(R.id.open_friend_item_bt_add, convertView);
            viewGone(R.id.open_friend_item_bt_invite, convertView);
        } else if (friend.getUid() > 0) {
            viewShow(R.id.open_friend_item_bt_add, convertView);
            viewGone(R.id.open_friend_item_bt_added, convertView);
            viewGone(R.id.open_friend_item_bt_invite, convertView);
            onClick.setClick(R.id.open_friend_item_bt_add, convertView);
        } else {
            viewShow(R.id.open_friend_item_bt_invite, convertView);
            viewGone(R.id.open_friend_item_bt_added, convertView);
            viewGone(R.id.open_friend_item_bt_add, convertView);
            onClick.setClick(R.id.open_friend_item_bt_invite, convertView);
        }
        return convertView;
    }

    /**
     * Stores the caller's list and requests a redraw; a null or empty list gives zero rows.
     */
    public void setContacts(ArrayList<PhoneContact> friends) {
        this.contacts = friends;
        notifyDataSetChanged();
    }
}
