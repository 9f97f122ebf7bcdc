/*
 * Lets the user pick a city from a fixed built-in list and returns its name to the caller. Two
 * parallel arrays are turned into City objects, and CityGroup regroups them. The list it returns
 * from getFriends is the one shown and searched, getFirstChars supplies the letters for the side
 * index strip, and getFirstCharPosition supplies where each letter jumps to. Typing filters cities
 * by a case-insensitive substring of the name and hides the strip; clearing the text restores the
 * full list and the strip. Tapping a row returns the city name as the city extra with an OK
 * result.
 */
package com.dalribex.ui.card;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalribex.adapter.AdapCitys;
import com.dalribex.annotaion.ClickMethod;
import com.dalribex.annotaion.InjectView;
import com.dalribex.base.BaseAct;
import com.dalribex.bean.City;
import com.dalribex.bean.CityGroup;
import com.dalribex.enums.IntentExtraType;
import com.dalribex.ui.R;
import com.dalribex.utils.CollectionUtils;
import com.dalribex.utils.StringUtils;

import java.util.ArrayList;

public class ActCitySelect extends BaseAct {
	/**
	 * Paired by index with cityFirstLetter; the loop runs over cityName's length, so the letter
	 * array must be at least as long.
	 */
	private final String[] cityName = { "北京", "天津", "上海", "重庆", "香港", "澳门", "哈尔滨", "阿城", "双城", "尚志", "五常", "齐齐哈尔", "讷河", "鸡西",
			"虎林", "密山", "鹤岗", "双鸭山", "大庆", "伊春", "铁力", "佳木斯", "同江", "富锦", "七台河", "牡丹江", "海林", "宁安", "穆棱", "黑河", "北安", "五大连池",
			"绥化", "安达", "肇东", "海伦", "广州", "西安" };
	private final String[] cityFirstLetter = { "B", "T", "S", "C", "X", "A", "H", "A", "S", "S", "W", "Q", "N", "J", "H", "M", "H", "S", "D",
			"Y", "T", "J", "T", "F", "Q", "M", "H", "N", "M", "H", "B", "W", "S", "A", "Z", "H", "G", "X" };
	@InjectView(R.id.search_bar_et)
	private EditText searchEt;
	@InjectView(R.id.lv_cs)
	private ListView lvCS;
	@InjectView(R.id.friend_ll_group)
	private LinearLayout groupListLl;
	@InjectView(R.id.friend_ll_group_total)
	private LinearLayout groupLl;
	private AdapCitys ac;
	private String searchStr;
	/**
	 * Holds the built list until grouping, and after that the list returned by cg.getFriends,
	 * which both the adapter and search use.
	 */
	private ArrayList<City> citys;
	private CityGroup cg;
	private ArrayList<String> firstChars;

	@Override
	public void onCreateAct(Bundle savedInstanceState) {
		super.onCreateAct(savedInstanceState);
		setLayout(R.layout.city_select);
		viewGone(R.id.title_ib_right);
		setTitle("选择城市");
		citys = new ArrayList<City>();
		for (int i = 0; i < cityName.length; i++) {
			City city = new City();
			city.setCityName(cityName[i]);
			city.setFirstLetter(cityFirstLetter[i]);
			citys.add(city);
		}

		log("citys: " + citys.size());
		cg = new CityGroup(citys);
		citys = cg.getFriends();
		log("citys: " + citys.size());
		ac = new AdapCitys(this) {

			@Override
			public Context getContext() {
				return ActCitySelect.this.getApplicationContext();
			}
		};
		ac.setCitys(citys);
		lvCS.setAdapter(ac);

		showGroup();
		searchEt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				searchStr = s.toString();
				isSearch();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

	}

	@ClickMethod({ R.id.title_ib_Left })
	protected void clickLeft(View view) {
		closeAct();
	}

	/**
	 * Adds one TextView per first letter, each with weight 1 and full height, so the letters share
	 * the strip's height equally; the strip itself is 48 adjusted units wide.
	 */
	private void showGroup() {
		firstChars = cg.getFirstChars();
		groupListLl.removeAllViews();
		for (int i = 0; i < firstChars.size(); i++) {
			View inflate = inflate(R.layout.group_tv);
			TextView tv = (TextView) inflate.findViewById(R.id.group_tv);
			tv.setTextColor(getResources().getColor(R.color.friend_frist_letter));
			tv.setText(firstChars.get(i));
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, -1, 1.0f);
			groupListLl.addView(inflate, params);
		}

		LinearLayout.LayoutParams rlp = new LinearLayout.LayoutParams(adjustSize(48), -1);
		groupLl.setLayoutParams(rlp);
		groupLl.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Treats the letter list as centred in the touch area, so cha is the gap above it.
				// For example, an area 500 high with a list 400 high gives cha = 50, and a touch
				// at y = 240 becomes 190.
				int measuredHeightList = groupListLl.getMeasuredHeight();
				int measuredHeight = v.getMeasuredHeight();
				float cha = (float) (measuredHeight - measuredHeightList) / 2;
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					v.setBackgroundResource(R.drawable.bg_friends_group);
					break;
				case MotionEvent.ACTION_UP:
					v.setBackgroundResource(R.drawable.bg_friends_group_unpress);
					break;
				}
				float y = event.getY() - cha;
				if (y >= 0 && y <= measuredHeightList) {
					// Maps the touch height to a letter index. With 20 letters, a list 400 high
					// and y = 190: 20 * 190 / 400 = 9.5, which truncates to 9.
					float ge = (float) (firstChars.size() * y) / measuredHeightList;
					int round = (int) ge;
					// Truncation can reach firstChars.size() at the very bottom edge, so that index is
					// skipped.
					if (round <= (firstChars.size() - 1)) {
						lvCS.setSelection(cg.getFirstCharPosition().get(round));
					}
				}
				// Returns false after every touch, so the event is not marked as consumed.
				return false;
			}
		});
	}

	/**
	 * An empty search string shows all cities; any other string filters them.
	 */
	private void isSearch() {
		if (StringUtils.isEmpty(searchStr)) {
			noSearch();
		} else {
			search(searchStr);
		}
	}

	protected void noSearch() {
		viewShow(groupLl);
		ac.setCitys(citys);
	}

	/**
	 * When citys is empty or blank, nothing changes and the strip stays visible. Otherwise each
	 * city whose lower-cased name contains the lower-cased query is kept, so "Guang" matches 广州
	 * only if the name itself contains that text.
	 */
	private void search(String searchStr) {
		if (CollectionUtils.isNotBlank(citys)) {
			viewGone(groupLl);
			ArrayList<City> searchUsers = new ArrayList<City>();
			for (int i = 0; i < citys.size(); i++) {
				City user = citys.get(i);
				if (user.getCityName().toLowerCase().contains(searchStr.toLowerCase())) {
					searchUsers.add(user);
				}
			}
			ac.setCitys(searchUsers);
		}

	}

	@ClickMethod({ R.id.ll_city_select_item })
	protected void clickItem(View view) {
		Intent intent = new Intent();
		// The list position is used directly as the adapter index, and the chosen name goes back
		// under the city extra.
		intent.putExtra(IntentExtraType.city.name(), ((City) ac.getItem(lvCS.getPositionForView(view))).getCityName());
		closeActForResultOk(intent);
	}

}
