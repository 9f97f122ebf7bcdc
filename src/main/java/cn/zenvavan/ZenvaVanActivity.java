/*
 * Builds its whole interface in code and runs one verify session through the ZenvaVanSDK
 * singleton. onCreate creates the views, inits the SDK with a ZenvaVanActivityCallback, then
 * starts verification with the intent's pass id, key, extend params and number. Three panes share
 * one column and are switched by visibility: progress, the QR pane with its code button, and the
 * keypad pane. Package-private static accessors hand views, the input buffer and the patterns to
 * other classes of cn.zenvavan. codeMode and input are the state shared with the keypad, and
 * sendVerify sets the one and empties the other.
 */
package cn.zenvavan;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

/**
 * 通行证验证界面：获取凭证时显示进度，再显示凭证二维码并以声音和NFC发送；可输入印章上的验证码，
 * 输入型凭证先输入金额。验证结果显示在状态区，并作为Activity结果返回（RESULT_OK为验证成功）。
 */
public class ZenvaVanActivity extends Activity {
	public static final String EXTRA_PASS_ID = "passId";
	public static final String EXTRA_PASS_KEY = "passKey";
	public static final String EXTRA_EXTEND_PARAMS = "extendParams";
	public static final String EXTRA_NUMBER = "number";
	public static final String EXTRA_DEBUG = "debug";

	private ZenvaVanSDK sdk;
	private String extend;
	/**
	 * False until sendVerify first runs; until then the code button does nothing.
	 */
	private boolean codeMode = false;
	/**
	 * Digits typed on the keypad, reached through getInput; emptied whenever code entry opens and
	 * by sendVerify.
	 */
	private final StringBuilder input = new StringBuilder();
	/**
	 * A verify code of one to eight digits.
	 */
	private final String codePattern = "[0-9]{1,8}$";
	/**
	 * An amount from 0 to 9999 with no leading zero and at most two decimals: 12.5 and 0.05 pass,
	 * while 012, 10000 and 3.141 fail.
	 */
	private final String numberPattern = "^(0|[1-9]{1}[0-9]{0,3})(\\.[0-9]{1,2})?$";

	private LinearLayout progressLayout;
	private ProgressBar progressBar;
	private TextView tipView;
	private TextView userTextView;
	private LinearLayout autoVerifyLayout;
	private ImageView qrView;
	private LinearLayout codeLayout;
	private TextView display;
	private TextView idView;
	private View statusView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setGravity(Gravity.CENTER_HORIZONTAL);
		root.setBackgroundColor(Color.WHITE);

		tipView = addText(root);
		progressLayout = new LinearLayout(this);
		progressBar = new ProgressBar(this);
		progressLayout.addView(progressBar);
		root.addView(progressLayout);
		userTextView = addText(root);

		autoVerifyLayout = new LinearLayout(this);
		autoVerifyLayout.setOrientation(LinearLayout.VERTICAL);
		autoVerifyLayout.setVisibility(View.GONE);
		qrView = new ImageView(this);
		autoVerifyLayout.addView(qrView);
		Button codeButton = new Button(this);
		codeButton.setText("输入验证码");
		codeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Ignored until sendVerify has run; after that it clears the old entry and swaps
				// the QR pane for the keypad.
				if (codeMode) {
					input.setLength(0);
					display.setText(null);
					tipView.setText("请输入验证码");
					autoVerifyLayout.setVisibility(View.GONE);
					codeLayout.setVisibility(View.VISIBLE);
				}
			}
		});
		autoVerifyLayout.addView(codeButton);
		root.addView(autoVerifyLayout);

		codeLayout = new LinearLayout(this);
		codeLayout.setOrientation(LinearLayout.VERTICAL);
		codeLayout.setVisibility(View.GONE);
		display = addText(codeLayout);
		GridView keypad = new GridView(this);
		keypad.setNumColumns(3);
		keypad.setAdapter(new KeypadAdapter(this));
		keypad.setOnItemClickListener(new KeypadClickListener(this));
		codeLayout.addView(keypad);
		root.addView(codeLayout);

		idView = addText(root);
		statusView = new View(this);
		statusView.setVisibility(View.GONE);
		// A 24-pixel strip across the full width, hidden until shown through getStatusView.
		root.addView(statusView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 24));
		setContentView(root);

		// Every view exists before the SDK starts, so the accessors the callback uses return real
		// views, never null.
		Intent data = getIntent();
		extend = data.getStringExtra(EXTRA_EXTEND_PARAMS);
		sdk = ZenvaVanSDK.getInstance();
		// init must come before startVerify; debug defaults to false.
		sdk.init(this, new ZenvaVanActivityCallback(this), data.getBooleanExtra(EXTRA_DEBUG, false));
		// Missing extras arrive as null; extend is also stored for getExtend.
		sdk.startVerify(data.getStringExtra(EXTRA_PASS_ID), data.getStringExtra(EXTRA_PASS_KEY), extend,
				data.getStringExtra(EXTRA_NUMBER));
	}

	/**
	 * Views are appended in call order, and that order is their order on screen.
	 */
	private TextView addText(LinearLayout parent) {
		TextView tv = new TextView(this);
		tv.setTextColor(Color.BLACK);
		tv.setGravity(Gravity.CENTER);
		parent.addView(tv);
		return tv;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The SDK resumes after the activity does and pauses before it does, so its active span
		// lies inside the activity's foreground time.
		sdk.resume(this);
	}

	@Override
	protected void onPause() {
		sdk.pause(this);
		super.onPause();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Intents delivered to the running instance are passed on to the SDK as well.
		sdk.onNewIntent(intent);
	}

	@Override
	protected void onDestroy() {
		// Ends the session before the activity is torn down, whether or not verification finished.
		sdk.endVerify();
		super.onDestroy();
	}

	/**
	 * These static accessors take the activity as an argument, letting other classes in the
	 * package read its private fields.
	 */
	static boolean isCodeMode(ZenvaVanActivity act) {
		return act.codeMode;
	}

	static ZenvaVanSDK getSdk(ZenvaVanActivity act) {
		return act.sdk;
	}

	static StringBuilder getInput(ZenvaVanActivity act) {
		return act.input;
	}

	static String getCodePattern(ZenvaVanActivity act) {
		return act.codePattern;
	}

	static String getNumberPattern(ZenvaVanActivity act) {
		return act.numberPattern;
	}

	static TextView getDisplay(ZenvaVanActivity act) {
		return act.display;
	}

	/** After an amount is submitted: back to sending the pass, the keypad taking codes. */
	static void clearInput(ZenvaVanActivity act) {
		// sendVerify also empties input and sets codeMode, so the keypad takes codes again.
		act.display.setText(null);
		sendVerify(act);
	}

	static View getProgressLayout(ZenvaVanActivity act) {
		return act.progressLayout;
	}

	static View getAutoVerifyLayout(ZenvaVanActivity act) {
		return act.autoVerifyLayout;
	}

	static View getCodeLayout(ZenvaVanActivity act) {
		return act.codeLayout;
	}

	static TextView getTipView(ZenvaVanActivity act) {
		return act.tipView;
	}

	static TextView getUserTextView(ZenvaVanActivity act) {
		return act.userTextView;
	}

	static TextView getIdView(ZenvaVanActivity act) {
		return act.idView;
	}

	static String getExtend(ZenvaVanActivity act) {
		return act.extend;
	}

	static View getStatusView(ZenvaVanActivity act) {
		return act.statusView;
	}

	static View getProgressBar(ZenvaVanActivity act) {
		return act.progressBar;
	}

	/** Draws the pass QR code (nothing when the SDK has none). */
	static void setQRCode(ZenvaVanActivity act, String content) {
		if (content == null) {
			act.qrView.setImageBitmap(null);
			return;
		}
		try {
			// Fixed 240 by 240 bitmap. Module (x, y) goes to index y * 240 + x, so (3, 2) lands at
			// 483, and it is black when set.
			int size = 240;
			BitMatrix matrix = new MultiFormatWriter().encode(content, BarcodeFormat.QR_CODE, size, size);
			int[] pixels = new int[size * size];
			for (int y = 0; y < size; y++) {
				for (int x = 0; x < size; x++) {
					pixels[y * size + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
				}
			}
			Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, size, 0, 0, size, size);
			act.qrView.setImageBitmap(bitmap);
		} catch (Exception e) {
			// On an encoding failure only the trace is printed, and the previous image stays on
			// screen.
			e.printStackTrace();
		}
	}

	/** The pass is being sent (sound, NFC): show its QR code; the keypad takes the stamp's code. */
	static void sendVerify(ZenvaVanActivity act) {
		// Turns the code button on and drops any half-typed entry before switching panes.
		act.codeMode = true;
		act.input.setLength(0);
		act.tipView.setText("请将手机靠近印章");
		act.codeLayout.setVisibility(View.GONE);
		act.autoVerifyLayout.setVisibility(View.VISIBLE);
	}

	static void setVerifySuccess(ZenvaVanActivity act, boolean success) {
		// The caller sees RESULT_OK only for success; the result is delivered when the activity
		// finishes.
		act.setResult(success ? RESULT_OK : RESULT_CANCELED);
	}
}
