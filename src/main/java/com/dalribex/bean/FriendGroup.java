/*
 * Builds a lettered index of users, as CityGroup does for cities, but only while the static
 * MeUser.isLogin flag is true. When the flag is false, the map exists but the lists stay empty.
 * Friends are bucketed by their first letter and every non-friend goes under "~". Because "~"
 * leads the heading order, non-friends come before all friends in the flattened list.
 */
package com.dalribex.bean;

import com.dalribex.base.BaseBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 朋友筛选
 * 
 */
public class FriendGroup extends BaseBean {

	private static final long serialVersionUID = 1L;

	/** 标题A~Z */
	private String[] firstCharTotal = { "~", "#", "A", "B", "C", "D", "E", "F",
			"G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S",
			"T", "U", "V", "W", "X", "Y", "Z" };

	/** 存放有列表数据存在的标题 */
	private ArrayList<String> firstChars = new ArrayList<String>();
	/** 第一个首字母 在整个列表中的位置 */
	private ArrayList<Integer> firstCharPosition = new ArrayList<Integer>();

	/** 朋友 */
	private ArrayList<User> friends = new ArrayList<User>();
	/** 按首字母分组的朋友列表 */
	private Map<String, ArrayList<User>> friendsGroup;

	public FriendGroup() {

	}

	/**
	 * The map must exist before init, because setMapByFirstLetter reads and writes it.
	 */
	public FriendGroup(ArrayList<User> friends) {
		this.friendsGroup = new HashMap<String, ArrayList<User>>();
		init(friends);
	}

	/**
	 * 排序数据初始化
	 * 
	 * @param friends
	 */
	private void init(ArrayList<User> friends) {
		// 未登录找朋友,不对朋友进行分组处理
		if (MeUser.isLogin) {
			// Reached only when logged in; a null list throws here.
			int size = friends.size();
			for (int i = 0; i < size; i++) {
				User beanUser = friends.get(i);

				// Every non-friend shares the "~" key, whatever their first letter.
				String key = "~";
				// 是好友统一根据首字母来组装
				if (beanUser.isFriend()) {
					key = beanUser.getFirstLetter();
				}
				setMapByFirstLetter(beanUser, key);
			}

			int keyTotalSize = firstCharTotal.length;
			int position = 0;
			// For example, 2 non-friends and 3 friends under B give firstChars [~, B] and
			// firstCharPosition [0, 2]. Keys missing from firstCharTotal are left out of friends.
			for (int i = 0; i < keyTotalSize; i++) {
				String key = firstCharTotal[i];
				ArrayList<User> value = this.friendsGroup.get(key);
				if (value != null) {
					// 添加所有存在的数据部的标题
					this.firstChars.add(key);
					this.firstCharPosition.add(position);
					// 将数据放入朋友列表里
					this.friends.addAll(value);

					// The running sum makes each position the index of that heading's first user
					// in friends.
					position += value.size();
				}

			}
		}
	}

	private void setMapByFirstLetter(User beanUser, String key) {
		ArrayList<User> users = null;
		// Only the first User added to a bucket gets setFirst(true), which marks where a heading
		// starts.
		if (this.friendsGroup.containsKey(key)) // 包含此key
		{
			users = this.friendsGroup.get(key);
			beanUser.setFirst(false);
		} else {
			beanUser.setFirst(true);
			users = new ArrayList<User>();
			this.friendsGroup.put(key, users);
		}
		users.add(beanUser);
	}

	public Map<String, ArrayList<User>> getFriendsGroup() {
		return friendsGroup;
	}

	public void setFriendsGroup(Map<String, ArrayList<User>> friendsGroup) {
		this.friendsGroup = friendsGroup;
	}

	public ArrayList<String> getFirstChars() {
		return firstChars;
	}

	public void setFirstChars(ArrayList<String> firstChars) {
		this.firstChars = firstChars;
	}

	public ArrayList<User> getFriends() {
		return friends;
	}

	public void setFriends(ArrayList<User> friends) {
		this.friends = friends;
	}

	public ArrayList<Integer> getFirstCharPosition() {
		return firstCharPosition;
	}

	public void setFirstCharPosition(ArrayList<Integer> firstCharPosition) {
		this.firstCharPosition = firstCharPosition;
	}

}
