/*
 * Sets up a card's price row from a Price and wires the stepper buttons. A "set" price uses its
 * list as it is, and a "range" price expands into a list of whole-number strings. Both are stored
 * on the CardDetail, shown as "first - last", and stepped through by the two listeners, which
 * share the CardDetail's current index. Any other type stores a single fixed value and hides the
 * count controls.
 */
package com.dalribex.ui.card.logic;

import android.view.View;
import android.widget.TextView;

import com.dalribex.bean.CardDetail;
import com.dalribex.bean.Price;
import com.dalribex.ui.R;
import com.dalribex.ui.card.ActBrand;

import java.util.ArrayList;

public class BrandLogic{

	public void isTypeSetting(ActBrand brand,Price p, View v, CardDetail cd, TextView tv_brand_detail_card_value) {
		TextView tv_brand_detail_card_value_set;
		ArrayList<String> arrayList;
		// This check stands apart from the chain below, so a "none" price also reaches the final
		// fixed-value branch.
		if (p.getType().equals("none")){
			brand.viewGone(v.findViewById(R.id.rl_brand_detail_card_value));
		}
		if (p.getType().equals("set")){
			cd.setPriceArray(p.getSet());
			brand.setText(tv_brand_detail_card_value, p.getSet().get(0) + " - " + p.getSet().get(p.getSet().size()-1));
			tv_brand_detail_card_value_set = brand.findTextViewById(R.id.tv_brand_detail_card_value_set,v);
			String priceVal = p.getSet().get(0);
			brand.setText(tv_brand_detail_card_value_set, priceVal);
			View vMin = v.findViewById(R.id.ibtn_brand_detail_card_min);
			View vPlus = v.findViewById(R.id.ibtn_brand_detail_card_plus);
			vMin.setOnClickListener(new clickCardMin(cd, tv_brand_detail_card_value_set,vPlus,brand));
			vPlus.setOnClickListener(new clickCardPlus(cd,tv_brand_detail_card_value_set, vMin ,brand));
		} else {
			if(p.getType().equals("range")){
				arrayList = new ArrayList<String>();
				// Values run from min up to but not including max: min 50, max 200, step 50 gives
				// "50", "100", "150". The list must be non-empty because get(0) follows, and the
				// step must be positive for the loop to end.
				for (int i = (int)p.getMin(); i < p.getMax(); i+=p.getStep()) {
					arrayList.add(""+i);
				}
				cd.setPriceArray(arrayList);
				brand.setText(tv_brand_detail_card_value, arrayList.get(0) + " - " + arrayList.get(arrayList.size()-1));
				tv_brand_detail_card_value_set = brand.findTextViewById(R.id.tv_brand_detail_card_value_set,v);
				brand.setText(tv_brand_detail_card_value_set, arrayList.get(0));
				View vMin = v.findViewById(R.id.ibtn_brand_detail_card_min);
				View vPlus = v.findViewById(R.id.ibtn_brand_detail_card_plus);
				vMin.setOnClickListener(new clickCardMin(cd, tv_brand_detail_card_value_set,vPlus,brand));
				vPlus.setOnClickListener(new clickCardPlus(cd,tv_brand_detail_card_value_set, vMin ,brand));
			} else {
				cd.setPriceValue(p.getValue());
				brand.setText(tv_brand_detail_card_value,cd.getPriceValue());
				v.findViewById(R.id.ll_update_count).setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Moves the shared index up by one and shows that entry. Each listener holds the other button
	 * so it can restyle it when the index leaves an end of the list.
	 */
	private class clickCardPlus implements View.OnClickListener {
		private CardDetail cd;
		private TextView tv;
		private View view;
		private ActBrand brand;
		public clickCardPlus(CardDetail cd,TextView tv,android.view.View view, ActBrand brand) {
			this.cd = cd;
			this.tv = tv;
			this.view = view;
			this.brand = brand ;
		}

		@Override
		public void onClick(View v) {
			if (cd.getPriceNow() < cd.getPriceArray().size()-1 ){
				if (cd.getPriceNow() == 0){
					view.setBackgroundResource(R.drawable.purchase_btn_minus_disabled);
				}
				cd.setPriceNow(cd.getPriceNow()+1);
				brand.setText(tv,cd.getPriceArray().get(cd.getPriceNow()));
				// Reaching the last entry changes this button's own background, and the bound
				// check above ignores any further clicks.
				if (cd.getPriceNow() == cd.getPriceArray().size()-1){
					v.setBackgroundResource(R.drawable.purchase_btn_plus_unpressed);
				}
			}
		}

	}

	/**
	 * Mirror of clickCardPlus: it steps the index down, stops at 0, and restyles the plus button
	 * when leaving the last entry.
	 */
	private class clickCardMin implements View.OnClickListener {
		private CardDetail cd;
		private TextView tv;
		private View view;
		private ActBrand brand;
		public clickCardMin(CardDetail cd, TextView tv, View view , ActBrand brand) {
			this.cd = cd;
			this.tv = tv;
			this.view = view;
			this.brand = brand ;
		}

		@Override
		public void onClick(View v) {
			if (cd.getPriceNow() > 0){
				if (cd.getPriceNow() == cd.getPriceArray().size()-1){
					view.setBackgroundResource(R.drawable.purchase_btn_plus_disabled);
				}
				cd.setPriceNow(cd.getPriceNow()-1);
				brand.setText(tv,cd.getPriceArray().get(cd.getPriceNow()));
				if (cd.getPriceNow() == 0){
					v.setBackgroundResource(R.drawable.purchase_btn_minus_pressed);
				}
			}
		}

	}
}
