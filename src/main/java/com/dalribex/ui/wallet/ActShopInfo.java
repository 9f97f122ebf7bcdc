/*
 * Shows a shop's name, address and phone number in a popup, read from the Shop passed as the shop
 * extra. On creation the background fades in and the box scales in, both over 300 ms. Tapping the
 * phone line starts a call to the shop's number. The close button hides the background, finishes
 * the screen and plays the scale-out transition.
 */
package com.dalribex.ui.wallet;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalribex.annotaion.ClickMethod;
import com.dalribex.annotaion.InjectView;
import com.dalribex.base.BaseAct;
import com.dalribex.bean.Shop;
import com.dalribex.enums.IntentExtraType;
import com.dalribex.ui.R;

public class ActShopInfo extends BaseAct{

	@InjectView(R.id.shop_info_rl_box)
	protected RelativeLayout boxRl;
	
	@InjectView(R.id.shop_info_ib_close)
	protected ImageButton closeIb;
	
	@InjectView(R.id.shop_info_tv_shop_name)
	protected TextView nameTv;
	@InjectView(R.id.shop_info_tv_shop_addr)
	protected TextView addrTv;
	@InjectView(R.id.shop_info_tv_shop_phone)
	protected TextView phoneTv;
	@InjectView(R.id.shop_info_ll_bg)
	protected LinearLayout bgLl;
	
	private Shop shop;
	
	@Override
	public void onCreateAct(Bundle savedInstanceState) {
		super.onCreateAct(savedInstanceState);
		// Requested ahead of setLayout; Android accepts window feature requests only before the
		// content view is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setLayout(R.layout.shop_info);
		// Alpha runs from fully transparent to opaque over 300 ms on the background layout.
		AlphaAnimation aa = new AlphaAnimation(0.0f,1.0f);
		aa.setDuration(300);
		View view = findViewById(R.id.shop_info_ll_bg);
		view.setAnimation(aa);
		aa.start();
		measureView(boxRl);
		Animation anim = AnimationUtils.loadAnimation(this, R.anim.scale0to100);
		
		anim.setDuration(300);
		boxRl.setAnimation(anim);
		anim.start();
		shop = (Shop) getIntent().getSerializableExtra(IntentExtraType.shop.name());
		setText(nameTv, shop.getShopName());
		setText(addrTv, getString(R.string.shop_info_position)+shop.getShopAddr());
		setText(phoneTv, getString(R.string.shop_info_tel)+shop.getShopTel());
	}
	
	@ClickMethod(R.id.shop_info_tv_shop_phone)
	protected void clickPhone(View v){
		// A null or empty number skips the call, so no "tel:" intent is sent without a number.
		if (shop.getShopTel() != null && !shop.getShopTel().equals("")) {
			Intent intent = new Intent(
					Intent.ACTION_CALL, Uri.parse("tel:" + shop.getShopTel()));
			startActivity(intent);
		};
	}
	
	@ClickMethod(R.id.shop_info_ib_close)
	protected void clickClose(View v){
		viewGone(bgLl);
		closeAct();
		// Called after closeAct so the scale animations replace the default exit transition.
		overridePendingTransition(R.anim.scale0to100, R.anim.scale100to0);
	}
	
}
