/*
 * Shows one wallet card passed in the intent: it fills a front face from the card, then builds a
 * back face whose layout depends on the card's useType. The back face is one of four: a QR code
 * with ZenvaVanSDK verification, an online password, a mail-delivery form, or a QR code with a
 * verify code. The use and close buttons flip between the two faces with a two-step 3D rotation on
 * mContainer. Network calls go through CardAPI with this activity as listener, and their JSON
 * replies arrive in the @HttpMethod handlers, which either close with an OK result or toast the
 * server message. Pages opened for a result (resend, address list) report back through
 * onActivityResult.
 */
package com.dalribex.ui.wallet;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zenvavan.ZenvaVanSDK;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.dalribex.annotaion.ClickMethod;
import com.dalribex.annotaion.HttpMethod;
import com.dalribex.annotaion.InjectView;
import com.dalribex.api.CardAPI;
import com.dalribex.base.BaseAct;
import com.dalribex.bean.CardDetail;
import com.dalribex.bean.MailMe;
import com.dalribex.bean.MailUsed;
import com.dalribex.bean.Me;
import com.dalribex.bean.OrderV2;
import com.dalribex.bean.WalletV2;
import com.dalribex.enums.IntentExtraType;
import com.dalribex.enums.RequestCode;
import com.dalribex.enums.TaskType;
import com.dalribex.enums.UmengEventType;
import com.dalribex.http.bean.HttpTask;
import com.dalribex.manage.ManageMe;
import com.dalribex.ui.R;
import com.dalribex.ui.card.ActBrandLocation;
import com.dalribex.ui.card.ActBrandPics;
import com.dalribex.ui.card.ActBrandText;
import com.dalribex.ui.friend.ActFriendSend;
import com.dalribex.utils.BeanUtils;
import com.dalribex.utils.CardTypeUtils;
import com.dalribex.utils.StringUtils;
import com.dalribex.view.pathbutton.Rotate3dAnimation;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class ActWalletInfo extends BaseAct {

	/** 视图中所有的控件 record ** */

	@InjectView(R.id.btn_wallet_info_resend)
	private Button btn_wallet_info_resend;

	@InjectView(R.id.btn_wallet_info_use)
	private Button btn_wallet_info_use;/* 使用按钮 */

	@InjectView(R.id.fl_wallet_info)
	private ViewGroup mContainer;

	/**
	 * Set only on the useType "1" path, looked up from vBack.
	 */
	private ImageView iv_wallet_info_card_zenvavan_qr;/* 卡片二维码图片 */

	/**
	 * Set only on the useType "2" path; tsECardPWD writes the fetched password into it.
	 */
	private TextView tv_wallet_info_card_online_code; /* 在线密码 */

	@InjectView(R.id.iv_wallet_info_Logo)
	private ImageView iv_wallet_info_Logo;

	@InjectView(R.id.tv_wallet_info_val)
	private TextView tv_wallet_info_val;

	@InjectView(R.id.tv_wallet_info_val_l)
	private TextView tv_wallet_info_val_l;

	@InjectView(R.id.tv_wallet_info_val_r)
	private TextView tv_wallet_info_val_r;

	@InjectView(R.id.tv_wallet_info_name)
	private TextView tv_wallet_info_name;

	@InjectView(R.id.tv_wallet_info_time)
	private TextView tv_wallet_info_time;

	@InjectView(R.id.iv_wallet_info_friend_avatar)
	private ImageView iv_wallet_info_friend_avatar;

	@InjectView(R.id.tv_wallet_info_friend_name)
	private TextView tv_wallet_info_friend_name;

	/** 数据 **/

	private boolean hasOnlinePwd = true;

	/**
	 * Last address returned by ActMailList. It stays null until the first pick, and
	 * onActivityResult uses that null to know it must switch the mail button from choosing to
	 * submitting.
	 */
	private MailMe mailMe;

	/**
	 * Passed with passId to startVerify in clickUse.
	 */
	private String userCode;

	/**
	 * Non-null only for useType "1" cards; clickUse starts verification only when it is set.
	 */
	private String passId;

	/**
	 * Read once in onCreateAct to build userCode.
	 */
	private Me nowUser;

	/**
	 * Card shown on this screen, read from the IntentExtraType.card extra. Every handler reads its
	 * fields, and tsECardPWD stores the fetched password back into it.
	 */
	private WalletV2 wallet;

	/**
	 * Loading dialog shown while a delete request runs; tsDelOrder cancels it.
	 */
	private AlertDialog dialog;

	@InjectView(R.id.rl_wallet_info_front)
	private View vFront;// 小卡片父视图对象

	/**
	 * Back face inflated for the card's useType and added beneath vFront in mContainer. It stays
	 * null when useType is "0" or the status is "3", since those cards skip the whole back-face
	 * branch.
	 */
	private View vBack;

	/**
	 * Created on the first use tap for a card with passId, then resumed in onResumeAct and ended
	 * in onDestroyAct.
	 */
	protected ZenvaVanSDK wps;

	@Override
	public void onCreateAct(Bundle savedInstanceState) {
		super.onCreateAct(savedInstanceState);
		this.nowUser = ManageMe.getMe(getContext());
		// The extra must be present, since every line below dereferences wallet.
		this.wallet = (WalletV2) getIntent().getSerializableExtra(
				IntentExtraType.card.name());

		// 基本数据配置
		setLayout(R.layout.wallet_info);
		setTitle(this.wallet.getBrandName());
		setTitleRight(R.drawable.btn_top_bar_delete);
		setImageView(this.iv_wallet_info_Logo, this.wallet.getBrandLogo(),
				R.drawable.brand_image_default_dalribex);// 卡片图片
		setImageView(this.iv_wallet_info_friend_avatar,
				this.wallet.getUserAvatar(), R.drawable.icon_male);// 用户头像
		setText(this.tv_wallet_info_friend_name, this.wallet.getUserName());// 用户昵称
		setText(this.tv_wallet_info_name, this.wallet.getCardName());// 卡片名称
		CardTypeUtils.setCardType(null, this.tv_wallet_info_val_l,
				this.tv_wallet_info_val, this.tv_wallet_info_val_r,
				this.wallet);// 卡片面值
		setText(this.tv_wallet_info_time, "有效期：" + this.wallet.getActiveTime()
				+ "-" + this.wallet.getExpirationTime());// 卡片有效期

		// Only a card of type "1" with a uid other than "0" makes the friend row open
		// ActWalletMessage with the same card. Any other card shows the "no message" text and
		// hides the message icon.
		if (this.wallet.getCardType().equals("1")
				&& !this.wallet.getUid().equals("0")) {
			findViewById(R.id.rl_wallet_info_friend).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent newIntent = new Intent(
									getApplicationContext(),
									ActWalletMessage.class);
							newIntent.putExtra(IntentExtraType.card.name(),
									ActWalletInfo.this.wallet);
							openAct(newIntent);
						}
					});
		} else {
			setText(
					(TextView) findTextViewById(R.id.tv_wallet_info_friend_message),
					R.string.wallet_info_friend_no);
			viewGone(R.id.iv_wallet_info_friend_message);
		}

		// 重发状态判断
		if (this.wallet.getIsResend().equals("0")
				|| "4".equals(this.wallet.getUseType())) {
			// Resend is hidden when isResend is "0" or the card is a mail card (useType "4").
			viewGone(this.btn_wallet_info_resend);
		}

		if ("4".equals(this.wallet.getUseType())) {
			this.btn_wallet_info_use.setText("查看快递详情");
		}

		// 使用按钮 点击使用 和 查看详情的情况
		String useType = this.wallet.getUseType();

		// useType 卡片使用类型：0-立即使用，1-二维码付款，2-在线密码，4-礼品卡 ，8-验证码；
		// 不能使用的情况
		if (useType.equals("0") || this.wallet.getCardStatus().equals("3")) {
			// Cards with useType "0", or with status "3", get no use button and no back face.
			// Every other card builds vBack below and adds it to the container.
			viewGone(this.btn_wallet_info_use);
		} else {
			if (useType.equals("1")) {// 微赠的情况

				// 已经使用了的情况
				if (this.wallet.getCardStatus().equals("2")) {
					// A status "2" card still gets its back face built; only the use button goes.
					viewGone(this.btn_wallet_info_use);
				}

				// The QR image is 176 layout units square after layoutAdjustSize, and it is drawn
				// only when the image view exists and the card carries a QR string.
				this.vBack = inflate(R.layout.wallet_info_card_zenvavan);
				this.iv_wallet_info_card_zenvavan_qr = findImageViewById(
						R.id.iv_wallet_info_card_zenvavan_qr, this.vBack);
				TextView tv_wallet_info_card_zenvavan_code = findTextViewById(
						R.id.tv_wallet_info_card_zenvavan_code, this.vBack);
				Button btn_wallet_info_verification = findButtonById(
						R.id.btn_wallet_info_verification, this.vBack);
				btn_wallet_info_verification
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// The verification button on the back face asks for a code;
								// showDialog hands it to wps.verifyCode.
								showDialog();
							}
						});

				setText(tv_wallet_info_card_zenvavan_code,
						getShowId(this.wallet.getCardNum()));
				if (this.iv_wallet_info_card_zenvavan_qr != null
						&& this.wallet.getQrCode() != null) {
					Bitmap bitmap = createQRBitmap(this.wallet.getQrCode(),
							layoutAdjustSize(176), layoutAdjustSize(176));
					this.iv_wallet_info_card_zenvavan_qr.setImageBitmap(bitmap);
				}
				// Both values are kept for clickUse, which starts verification with them.
				this.passId = this.wallet.getPassid();
				// ZenvaVan gets the current user's id as text.
				this.userCode = this.nowUser.getId() + "";
			} else if (useType.equals("2")) {// 在线 密码的情况
				this.vBack = inflate(R.layout.wallet_info_card_online);
				this.tv_wallet_info_card_online_code = findTextViewById(
						R.id.tv_wallet_info_card_online_code, this.vBack);
				// With status "2" the password is already on the card, so it is shown at once and
				// the use button switches to the details label. Otherwise hasOnlinePwd becomes
				// false, so the first use tap fetches the password through getECardPWD before
				// flipping.
				if (this.wallet.getCardStatus().equals("2")) {

					this.hasOnlinePwd = true;
					// The card number row is revealed only when the card carries a number.
					if (!StringUtils.isEmpty(this.wallet.getCardNo())) {
						TextView tv_wallet_info_card_online_no = findTextViewById(
								R.id.tv_wallet_info_card_online_no, this.vBack);
						TextView tv_wallet_info_card_online_no_show = findTextViewById(
								R.id.tv_wallet_info_card_online_no_show, this.vBack);
						setText(tv_wallet_info_card_online_no,
								getShowId(this.wallet.getCardNo()));
						viewShow(tv_wallet_info_card_online_no);
						viewShow(tv_wallet_info_card_online_no_show);
					}
					this.btn_wallet_info_use
							.setText(R.string.wallet_info_card_detail);
					setText(this.tv_wallet_info_card_online_code,
							getShowId(this.wallet.getCardPwd()));
				} else {
					this.hasOnlinePwd = false;
				}
			} else if (useType.equals("4")) {// 礼品卡的情况
				if (this.wallet.getCardStatus().equals("2")) {
					this.btn_wallet_info_use.setText(R.string.wallet_info_card_detail);
				}
				this.vBack = inflate(R.layout.wallet_info_card_mail);
				// Until an address is chosen, the button picks one, as the change link does.
				findButtonById(R.id.btn_wallet_info_card_mail, this.vBack).setOnClickListener(this);
				findTextViewById(R.id.tv_wallet_info_card_mail_change, this.vBack).setOnClickListener(this);

				// Mail details are parsed from wallet.getMail; if that yields null, the address
				// and courier views keep their layout defaults.
				MailUsed mailUsed = BeanUtils.nowBean(MailUsed.class,
						this.wallet.getMail());

				TextView tv_content_address = findTextViewById(
						R.id.tv_content_address, this.vBack);
				TextView tv_consignee = findTextViewById(R.id.tv_consignee,
						this.vBack);
				TextView tv_express_company = findTextViewById(
						R.id.tv_express_company, this.vBack);
				TextView tv_courier_no = findTextViewById(R.id.tv_courier_no,
						this.vBack);

				if (mailUsed != null) {
					setText(tv_content_address, mailUsed.getAddress());// 收件地址
					setText(tv_consignee, mailUsed.getConsignee());// 收件人姓名

					// A missing courier number, either empty or the literal text "null", hides the
					// company row and shows a waiting message in place of the number.
					if (StringUtils.isEmpty(mailUsed.getCourier_no())
							|| "null".equals(mailUsed.getCourier_no())) {
						viewGone(tv_express_company);
						tv_courier_no.setText("正在由第三方公司配送,请耐心等待。");
					} else {
						setText(tv_express_company, mailUsed.getExpress_company());// 快递公司
						setText(tv_courier_no, "单号: " + mailUsed.getCourier_no());// 快递单号
					}
				}
			} else if (useType.equals("8")) {// 验证码的情况
				this.vBack = inflate(R.layout.wallet_info_card_code);
				if (this.wallet.getCardStatus().equals("2")) {
					this.btn_wallet_info_use.setText(R.string.wallet_info_card_detail);
				}
				ImageView iv_wallet_info_card_code_qr = findImageViewById(
						R.id.iv_wallet_info_card_code_qr, this.vBack);
				TextView tv_wallet_info_card_code_qr = findTextViewById(
						R.id.tv_wallet_info_card_code_qr, this.vBack);
				// Same 176-unit QR as the useType "1" path, built from the card's qrCode, with the
				// verify code below it grouped in fours.
				Bitmap bitmap = createQRBitmap(this.wallet.getQrCode(),
						layoutAdjustSize(176), layoutAdjustSize(176));
				iv_wallet_info_card_code_qr.setImageBitmap(bitmap);
				setText(tv_wallet_info_card_code_qr,
						getShowId(this.wallet.getVerifyCode()));
			}

			// Index 0 makes vBack the first child, so it is drawn beneath vFront. applyRotation
			// then toggles which of the two is visible.
			this.mContainer.addView(this.vBack, 0);
			// Each back layout has a close button that flips back to the front.
			findImageButtonById(R.id.ibtn_wallet_info_card_close, this.vBack)
					.setOnClickListener(this);
			// Keeps the children's animation drawing caches while the rotation runs.
			this.mContainer.setPersistentDrawingCache(
					ViewGroup.PERSISTENT_ANIMATION_CACHE);
		}
		// Hides the friend row when the card's uid equals the signed-in user's id.
		if (this.wallet.getUid().equals(""+ManageMe.getMe(this).getId())){
			viewGone(R.id.rl_wallet_info_friend);
		}
	}

	/**
	 * Asks for a verification code in a dialog. An empty entry reopens a fresh dialog rather than
	 * submitting. A non-empty entry goes to wps.verifyCode, whose outcome arrives in
	 * mZenvaVanCallback. Cancel only closes the dialog.
	 */
	private void showDialog() {
		final View view = inflate(R.layout.dialog_zenvavan_verify);
		new AlertDialog.Builder(this).setTitle("输入验证码").setView(view)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						EditText et = findEditTextById(R.id.et_dialog_zenvavan_verify,
								view);
						String code = et.getText().toString();
						if (StringUtils.isEmpty(code)) {
							showDialog();
						} else {
							ActWalletInfo.this.wps.verifyCode(code);
						}
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).create().show();
		// After 200 ms, on the Timer's own thread, the soft keyboard is toggled so it opens for
		// the dialog's field without a tap.
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}, 200);
	}

	// 页面点击事件
	@ClickMethod(R.id.title_ib_Left)
	protected void clickBack(View view) {
		// Closes first, then applies the slide-in transition.
		closeAct();
		animTranslateLeftIn();
	}

	// 删除卡片按钮
	@ClickMethod(R.id.title_ib_right)
	protected void clickDelete(View view) {

		// The delete request is sent only after the user confirms.
		new AlertDialog.Builder(this).setTitle("提示").setMessage("是否删除该卡")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						// The loading dialog is kept in this.dialog so tsDelOrder can dismiss it
						// when the reply arrives.
						ActWalletInfo.this.dialog = getAlertDialog();
						new CardAPI(getContext()).deleteOrder(
								ActWalletInfo.this.wallet.getId(), 1, ActWalletInfo.this);
					}
				}).setNegativeButton("取消", null).create().show();
	}

	/**
	 * 删除订单 异步返回
	 * 
	 * @param task
	 */
	@HttpMethod(TaskType.tsDelOrder)
	protected void tsDelOrder(HttpTask task) {
		// Dismissing before parsing closes the loader on success, server error and bad JSON alike.
		dialogCancel(this.dialog);
		try {
			JSONObject json = new JSONObject(task.getData());
			// On success the screen closes with an OK result; otherwise the server's message is
			// toasted. A parse failure goes to exception.
			if (backResult(json)) {
				closeActForResultOk();
			} else {
				toast(backMessage(json));
			}
		} catch (JSONException e) {
			exception(e);
		}
	}

	// 转赠卡片
	@ClickMethod(R.id.btn_wallet_info_resend)
	protected void clickResend(View view) {
		// Wraps the card into an OrderV2 marked as a resend, with fee "0" and a quantity fixed at
		// one, then opens ActFriendSend for RequestCode.ORDER. Without a network it only toasts.
		if (hasNet()) {
			OrderV2 order = new OrderV2();
			CardDetail cd = new CardDetail();
			cd.setCardId(this.wallet.getCardId());
			cd.setCardName(this.wallet.getCardName());
			cd.setCardType(this.wallet.getCardType());
			// Min and max of 1 pin the quantity to the single card being resent.
			cd.setMinnum(1);
			cd.setMaxnum(1);
			order.setId(this.wallet.getId());
			order.setCard(cd);
			order.setResend(true);
			order.setFee("0");
			order.setBrandLogo(this.wallet.getBrandLogo());
			Intent intent = new Intent(this, ActFriendSend.class);
			intent.putExtra(IntentExtraType.order.name(), order);
			openActForResult(intent, RequestCode.ORDER);
		} else {
			toastNoNet();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only OK results act; requestCode maps the int back to a RequestCode value.
		if (resultCode == resultOk()) {
			switch (requestCode(requestCode)) {
				case ORDER:
					// A finished resend closes this screen too, passing ActFriendSend's data up.
					closeActForResultOk(data);
					break;
	
				case MAIL:
					TextView tv_wallet_info_card_mail_change = findTextViewById(
							R.id.tv_wallet_info_card_mail_change, this.vBack);
					TextView tv_wallet_info_card_mail_name = findTextViewById(
							R.id.tv_wallet_info_card_mail_name, this.vBack);
					TextView tv_wallet_info_card_mail_address = findTextViewById(
							R.id.tv_wallet_info_card_mail_address, this.vBack);
	
					// On the first address only, this reveals the address block and underlined
					// change link, hides the empty message, relabels the button to upload and
					// swaps its listener for one that submits. That listener reads this.mailMe at
					// click time, so after later picks it submits the newest address.
					if (this.mailMe == null) {
						View ll_wallet_info_card_mail = this.vBack
								.findViewById(R.id.ll_wallet_info_card_mail);
						TextView tv_wallet_info_card_mail_null = findTextViewById(
								R.id.tv_wallet_info_card_mail_null, this.vBack);
						viewShow(ll_wallet_info_card_mail);
						viewShow(tv_wallet_info_card_mail_change);
						tv_wallet_info_card_mail_change.getPaint().setFlags(
								Paint.UNDERLINE_TEXT_FLAG);
						viewGone(tv_wallet_info_card_mail_null);
						Button btn_wallet_info_card_mail = findButtonById(
								R.id.btn_wallet_info_card_mail, this.vBack);
						btn_wallet_info_card_mail
								.setText(R.string.wallet_info_card_mail_address_upload);
						btn_wallet_info_card_mail
								.setOnClickListener(new View.OnClickListener() {
	
									@Override
									public void onClick(View v) {
										new CardAPI(getContext()).getSubmitMail(
												ActWalletInfo.this, ActWalletInfo.this.mailMe
														.getInfoid(),
												ActWalletInfo.this.wallet.getId());
									}
								});
					}
	
					// Assigned after the null test, so the setup above runs once; data must carry
					// a MailMe under IntentExtraType.mail.
					this.mailMe = (MailMe) data.getSerializableExtra(IntentExtraType.mail
							.name());
					setText(tv_wallet_info_card_mail_name, this.mailMe.getConsignee());
					setText(tv_wallet_info_card_mail_address,
							this.mailMe.getMailAddress());
					break;
			}
		}
	}

	// 门店说明
	@ClickMethod(R.id.rl_wallet_info_introduction)
	protected void clickIntroduction(View view) {
		// Introduction and picture pages get brandId with brandType 0.
		Intent newIntent = new Intent(getApplicationContext(), ActBrandText.class);
		newIntent.putExtra(IntentExtraType.brandId.name(), this.wallet.getBrandId());
		newIntent.putExtra(IntentExtraType.brandType.name(), 0);
		openAct(newIntent);
	}

	// 门店位置
	@ClickMethod(R.id.rl_wallet_info_location)
	protected void clickLocation(View view) {
		// Only the brand id is passed here, with no brandType.
		Intent newIntent = new Intent(getApplicationContext(),
				ActBrandLocation.class);
		newIntent.putExtra(IntentExtraType.brandId.name(), this.wallet.getBrandId());
		openAct(newIntent);
	}

	// 使用规则
	@ClickMethod(R.id.rl_wallet_info_rules)
	protected void clickRules(View view) {
		Intent newIntent = new Intent(getApplicationContext(), ActBrandText.class);
		// The rules page gets the card id under the brandId key, with brandType 2.
		newIntent.putExtra(IntentExtraType.brandId.name(), this.wallet.getCardId());
		newIntent.putExtra(IntentExtraType.brandType.name(), 2);
		openAct(newIntent);
	}

	// 门店图片
	@ClickMethod(R.id.rl_wallet_info_picture)
	protected void clickBrandPicture(View view) {
		Intent newIntent = new Intent(getApplicationContext(), ActBrandPics.class);
		newIntent.putExtra(IntentExtraType.brandId.name(), this.wallet.getBrandId());
		newIntent.putExtra(IntentExtraType.brandType.name(), 0);
		openAct(newIntent);
	}

	// 使用
	@ClickMethod(R.id.btn_wallet_info_use)
	protected void clickUse(View view) {
		// hasOnlinePwd is false only for an online-password card whose password is not yet issued.
		// That case requests it, and tsECardPWD flips the card once it arrives; every other case
		// flips at once.
		if (!this.hasOnlinePwd) {
			new CardAPI(getContext()).getECardPWD(this.wallet.getId(), this);
		} else {
			applyRotation(0, 90, R.id.rl_wallet_info_front);

			// ZenvaVan starts at most once per screen, and only for the useType "1" card, the only
			// path that sets passId.
			if (this.passId != null && this.wps == null) {
				// 二卡合一开始验证
				this.wps = ZenvaVanSDK.getInstance();
				// The callback must be given at init, before startVerify, so the results reach
				// mZenvaVanCallback.
				this.wps.init(this, this.mZenvaVanCallback, false); // 初始化
				this.wps.startVerify(this.passId, this.userCode, null, null);
			}
		}
	}

	// 选择邮寄地址
	@ClickMethod({R.id.btn_wallet_info_card_mail, R.id.tv_wallet_info_card_mail_change})
	protected void clickMail(View view) {
		// Opens ActMailList with the mail extra set to 1 and waits on RequestCode.MAIL; the chosen
		// address returns in onActivityResult.
		Intent intent = new Intent(this, ActMailList.class);
		intent.putExtra(IntentExtraType.mail.name(), 1);
		openActForResult(intent, RequestCode.MAIL);
	}

	@ClickMethod(R.id.ibtn_wallet_info_card_close)
	protected void clickClose(View view) {
		// Passing the close button id makes the rotation end on the front face.
		applyRotation(0, 90, R.id.ibtn_wallet_info_card_close);
	}

	/**
	 * 获取电子码 异步返回
	 * 
	 * @param task
	 */
	@HttpMethod(TaskType.tsUseECard)
	protected void tsECardPWD(HttpTask task) {
		try {
			JSONObject json = new JSONObject(task.getData());
			if (backResult(json)) {
				// Setting hasOnlinePwd means later use taps only flip. The password from "val" is
				// stored in wallet and shown grouped, then the card flips. A missing "val" throws
				// JSONException and goes to exception.
				this.hasOnlinePwd = true;
				this.btn_wallet_info_use.setText(R.string.wallet_info_card_detail);
				this.wallet.setCardPwd(json.getString("val"));
				setText(this.tv_wallet_info_card_online_code,
						getShowId(json.getString("val")));
				applyRotation(0, 90, R.id.rl_wallet_info_front);
			} else {
				toast(backMessage(json));
			}
		} catch (JSONException e) {
			exception(e);
		}
	}

	/**
	 * 提交邮寄地址 异步返回
	 * 
	 * @param task
	 */
	@HttpMethod(TaskType.tsSubmitMail)
	protected void tsSubmitMail(HttpTask task) {
		try {
			JSONObject json = new JSONObject(task.getData());
			if (backResult(json)) {
				// After a successful submit the screen closes with an OK result.
				toast("邮寄地址提交成功");
				closeActForResultOk();
			} else {
				toast(backMessage(json));
			}
		} catch (JSONException e) {
			exception(e);
		}
	}

	// 格式化卡号、取货码、电子码 格式为每4个字符间有空格，其余不变
	private String getShowId(String id) {
		// Builds the result one character at a time and inserts a space before every index that is
		// a nonzero multiple of 4. For example, "12345678901" gives "1234 5678 901" and an empty
		// string gives "". id must not be null.
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < id.length(); i++) {
			if (i % 4 == 0 && i != 0) {
				sb.append(" ");
				sb.append(id.substring(i, i + 1));
			} else {
				sb.append(id.substring(i, i + 1));
			}
		}
		return sb.toString();
	}


	/**
	 * Only errors and success are acted on; the other ZenvaVan events are ignored.
	 */
	private ZenvaVanSDK.ZenvaVanCallback mZenvaVanCallback = new ZenvaVanSDK.ZenvaVanCallback() {

		@Override
		public void onPreVerifyCode() {

		}

		@Override
		public void onVerifyErr(int code, String msg) {
			// Each failure is reported to MobclickAgent, logged and toasted with the raw code and
			// message. The switch adds a named entry to the log for codes 0 to 7; other codes get
			// none.
			MobclickAgent.onEvent(getContext(), UmengEventType.status_use_gift_card_fail.name()); 
			
			log("验证失败： " + code + " " + msg);
			toast("验证失败： " + code + " " + msg);
			switch (code) {
				case 0:
					log("ERR_NO_PARAMS");
					break;
				case 1:
					log("ERR_NO_CODE");
					break;
				case 2:
					log("ERR_GET_PASSINFO");
					break;
				case 3:
					log("ERR_VERIFY");
					break;
	
				case 4:
					log("ERR_NO_NETWORK");
					break;
				case 5:
					log("ERR_EMPTY_VERIFYDATA");
					break;
				case 6:
					log("ERR_VERIFY_TIMING");
					break;
				case 7:
					log("ERR_VERIFY_FROM_SERVER");
					break;
			}
		}

		@Override
		public void onSuccessVerify() {
			// Success is reported and both buttons are hidden, then the card rotates back to its
			// front face.
			MobclickAgent.onEvent(getContext(), UmengEventType.status_use_gift_card_success.name()); 
			
			log("VERIFY_SUCCESS");
			resultOk();
			toast("验证成功！");
			viewGone(ActWalletInfo.this.btn_wallet_info_use);

			viewGone(ActWalletInfo.this.btn_wallet_info_resend);

			applyRotation(0, 90, R.id.ibtn_wallet_info_card_close);
		}

		@Override
		public void onSaveVerfiyData(ArrayList<String> arg0,
				ArrayList<String> arg1, ArrayList<Integer> arg2) {
		}

		@Override
		public void onPreGetPassInfo() {
		}

		@Override
		public void onGetPassInfo(String arg0, int arg1) {
		}

		@Override
		public void onEndVerify() {
		}
	};

	@Override
	public void onResumeAct() {
		try {
			log("onResumeAct");
			// wps exists only after a use tap started verification. A Throwable from either call
			// is printed and swallowed; if wps.resume throws, super.onResumeAct is skipped.
			if (this.wps != null) {
				this.wps.resume(this);
			}

			super.onResumeAct();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroyAct() {
		try {
			log("onDestroyAct");
			// Verification is ended before the base teardown, under the same catch-all as resume.
			if (this.wps != null) {
				this.wps.endVerify();
			}

			super.onDestroyAct();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}


	/**
	 * Encodes value as a QR matrix 40 units larger than wid, then copies only the central wid by
	 * wid square, trimming 20 units of quiet zone per side. For wid 176, a 216-unit matrix is
	 * encoded and cells 20 through 195 on each axis are copied. hei is never read, and any
	 * exception yields null.
	 */
	public final static Bitmap createQRBitmap(String value, int wid, int hei) {
		Bitmap st = null;
		try {
			int width = wid;
			// 由于图片四周有空白，所以我们把二维码图片放大，这样二维码就饱满了，充满了屏幕
			int left, top;
			width += 40;
			left = 20;
			top = 20;

			MultiFormatWriter writer = new MultiFormatWriter();

			BitMatrix matrix = writer.encode(value, BarcodeFormat.QR_CODE, width, width);

			// Untouched entries stay 0, which is fully transparent in ARGB_8888, so only set
			// modules get the fixed color.
			int[] pixels = new int[wid * wid];
			for (int y = top; y < top + wid; y++) {
				for (int x = left; x < left + wid; x++) {
					if (matrix.get(x, y)) {
						// Shifting by top and left maps matrix cell (20, 20) to pixel 0.
						pixels[(y - top) * wid + x - left] = 0xff404748;
					}
				}
			}
			st = Bitmap.createBitmap(wid, wid, Bitmap.Config.ARGB_8888);
			st.setPixels(pixels, 0, wid, 0, 0, wid, wid);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return st;
	}
	
	/**
	 * Setup a new 3D rotation on the container view.
	 * 
	 * @param start
	 *            the start angle at which the rotation must begin
	 * @param end
	 *            the end angle of the rotation
	 * @param viewId
	 *            R.id.rl_wallet_info_front or R.id.ibtn_wallet_info_card_close
	 */
	private void applyRotation(float start, float end, final int viewId) {
		// Find the center of the container
		final float centerX = this.mContainer.getWidth() / 2.0f;
		// Rotating about the container's centre makes the card turn in place.
		final float centerY = this.mContainer.getHeight() / 2.0f;

		// Create a new 3D rotation with the supplied parameter
		// The animation listener is used to trigger the next animation
		final Rotate3dAnimation rotation = new Rotate3dAnimation(start, end, centerX,
				centerY, 200.0f, true);
		// The first half turns from start to end in 500 ms, speeding up, until the card is edge-on
		// at 90 degrees.
		rotation.setDuration(500);
		rotation.setInterpolator(new AccelerateInterpolator());
		rotation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Posting moves the face swap and second half out of the end callback onto the
				// next pass of the UI queue.
				ActWalletInfo.this.mContainer.post(new Runnable() {

					@Override
					public void run() {
						// The front id shows the back face; any other id shows the front.
						if (viewId == R.id.rl_wallet_info_front) {
							ActWalletInfo.this.vFront.setVisibility(View.GONE);
							ActWalletInfo.this.vBack.setVisibility(View.VISIBLE);
						} else {
							ActWalletInfo.this.vBack.setVisibility(View.GONE);
							ActWalletInfo.this.vFront.setVisibility(View.VISIBLE);
						}

						// The second half turns from -90 back to 0 in another 500 ms, slowing
						// down, so the newly visible face turns in from edge-on.
						Rotate3dAnimation rotatiomAnimation = new Rotate3dAnimation(-90,
								0.0f, centerX, centerY, 200.0f, false);
						rotatiomAnimation.setDuration(500);
						rotatiomAnimation
								.setInterpolator(new DecelerateInterpolator());
						ActWalletInfo.this.mContainer.startAnimation(rotatiomAnimation);
					}
				});
			}
		});

		this.mContainer.startAnimation(rotation);
	}
}
