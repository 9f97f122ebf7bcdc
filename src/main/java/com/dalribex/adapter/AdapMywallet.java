/*
 * Binds Wallet cards to wallet_card_list_item_new rows showing the sender's nickname and avatar,
 * the brand logo, the wallet background and a value prefixed with the yuan sign. getView reuses
 * convertView only when it already holds the value TextView. It hands the logo and the send and
 * use buttons to the shared OnClick. setCard replaces the list and addCard appends to it.
 */
package com.dalribex.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalribex.base.BaseAdap;
import com.dalribex.bean.Wallet;
import com.dalribex.jiekou.OnClick;
import com.dalribex.ui.R;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public abstract class AdapMywallet extends BaseAdap {
	
	private ArrayList<Wallet> cards;
	private OnClick onClick;
	
	public AdapMywallet(OnClick onClick){
		this.onClick=onClick;
	}

	@Override
	public int getCount() {
		// A null list gives zero rows.
		return cards == null ? 0 : cards.size();
	}

	@Override
	public Object getItem(int position) {
		return cards != null && cards.size() > 0 ? cards.get(position) : null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// The findViewById check rejects a recycled view from another layout, which would lack the
		// fields bound below.
		if (convertView == null || convertView.findViewById(R.id.card_list_item_tv_value) == null) {
			convertView = inflate(R.layout.wallet_card_list_item_new);
		}
		Wallet card = cards.get(position);
		TextView nickname = findTextViewById(R.id.wallet_card_list_item_tv_nickname, convertView);
		nickname.setText(card.getSendUserNickname());
		ImageView logo=findImageViewById(R.id.wallet_card_list_item_iv_logo, convertView);
		setImageView(logo, card.getBrandLogo(), R.drawable.brand_image_default_dalribex);
		// The logo and button clicks are registered again on every bind because the view may be recycled.
		onClick.setClick(logo);
		onClick.setClick(R.id.wallet_card_list_item_bt_send, convertView);
		onClick.setClick(R.id.wallet_card_list_item_bt_use, convertView);
		ImageView thumbnail_friend = findImageViewById(
				R.id.wallet_card_list_item_avatar, convertView);
		setImageView(thumbnail_friend, card.getSendUserAvatar(), R.drawable.icon_male);
		
		//外观
		ImageView pic=findImageViewById(R.id.wallet_card_list_item_iv_pic, convertView);
		setImageView(pic, card.getBrandWallet(), R.drawable.bg_wallet_default);
		
		TextView tvValue=findTextViewById(R.id.wallet_card_list_item_tv_value, convertView);
		tvValue.setText("￥" + card.getValue());
		findTextViewById(R.id.wallet_card_list_item_tv_time, convertView);
		return convertView;
	}
	private String getYouxiaoqi(long valStart){
		Date date = new Date(valStart*1000);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
		return sdf.format(date);
	}
	
	/**
	 * The caller's list is stored by reference, so later addCard calls append to that same list
	 * object.
	 */
	public void setCard(ArrayList<Wallet> cards,int filterType){
		this.cards=cards;
		notifyDataSetChanged();
	}
	
	/**
	 * Requires an earlier setCard with a non-null list, because addAll is called on the stored
	 * field directly.
	 */
	public void addCard(ArrayList<Wallet> cards){
		this.cards.addAll(cards);
		notifyDataSetChanged();
	}

	
}
