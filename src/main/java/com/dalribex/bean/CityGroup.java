/*
 * Builds a lettered index of cities. The list constructor first buckets each City in a HashMap
 * under its first letter, marking the first City of each bucket. It then walks a fixed heading
 * order to flatten the buckets into one list and records each heading used and the index where it
 * starts. The no-arg constructor leaves friendsGroup null and the lists empty. The lists are
 * filled once, and the setters replace them without recomputing.
 */
package com.dalribex.bean;

import com.dalribex.base.BaseBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 城市按首字母分组
 * 
 */
public class CityGroup extends BaseBean
{

	private static final long serialVersionUID = 1L;

	/** 标题A~Z */
	private String[] firstCharTotal =
	{ "~", "#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };

	/** 存放有列表数据存在的标题 */
	private ArrayList<String> firstChars = new ArrayList<String>();
	/** 第一个首字母 在整个列表中的位置 */
	private ArrayList<Integer> firstCharPosition = new ArrayList<Integer>();

	/** 城市 */
	private ArrayList<City> friends = new ArrayList<City>();
	/** 按首字母分组的城市列表 */
	private Map<String, ArrayList<City>> friendsGroup;

	public CityGroup()
	{

	}

	public CityGroup(ArrayList<City> friends)
	{
		// The map must exist before init runs, because setMapByFirstLetter reads and writes it.
		this.friendsGroup = new HashMap<String, ArrayList<City>>();
		init(friends);
	}

	/**
	 * 排序数据初始化
	 * 
	 * @param friends
	 */
	private void init(ArrayList<City> friends)
	{

		// Cities keep their input order within a bucket; a null list throws here.
		int size = friends.size();
		for (int i = 0; i < size; i++)
		{
			City beanUser = friends.get(i);

			String key;
			key = beanUser.getFirstLetter();
			setMapByFirstLetter(beanUser, key);
		}

		// Walking firstCharTotal fixes the order: "~", then "#", then A to Z. A key not in that
		// array, such as a lowercase letter or null, stays in friendsGroup but never reaches
		// friends or firstChars. For example, buckets A with 2 cities and C with 3 give firstChars
		// [A, C] and firstCharPosition [0, 2].
		int keyTotalSize = firstCharTotal.length;
		int position = 0;
		for (int i = 0; i < keyTotalSize; i++)
		{
			String key = firstCharTotal[i];
			ArrayList<City> value = this.friendsGroup.get(key);
			if (value != null)
			{
				// 添加所有存在的数据部的标题
				this.firstChars.add(key);
				this.firstCharPosition.add(position);
				// 将数据放入城市列表里
				this.friends.addAll(value);

				// Adding each bucket's size makes every recorded position the index of that
				// heading's first city in friends.
				position += value.size();
			}

		}
	}

	private void setMapByFirstLetter(City beanUser, String key)
	{
		ArrayList<City> users = null;
		// Only the first City added to a bucket gets setFirst(true); every later one gets false.
		if (this.friendsGroup.containsKey(key)) // 包含此key
		{
			users = this.friendsGroup.get(key);
			beanUser.setFirst(false);
		} else
		{
			beanUser.setFirst(true);
			users = new ArrayList<City>();
			this.friendsGroup.put(key, users);
		}
		users.add(beanUser);
	}

	public Map<String, ArrayList<City>> getFriendsGroup()
	{
		return friendsGroup;
	}

	public void setFriendsGroup(Map<String, ArrayList<City>> friendsGroup)
	{
		this.friendsGroup = friendsGroup;
	}

	public ArrayList<String> getFirstChars()
	{
		return firstChars;
	}

	public void setFirstChars(ArrayList<String> firstChars)
	{
		this.firstChars = firstChars;
	}

	public ArrayList<City> getFriends()
	{
		return friends;
	}

	public void setFriends(ArrayList<City> friends)
	{
		this.friends = friends;
	}

	public ArrayList<Integer> getFirstCharPosition()
	{
		return firstCharPosition;
	}

	public void setFirstCharPosition(ArrayList<Integer> firstCharPosition)
	{
		this.firstCharPosition = firstCharPosition;
	}

}
