/*
 * Lists cities with a letter header above the first city of each run that shares a first letter;
 * setCitys precomputes where those runs start and must run before the list asks for a count.
 */
package com.dalribex.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalribex.base.BaseAdap;
import com.dalribex.bean.City;
import com.dalribex.jiekou.OnClick;
import com.dalribex.ui.R;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class AdapCitys extends BaseAdap {

	private ArrayList<City> citys;
	private HashMap<Integer, String> map;
	private OnClick onClick;

	public AdapCitys(OnClick onclick) {
		this.onClick = onclick;
	}

	public void setCitys(ArrayList<City> citys) {
		this.citys = citys;
		String lastLetter = "";
		map = new HashMap<Integer, String>();
		// Records the index where each new first letter begins: letters A, A, B give {0: A, 2: B};
		// a list not grouped by letter gets a header at every change.
		for (int i = 0; i < citys.size(); i++) {
			if (!lastLetter.equals(citys.get(i).getFirstLetter())) {
				lastLetter = citys.get(i).getFirstLetter();
				map.put(i, lastLetter);
			}
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return citys.size();
	}

	@Override
	public Object getItem(int position) {
		return citys.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView,
			ViewGroup parent) {
		// Inflating anew each time keeps a shown header from reappearing on rows without one.
		convertView = inflate(R.layout.city_select_item);
		onClick.setClick(convertView);
		if (map.get(position) != null) {
			TextView tvf = findTextViewById(R.id.tv_city_select_item_f,
					convertView);
			viewShow(tvf);
			setText(tvf, citys.get(position).getFirstLetter());
		}
		TextView tv = findTextViewById(R.id.tv_city_select_item, convertView);
		setText(tv, citys.get(position).getCityName());
		return convertView;
	}

}
