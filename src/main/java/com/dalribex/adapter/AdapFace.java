/*
 * Shows one image per item from a list of drawable resource ids, reusing a recycled view only when
 * it contains the face image.
 */
package com.dalribex.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dalribex.base.BaseAdap;
import com.dalribex.ui.R;

import java.util.List;

public abstract class AdapFace extends BaseAdap {

	List<Integer> resIDs;

	public AdapFace(List<Integer> resIDs) {
		this.resIDs = resIDs;
	}

	@Override
	public int getCount() {
		return resIDs == null ? 0 : resIDs.size();
	}

	@Override
	public Object getItem(int position) {
		return resIDs == null ? null : resIDs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView,
			ViewGroup parent) {
		View v;
		// A recycled view from another layout lacks face_iv, so a new face view is inflated
		// instead.
		if (convertView == null || convertView.findViewById(R.id.face_iv) == null) {
			v = inflate(R.layout.face);
		} else {
			v = convertView;
		}

		ImageView imface = (ImageView) v.findViewById(R.id.face_iv);

		imface.setImageResource(resIDs.get(position));
		return v;
	}
}
