/*
 * Shows one brand's detail screen and lets the user order its cards for themselves or a friend.
 * onCreateAct reads the brand id and an optional recipient order, then requests the brand detail.
 * tsGetBrandDetail stores brand and locationDetail and inflates one panel per card through
 * setCardView, which wires the price selector and the send buttons. Those buttons build an OrderV2
 * and either send it through CardAPI or open another screen for a result, and the @HttpMethod
 * handlers and onActivityResult then move on to payment or close with the order. isReturn and
 * oUser switch every panel between buying for a friend and sending to a recipient chosen in
 * advance.
 */
package com.dalribex.ui.card;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalribex.annotaion.ClickMethod;
import com.dalribex.annotaion.HttpMethod;
import com.dalribex.annotaion.InjectView;
import com.dalribex.api.CardAPI;
import com.dalribex.api.UserAPI;
import com.dalribex.base.BaseAct;
import com.dalribex.bean.BrandDetail;
import com.dalribex.bean.BrandLocation;
import com.dalribex.bean.BrandLocationDetail;
import com.dalribex.bean.CardDetail;
import com.dalribex.bean.Me;
import com.dalribex.bean.MeUser;
import com.dalribex.bean.OrderV2;
import com.dalribex.bean.Price;
import com.dalribex.enums.IntentExtraType;
import com.dalribex.enums.RequestCode;
import com.dalribex.enums.ShareType;
import com.dalribex.enums.TaskType;
import com.dalribex.enums.UmengEventType;
import com.dalribex.http.bean.HttpTask;
import com.dalribex.manage.ManageMe;
import com.dalribex.ui.R;
import com.dalribex.ui.card.logic.BrandLogic;
import com.dalribex.ui.friend.ActFriendSend;
import com.dalribex.ui.passport.ActLogin;
import com.dalribex.utils.BeanUtils;
import com.dalribex.utils.CardTypeUtils;
import com.dalribex.view.RoundImageView;
import com.dalribex.view.pathbutton.MyAnimations;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnTouchListener so that touching the dimmed background behind the share buttons
 * collapses them.
 */
public class ActBrand extends BaseAct implements OnTouchListener {
	@InjectView(R.id.iv_brand_detail_logo)
	private ImageView iv_brand_detail_logo;
	@InjectView(R.id.ll_brand_detail_cards)
	private LinearLayout ll_brand_detail_cards;
	/**
	 * Brand id from the intent. It is used for the detail request, for adding a favorite, and as
	 * an extra for every sub-screen.
	 */
	private String id;
	/**
	 * Stays null until tsGetBrandDetail succeeds. clickLike checks for null, but setCardView and
	 * the send listeners read it without a check.
	 */
	private BrandDetail brand;
	@InjectView(R.id.iv_brand_detail_like)
	private ImageView iv_brand_detail_like;
	// 带收礼人订单进入时为 true
	private boolean isReturn;
	/**
	 * The recipient order passed in. When it is present, sending to a friend fills and reuses this
	 * object instead of a new OrderV2.
	 */
	private OrderV2 oUser;

	/**
	 * Progress dialog returned by sendOrderV2. The send response handlers dismiss it with
	 * dialogCancel.
	 */
	private AlertDialog ad;
	private MyAnimations ma;
	/**
	 * True while the share buttons are expanded. Only clickR and onTouch flip it, so it must stay
	 * in step with the animation state.
	 */
	private boolean areButtonsShowing;
	private RelativeLayout composerButtonsWrapper;
	@InjectView(R.id.bt_card_blackbg)
	private Button bt_card_blackbg;
	/**
	 * Parsed from the response's "address" object before any setCardView call, because every card
	 * panel reads the shop address and phone from it.
	 */
	private BrandLocationDetail locationDetail;
	@InjectView(R.id.iv_brand_detail_type_0)
	private ImageView brandIv;
	@InjectView(R.id.iv_brand_detail_type_1)
	private ImageView brandIv1;
	@InjectView(R.id.iv_brand_detail_type_2)
	private ImageView brandIv2;
	private BrandLogic logic;

	@Override
	public void onCreateAct(Bundle savedInstanceState) {
		super.onCreateAct(savedInstanceState);
		logic = new BrandLogic();
		setLayout(R.layout.brand_detail);
		Intent intent = getIntent();
		id = intent.getStringExtra(IntentExtraType.brandId.name());
		oUser = (OrderV2) intent.getSerializableExtra(IntentExtraType.order
				.name());
		setTitle(intent.getStringExtra(IntentExtraType.brand.name()));
		// A missing order extra means normal buying. A present one shows the recipient header,
		// using icon_male when the avatar is missing.
		if (oUser == null) {
			isReturn = false;
		} else {
			isReturn = true;
			viewShow(R.id.card_rl);
			ImageView card_iv_avatar = findImageViewById(R.id.card_iv_avatar);
			TextView card_tv_nickname = findTextViewById(R.id.card_tv_nickname);
			setImageView(card_iv_avatar, oUser.getUserAvatar(),
					R.drawable.icon_male);
			setText(card_tv_nickname, oUser.getUserNickname());
		}
		// Without a network no request is sent, so no card panels appear and brand stays null.
		if (hasNet()) {
			new CardAPI(getContext()).getBrandDetailV2(id, this);
		}
		bt_card_blackbg.setOnTouchListener(this);
		MyAnimations.initOffset(this);
		// The end callback hides bt_card_blackbg. clickR shows it again before each expand.
		ma = new MyAnimations(new MyAnimations.animationEnd() {

			@Override
			public void isAnimationEnd() {
				viewGone(bt_card_blackbg);
			}
		});
		composerButtonsWrapper = (RelativeLayout) findViewById(R.id.composer_buttons_wrapper);
	}

	/**
	 * Flattens the provinces in the response into one shop list, tagging each shop with its
	 * province name. title maps the index of each province's first shop to that province. For
	 * example, provinces A with 2 shops and B with 3 give title {0: A, 2: B} and a list of 5.
	 */
	@HttpMethod(TaskType.tsBrandLocation)
	protected void tsBrandLocation(HttpTask task) {
		try {
			JSONObject jo = new JSONObject(task.getData());
			if (backResult(jo)) {
				HashMap<Integer, String> title = new HashMap<Integer, String>();
				ArrayList<BrandLocationDetail> list = new ArrayList<BrandLocationDetail>();
				JSONArray array = jo.getJSONArray("list");
				for (int i = 0; i < array.length(); i++) {
					BrandLocation bl = BeanUtils.nowBean(BrandLocation.class,
							array.get(i).toString());
					ArrayList<BrandLocationDetail> blds = bl.getShop();
					title.put(list.size(), bl.getProvinceName());
					for (BrandLocationDetail bld : blds) {
						bld.setCityName(bl.getProvinceName());
					}
					list.addAll(blds);
				}
				return;
			} else {
				toast(backMessage(jo));
			}
		} catch (Exception e) {
			exception(e);
		}
	}

	/**
	 * Fills the brand header and the like state, then builds the card panels. The first character
	 * of each card type picks its icon through setIcon.
	 */
	@HttpMethod(TaskType.tsGetBrandInfo)
	protected void tsGetBrandDetail(HttpTask task) {
		try {
			JSONObject jo = new JSONObject(task.getData());
			if (backResult(jo)) {
				brand = BeanUtils.nowBean(BrandDetail.class, jo);
				if (brand.getIsLiked() == 1) {
					iv_brand_detail_like.setBackgroundResource(R.drawable.btn_liked);
				}
				setImageView(iv_brand_detail_bg, brand.getBrandImg(), 0);
				setImageView(iv_brand_detail_logo, brand.getBrandLogo(),
						R.drawable.brand_image_default_dalribex);
				ArrayList<CardDetail> cards = brand.getCardList();
				// An empty card list makes cards.get(0) throw. The catch hands the error to
				// exception(e), and no panel is built.
				String type = cards.get(0).getCardType() + "";
				// This must come before the first setCardView, which reads locationDetail.
				locationDetail = BeanUtils.nowBean(BrandLocationDetail.class,
						jo.getJSONObject("address"));
				setCardView(cards.get(0));
				setIcon(brandIv, type.substring(0, 1));
				// One card shows only the first icon. Two cards add the second icon and line.
				// Three cards add the third icon and line1. Lists longer than three match no case,
				// so only the first card is rendered.
				switch (cards.size()) {
				case 2:
					type = cards.get(1).getCardType() + "";
					viewShow(brandIv1);
					viewShow(line);
					setIcon(brandIv1, type.substring(0, 1));
					setCardView(cards.get(1));
					break;
				case 3:
					type = cards.get(1).getCardType() + "";
					viewShow(brandIv1);
					viewShow(line);
					setIcon(brandIv1, type.substring(0, 1));
					setCardView(cards.get(1));
					type = cards.get(2).getCardType() + "";
					viewShow(brandIv2);
					viewShow(line1);
					setIcon(brandIv2, type.substring(0, 1));
					setCardView(cards.get(2));
					break;
				}
			} else {
				toast(backMessage(jo));
			}
		} catch (Exception e) {
			exception(e);
		}

	}

	@InjectView(R.id.iv_brand_detail_bg)
	private ImageView iv_brand_detail_bg;
	@InjectView(R.id.v_brand_detail_line_0)
	private View line;
	@InjectView(R.id.v_brand_detail_line_1)
	private View line1;
	/**
	 * Holds the card sent to the shipping-address screen. onActivityResult checks that it is
	 * non-null before sending the order that comes back.
	 */
	private CardDetail cdResult;

	/**
	 * Inflates one card panel, fills its labels, and picks a price mode from the Price returned by
	 * CardTypeUtils: "set", "range", or a fixed value. The panel is then appended to
	 * ll_brand_detail_cards, so call order equals display order.
	 */
	private void setCardView(CardDetail cd) throws JSONException {
		View view = inflate(R.layout.brand_detail_card);
		final String type = cd.getCardType();

		RoundImageView riv_brand_logo = (RoundImageView) view
				.findViewById(R.id.riv_brand_logo);
		setImageView(riv_brand_logo, brand.getBrandLogo(),
				R.drawable.logo);
		// This ImageView is never attached to a layout. It only serves as the icon argument to
		// setCardType.
		ImageView iv_brand_detail_card_type = new ImageView(this);
		TextView tv_card_name = (TextView) view.findViewById(R.id.tv_card_name);
		setText(tv_card_name, cd.getCardName());
		TextView tv_brand_detail_card_rules = (TextView) view
				.findViewById(R.id.tv_brand_detail_card_rules);
		setText(tv_brand_detail_card_rules, cd.getCardRule());
		boolean isExpiresDate = false;
		if (cd.getCardVal() == null || cd.getCardVal().trim().equals("")) {
			isExpiresDate = true;
		}
		TextView tv_brand_detail_card_valid = findTextViewById(
				R.id.tv_brand_detail_card_valid, view);// 有效期
		setText(tv_brand_detail_card_valid, cd.getCardStarttime() + "-"
				+ cd.getCardEndtime());
		TextView tv_brand_detail_card_value_r = findTextViewById(
				R.id.tv_brand_detail_card_value_r, view);// 后缀
		TextView tv_brand_detail_card_value = findTextViewById(
				R.id.tv_brand_detail_card_value, view);// 金额
		TextView tv_brand_detail_card_yuan = findTextViewById(
				R.id.tv_brand_detail_card_yuan, view);// 元
		TextView tv_brand_detail_card_value_l = findTextViewById(
				R.id.tv_brand_detail_card_value_l, view);// 类型
		Price price = CardTypeUtils.setCardType(iv_brand_detail_card_type,
				tv_brand_detail_card_value_l, tv_brand_detail_card_value,
				tv_brand_detail_card_value_r, cd);
		// "none" only hides the value block. It still falls through to the fixed-value branch
		// below, because it is neither "set" nor "range".
		if (price.getType().equals("none")) {
			viewGone(view.findViewById(R.id.rl_brand_detail_card_value));
		}
		if (price.getType().equals("set")) {
			// The price list becomes the card's selectable steps. The value label shows the first
			// and last entries, and the selector starts at the first entry. Each button gets the
			// other button so it can change that button's background.
			cd.setPriceArray(price.getSet());
			setText(tv_brand_detail_card_value, price.getSet().get(0) + " - "
					+ price.getSet().get(price.getSet().size() - 1));
			TextView tv_brand_detail_card_value_set = findTextViewById(
					R.id.tv_brand_detail_card_value_set, view);
			String priceVal = (String) price.getSet().get(0);
			setText(tv_brand_detail_card_value_set, priceVal);
			View vMin = view.findViewById(R.id.ibtn_brand_detail_card_min);
			View vPlus = view.findViewById(R.id.ibtn_brand_detail_card_plus);
			vMin.setOnClickListener(new clickCardMin(cd,
					tv_brand_detail_card_value_set, vPlus));
			vPlus.setOnClickListener(new clickCardPlus(cd,
					tv_brand_detail_card_value_set, vMin));
		} else if (price.getType().equals("range")) {
			// Builds the steps from min up to, but not including, max. For example, min 10, max 50
			// and step 10 give 10, 20, 30, 40. If min is not below max, the list is empty and
			// get(0) throws.
			ArrayList<String> priceArray = new ArrayList<String>();
			for (int i = price.getMin(); i < price.getMax(); i = i
					+ price.getStep()) {
				priceArray.add(i + "");
			}
			cd.setPriceArray(priceArray);
			setText(tv_brand_detail_card_value, priceArray.get(0) + " - "
					+ priceArray.get(priceArray.size() - 1));
			TextView tv_brand_detail_card_value_set = findTextViewById(
					R.id.tv_brand_detail_card_value_set, view);
			setText(tv_brand_detail_card_value_set, priceArray.get(0));
			View vMin = view.findViewById(R.id.ibtn_brand_detail_card_min);
			View vPlus = view.findViewById(R.id.ibtn_brand_detail_card_plus);
			vMin.setOnClickListener(new clickCardMin(cd,
					tv_brand_detail_card_value_set, vPlus));
			vPlus.setOnClickListener(new clickCardPlus(cd,
					tv_brand_detail_card_value_set, vMin));
		} else {
			// A fixed price has no steps, so priceArray stays as it was and the count selector is
			// hidden.
			cd.setPriceValue(price.getValue());
			setText(tv_brand_detail_card_value, cd.getPriceValue());
			view.findViewById(R.id.ll_update_count).setVisibility(View.GONE);
		}
		// The first character of the card type drives the labels. "1" uses the gift wording, "2"
		// shows a zero price against the struck original, and "3" shows the discount suffix.
		final String type1 = type.substring(0, 1);
		TextView tv_brand_detail_card_myself = findTextViewById(
				R.id.tv_brand_detail_card_myself, view);
		TextView tv_brand_detail_card_friend = findTextViewById(
				R.id.tv_brand_detail_card_friend, view);
		tv_brand_detail_card_myself.setOnClickListener(new clickCardSendMySelf(cd));
		tv_brand_detail_card_friend.setOnClickListener(new clickCardSendFriend(cd));
		if (type1.equals("1")) {
			tv_brand_detail_card_friend.setText(R.string.brand_detail_card_send_friend_1);
		}
		// In normal mode only type "2" changes the price display. In recipient mode self-send is
		// hidden and every card type goes through setPriceValue.
		if (!isReturn) {
			if (type1.equals("1")) {
				tv_brand_detail_card_myself.setText(R.string.brand_detail_card_send_myself_1);
			} else if (type1.equals("2")) {
				view.findViewById(R.id.ll_update_count).setVisibility(View.GONE);
				viewGone(tv_brand_detail_card_yuan);
				TextView tv_yuanjiadel = findTextViewById(R.id.tv_yuanjiadel,
						view);
				setPriceValue(tv_brand_detail_card_value, tv_yuanjiadel,
						price, cd);
			}
		} else {
			viewGone(tv_brand_detail_card_myself);
			view.findViewById(R.id.iv_line_vertical).setVisibility(View.GONE);
			view.findViewById(R.id.ll_update_count).setVisibility(View.GONE);
			viewGone(tv_brand_detail_card_yuan);
			TextView tv_yuanjiadel = findTextViewById(R.id.tv_yuanjiadel, view);
			setPriceValue(tv_brand_detail_card_value, tv_yuanjiadel, price, cd);
		}
		// This runs after both mode branches, so in recipient mode it restyles a suffix label that
		// has already been hidden.
		if (type1.equals("3")) {
			tv_brand_detail_card_yuan.setTextColor(getResources().getColor(R.color.btn_text));
			tv_brand_detail_card_yuan.setText("折");
		}
		RelativeLayout rl_brand_detail_location = findRelativeLayoutById(
				R.id.rl_brand_detail_location, view);
		rl_brand_detail_location.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				clickLocation();
			}
		});
		TextView tv_shop_address = findTextViewById(R.id.tv_shop_address, view);
		TextView tv_shop_phone = findTextViewById(R.id.tv_shop_phone, view);
		// Reads locationDetail, which must already be parsed, or this throws a
		// NullPointerException.
		tv_shop_address.setText(locationDetail.getShopAddr());
		tv_shop_phone.setText(locationDetail.getShopTel());
		TextView tv_card_desc = findTextViewById(R.id.tv_card_desc, view);
		String brand_desc = "";
		// Strips the HTML description to plain text. A null description shows as empty.
		if (brand.getBrand_desc() != null) {
			brand_desc = Html.fromHtml(brand.getBrand_desc()).toString();
		}
		tv_card_desc.setText(brand_desc);
		ImageView iv_phone = findImageViewById(R.id.iv_phone, view);
		iv_phone.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// ACTION_CALL dials the shop directly and needs the CALL_PHONE permission.
				Intent intent = new Intent(Intent.ACTION_CALL, Uri
						.parse("tel:" + locationDetail.getShopTel()));
				startActivity(intent);
			}
		});
		ll_brand_detail_cards.addView(view);
	}

	// 无价格档位时显示现价与划线原价
	private void setPriceValue(TextView tv_current, TextView tv_original,
			Price price, CardDetail cd) {
		// Acts only when the price set is null, empty, or ends with an empty string entry.
		// Otherwise both labels keep what setCardView and CardTypeUtils wrote.
		if (price.getSet() == null || price.getSet().size() == 0
				|| "".equals(price.getSet().get(price.getSet().size() - 1))) {
			String type = cd.getCardType().substring(0, 1);
			if ("2".equals(type)) {
				SpannableString ss = new SpannableString("0元 ");
				// The span covers only the first character. For type "2" that is the "0" of "0元".
				ss.setSpan(new ForegroundColorSpan(getResources().getColor(
						R.color.btn_text)), 0, 1,
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				tv_current.setText(ss);
				tv_original.setText(cd.getCardVal() + "元");
				// setFlags replaces the paint's whole flag set instead of adding strike-through to
				// the existing flags.
				tv_original.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			} else {
				// Here only tv_original changes. A card value of "8.5" gives "8.5折" with only the
				// "8" colored.
				SpannableString ss = new SpannableString(cd.getCardVal() + "折");
				ss.setSpan(new ForegroundColorSpan(getResources().getColor(
						R.color.btn_text)), 0, 1,
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				tv_original.setText(ss);
			}
		}
	}

	/**
	 * Steps the selected price index down by one. view is the plus button. For example, with 4
	 * steps and priceNow 3, a click sets priceNow to 2 and shows entry 2. At index 0 the click
	 * does nothing.
	 */
	private class clickCardMin implements OnClickListener {
		private CardDetail cd;
		private TextView tv;
		private View view;

		public clickCardMin(CardDetail cd, TextView tv, View view) {
			this.cd = cd;
			this.tv = tv;
			this.view = view;
		}

		@Override
		public void onClick(View v) {
			if (cd.getPriceNow() > 0) {
				// Leaving the last index swaps the plus button's drawable before the index
				// changes.
				if (cd.getPriceNow() == cd.getPriceArray().size() - 1) {
					view.setBackgroundResource(R.drawable.purchase_btn_plus_disabled);
				}
				cd.setPriceNow(cd.getPriceNow() - 1);
				setText(tv, cd.getPriceArray().get(cd.getPriceNow()));
				if (cd.getPriceNow() == 0) {
					v.setBackgroundResource(R.drawable.purchase_btn_minus_pressed);
				}
			}
		}
	}

	/**
	 * Steps the selected price index up by one. view is the minus button. With 4 steps, priceNow 0
	 * becomes 1, and reaching 3 swaps this button's drawable. At 3 the click does nothing.
	 */
	private class clickCardPlus implements OnClickListener {
		private CardDetail cd;
		private TextView tv;
		private View view;

		public clickCardPlus(CardDetail cd, TextView tv, View view) {
			this.cd = cd;
			this.tv = tv;
			this.view = view;
		}

		@Override
		public void onClick(View v) {
			if (cd.getPriceNow() < cd.getPriceArray().size() - 1) {
				if (cd.getPriceNow() == 0) {
					view.setBackgroundResource(R.drawable.purchase_btn_minus_disabled);
				}
				cd.setPriceNow(cd.getPriceNow() + 1);
				setText(tv, cd.getPriceArray().get(cd.getPriceNow()));
				if (cd.getPriceNow() == cd.getPriceArray().size() - 1) {
					v.setBackgroundResource(R.drawable.purchase_btn_plus_unpressed);
				}
			}
		}
	}

	/**
	 * Needs a login, then a network. In normal mode it opens ActFriendSend with a new order. In
	 * recipient mode it fills oUser: types "2" and "3" are sent at once, and other types go
	 * through ActMessage first.
	 */
	private class clickCardSendFriend implements OnClickListener {

		private CardDetail cd;

		public clickCardSendFriend(CardDetail cd) {
			this.cd = cd;
		}

		@Override
		public void onClick(View v) {
			if (!MeUser.isLogin) {
				openAct(ActLogin.class);
				return;
			}
			final String type = cd.getCardType().substring(0, 1);
			if (hasNet()) {
				if (!isReturn) {
					OrderV2 order = new OrderV2();
					order.setCard(cd);
					order.setResend(false);
					// Types "2" and "3" always cost "0". Other types use the selected step when
					// set or range mode has made a price array, and the fixed value otherwise.
					if (type.equals("2") || type.equals("3")) {
						order.setFee("0");
					} else {
						if (cd.getPriceArray() != null) {
							order.setFee(cd.getPriceArray().get(
									cd.getPriceNow()));
						} else {
							order.setFee(cd.getPriceValue());
						}
					}
					order.setBrandLogo(brand.getBrandLogo());
					Intent intent = new Intent(ActBrand.this,
							ActFriendSend.class);
					intent.putExtra(IntentExtraType.order.name(), order);
					openActForResult(intent, RequestCode.ORDER);
				} else {
					oUser.setCard(cd);
					oUser.setResend(false);
					oUser.setBrandLogo(brand.getBrandLogo());
					if (type.equals("2") || type.equals("3")) {
						oUser.setFee("0");
						ad = new CardAPI(getContext()).sendOrderV2(oUser,
								ActBrand.this, getAlertDialog());
					} else {
						if (cd.getPriceArray() != null) {
							oUser.setFee(cd.getPriceArray().get(
									cd.getPriceNow()));
						} else {
							oUser.setFee(cd.getPriceValue());
						}
						Intent intent = new Intent(ActBrand.this,
								ActMessage.class);
						intent.putExtra(IntentExtraType.order.name(), oUser);
						openActForResult(intent, RequestCode.ORDER);
					}
				}
			} else {
				toastNoNet();
			}
		}
	}

	/**
	 * Self-send is allowed only when the card has a non-zero minimum or maximum count, or is type
	 * "2". Anything else just shows a toast.
	 */
	private class clickCardSendMySelf implements OnClickListener {

		private CardDetail cd;

		public clickCardSendMySelf(CardDetail cd) {
			this.cd = cd;
		}

		@Override
		public void onClick(View v) {
			if (!MeUser.isLogin) {
				openAct(ActLogin.class);
				return;
			}
			final String type = cd.getCardType().substring(0, 1);
			if (cd.getMinnum() != 0 || cd.getMaxnum() != 0
					|| "2".equals(type)) {
				if (hasNet()) {
					OrderV2 order = new OrderV2();
					order.setCard(cd);
					// "-1" is the user for every type except "2", which gets the signed-in user's
					// id. Only type "1" sets a fee here.
					order.setUser("-1");
					order.setResend(false);
					order.setBrandLogo(brand.getBrandLogo());
					Me nowUser = ManageMe.getMe(getContext());
					order.setUserAvatar(nowUser.getAvatar());
					order.setUserNickname(nowUser.getNickname());
					if (type.equals("1")) {
						if (cd.getPriceArray() == null) {
							order.setFee(cd.getPriceValue());
						} else {
							order.setFee(cd.getPriceArray().get(
									cd.getPriceNow()));
						}
					} else if ("2".equals(type)) {
						order.setUser(nowUser.getId() + "");
					}
					// Use type 4 goes through ActShippingAddress first and records cdResult, so
					// onActivityResult sends the returned order. Every other use type is sent
					// immediately.
					if(cd.getUse_type()==4){
						cdResult=cd;
						Intent intent = new Intent(ActBrand.this,ActShippingAddress.class);
						intent.putExtra("order",order);
						openActForResult(intent,RequestCode.ORDER);
					}else{
						ad = new CardAPI(getContext()).sendOrderV2(order, ActBrand.this,getAlertDialog());
					}
				} else {
					toastNoNet();
				}
			} else {
				toast(R.string.toast_send_no_myself);
			}
		}
	}

	/**
	 * Dismisses the progress dialog, then builds a minimal order from the first "data" element and
	 * opens ActPay with it. "upmp_tn" is copied only when the response has it.
	 */
	@HttpMethod(TaskType.tsSendOrderGift)
	protected void tsSendOrderGift(HttpTask task) {
		try {
			dialogCancel(ad);
			JSONObject jo = new JSONObject(task.getData());
			if (backResult(jo)) {
				JSONObject data = jo.getJSONArray("data").getJSONObject(0);
				OrderV2 order = new OrderV2();
				order.setId(data.getString("id"));
				order.setTime(data.getString("add_time"));
				order.setFee(data.getString("fee"));
				order.setUserNickname(data.getString("nick_name"));
				CardDetail cd = new CardDetail();
				cd.setCardName(data.getString("card_name"));
				order.setCard(cd);
				if (data.has("upmp_tn")) {
					order.setTn(data.getString("upmp_tn"));
				}
				Intent intent = new Intent(this, ActPay.class);
				intent.putExtra(IntentExtraType.order.name(), order);
				openActForResult(intent, RequestCode.ORDER);
			} else {
				toast(backMessage(jo));
			}
		} catch (Exception e) {
			exception(e);
		}
	}

	/**
	 * Shared by three task types. On success it marks the task's order as done and closes this
	 * screen, returning that order.
	 */
	@HttpMethod({ TaskType.tsSendOrderPercent, TaskType.tsSendOrderActivity,
			TaskType.tsResendGiftCard })
	protected void tsSendOrderPercent(HttpTask task) {
		try {
			dialogCancel(ad);
			JSONObject jo = new JSONObject(task.getData());
			if (backResult(jo)) {
				task.getOrder().setIsOk(true);
				closeActForResultOk(new Intent().putExtra(
						IntentExtraType.order.name(), task.getOrder()));
			} else {
				toast(backMessage(jo));
			}
		} catch (Exception e) {
			exception(e);
		}
	}

	/**
	 * Every ORDER result lands here. A returned order is sent only after a shipping-address flow
	 * has set cdResult. Otherwise the result is passed straight back to the caller, closing this
	 * screen.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == resultOk()
				&& requestCode == RequestCode.ORDER.ordinal()) {
			OrderV2 order = (OrderV2) data.getSerializableExtra(RequestCode.ORDER
					.name());
			if (order != null && cdResult != null) {
				ad = new CardAPI(getContext()).sendOrderV2(order, this,getAlertDialog());
			} else {
				closeActForResultOk(data);
			}
		}
	}

	/**
	 * "1" shows the gift icon, "2" the star icon, and any other value the discount icon.
	 */
	private void setIcon(ImageView iv, String str) {
		if (str.equals("1")) {
			iv.setImageResource(R.drawable.icon_gift);
		} else if (str.equals("2")) {
			iv.setImageResource(R.drawable.icon_star);
		} else {
			iv.setImageResource(R.drawable.icon_discount);
		}
	}

	// 喜欢品牌
	@ClickMethod(R.id.iv_brand_detail_like)
	protected void clickLike(View view) {
		if (MeUser.isLogin) {
			if (brand == null) {
				return;
			}
			if(brand.getIsLiked() == 1){
				new UserAPI(getContext()).delMyFavoriteV2(
					brand.getFid(), this);
			}else{
				new UserAPI(getContext()).addFavoriteV2(id, brand.getBrandType(), brand.getBrandName(), this);
			}
		} else {
			openAct(ActLogin.class);
		}
	}

	@HttpMethod(TaskType.tsAddFavorite)
	protected void tsAddFavorite(HttpTask task) {
		try {
			JSONObject jo = new JSONObject(task.getData());
			if (backResult(jo)) {
				iv_brand_detail_like.setBackgroundResource(R.drawable.btn_liked);
				// The fid is kept so that a later unlike can delete this favorite without
				// reloading.
				brand.setFid(jo.getLong("fid"));
				brand.setIsLiked(1);
			} else {
				toast(getString(R.string.like_fail) + backMessage(jo));
			}
		} catch (Exception e) {
			exception(e);
		}
	}

	@HttpMethod(TaskType.tsDelMyFavorite)
	protected void tsDelMyFavorite(HttpTask task) {
		try {
			JSONObject jo = new JSONObject(task.getData());
			if (backResult(jo)) {
				iv_brand_detail_like.setBackgroundResource(R.drawable.btn_like);
				brand.setIsLiked(0);
			} else {
				toast(getString(R.string.cancel_like_fail) + backMessage(jo));
			}
		} catch (Exception e) {
			exception(e);
		}
	}

	// 品牌介绍
	@ClickMethod(R.id.rl_brand_detail_introduction)
	protected void clickIntroduction(View view) {
		// Introduction and notes open the same screen, told apart by brandType 0 and 1.
		Intent newIntent = new Intent(getApplicationContext(), ActBrandText.class);
		newIntent.putExtra(IntentExtraType.brandId.name(), id);
		newIntent.putExtra(IntentExtraType.brandType.name(), 0);
		openAct(newIntent);
	}

	/**
	 * Every card panel's location row calls this with the same brand id, not a per-card shop.
	 */
	protected void clickLocation() {
		Intent newIntent = new Intent(getApplicationContext(),
				ActBrandLocation.class);
		newIntent.putExtra(IntentExtraType.brandId.name(), id);
		openAct(newIntent);
	}

	// 赠送须知
	@ClickMethod(R.id.rl_brand_detail_notes)
	protected void clickNotes(View view) {
		Intent newIntent = new Intent(getApplicationContext(), ActBrandText.class);
		newIntent.putExtra(IntentExtraType.brandId.name(), id);
		newIntent.putExtra(IntentExtraType.brandType.name(), 1);
		openAct(newIntent);
	}

	@ClickMethod(R.id.rl_brand_detail_picture)
	protected void clickBrandPicture(View view) {
		// Picture type 0 is the only type this screen requests.
		openActPic(id, 0);
	}

	private void openActPic(String id, int type) {
		Intent newIntent = new Intent(getApplicationContext(), ActBrandPics.class);
		newIntent.putExtra(IntentExtraType.brandId.name(), id);
		newIntent.putExtra(IntentExtraType.brandType.name(), type);
		openAct(newIntent);
	}

	@ClickMethod(R.id.title_ib_Left)
	protected void clickBack(View view) {
		closeAct();
		animTranslateLeftIn();
	}

	@ClickMethod(R.id.title_ib_right)
	protected void clickR(View view) {
		if (!areButtonsShowing) {
			viewShow(bt_card_blackbg);
			ma.startAnimationsIn(composerButtonsWrapper, 300);
		} else {
			ma.startAnimationsOut(composerButtonsWrapper, 300);
		}
		areButtonsShowing = !areButtonsShowing;

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returns false so the touch is not consumed and keeps propagating after the collapse
		// starts.
		if (areButtonsShowing) {
			ma.startAnimationsOut(composerButtonsWrapper, 300);
			areButtonsShowing = !areButtonsShowing;
		}
		return false;
	}

	@ClickMethod(R.id.composer_button_weibo)
	protected void clickWeibo(View view) {
		MobclickAgent.onEvent(getContext(),UmengEventType.click_brand_info_share_weibo.name());
		startShare(ShareType.weibo);
	}

	@ClickMethod(R.id.composer_button_weichat_friend)
	protected void clickWeixinQuan(View view) {
		MobclickAgent.onEvent(getContext(),UmengEventType.click_brand_info_share_weixin_moments.name());
		startShare(ShareType.weichatquan);
	}

	@ClickMethod(R.id.composer_button_weichat)
	protected void clickWeixin(View view) {
		MobclickAgent.onEvent(getContext(),UmengEventType.click_brand_info_share_weixin.name());
		startShare(ShareType.weichat);
	}

	/**
	 * Requires a login and a network. brand is passed as it stands, so it is null if the detail
	 * response never arrived.
	 */
	protected void startShare(ShareType type) {
		if (!MeUser.isLogin) {
			openAct(ActLogin.class);
		} else if (hasNet()) {
			Intent intent = new Intent(this, ActShare.class);
			intent.putExtra(IntentExtraType.shareType.name(), type);
			intent.putExtra(IntentExtraType.brand.name(), brand);
			openAct(intent);
		} else {
			toastNoNet();
		}
	}

}
