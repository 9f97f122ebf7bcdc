/*
 * Shows a paged list of card brands and adverts for the current city, filtered by a card type
 * picked from an animated button menu and by a brand type received as a broadcast. A change of
 * city, card type or brand type, and pull-to-refresh, all set page back to 1 and call goGet, which
 * asks CardAPI for that page. tsGetCardList, annotated as the handler for the card-list task,
 * parses the reply and either replaces or extends the adapter's data. isLoading, set in goGet and
 * cleared in tsGetCardList, keeps the adapter's load-more callback from requesting pages twice.
 */
package com.dalribex.ui.card;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalribex.adapter.AdapBrand;
import com.dalribex.annotaion.ClickMethod;
import com.dalribex.annotaion.HttpMethod;
import com.dalribex.annotaion.InjectView;
import com.dalribex.api.CardAPI;
import com.dalribex.bean.Advert;
import com.dalribex.bean.BrandV2;
import com.dalribex.bean.Card;
import com.dalribex.cache.CacheCard;
import com.dalribex.enums.IntentExtraType;
import com.dalribex.enums.RequestCode;
import com.dalribex.enums.TaskType;
import com.dalribex.http.bean.HttpTask;
import com.dalribex.ui.ActApplication;
import com.dalribex.ui.ActMain;
import com.dalribex.ui.ActMainPage;
import com.dalribex.ui.R;
import com.dalribex.utils.AdImageUtil;
import com.dalribex.utils.BeanUtils;
import com.dalribex.utils.CollectionUtils;
import com.dalribex.view.HeadListView;
import com.dalribex.view.pathbutton.MyAnimations;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActCardPage extends ActMainPage implements HeadListView.OnRefreshListener,
		View.OnTouchListener {
	@InjectView(R.id.title_tv_title)
	private TextView titleTv;
	@InjectView(R.id.card_hlv)
	private HeadListView cardLv;
	
	@InjectView(R.id.title_tv_city)
	private TextView title_tv_city;
	private AdapBrand adapter;
	private String city;
	/**
	 * Broadcast action handled by selectOkReceiver, which reads the brandType extra from it.
	 */
	public final static String BRAND_TYPE_SELECT = "com.dalribex.ui.BRAND_TYPE_SELECT";// 选中检索内容
	@InjectView(R.id.bt_card_blackbg)
	private Button bt_card_blackbg;
	/**
	 * Page 1 means the next response replaces the list; higher pages are appended by
	 * tsGetCardList.
	 */
	private int page = 1;// 页码
	/**
	 * True from goGet until tsGetCardList finishes, including failed replies, so scrolling cannot
	 * fire overlapping page requests.
	 */
	private boolean isLoading;
	private ArrayList<BrandV2> brands;
	/**
	 * Set to 0 to 3 by the total, gift, star and discount buttons and sent unchanged to
	 * getBrandsV2.
	 */
	private int cardType = 0;
	private int brandType = 0;
	/**
	 * Filled only when offline, and here only used to decide whether to show the no-network toast.
	 */
	private ArrayList<Card> cacheCards;
	
	
	private MyAnimations ma;
	private boolean areButtonsShowing;
	private RelativeLayout composerButtonsWrapper;

	@Override
	public void onCreateAct(Bundle savedInstanceState) {
		super.onCreateAct(savedInstanceState);
		IntentFilter newActIf = new IntentFilter();
		newActIf.addAction(BRAND_TYPE_SELECT);
		// Registered before any request can start; the matching unregister is in onDestroyAct, so
		// the two must stay paired.
		registerReceiver(selectOkReceiver, newActIf);
		setLayout(R.layout.card);
		initView();
		city = ActApplication.nowCity;
		setText(title_tv_city, city);
		
		if (hasNet()) {
			goGet();
		} else {
			cacheCards = new CacheCard(getContext()).getCard();
			if(CollectionUtils.isEmpty(cacheCards))
				toastNoNet();
		}
		
		
		bt_card_blackbg.setOnTouchListener(this);
		MyAnimations.initOffset(this);
		// When the menu animation ends, the dark overlay behind the buttons is hidden.
		ma = new MyAnimations(new MyAnimations.animationEnd() {
			@Override
			public void isAnimationEnd() {
				viewGone(bt_card_blackbg);
			}
		});
		composerButtonsWrapper = (RelativeLayout) findViewById(R.id.composer_buttons_wrapper);
	}

	@Override
	public void onDestroyAct() {
		super.onDestroyAct();
		unregisterReceiver(selectOkReceiver);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// A touch on the overlay closes an open menu; returning false leaves the touch unconsumed.
		if (areButtonsShowing) {
			ma.startAnimationsOut(composerButtonsWrapper, 300);
			areButtonsShowing = !areButtonsShowing;
		}
		return false;
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful CITY result reloads: the new city goes to the title and the list
		// restarts at page 1.
		if (resultCode == resultOk()) {
			switch (requestCode(requestCode)) {
			case CITY:
				city = data.getStringExtra(IntentExtraType.city.name());
				setText(title_tv_city, city);
				this.page = 1;
				goGet();
				break;
			}
		}
	}
	
	@ClickMethod(R.id.composer_button_total)
	protected void clickTotal(View view){
		cardType =0;
		selectCardType();
	}
	
	@ClickMethod(R.id.composer_button_gift)
	protected void clickGift(View view){
		cardType =1;
		selectCardType();
	}
	
	@ClickMethod(R.id.composer_button_star)
	protected void clickStar(View view){
		cardType =2;
		selectCardType();
	}
	
	@ClickMethod(R.id.composer_button_discount)
	protected void clickDiscount(View view){
		cardType =3;
		selectCardType();
	}
	
	/**
	 * 执行消费卡筛选
	 */
	private void selectCardType(){
		// Any filter choice closes the menu and reloads from page 1 so the old filter's pages are
		// dropped.
		ma.startAnimationsOut(composerButtonsWrapper, 300);
		areButtonsShowing = false;
		page = 1;
		goGet();
	}

	/**
	 * 检索选中
	 */
	public BroadcastReceiver selectOkReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Missing extra falls back to 0; page resets so the new brand type starts a fresh
			// list.
			brandType = intent.getIntExtra(IntentExtraType.brandType.name(), 0);
			page = 1;
			goGet();
		}

	};

	private void goGet() {
		isLoading = true;
		new CardAPI(getContext()).getBrandsV2(cardType,brandType,page, city, this);
		
	}

	@ClickMethod(R.id.title_ib_Left)
	protected void clickL(View view) {
		Intent intent = new Intent();
		intent.setAction("com.dalribex.ui.MAIN_METHOD");
		intent.putExtra(IntentExtraType.mainType.name(), ActMain.MAIN_TYPE.SLIDING);
		intent.putExtra(IntentExtraType.wallet.name(),0);
		sendBroadcast(intent);
	}

	@ClickMethod(R.id.title_ib_right)
	protected void clickR(View view) {
		// Opening shows the overlay first so outside touches can close the menu; the flag flips in
		// both branches.
		if (!areButtonsShowing) {
			viewShow(bt_card_blackbg);
			ma.startAnimationsIn(composerButtonsWrapper,300);
		} else {
			ma.startAnimationsOut(composerButtonsWrapper, 300);
		}
		areButtonsShowing = !areButtonsShowing;
	}

	// 选择城市: the chosen city comes back through onActivityResult (CITY)
	@ClickMethod(R.id.title_tv_city)
	protected void clickCity(View view) {
		openActForResult(ActCitySelect.class, RequestCode.CITY);
	}

	@Override
	public void onRefresh() {
		if (hasNet()) {
			page = 1;
			goGet();
		} else {
			toastNoNet();
			// Offline refresh still ends the pull-to-refresh animation, otherwise the header would
			// stay spinning.
			cardLv.onRefreshComplete();
		}
	}
	private void initView() {
		setText(titleTv, getString(R.string.card_page_title));
		AdapBrand.moreLoading moreLoadingListener = new AdapBrand.moreLoading() {
			@Override
			public void beginLoading() {
				// The else belongs to the inner if: while a request is running nothing happens at
				// all; e.g. on page 2 still loading, a second scroll to the end is ignored rather
				// than requesting page 3.
				if (!isLoading)
					if (hasNet()) {
						page++;
						goGet();
					} else {
						toastNoNet();
					}
			}
		};
		adapter = new AdapBrand(moreLoadingListener, this){
			@Override
			public Context getContext() {
				return ActCardPage.this.getApplicationContext();
			}
			
		};
		adapter.setOnClickAdvert(new AdapBrand.clickAdvert() {
			@Override
			public void onClick(Advert ad) {
				// Advert types "1" and "2" open the brand screen by id and name, "3" opens a web
				// page with its URL, and other types do nothing.
				if(ad.getAdvType().equals("1")||"2".equals(ad.getAdvType())){
					/**打开品牌**/
					Intent intent = new Intent(getApplicationContext(),ActBrand.class);
					intent.putExtra(IntentExtraType.brandId.name(), ad.getBrandId());
					intent.putExtra(IntentExtraType.brand.name(), ad.getAdvName());
					openActForResult(intent, RequestCode.ORDER);
				}else if("3".equals(ad.getAdvType())){
					/**打开URL**/
					Intent intent = new Intent(getApplicationContext(),ActActivity.class);
					intent.putExtra("WebUrl",ad.getUrl());
					openAct(intent);
				}
			}
		});
		cardLv.setAdapter(adapter);

		cardLv.setonRefreshListener(this);
	}

	@HttpMethod(TaskType.tsGetCardList)
	protected void tsGetCardList(HttpTask task) {
		// Starts true so a missing or failed reply tells the adapter there is nothing more to
		// load.
		boolean isEnd = true;
		ArrayList<Advert> adverts = null;
		if (task != null) {
			try {
				JSONObject jo = new JSONObject(task.getData());
				if (backResult(jo)) {
					JSONArray brandsJa = jo.getJSONArray("brand");
					// Page 1, or no earlier list, starts a new list; later pages add to the
					// existing one.
					if (brands == null || page == 1)
						brands = new ArrayList<BrandV2>();
					for (int i = 0; i < brandsJa.length(); i++) {
						JSONObject brandJo = brandsJa.getJSONObject(i);
						BrandV2 brand = BeanUtils.nowBean(BrandV2.class,
								brandJo);
						brands.add(brand);
					}
					
					/**广告**/
					JSONArray advertsJa = jo.getJSONArray("advert");
					adverts = new ArrayList<Advert>();
					for (int i = 0; i < advertsJa.length(); i++) {
						JSONObject advertJo = advertsJa.getJSONObject(i);
						Advert advert = BeanUtils.nowBean(Advert.class,
								advertJo);
						adverts.add(advert);
					}
					
					if (jo.getInt("is_end") == 1) {
						isEnd = true;
					} else
						isEnd = false;
				} else {
					toast(backMessage(jo));
				}
			} catch (Exception e) {
				exception(e);
			}
		}
		// Only page 1 passes adverts, so later pages keep the adverts already shown; after a
		// failed page-1 reply adverts is null.
		if(page==1)
			adapter.setBrand(brands,adverts, isEnd);
		else
			adapter.setBrand(brands,isEnd);
		AdImageUtil.delMemoryFile(this);
		cardLv.onRefreshComplete();
		// Cleared after every reply, successful or not, so load-more works again.
		isLoading = false;
	}

	@ClickMethod(R.id.rl_brand_list_item)
	protected void clickBrand(View view) {
		Intent intent = new Intent(getApplicationContext(), ActBrand.class);
		// The list position is one ahead of the adapter index, hence the minus one; e.g. a row at
		// list position 3 reads adapter item 2.
		intent.putExtra(IntentExtraType.brand.name(),
				((BrandV2) adapter.getItem(cardLv.getPositionForView(view) - 1))
						.getBrandName());
		intent.putExtra(IntentExtraType.brandId.name(),
				((BrandV2) adapter.getItem(cardLv.getPositionForView(view) - 1))
						.getId());
		openActForResult(intent, RequestCode.ORDER);
	}
}
