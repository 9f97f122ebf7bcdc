/*
 * Lets the user write a gift message, with emoji and an optional sticker, and send it either with
 * a gift card order or as a reply to a wallet item. onCreateAct picks order or wallet mode from
 * the intent, then initView fills the header and puts the emoji adapter into the pager. showFace
 * swaps the pager between the emoji adapter and a lazily built sticker adapter, and it toggles the
 * panel. Text length is capped through getTextCount in both insertFace and MyTextWatcher.
 * clickComplete starts the request and keeps its dialog in ad, and the @HttpMethod handlers close
 * that dialog and then finish this screen or open the payment screen.
 */
package com.dalribex.ui.card;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalribex.adapter.AdapFace;
import com.dalribex.annotaion.ClickMethod;
import com.dalribex.annotaion.HttpMethod;
import com.dalribex.annotaion.InjectView;
import com.dalribex.api.CardAPI;
import com.dalribex.base.BaseAct;
import com.dalribex.bean.OrderV2;
import com.dalribex.bean.WalletV2;
import com.dalribex.enums.IntentExtraType;
import com.dalribex.enums.RequestCode;
import com.dalribex.enums.TaskType;
import com.dalribex.enums.UmengEventType;
import com.dalribex.http.bean.HttpTask;
import com.dalribex.ui.R;
import com.dalribex.utils.face.FaceUtils;
import com.dalribex.utils.face.ParseMsgUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ActMessage extends BaseAct {
	@InjectView(R.id.message_iv_avatar)
	private ImageView avatarIv;
	@InjectView(R.id.message_tv_nickname)
	private TextView nicknameTv;
	@InjectView(R.id.message_et_message)
	private EditText messageEt;

	/* 表情 */
	private boolean isFaceShow;

	/**
	 * The limit is in getTextCount units: with UTF-8 this allows 90 CJK characters or 180 ASCII
	 * characters.
	 */
	private static final int MAX_TEXT_COUNT = 90;
	private OrderV2 order;
	private WalletV2 wallet;
	private boolean isOrderMessage;
	private AlertDialog ad;
	private FaceAdap fad;

	@InjectView(R.id.message_vp_face)
	private ViewPager message_vp_face;
	@InjectView(R.id.message_ll_face_points)
	private LinearLayout message_ll_face_points;
	@InjectView(R.id.message_ll_face)
	private LinearLayout faceLl;
	@InjectView(R.id.message_ibtn_sticker)
	private ImageView message_ibtn_sticker;
	private FaceMerryAdap fmad;
	@InjectView(R.id.message_bt_face_0)
	private ImageButton message_bt_face_0;
	@InjectView(R.id.message_bt_face_1)
	private ImageButton message_bt_face_1;
	@InjectView(R.id.message_ib_face)
	private ImageView message_ib_face;

	/**
	 * Holds the name from imgName of the chosen sticker; it stays null until a sticker is tapped,
	 * and clickComplete sends it as the message image.
	 */
	private String strMessageImage;

	@Override
	public void onCreateAct(Bundle savedInstanceState) {
		super.onCreateAct(savedInstanceState);
		setLayout(R.layout.message);
		Intent intent = getIntent();
		// Order mode is the default. Both modes read the same extra key, so only one of order or
		// wallet is filled, and initView and clickComplete branch on this same flag.
		isOrderMessage = intent.getBooleanExtra(IntentExtraType.isOrderMessage.name(), true);
		if (isOrderMessage) {
			order = (OrderV2) intent.getSerializableExtra(IntentExtraType.order.name());
		} else {
			wallet = (WalletV2) intent.getSerializableExtra(IntentExtraType.order.name());
		}
		initView();
	}

	private void initView() {
		setTitle(getString(R.string.zengyan));
		setTitleRight(R.drawable.btn_top_bar_send);
		if (isOrderMessage) {
			setImageView(avatarIv, order.getUserAvatar(), R.drawable.icon_k);
			setText(nicknameTv, order.getUserNickname());
		} else {
			setImageView(avatarIv, wallet.getUserAvatar(), R.drawable.icon_k);
			setText(nicknameTv, wallet.getUserName());
		}

		messageEt.addTextChangedListener(new MyTextWatcher());
		// Tapping the text field hides the emoji panel and clears isFaceShow, so the next face
		// button press opens the panel again.
		messageEt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				isFaceShow = false;
				viewGone(faceLl);
			}
		});

		fad = new FaceAdap(FaceUtils.getEmojiList());
		message_vp_face.setAdapter(fad);
		setPoints(fad.getCount());
	}

	/**
	 * Builds one 15x15 px dot per page, with the first dot marked. It also replaces the page
	 * listener so the dot for the selected page is highlighted. It must run again whenever the
	 * pager gets a new adapter, because the page count changes.
	 */
	private void setPoints(int count) {
		message_ll_face_points.removeAllViews();
		for (int i = 0; i < count; i++) {
			ImageView v = new ImageView(getApplicationContext());
			LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(15, 15);
			ll.leftMargin = 3;
			ll.topMargin = 3;
			ll.bottomMargin = 3;
			ll.rightMargin = 3;
			if (i == 0) {//默认选中第0个  
				v.setImageResource(R.drawable.point_select);
			} else {
				v.setImageResource(R.drawable.point_unselected);
			}
			v.setLayoutParams(ll);
			message_ll_face_points.addView(v);
		}
		message_vp_face.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int arg0) {
				for (int i = 0; i < message_ll_face_points.getChildCount(); i++) {
					ImageView iv = (ImageView) message_ll_face_points.getChildAt(i);
					if (i == arg0) {
						iv.setImageResource(R.drawable.point_select);
					} else {
						iv.setImageResource(R.drawable.point_unselected);
					}
				}
			}
		});
	}

	class FaceAdap extends PagerAdapter {
		private List<Integer> EmojiList;

		public FaceAdap(List<Integer> EmojiList) {
			this.EmojiList = EmojiList;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public int getCount() {
			// Pages hold 48 emoji each, rounded up: 100 emoji give 100/48 = 2, plus 1 for the
			// remainder, so 3 pages.
			return EmojiList.size() / 48 + (EmojiList.size() % 48 == 0 ? 0 : 1);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The slice for this page is clipped at the list end: page 2 of 100 emoji covers
			// indices 96 to 100.
			List<Integer> child = EmojiList.subList(position * 48,
					(position * 48 + 48) > EmojiList.size() ? EmojiList.size() : position * 48 + 48);
			AdapFace adapter = new AdapFace(child) {
				@Override
				public Context getContext() {
					return getApplicationContext();
				}
			};
			GridView faceGv = (GridView) inflate(R.layout.face_gv_emoji);
			faceGv.setAdapter(adapter);
			faceGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Each grid item is a drawable id; parsing its string form gives the id that
					// insertFace embeds.
					insertFace(Integer.parseInt(parent.getItemAtPosition(position).toString()));
				}
			});
			container.addView(faceGv);
			return faceGv;
		}
	}

	/**
	 * Sticker pager over imgSrc with eight stickers per page laid out in face_gv_item; each tap
	 * handler gets the flat index into imgSrc and imgName.
	 */
	class FaceMerryAdap extends PagerAdapter {
		private List<Integer> list = new ArrayList<Integer>();

		public FaceMerryAdap() {
			for (int i = 0; i < imgSrc.length; i++) {
				list.add(imgSrc[i]);
			}
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public int getCount() {
			// 32 stickers give 4 pages. A partial last page would be dropped, because
			// instantiateItem reads exactly eight entries per page.
			return imgSrc.length / 8;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = inflate(R.layout.face_gv_item);

			ImageView face_iv0 = findImageViewById(R.id.face_iv0, view);
			face_iv0.setImageResource(list.get(position * 8));
			face_iv0.setOnClickListener(new onFaceMerryClick(position * 8));

			ImageView face_iv1 = findImageViewById(R.id.face_iv1, view);
			face_iv1.setBackgroundResource(list.get(position * 8 + 1));
			face_iv1.setOnClickListener(new onFaceMerryClick(position * 8 + 1));

			ImageView face_iv2 = findImageViewById(R.id.face_iv2, view);
			face_iv2.setBackgroundResource(list.get(position * 8 + 2));
			face_iv2.setOnClickListener(new onFaceMerryClick(position * 8 + 2));

			ImageView face_iv3 = findImageViewById(R.id.face_iv3, view);
			face_iv3.setBackgroundResource(list.get(position * 8 + 3));
			face_iv3.setOnClickListener(new onFaceMerryClick(position * 8 + 3));

			ImageView face_iv4 = findImageViewById(R.id.face_iv4, view);
			face_iv4.setBackgroundResource(list.get(position * 8 + 4));
			face_iv4.setOnClickListener(new onFaceMerryClick(position * 8 + 4));

			ImageView face_iv5 = findImageViewById(R.id.face_iv5, view);
			face_iv5.setBackgroundResource(list.get(position * 8 + 5));
			face_iv5.setOnClickListener(new onFaceMerryClick(position * 8 + 5));

			ImageView face_iv6 = findImageViewById(R.id.face_iv6, view);
			face_iv6.setBackgroundResource(list.get(position * 8 + 6));
			face_iv6.setOnClickListener(new onFaceMerryClick(position * 8 + 6));

			ImageView face_iv7 = findImageViewById(R.id.face_iv7, view);
			face_iv7.setBackgroundResource(list.get(position * 8 + 7));
			face_iv7.setOnClickListener(new onFaceMerryClick(position * 8 + 7));

			container.addView(view);
			return view;
		}
	}

	/**
	 * Replaces the current selection with an inline image span. It inserts only when the count
	 * plus one stays within MAX_TEXT_COUNT; otherwise the tap is ignored. Example: with "abcd" and
	 * the cursor at 2, the text becomes "ab", the image, then "cd", and the cursor moves to 3,
	 * just after the image, because the image span takes one character.
	 */
	protected void insertFace(int drawResID) {
		Editable text = messageEt.getText();
		String string = text.toString();
		if ((getTextCount(string) + 1) <= MAX_TEXT_COUNT) {
			int selectionStart = messageEt.getSelectionStart();
			int selectionEnd = messageEt.getSelectionEnd();
			CharSequence subStart = text.subSequence(0, selectionStart);
			CharSequence subEnd = text.subSequence(selectionEnd, text.length());
			messageEt.setText(subStart);
			// The img src carries the resource id as text, and imageGetter parses it back to load
			// the drawable.
			CharSequence cs1 = Html.fromHtml("<img src='" + drawResID + "'/>", imageGetter, null);
			messageEt.append(cs1);
			messageEt.append(subEnd);
			messageEt.setSelection(selectionStart + 1);
		}
	}

	/**
	 * Turns the src string from insertFace back into a resource id. The bounds must be set to the
	 * intrinsic size, or the span draws with no size.
	 */
	Html.ImageGetter imageGetter = new Html.ImageGetter() {
		@Override
		public Drawable getDrawable(String source) {
			int id = Integer.parseInt(source);
			Drawable d = getResources().getDrawable(id);
			d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			return d;
		}
	};

	@ClickMethod(R.id.message_ib_face)
	protected void faceBtClick(View view) {
		showFace(fmad, true);
	}

	@ClickMethod(R.id.message_ibtn_sticker)
	protected void faceStickerClick(View view) {
		showFace(fmad, true);
	}

	@ClickMethod(R.id.message_bt_face_0)
	protected void Face0OnClick(View view) {
		showFace(fmad, false);
	}

	@ClickMethod(R.id.message_bt_face_1)
	protected void Face1OnClick(View view) {
		showFace(fad, false);
	}

	/**
	 * With isUpDown true the panel toggles. Opening it hides the keyboard, switches the button to
	 * a keyboard icon, highlights the tab of the given adapter and loads that adapter into the
	 * pager; closing it only hides the panel. With isUpDown false only the tab switches and the
	 * panel stays as it is. bt_face_0 marks the stickers and bt_face_1 marks the emoji.
	 */
	private void showFace(PagerAdapter adapter, boolean isUpDown) {
		// Three of the callers pass fmad, which is null until first use, so the sticker adapter is
		// built here on demand.
		if (adapter == null && fmad == null) {
			fmad = new FaceMerryAdap();
			adapter = fmad;
		}
		if (isUpDown) {
			if (!isFaceShow) {
				inputHidden(messageEt);
				viewShow(faceLl);
				message_ib_face.setImageResource(R.drawable.btn_keyboard);
				if (adapter == fmad) {
					message_bt_face_1.setBackgroundResource(0);
					message_bt_face_0.setBackgroundResource(R.drawable.choose_sticker_btn_selected);
				} else {
					message_bt_face_1.setBackgroundResource(R.drawable.choose_sticker_btn_selected);
					message_bt_face_0.setBackgroundResource(0);
				}
				message_vp_face.setAdapter(adapter);
				setPoints(adapter.getCount());
			} else {
				viewGone(faceLl);
				message_ib_face.setImageResource(R.drawable.btn_emoji);
			}
			// Flipped after both branches, so the next press does the opposite.
			isFaceShow = !isFaceShow ? true : false;
		} else {
			if (adapter == fmad) {
				message_bt_face_1.setBackgroundResource(0);
				message_bt_face_0.setBackgroundResource(R.drawable.choose_sticker_btn_selected);
				message_vp_face.setAdapter(adapter);
				setPoints(adapter.getCount());
			} else {
				message_bt_face_1.setBackgroundResource(R.drawable.choose_sticker_btn_selected);
				message_bt_face_0.setBackgroundResource(0);
				message_vp_face.setAdapter(adapter);
				setPoints(adapter.getCount());
			}
		}

	}

	/**
	 * Choosing a sticker doesn't insert it into the text. Instead it records the sticker's name
	 * for sending and shows the sticker on the sticker button. imgSrc and imgName are parallel
	 * arrays, so one index picks both.
	 */
	private class onFaceMerryClick implements View.OnClickListener {
		private int num;

		public onFaceMerryClick(int num) {
			this.num = num;
		}

		@Override
		public void onClick(View view) {
			strMessageImage = imgName[num];
			message_ibtn_sticker.setBackgroundResource(imgSrc[num]);
		}
	}

	private int[] imgSrc = { R.drawable.s020101, R.drawable.s020102, R.drawable.s020103, R.drawable.s020104,
			R.drawable.s020105, R.drawable.s020106, R.drawable.s020107, R.drawable.s020108, R.drawable.s020109,
			R.drawable.s020110, R.drawable.s020111, R.drawable.s020112, R.drawable.s020113, R.drawable.s020114,
			R.drawable.s020115, R.drawable.s020116, R.drawable.s020117, R.drawable.s020118, R.drawable.s020119,
			R.drawable.s020120, R.drawable.s020121, R.drawable.s020122, R.drawable.s020123, R.drawable.s020124,
			R.drawable.s020125, R.drawable.s020126, R.drawable.s020127, R.drawable.s020128, R.drawable.s020129,
			R.drawable.s020130, R.drawable.s020131, R.drawable.s020132 };

	private String[] imgName = { "s020101", "s020102", "s020103", "s020104", "s020105", "s020106", "s020107",
			"s020108", "s020109", "s020110", "s020111", "s020112", "s020113", "s020114", "s020115", "s020116",
			"s020117", "s020118", "s020119", "s020120", "s020121", "s020122", "s020123", "s020124", "s020125",
			"s020126", "s020127", "s020128", "s020129", "s020130", "s020131", "s020132" };

	/**
	 * Weights characters by their encoded size. Bytes minus chars, halved with integer division,
	 * gives the number of wide characters, each counted as 1; the rest count 0.5 each. With UTF-8,
	 * the Android default, "ab" gives (2-2)/2 = 0 and then 0 + 2/2 = 1; one CJK character gives
	 * (3-1)/2 = 1 and then 1 + 0 = 1.
	 */
	public static float getTextCount(String text) {
		float i = (text.getBytes().length - text.length()) / 2;
		return i + (text.length() - i) / 2f;
	}

	public class MyTextWatcher implements TextWatcher {
		private CharSequence old;

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			// Takes a snapshot of the text before each edit, so an edit that pushes the count over
			// the limit can be rolled back.
			old = s.subSequence(0, s.length());
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			String string = s.toString();
			// Restoring old calls this watcher again, but the old text is within the limit, so the
			// nested call leaves it alone. The cursor goes back to where the rejected edit
			// started.
			if (getTextCount(string) > MAX_TEXT_COUNT) {
				float count2 = getTextCount(old.toString());
				messageEt.setText(old);
				messageEt.setSelection(start);
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	}

	@ClickMethod(R.id.title_ib_Left)
	protected void clickBack(View view) {
		closeAct();
		animTranslateLeftIn();
	}

	@ClickMethod(R.id.title_bt_right)
	protected void clickComplete(View view) {
		// Nothing is sent without network. The Editable, which may hold emoji spans, is turned
		// into message text by ParseMsgUtils.convertToMsg.
		if (hasNet()) {
			Editable text = messageEt.getText();
			String message = ParseMsgUtils.convertToMsg(text, this);
			if (isOrderMessage) {
				MobclickAgent.onEvent(getContext(), UmengEventType.btn_gift_card_send_message_send.name());
				order.setMessage(message);
				order.setMessageImage(strMessageImage);
				// A card with use type 4 first goes to the shipping address screen along with the
				// order. Any other type sends the order right away, and the reply handler cancels
				// the dialog kept in ad.
				if (order.getCard().getUse_type() != 4) {
					ad = new CardAPI(getContext()).sendOrderV2(order, this, getAlertDialog());
				} else {
					Intent intent = new Intent(this, ActShippingAddress.class);
					intent.putExtra(IntentExtraType.order.name(), order);
					openActForResult(intent, RequestCode.ORDER);
				}
			} else {
				// In wallet mode this replies to the wallet item by its id, with the text and the
				// chosen sticker name.
				ad = new CardAPI(getContext()).replyMessage(this, wallet.getId(), message, strMessageImage, ad);
			}
		} else {
			toastNoNet();
		}
	}

	// 回复消息
	@HttpMethod(TaskType.tsMywalletMessageReply)
	protected void tsMywalletMessageReply(HttpTask task) {
		// Closes the dialog that clickComplete kept, then finishes with an OK result on success or
		// shows the server message otherwise.
		dialogCancel(ad);
		try {
			JSONObject jo = new JSONObject(task.getData());
			if (backResult(jo)) {
				closeActForResultOk();
			} else {
				toast(backMessage(jo));
			}
		} catch (Exception e) {
			exception(e);
		}
	}

	// 转赠礼品卡
	@HttpMethod(TaskType.tsResendGiftCard)
	protected void tsResendGiftCard(HttpTask task) {
		dialogCancel(ad);
		try {
			JSONObject jo = new JSONObject(task.getData());
			if (backResult(jo)) {
				// Marks the order as done and returns the order carried by the task to the caller.
				order.setIsOk(true);
				closeActForResultOk(new Intent().putExtra(IntentExtraType.order.name(), task.getOrder()));
			} else {
				toast(backMessage(jo));
			}
		} catch (Exception e) {
			exception(e);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards the OK result of the payment screen (opened with RequestCode.ORDER in
		// tsSendOrder) or of the shipping address screen to this activity's caller.
		if (resultCode == resultOk() && requestCode == RequestCode.ORDER.ordinal()) {
			closeActForResultOk(data);
		}
	}

	// 下单
	@HttpMethod(TaskType.tsSendOrderGift)
	protected void tsSendOrder(HttpTask task) {
		dialogCancel(ad);
		try {
			JSONObject jo = new JSONObject(task.getData());
			if (backResult(jo)) {
				// The order counts as created only when the first entry of the data array has an
				// id above 0. Its id and add_time are copied into order before it is handed to
				// ActPay, and onActivityResult forwards ActPay's OK result.
				JSONObject dataJo = backDataArray(jo).getJSONObject(0);
				long id = dataJo.getLong("id");
				if (id > 0) {
					if (dataJo.has("upmp_tn")) {// 银联的订单号
						order.setTn(dataJo.getString("upmp_tn"));
					}

					order.setTime(dataJo.getString("add_time"));
					order.setId(id + "");
					// 跳转到支付界面
					Intent intent = new Intent(this, ActPay.class);
					intent.putExtra(IntentExtraType.order.name(), order);
					openActForResult(intent, RequestCode.ORDER);
				} else {
					toast(getString(R.string.create_order_error));
				}
			} else {
				toast(backMessage(jo));
			}
		} catch (Exception e) {
		}
	}
}
