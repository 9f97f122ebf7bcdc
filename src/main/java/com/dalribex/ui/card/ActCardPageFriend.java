/*
 * Shows a paged list of brands for the order passed in, filtered by a card type picked from an
 * animated button fan and by a brand type picked from the sliding side menu. Each filter change
 * and each pull-to-refresh resets page to 1, and each load-more callback from the adapter advances
 * it; all of them then call goGet, which sends the current cardType, brandType and page through
 * CardAPI with this activity as the callback. Responses of type tsGetCardList land in
 * tsGetCardList. That method rebuilds or extends brands, hands them to the adapter and clears
 * isLoading. Tapping a brand opens ActBrand for a result, and an OK result from it is passed
 * straight back to this screen's caller.
 */
package com.dalribex.ui.card;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalribex.adapter.AdapBrand;
import com.dalribex.annotaion.ClickMethod;
import com.dalribex.annotaion.HttpMethod;
import com.dalribex.annotaion.InjectView;
import com.dalribex.api.CardAPI;
import com.dalribex.base.BaseActSliding;
import com.dalribex.bean.Advert;
import com.dalribex.bean.BrandV2;
import com.dalribex.bean.Card;
import com.dalribex.bean.OrderV2;
import com.dalribex.cache.CacheCard;
import com.dalribex.enums.IntentExtraType;
import com.dalribex.enums.RequestCode;
import com.dalribex.enums.TaskType;
import com.dalribex.http.bean.HttpTask;
import com.dalribex.ui.R;
import com.dalribex.utils.BeanUtils;
import com.dalribex.utils.CollectionUtils;
import com.dalribex.view.HeadListView;
import com.dalribex.view.pathbutton.MyAnimations;
import com.slidingmenu.lib2.SlidingMenu;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/***
 * 朋友买卡界面
 */
public class ActCardPageFriend extends BaseActSliding implements HeadListView.OnRefreshListener, android.view.View.OnTouchListener {
	/**
	 * Read from the intent in onCreateAct and used there without a null check, so the caller must
	 * supply it; it is also forwarded to ActBrand.
	 */
	private OrderV2 order;

	@InjectView(R.id.title_tv_title)
	private TextView titleTv;
	@InjectView(R.id.card_iv_avatar)
	private ImageView card_iv_avatar;
	@InjectView(R.id.card_tv_nickname)
	private TextView card_tv_nickname;
	@InjectView(R.id.card_hlv)
	private HeadListView cardLv;
	@InjectView(R.id.bt_card_blackbg)
	private Button bt_card_blackbg;

	/**
	 * Receives the full brands list after every response, together with whether more pages exist.
	 */
	private AdapBrand adapter;
	/**
	 * Set in goGet and cleared at the end of tsGetCardList; only load-more checks it, so refresh
	 * and filter changes can still start overlapping requests.
	 */
	private boolean isLoading;
	/**
	 * Stays null until the first successful response; page 1 replaces it, later pages append to
	 * it.
	 */
	private ArrayList<BrandV2> brands = null;
	/**
	 * One-based page number sent with each request; reset to 1 on every filter change or refresh.
	 */
	private int page = 1;

	// 只获取一个值，卡片的类型
	private int cardType = 0;
	/**
	 * Side-menu row index 0 to 3 set by onBendClick; unlike cardType, it is kept across card-type
	 * changes.
	 */
	private int brandType = 0;
	/**
	 * Filled from CacheCard only when there is no network at creation; an empty or null result
	 * leads to the no-network toast.
	 */
	private ArrayList<Card> cacheCards;

	private RelativeLayout composerButtonsWrapper;
	/**
	 * True while the button fan is expanded; clickR and onTouch flip it, and selectCardType clears
	 * it.
	 */
	private boolean areButtonsShowing;
	private MyAnimations ma;

	private LinearLayout ll0;
	private LinearLayout ll1;
	private LinearLayout ll2;
	private LinearLayout ll3;

	/**
	 * Index of the currently highlighted side-menu row. It starts at 0, so the first row click
	 * restores row 0 to its unselected look.
	 */
	private int lastType;

	private void goGet() {
		isLoading = true;
		CardAPI api = new CardAPI(getContext());
		api.getBrandsV2(cardType, brandType, page, "", this);
	}

	@Override
	public void onCreateAct(Bundle savedInstanceState) {
		super.onCreateAct(savedInstanceState);
		order = (OrderV2) getIntent().getSerializableExtra(IntentExtraType.order.name());

		setLayout(R.layout.card);
		// The side-menu layout is set before setBendView, because setBendView looks up its rows
		// with findViewById.
		setBehindContentView(inflate(R.layout.brand_type_select));
		setBendView();
		initSlidingMenu();
		viewShow(R.id.card_rl);

		// order is dereferenced here, so a missing order extra fails at this point.
		setImageView(card_iv_avatar, order.getUserAvatar(), R.drawable.icon_male);
		setText(card_tv_nickname, order.getUserNickname());
		initView();

		// With a network, page 1 is fetched; without one, only the cached cards are read and no
		// request is made.
		if (hasNet()) {
			goGet();
		} else {
			cacheCards = new CacheCard(getContext()).getCard();
			if (CollectionUtils.isEmpty(cacheCards)) {
				toastNoNet();
			}
		}
		bt_card_blackbg.setOnTouchListener(this);

		MyAnimations.initOffset(this);
		// The callback hides bt_card_blackbg, the overlay that clickR shows before expanding the
		// fan.
		ma = new MyAnimations(new MyAnimations.animationEnd() {
			@Override
			public void isAnimationEnd() {
				viewGone(bt_card_blackbg);
			}
		});
		composerButtonsWrapper = (RelativeLayout) findViewById(R.id.composer_buttons_wrapper);
	}

	private void setBendView() {

		ll0 = (LinearLayout) findViewById(R.id.ll_brand_type_select_total);
		ll0.setOnClickListener(new onBendClick(0));
		ll1 = (LinearLayout) findViewById(R.id.ll_brand_type_select_food);
		ll1.setOnClickListener(new onBendClick(1));
		ll2 = (LinearLayout) findViewById(R.id.ll_brand_type_select_shopping);
		ll2.setOnClickListener(new onBendClick(2));
		ll3 = (LinearLayout) findViewById(R.id.ll_brand_type_select_entertaiment);
		ll3.setOnClickListener(new onBendClick(3));
		viewGone(R.id.ll_brand_type_select_wallet);
		viewGone(R.id.ll_month);

	}

	/**
	 * Highlights a tapped side-menu row, assuming child 0 is an ImageView and child 1 a TextView;
	 * an id outside 0 to 3 keeps the old icon but still gets the highlight colours.
	 */
	private void setNowBg(int id, View v) {
		switch (id) {
		case 0:
			((ImageView) ((LinearLayout) v).getChildAt(0)).setBackgroundResource(R.drawable.icon_total_selected);
			break;
		case 1:
			((ImageView) ((LinearLayout) v).getChildAt(0)).setBackgroundResource(R.drawable.icon_food_selected);
			break;
		case 2:
			((ImageView) ((LinearLayout) v).getChildAt(0)).setBackgroundResource(R.drawable.icon_shopping_selected);
			break;
		case 3:
			((ImageView) ((LinearLayout) v).getChildAt(0)).setBackgroundResource(R.drawable.icon_entertaiment_selected);
			break;
		default:
			break;
		}
		v.setBackgroundColor(Color.parseColor(getString(R.color.gray_bg_brand_type_select)));

		((TextView) ((LinearLayout) v).getChildAt(1)).setTextColor(Color.parseColor(getString(R.color.white_text)));
	}

	/**
	 * Restores the unselected icon and colours of the row numbered type, so that only one row
	 * looks selected.
	 */
	private void setLastBg(int type) {
		switch (type) {
		case 0:
			ll0.setBackgroundColor(Color.parseColor(getString(R.color.gray_bg_brand_type)));
			((ImageView) ll0.getChildAt(0)).setBackgroundResource(R.drawable.icon_total);
			((TextView) ll0.getChildAt(1)).setTextColor(Color.parseColor(getString(R.color.gray_text_brand_type)));
			break;
		case 1:
			ll1.setBackgroundColor(Color.parseColor(getString(R.color.gray_bg_brand_type)));
			((ImageView) ll1.getChildAt(0)).setBackgroundResource(R.drawable.icon_food);
			((TextView) ll1.getChildAt(1)).setTextColor(Color.parseColor(getString(R.color.gray_text_brand_type)));
			break;
		case 2:
			ll2.setBackgroundColor(Color.parseColor(getString(R.color.gray_bg_brand_type)));
			((ImageView) ll2.getChildAt(0)).setBackgroundResource(R.drawable.icon_shopping);
			((TextView) ll2.getChildAt(1)).setTextColor(Color.parseColor(getString(R.color.gray_text_brand_type)));
			break;
		case 3:
			ll3.setBackgroundColor(Color.parseColor(getString(R.color.gray_bg_brand_type)));
			((ImageView) ll3.getChildAt(0)).setBackgroundResource(R.drawable.icon_entertaiment);
			((TextView) ll3.getChildAt(1)).setTextColor(Color.parseColor(getString(R.color.gray_text_brand_type)));
			break;
		default:
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == resultOk()) {
			if (requestCode == RequestCode.ORDER.ordinal()) {
				closeActForResultOk(data);
			}
		}
	}

	private void initSlidingMenu() {
		SlidingMenu sm = getSlidingMenu();
		sm.setBehindOffset(adjustSize(380));
		sm.setFadeDegree(0.35f);
		sm.setMode(0);
		sm.setTouchModeAbove(2);
	}

	/**
	 * Touching the overlay collapses the fan if it is open. Returning false lets the touch go on
	 * to the button's own handling, where clickCancel closes the activity.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (areButtonsShowing) {
			ma.startAnimationsOut(composerButtonsWrapper, 300);
			areButtonsShowing = !areButtonsShowing;
		}
		return false;
	}

	@ClickMethod({ R.id.bt_card_blackbg })
	protected void clickCancel(View view) {
		closeAct();
	}

	@ClickMethod({ R.id.composer_button_total })
	protected void clickTotal(View view) {
		cardType = 0;
		selectCardType();
	}

	@ClickMethod({ R.id.composer_button_gift })
	protected void clickGift(View view) {
		cardType = 1;
		selectCardType();
	}

	@ClickMethod({ R.id.composer_button_star })
	protected void clickStar(View view) {
		cardType = 2;
		selectCardType();
	}

	@ClickMethod({ R.id.composer_button_discount })
	protected void clickDiscount(View view) {
		cardType = 3;
		selectCardType();
	}

	/**
	 * Collapses the fan and refetches from page 1 with the new cardType; brandType keeps its
	 * current value.
	 */
	private void selectCardType() {
		ma.startAnimationsOut(composerButtonsWrapper, 300);
		areButtonsShowing = false;
		page = 1;
		goGet();
	}

	@ClickMethod({ R.id.title_ib_Left })
	protected void clickL(View view) {
		toggle();
	}

	@ClickMethod({ R.id.title_ib_right })
	protected void clickR(View view) {
		if (!areButtonsShowing) {
			// The overlay is shown before the fan animates in, and it is hidden again through the
			// animation callback.
			viewShow(bt_card_blackbg);
			ma.startAnimationsIn(composerButtonsWrapper, 300);
		} else {
			ma.startAnimationsOut(composerButtonsWrapper, 300);
		}

		areButtonsShowing = !areButtonsShowing;

	}

	@Override
	public void onRefresh() {
		if (hasNet()) {
			page = 1;
			goGet();
		} else {
			toastNoNet();
			cardLv.onRefreshComplete();
		}
	}

	private void initView() {

		setText(titleTv, getString(R.string.card_page_title));
		AdapBrand.moreLoading moreLoadingListener = new AdapBrand.moreLoading() {

			@Override
			public void beginLoading() {
				// Skips load-more while a request is pending. Otherwise page goes up before the
				// request, so from page 2 the next call asks for page 3.
				if (!isLoading) {
					if (hasNet()) {
						page++;
						goGet();
					} else {
						toastNoNet();
					}

				}

			}
		};

		adapter = new AdapBrand(moreLoadingListener, this) {
			@Override
			public Context getContext() {
				return ActCardPageFriend.this.getApplicationContext();
			}
		};
		cardLv.setAdapter(adapter);

		cardLv.setonRefreshListener(this);

	}

	protected JSONObject getJo(HttpTask ht) throws JSONException {
		return new JSONObject(ht.getData());
	}

	/**
	 * Parses one brand page. isNoMore starts true, so a failed result or an exception tells the
	 * adapter there is nothing more. Brands are appended unless page is 1; for example, 10 brands
	 * from page 1 plus 10 from page 2 give 20. is_end equal to 1 marks the last page.
	 */
	@HttpMethod(TaskType.tsGetCardList)
	protected void tsGetCardList(HttpTask ht) {
		boolean isNoMore = true;
		try {
			JSONObject jo = getJo(ht);
			if (backResult(jo)) {

				JSONArray brandsJa = jo.getJSONArray("brand");
				if (brands == null || page == 1) {
					brands = new ArrayList<BrandV2>();
				}
				for (int i = 0; i < brandsJa.length(); i++) {
					BrandV2 brand = BeanUtils.nowBean(BrandV2.class, brandsJa.getJSONObject(i));
					brands.add(brand);
				}
				JSONArray advertsJa = jo.getJSONArray("advert");
				ArrayList<Advert> adverts = new ArrayList<Advert>();

				for (int i = 0; i < advertsJa.length(); i++) {
					Advert advert = BeanUtils.nowBean(Advert.class, advertsJa.getJSONObject(i));
					adverts.add(advert);
				}

				if (jo.getInt("is_end") == 1) {
					isNoMore = true;
				} else {
					isNoMore = false;
				}
			} else {
				toast(backMessage(jo));
			}
		} catch (Exception e) {
			exception(e);
		}
		// These three lines run on every path, so the refresh indicator and isLoading are always
		// reset, even after an error; brands may still be null if the first response failed.
		adapter.setBrand(brands, isNoMore);
		cardLv.onRefreshComplete();
		isLoading = false;
	}

	@ClickMethod({ R.id.rl_brand_list_item })
	protected void clickSend(View view) {
		// The tapped row's list position minus one is used as the adapter index, so list position
		// 1 maps to brand 0; both extras read the same brand.
		Intent intent = new Intent(getApplicationContext(), ActBrand.class);
		intent.putExtra(IntentExtraType.brand.name(),
				((BrandV2) adapter.getItem(cardLv.getPositionForView(view) - 1)).getBrandName());
		intent.putExtra(IntentExtraType.brandId.name(),
				((BrandV2) adapter.getItem(cardLv.getPositionForView(view) - 1)).getId());
		intent.putExtra(IntentExtraType.order.name(), order);

		openActForResult(intent, RequestCode.ORDER);

	}

	/**
	 * Click handler for one side-menu row, holding that row's brand-type index 0 to 3.
	 */
	private class onBendClick implements View.OnClickListener {
		private int id;

		public onBendClick(int id) {
			super();
			this.id = id;
		}

		@Override
		public void onClick(View v) {
			// Closes the menu, moves the highlight from lastType to this row, then refetches page
			// 1 for the new brand type with cardType unchanged.
			toggle();
			setLastBg(lastType);

			setNowBg(id, v);

			lastType = id;
			brandType = id;
			page = 1;
			goGet();
		}

	}

}
