/*
 * Adapts a list of picture urls to grid cells, loading each into the cell's image view with a
 * default drawable as placeholder.
 */
package com.dalribex.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dalribex.base.BaseAdap;
import com.dalribex.ui.R;

import java.util.ArrayList;

/**
 * Grid of a brand's or card's pictures (ActBrandPics): one image per url.
 */
public abstract class AdapBrandPics extends BaseAdap {

	private ArrayList<String> urls;

	public AdapBrandPics(ArrayList<String> urls) {
		this.urls = urls;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so no cell is requested.
		return urls == null ? 0 : urls.size();
	}

	@Override
	public Object getItem(int position) {
		return urls.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		// A recycled view is reused only if it holds the picture view; otherwise a fresh cell is
		// inflated.
		if (view == null || view.findViewById(R.id.iv_brand_pics_item) == null) {
			view = inflate(R.layout.brand_pics_item);
		}
		ImageView iv = findImageViewById(R.id.iv_brand_pics_item, view);
		setImageView(iv, urls.get(position), R.drawable.brand_image_default_dalribex);
		return view;
	}
}
