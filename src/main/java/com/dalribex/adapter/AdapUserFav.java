/*
 * Renders each row from scratch: an optional section header, then one clickable label per
 * favourite. setUserFavs replaces the rows, the header map and the listener together, then
 * refreshes the list.
 */
package com.dalribex.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalribex.base.BaseAdap;
import com.dalribex.ui.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Shows a user's favourites as rows of labels. Each row is a list of favourites (maps with the
 * keys fid, favor and brand_id); title maps a row position to the name of the section that starts
 * on that row. A tapped label is handed to the onFavItemClick.
 */
public abstract class AdapUserFav extends BaseAdap {

	private ArrayList<ArrayList<HashMap<String, String>>> userFavs;
	private HashMap<Integer, String> title;
	private onFavItemClick onClick;

	@Override
	public int getCount() {
		// Null rows mean zero items, so getView only runs after setUserFavs has also set title and
		// onClick.
		return userFavs == null ? 0 : userFavs.size();
	}

	@Override
	public Object getItem(int position) {
		return userFavs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflated fresh every time, because labels are appended to the row and a reused view
		// would keep the previous row's labels.
		View view = inflate(R.layout.user_fav_item);
		// A position with no title entry shows no header.
		String name = title.get(position);
		if (name != null) {
			viewShow(R.id.rl_user_fav_title, view);
			setText(findTextViewById(R.id.tv_user_fav_title, view), name);
			ImageView icon = findImageViewById(R.id.iv_user_fav_icon, view);
			// Only these three section names get an icon; any other name keeps whatever the layout
			// gives.
			if ("美食".equals(name)) {
				icon.setBackgroundResource(R.drawable.icon_food);
			} else if ("购物".equals(name)) {
				icon.setBackgroundResource(R.drawable.icon_shopping);
			} else if ("娱乐".equals(name)) {
				icon.setBackgroundResource(R.drawable.icon_entertaiment);
			}
		}
		LinearLayout items = findLinearLayoutById(R.id.ll_user_fav_item, view);
		// Each listener keeps its own final map, so a tap hands over that label's favourite.
		for (final HashMap<String, String> map : userFavs.get(position)) {
			View label = inflate(R.layout.label_user_fav);
			TextView labelTv = findTextViewById(R.id.tv_label_user_fav, label);
			setText(labelTv, map.get("favor"));
			labelTv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onClick.onClick(map);
				}
			});
			items.addView(label);
		}
		return view;
	}

	public void setUserFavs(ArrayList<ArrayList<HashMap<String, String>>> userFavs,
			HashMap<Integer, String> title, onFavItemClick onClick) {
		this.userFavs = userFavs;
		this.title = title;
		this.onClick = onClick;
		notifyDataSetChanged();
	}

	public interface onFavItemClick {
		public void onClick(HashMap<String, String> map);
	}
}
