/*
 * Runs a gift-card verification screen around a third-party verification SDK: it shows the card's
 * spaced-out id and a QR code of it, and lets the user type an amount or a code on an on-screen
 * keypad. onCreateAct reads the card from the Intent, starts verification with mZenvaVanCallback,
 * and the SDK's callbacks then switch the keypad between amount mode and code mode or show a
 * result panel. keyboardSB holds the typed input for both modes, and isVerify tells the click
 * listener which mode is active. isDoing blocks repeat submissions while a check is pending. The
 * static result is reset on create, set by the callbacks, and handed back to the caller when the
 * screen closes.
 */
package com.dalribex.ui.wallet;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zenvavan.ZenvaVanSDK;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.dalribex.annotaion.ClickMethod;
import com.dalribex.annotaion.InjectView;
import com.dalribex.base.BaseAct;
import com.dalribex.base.BaseAdap;
import com.dalribex.bean.Wallet;
import com.dalribex.enums.IntentExtraType;
import com.dalribex.enums.UmengEventType;
import com.dalribex.manage.ManageMe;
import com.dalribex.ui.R;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Weipass验证
 * 
 */
public class ActZenvavan extends BaseAct {
	/**
	 * Outcome code returned on close: -1 until a callback arrives, 111111 after success, otherwise
	 * the SDK's error code. It is static, so it outlives the instance, which is why onCreateAct
	 * resets it.
	 */
	protected static int result = -1;
	public final static String KEY_PASS_ID = "key_pass_id";
	public final static String KEY_USER_CODE = "key_user_code";
	public final static String KEY_EXTEND_PARAMS = "key_extend_params";
	public final static String KEY_DEBUG = "key_debug";
	public final static String KEY_VERIFY_RESULT = "key_verify_result";

	@InjectView(R.id.zenvavan_ll_bg)
	protected LinearLayout bgLl;
	@InjectView(R.id.zenvavan_rl_box)
	protected RelativeLayout boxRl;
	@InjectView(R.id.zenvavan_rl_erma)
	protected RelativeLayout ermaRl;
	@InjectView(R.id.zenvavan_iv_erma)
	protected ImageView ermaIv;
	@InjectView(R.id.zenvavan_ll_icon)
	private View zenvavan_ll_icon;
	@InjectView(R.id.zenvavan_tv_erma)
	protected TextView tv_stamp_prompt;
	@InjectView(R.id.ll_input_area)
	private View ll_input_area;
	@InjectView(R.id.ll_stamp_area)
	private View ll_stamp_area;
	@InjectView(R.id.zenvavan_tv_show_id)
	protected TextView showIdTv;
	@InjectView(R.id.zenvavan_bt_verify)
	private Button btn_verify;
	@InjectView(R.id.et_input)
	private EditText et_input;
	@InjectView(R.id.zenvavan_ll_result)
	protected LinearLayout resultLl;
	@InjectView(R.id.zenvavan_tv_result)
	protected TextView resultTv;
	@InjectView(R.id.zenvavan_tv_result_false)
	protected TextView resultFalseTv;
	@InjectView(R.id.zenvavan_ll_result_success)
	protected LinearLayout resultSuccessLl;
	@InjectView(R.id.zenvavan_tv_result_show_id)
	protected TextView resultShowIdTv;
	@InjectView(R.id.zenvavan_tv_result_value)
	protected TextView valueTv;
	@InjectView(R.id.zenvavan_tv_result_brand)
	protected TextView brandTv;
	@InjectView(R.id.zenvavan_tv_result_user)
	protected TextView userTv;
	@InjectView(R.id.zenvavan_tv_result_time)
	protected TextView timeTv;
	@InjectView(R.id.zenvavan_ib_close)
	private ImageButton zenvavan_ib_close;
	private String passId = null;
	private String userCode = null;
	private String extendParams = null;
	/**
	 * Static and overwritten from the Intent on each create, then passed to the SDK's init.
	 */
	public static boolean isDebug = false;

	protected ZenvaVanSDK wps;
	@InjectView(R.id.gv_keyboard)
	private GridView gv_keyboard;
	private AlertDialog alertDialog;
	/**
	 * True while the keypad takes a verification code (set by showQRCode), false while it takes an
	 * amount (set by onGetPassInfo).
	 */
	private boolean isVerify;
	/**
	 * Set once the verify button has opened code entry; after a failed check, the restore timer
	 * then hides the icon row instead of showing it.
	 */
	private boolean isGone = false;
	private String passCode;
	private Wallet wallet;

	@Override
	public void onCreateAct(Bundle savedInstanceState) {
		super.onCreateAct(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setLayout(R.layout.zenvavan);
		// Clears a value left by an earlier instance, since the field is static.
		result = -1;
		// 背景
		AlphaAnimation a0to1 = new AlphaAnimation(0f, 1f);
		a0to1.setDuration(300);
		bgLl.setAnimation(a0to1);
		a0to1.start();
		// 设置Item填充适配器
		gv_keyboard.setAdapter(gridBaseAdapter);
		// 设置Item的点击监听
		gv_keyboard.setOnItemClickListener(keyboardOnItemClickListener);

		measureView(boxRl);
		Animation a = AnimationUtils
				.loadAnimation(ActZenvavan.this, R.anim.scale0to100);
		a.setDuration(300);
		boxRl.setAnimation(a);
		a.start();

		Intent data = getIntent();
		if (data != null) {
			passId = data.getStringExtra(KEY_PASS_ID);
			userCode = data.getStringExtra(KEY_USER_CODE);
			extendParams = data.getStringExtra(KEY_EXTEND_PARAMS);
			isDebug = data.getBooleanExtra(KEY_DEBUG, false);
			// The card's show id is what the QR code and the spaced id text are built from.
			wallet=(Wallet) data.getSerializableExtra(IntentExtraType.card.name());
			passCode = wallet.getShowId();
			setText(showIdTv, getShowId(passCode));
			// Delayed so the QR is drawn from the image view's width. getWidth() is 0 until the
			// view has been laid out. An amount or code entry shown by then stays.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if (ll_input_area.getVisibility() != View.VISIBLE) {
						showQRCode();
					}
				}
			}, 500);
		}
		// 创建实例
		wps = ZenvaVanSDK.getInstance();
		// 初始化
		wps.init(this, mZenvaVanCallback, isDebug);
		wps.startVerify(passId, userCode, extendParams, null);
	}

	/**
	 * Puts a space before every fourth character after the first, e.g. "1234567890" becomes "1234
	 * 5678 90"; an empty string gives an empty string.
	 */
	private String getShowId(String passCode) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < passCode.length(); i++) {
			if (i % 4 == 0 && i != 0) {
				sb.append(" ");
				sb.append(passCode.substring(i, i + 1));
			} else {
				sb.append(passCode.substring(i, i + 1));
			}
		}
		return sb.toString();
	}

	/**
	 * Swaps the QR area for the result panel and shows either the failure text or the success
	 * details. Success leaves the panel up, while failure returns to the QR area after two
	 * seconds.
	 */
	private void verifyResult(boolean isOk) {
		viewGone(ermaRl);
		viewShow(resultLl);
		zenvavan_ll_icon.setVisibility(View.VISIBLE);
		viewVisible(resultFalseTv, !isOk);
		viewVisible(resultSuccessLl, isOk);
		if (!isOk) {
			// Cancelled from inside its own task, so it runs once; the view changes are posted to
			// the UI thread because the task runs on the Timer's thread.
			final Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							timer.cancel();
							if (isGone) {
								zenvavan_ll_icon.setVisibility(View.GONE);
							} else {
								zenvavan_ll_icon.setVisibility(View.VISIBLE);
							}
							viewGone(resultLl);
							viewShow(ermaRl);
						}
					});
				}
			}, 2 * 1000);
		}
	}

	/**
	 * The pattern gives year/month/day and hour:minute, with hh being the 12-hour clock.
	 */
	private String getCurrentTime() {
		return new SimpleDateFormat("yyyy/MM/dd hh:mm").format(new Date(
				System.currentTimeMillis()));
	}

	private ZenvaVanSDK.ZenvaVanCallback mZenvaVanCallback = new ZenvaVanSDK.ZenvaVanCallback() {
		@Override
		public void onSuccessVerify() {
			MobclickAgent.onEvent(getContext(),
					UmengEventType.status_use_gift_card_success.name());
			// Hiding the verify button keeps the user from starting code entry again after
			// success.
			viewGone(R.id.zenvavan_bt_verify);
			setText(tv_stamp_prompt, R.string.zenvavan_verify_success);
			// Dismisses the dialog opened when the code was submitted and clears isDoing, so the
			// keypad's OK key can submit again.
			dialogCancel(alertDialog);
			isDoing = false;
			log("VERIFY_SUCCESS");
			verifyResult(true);
			// Marks success in the value the close button returns.
			result = 111111;
			setText(resultTv, getString(R.string.zenvavan_verify_success));
			setText(resultShowIdTv, getString(R.string.zenvavan_show_id)
					+ getShowId(passCode));
			setText(valueTv, getString(R.string.zenvavan_value)
					+ wallet.getValue());
			setText(brandTv, getString(R.string.zenvavan_brand)
					+ wallet.getBrandName());
			setText(
					userTv,
					getString(R.string.zenvavan_user)
							+ ManageMe.getMe(getContext()).getNickname());
			setText(timeTv, getString(R.string.zenvavan_time) + getCurrentTime());
		}

		@Override
		public void onVerifyErr(int result, String errMsg) {
			MobclickAgent.onEvent(getContext(),
					UmengEventType.status_use_gift_card_fail.name());
			dialogCancel(alertDialog);
			isDoing = false;
			log("验证失败： " + result + " " + errMsg);
			// The parameter named result hides the static field, so the class name is needed to
			// store the error code.
			ActZenvavan.result = result;
			verifyResult(false);
			setText(resultTv, getString(R.string.zenvavan_verify_fail));
			setText(resultFalseTv, R.string.zenvavan_verify_fail);
			// Only codes 1 and 4 get their own message; every other code, including ones outside 0
			// to 7, keeps the generic failure text set just above.
			switch (result) {
			case 0:
				log("ERR_NO_PARAMS");
				break;
			case 1:
				log("ERR_NO_CODE");
				setText(resultFalseTv, R.string.queshaoyanzhengma);
				break;
			case 2:
				log("ERR_GET_PASSINFO");
				break;
			case 3:
				log("ERR_VERIFY");
				break;
			case 4:
				log("ERR_NO_NETWORK");
				setText(resultFalseTv, R.string.meiyouwangluo);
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
		public void onEndVerify() {
		}

		@Override
		public void onPreGetPassInfo() {
		}

		@Override
		public void onGetPassInfo(String passInfo, int passType) {
			// Only pass type 1 asks for an amount; any other type leaves the QR flow that
			// onCreateAct scheduled.
			if (passType == 1) {
				// 显示金额输入键盘
				isVerify = false;
				setText(tv_stamp_prompt, R.string.shurujine);
				keyboardSB.setLength(0);
				ll_input_area.setVisibility(View.VISIBLE);
				ll_stamp_area.setVisibility(View.GONE);
				zenvavan_ll_icon.setVisibility(View.GONE);
			}
		}

		@Override
		public void onSaveVerfiyData(ArrayList<String> codeList,
				ArrayList<String> signList, ArrayList<Integer> timeList) {
		}

		@Override
		public void onPreVerifyCode() {
		}
	};

	/**
	 * Characters typed so far in either mode; each mode switch clears it, and et_input is
	 * refreshed from it after each accepted key.
	 */
	private StringBuffer keyboardSB = new StringBuffer();
	/**
	 * Accepts 0, or 1 to 4 digits with no leading zero, plus an optional 1 or 2 decimals: "12.5"
	 * and "1234.56" match, "01", "12345" and "1.234" do not.
	 */
	private String consumExpr = "^(0|[1-9]{1}[0-9]{0,3})(\\.[0-9]{1,2})?$"; // 消费方式输入金额的表达式
	/**
	 * Together with String.matches, which tests the whole string, this allows 1 to 8 digits, so a
	 * ninth digit is rejected.
	 */
	private String offExpr = "[0-9]{1,8}$";

	/**
	 * Twelve cells: positions 0 to 8 show 1 to 9, 9 is ".", 10 is "0" and 11 is OK. The click
	 * listener depends on these positions, not on the labels.
	 */
	private BaseAdap gridBaseAdapter = new BaseAdap() {
		@Override
		public int getCount() {
			return 12;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(ActZenvavan.this).inflate(
						R.layout.offline_stamp_item, null);
			}
			final TextView btn = (TextView) convertView
					.findViewById(R.id.tv_offline_item);
			int index = position + 1;

			if (position < 9) {
				btn.setText(String.valueOf(index));
			} else if (position == 9) {
				btn.setText(".");
			} else if (position == 10) {
				btn.setText("0");
			} else {
				btn.setText(R.string.button_ok);
				btn.setBackgroundResource(R.drawable.selector_submit_keyboard);
			}

			return convertView;
		}

		@Override
		public Context getContext() {
			return ActZenvavan.this.getApplicationContext();
		}
	};
	/**
	 * Set when a code is sent to the SDK and cleared by the success or error callback, so repeated
	 * OK taps send only one request.
	 */
	private boolean isDoing;

	/**
	 * GridView的item点击事件
	 */
	private AdapterView.OnItemClickListener keyboardOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			final TextView btn = (TextView) view
					.findViewById(R.id.tv_offline_item);

			if (isVerify) { // 如果不是消费模式 禁用小数点

				// In code mode the decimal point key (position 9) does nothing.
				if (position != 9) {
					if (position == 11) {
						if (!isDoing) {
							isDoing = true;
							// The dialog is kept in a field so the callbacks can dismiss it when
							// the result arrives.
							alertDialog = getAlertDialog();
							// 调用SDK SAAS验证方法
							wps.verifyCode(keyboardSB.toString());
						}
					} else {
						// The candidate string is tested before appending, so a key that would
						// break the pattern is simply dropped.
						String result = keyboardSB.toString()
								+ btn.getText().toString();
						if (result.matches(offExpr)) {
							keyboardSB.append(btn.getText());
							et_input.setText(keyboardSB.toString());
						}
					}
				}

			} else {
				// Amount mode: positions 0 to 10 edit the input and position 11 submits it.
				if (position < 11) {
					// Blocks input at 7 characters, the longest valid amount such as "1234.56". At
					// 4 characters with no point, only the point key gets through: "1234" plus "5"
					// is ignored, while "1234" plus "." is accepted.
					if (keyboardSB.length() != 7
							&& (keyboardSB.length() != 4
									|| keyboardSB.indexOf(".") >= 0
									|| position == 9 || position == 11)) {
						// 判断开始输入的是否是小数点
						if (position == 9 && keyboardSB.indexOf(".") < 0) {
							String str = btn.getText().toString();
							if (keyboardSB.length() == 0
									&& str.equals(".")) {
								keyboardSB.append("0");
							}
							keyboardSB.append(btn.getText());
						} else if (keyboardSB.toString().equals("0")
								&& position < 9) {
							keyboardSB.setLength(0);
							keyboardSB.append(String
									.valueOf(position + 1));
						} else {
							String result = keyboardSB.toString()
									+ btn.getText().toString();
							if (result.matches(consumExpr)) {
								keyboardSB.append(btn.getText());
							}
						}
						et_input.setText(keyboardSB.toString());
					}
				} else {
					// Sends the amount to the SDK and moves straight to the QR and code mode; OK
					// on empty input is ignored.
					String content = keyboardSB.toString();
					if (content.length() > 0) {
						wps.submitNumber(content);
						showQRCode();
					}
				}
			}

		}
	};

	/**
	 * 按钮点击：验证、清除输入、关闭窗口
	 * 
	 * @param view
	 */
	@ClickMethod({ R.id.zenvavan_bt_verify, R.id.btn_del_input,
			R.id.zenvavan_ib_close })
	protected void clickClose(View view) {
		// Handles the verify, clear-input and close buttons wired by the annotation.
		switch (view.getId()) {

		case R.id.zenvavan_bt_verify:
			// Acts only in code mode. It opens the keypad for a typed code and clears the old
			// input, and isGone keeps the icon row hidden when a failed result later restores the
			// QR area.
			if (isVerify) {
				MobclickAgent.onEvent(getContext(),
						UmengEventType.btn_wallet_use_gift_card_verify.name());
				isGone = true;
				ll_input_area.setVisibility(View.VISIBLE);
				zenvavan_ll_icon.setVisibility(View.GONE);
				ll_stamp_area.setVisibility(View.GONE);
				btn_verify.setVisibility(View.GONE);
				et_input.setText(null);
				keyboardSB.setLength(0);
				tv_stamp_prompt.setText(R.string.shuruyanzhengma);
			}

			break;

		case R.id.btn_del_input:
			// The edit text and the buffer are cleared together so the display and the submitted
			// value stay in step.
			et_input.setText(null);
			keyboardSB.setLength(0);
			break;

		case R.id.zenvavan_ib_close:
			bgLl.setVisibility(View.GONE);
			Intent data = new Intent();
			// The caller receives the static outcome code under KEY_VERIFY_RESULT.
			data.putExtra(KEY_VERIFY_RESULT, result);
			closeActForResultOk(data);
			overridePendingTransition(R.anim.scale0to100, R.anim.scale100to0);
			break;

		}
	}

	/**
	 * 方法：public boolean onKeyDown(int keyCode, KeyEvent event)
	 * 
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back goes through the close path, so the caller gets the result in this case too.
			clickClose(zenvavan_ib_close);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * 在当前Activity onPause时调用 wps.pause(this)
	 */
	@Override
	public void onPauseAct() {
		// The SDK is paused before the base class. Any throwable is caught and printed, so if
		// wps.pause throws, super.onPauseAct is skipped without a crash.
		try {
			log("onPauseAct");
			wps.pause(this);
			super.onPauseAct();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * 在当前Activity onResume时调用 wps.resume(this)
	 */
	@Override
	public void onResumeAct() {
		try {
			log("onResumeAct");
			wps.resume(this);
			super.onResumeAct();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * 在当前Activity onDestroy时调用 wps.endVerify()
	 */
	@Override
	public void onDestroyAct() {
		try {
			log("onDestroyAct");
			wps.endVerify();
			super.onDestroyAct();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * 将新的Intent传递给SDK
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// New intents delivered to this activity are forwarded to the SDK after the base handling.
		wps.onNewIntent(intent);
	}

	/**
	 * Encodes a square matrix 70 pixels wider than requested and copies its centre, offset 35,
	 * into a width-by-width bitmap. For example, width 200 gives a 270 by 270 matrix read from 35
	 * to 234. The height argument is ignored. Set modules get a fixed colour and the rest stay 0.
	 * Any exception, such as a zero width making createBitmap throw, is printed and null is
	 * returned.
	 */
	public static final Bitmap createQRBitmap(String content, int width,
			int height) {
		Bitmap bitmap = null;
		try {
			width += 70;
			height = width;
			// 生成二维矩阵,编码时指定大小
			MultiFormatWriter writer = new MultiFormatWriter();
			BitMatrix matrix = writer.encode(content, BarcodeFormat.QR_CODE,
					width, height);

			width -= 70;
			height = width;
			int face = (width + 70 - width) / 2;

			// 二维矩阵转为一维像素数组,也就是一直横着排了
			int[] pixels = new int[width * height];
			for (int y = face; y < height + face; y++) {
				for (int x = face; x < width + face; x++) {
					if (matrix.get(x, y)) {
						pixels[(y - face) * width + x - face] = 0xff404748;
					}
				}
			}

			bitmap = Bitmap.createBitmap(width, height,
					Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * Puts the screen into code mode and draws the QR at the image view's current width, which is
	 * 0 until layout, hence the delayed first call. The QR is skipped if passCode is null.
	 */
	private void showQRCode() {
		isVerify = true;
		tv_stamp_prompt.setText(R.string.scan_zenvavan);
		keyboardSB.setLength(0);

		zenvavan_ll_icon.setVisibility(View.VISIBLE);
		ll_input_area.setVisibility(View.GONE);
		ll_stamp_area.setVisibility(View.VISIBLE);
		btn_verify.setVisibility(View.VISIBLE);
		et_input.setHint(R.string.shuruyanzhengma);

		if (passCode != null) {
			Bitmap qrcode = createQRBitmap(passCode, ermaIv.getWidth(),
					ermaIv.getWidth());
			ermaIv.setImageBitmap(qrcode);
		}
	}
}
