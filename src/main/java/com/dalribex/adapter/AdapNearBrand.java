/*
 * Lays out NearBrand entries four to a row, with an optional category header above a row. getCount
 * divides the list size by four, and getView reads entries position*4 through position*4+3. The
 * first slot is always filled, and each later slot only while every entry before it has a brand
 * id. The title map, keyed by row position, turns the header on with the value "1". Taps on a slot
 * go to the onNearBrandClick passed with the data to setNearBrands.
 */
package com.dalribex.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalribex.base.BaseAdap;
import com.dalribex.bean.NearBrand;
import com.dalribex.ui.R;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class AdapNearBrand extends BaseAdap{
	
	private ArrayList<NearBrand> nearBrands;
	private onNearBrandClick onClick;
	private HashMap<Integer, String> title;
	
	@Override
	public int getCount() {
		// Integer division drops any remainder: 10 entries give 2 rows, and entries 8 and 9 are
		// never drawn.
		return nearBrands == null ? 0 :(nearBrands.size()/4);
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = inflate(R.layout.near_brand_list_item);
		NearBrand nb = nearBrands.get(position*4);
		// The header text and icon come from the row's first entry; title is read without a null
		// check, so setNearBrands must have supplied a map.
		if(title.get(position)!=null&&title.get(position).equals("1")){
			RelativeLayout rl_near_brand_title = findRelativeLayoutById(R.id.rl_near_brand_title, view);
			viewShow(rl_near_brand_title);
			
			TextView tv_near_brand_title = findTextViewById(R.id.tv_near_brand_title, view);
			setText(tv_near_brand_title, nb.getTypeName());
			
			ImageView iv_near_brand_icon = findImageViewById(R.id.iv_near_brand_icon, view);
			// typeId 1, 2 and 3 pick the food, shopping and entertainment icons; any other id
			// leaves the icon's default background.
			switch (nb.getTypeId()) {
			case 1:
				iv_near_brand_icon.setBackgroundResource(R.drawable.icon_food);
				break;
			case 2:
				iv_near_brand_icon.setBackgroundResource(R.drawable.icon_shopping);
				break;
			case 3:
				iv_near_brand_icon.setBackgroundResource(R.drawable.icon_entertaiment);
				break;
			}
			
		}
		// The first slot is wired and filled regardless of its brand id.
		RelativeLayout rl_near_brand_0 = findRelativeLayoutById(R.id.rl_near_brand_0, view);
		rl_near_brand_0.setOnClickListener(new onRLClick(nb));
		ImageView iv_near_brand_face_0 = findImageViewById(R.id.iv_near_brand_face_0, view);
		setImageView(iv_near_brand_face_0, nb.getBrandLogo(), 0);
		
		NearBrand nb1 = nearBrands.get(position*4+1);
		// Slots fill left to right and stop at the first null or empty brandId: with ids "a", "",
		// "b", "c" only slot 0 shows, and entries 2 and 3 are not examined.
		if(nb1.getBrandId()!= null && !nb1.getBrandId().equals("")){
			RelativeLayout rl_near_brand_1 = findRelativeLayoutById(R.id.rl_near_brand_1, view);
			viewShow(rl_near_brand_1);
			rl_near_brand_1.setOnClickListener(new onRLClick(nb1));
			ImageView iv_near_brand_face_1 = findImageViewById(R.id.iv_near_brand_face_1, view);
			setImageView(iv_near_brand_face_1, nb1.getBrandLogo(), 0);
			
			NearBrand nb2 = nearBrands.get(position*4+2);
			if(nb2.getBrandId()!= null && !nb2.getBrandId().equals("")){
				RelativeLayout rl_near_brand_2 = findRelativeLayoutById(R.id.rl_near_brand_2, view);
				viewShow(rl_near_brand_2);
				rl_near_brand_2.setOnClickListener(new onRLClick(nb2));
				ImageView iv_near_brand_face_2 = findImageViewById(R.id.iv_near_brand_face_2, view);
				setImageView(iv_near_brand_face_2, nb2.getBrandLogo(), 0);
				
				NearBrand nb3 = nearBrands.get(position*4+3);
				if(nb3.getBrandId()!=null && !nb3.getBrandId().equals("")){
					RelativeLayout rl_near_brand_3 = findRelativeLayoutById(R.id.rl_near_brand_3, view);
					viewShow(rl_near_brand_3);
					rl_near_brand_3.setOnClickListener(new onRLClick(nb3));
					ImageView iv_near_brand_face_3 = findImageViewById(R.id.iv_near_brand_face_3, view);
					setImageView(iv_near_brand_face_3, nb3.getBrandLogo(), 0);	
				}
			}
		}
		return view;
	}
	
	/**
	 * title and onClick must be non-null before rows are drawn, because getView and the slot
	 * listeners use them without checks.
	 */
	public void setNearBrands(ArrayList<NearBrand> nearBrands,onNearBrandClick onClick,HashMap<Integer, String> title){
		this.title = title;
		this.nearBrands = nearBrands;
		this.onClick = onClick;
		notifyDataSetChanged();
	}
	
	public interface onNearBrandClick{
		public void onClick(NearBrand nb);
	}
	
	/**
	 * Binds one NearBrand to a slot, so that the adapter-wide callback receives that brand when
	 * the slot is tapped.
	 */
	private class onRLClick implements View.OnClickListener{
		
		private NearBrand nb;
		
		public onRLClick(NearBrand nb){
			this.nb = nb;
		}

		@Override
		public void onClick(View v) {
			onClick.onClick(nb);
		}
		
	}
	

}
