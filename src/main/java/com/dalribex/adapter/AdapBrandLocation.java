/*
 * An adapter that lists store locations, with one freshly inflated row for each
 * BrandLocationDetail. setValues() supplies the list and a map keyed by position. A row whose
 * position has a map entry shows a city header, and the header text comes from the detail's city
 * name, not from the map value. Rows whose isChooseCoord equals "1" get the shared OnClick; the
 * others hide their arrow.
 */
package com.dalribex.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalribex.base.BaseAdap;
import com.dalribex.bean.BrandLocationDetail;
import com.dalribex.bean.MailMe;
import com.dalribex.jiekou.OnClick;
import com.dalribex.ui.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 品牌门店位置列表
 *
 */
public abstract class AdapBrandLocation extends BaseAdap {
	private ArrayList<BrandLocationDetail> blList;
	private OnClick onClick;

	public AdapBrandLocation(OnClick onClick) {
		this.onClick = onClick;
	}

	private HashMap<Integer, String> title;

	public void setValues(ArrayList<BrandLocationDetail> blList,
			HashMap<Integer, String> title) {
		this.title = title;
		this.blList = blList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return blList == null ? 0 : blList.size();
	}

	@Override
	public Object getItem(int position) {
		return blList != null ? blList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BrandLocationDetail bl = blList.get(position);
		View view = inflate(R.layout.brand_location_item);
		// title must be set before rows render. Only whether a key is present matters here.
		if (title.get(position) != null) {
			TextView tv_brand_location_item_city = findTextViewById(
					R.id.tv_brand_location_item_city, view);
			setText(tv_brand_location_item_city, bl.getCityName());
			viewShow(tv_brand_location_item_city);
		}
		// getIsChooseCoord() must not return null, since equals is called on it.
		if (bl.getIsChooseCoord().equals("1")) {
			onClick.setClick(view);
		} else {
			viewGone(findImageViewById(R.id.iv_brand_location_item_arrow, view));
		}
		TextView tv_brand_location_item_name = findTextViewById(
				R.id.tv_brand_location_item_name, view);
		setText(tv_brand_location_item_name, bl.getShopName());
		TextView tv_brand_location_item_address = findTextViewById(
				R.id.tv_brand_location_item_address, view);
		// With shop address A and telephone T, the row shows "A(T)".
		setText(tv_brand_location_item_address,
				bl.getShopAddr() + "(" + bl.getShopTel() + ")");
		return view;
	}

	public interface onMailClick {
		public void onClick(MailMe mailMe);
	}
}
