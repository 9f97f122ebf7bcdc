package com.dalribex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import com.dalribex.ui.ActMain;
import com.dalribex.ui.ActWelcome;
import com.dalribex.ui.R;
import com.dalribex.ui.passport.ActLogin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.concurrent.Callable;

import standin.StandInServer;

/**
 * Runs the app as its host would: from the launcher screen through every screen the app opens, with
 * the stand-in servers behind it.
 */
public final class App {

	private App() {
	}

	/** Idles the main looper (HTTP replies are posted to it from the pool) until the condition holds. */
	public static void until(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 15000;
		try {
			while (!condition.call()) {
				if (System.currentTimeMillis() > end) {
					throw new AssertionError("timed out waiting for the app");
				}
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(20);
			}
		} catch (AssertionError | RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Waits, as a user does, until no loading dialog covers the screen. */
	public static void loaded() {
		until(() -> ShadowAlertDialog.getLatestAlertDialog() == null || !ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	/** The next screen the app opens, started the way the system starts it. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next() {
		final Intent[] intent = new Intent[1];
		until(() -> (intent[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		try {
			Class<T> cls = (Class<T>) Class.forName(intent[0].getComponent().getClassName());
			// the system hands the new screen a copy of the intent's extras, not the opener's objects
			Parcel copy = Parcel.obtain();
			intent[0].writeToParcel(copy, 0);
			copy.setDataPosition(0);
			return Robolectric.buildActivity(cls, Intent.CREATOR.createFromParcel(copy)).setup().get();
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	/** Starts the app from its launcher screen and follows it to the main screen. */
	public static ActMain start() {
		StandInServer.start();
		Robolectric.buildActivity(ActWelcome.class).setup();
		Activity act = afterSplash();
		while (!(act instanceof ActMain)) {
			act = next();
		}
		return (ActMain) act;
	}

	/** Lets the splash's minimum time pass on the main looper's clock; the screen that opens then. */
	public static <T extends Activity> T afterSplash() {
		until(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
			return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
		});
		return next();
	}

	/** A finger pulling the list down from a row at its top and letting go. */
	public static void pull(View v) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 600, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_MOVE, 100, 600, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 100, 600, 0));
	}

	/** Logs in from the main screen (More button, then the login screen); the main screen that opens then. */
	public static ActMain login(ActMain main, String phone, String password) {
		main.findViewById(R.id.main_ib_bottom_more).performClick();
		Activity act = next();
		if (!(act instanceof ActLogin)) {
			act = next();
		}
		((EditText) act.findViewById(R.id.login_et_phone)).setText(phone);
		((EditText) act.findViewById(R.id.login_et_psw)).setText(password);
		act.findViewById(R.id.tv_login).performClick();
		return next();
	}

	/** A new user (with a phone number of its own) who registered before, logged in on a started app. */
	public static ActMain startAs(String phone) {
		StandInServer.start();
		StandInServer.addUser(phone, "123456");
		return login(start(), phone, "123456");
	}

	/** Starts the activity of the main screen's current tab from its tab intent, as the tab host does. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T tab(ActMain main) {
		TabHost host = main.getTabHost();
		Intent intent = shadowOf(shadowOf(host).getCurrentTabSpec()).getContentAsIntent();
		try {
			Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
			org.robolectric.android.controller.ActivityController<T> c = Robolectric.buildActivity(cls, intent);
			shadowOf(c.get()).setParent(main);
			return c.setup().get();
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	/** The user the server stored for this phone. */
	public static JSONObject user(String phone) throws JSONException {
		JSONArray users = new JSONObject(StandInServer.dump()).getJSONArray("users");
		for (int i = 0; i < users.length(); i++) {
			if (phone.equals(users.getJSONObject(i).optString("mobile"))) {
				return users.getJSONObject(i);
			}
		}
		throw new AssertionError("no user " + phone);
	}

	public static long uid(String phone) throws JSONException {
		return user(phone).getLong("uid");
	}

	/** The newest wallet record of the card (by card template) that the user owns, or null. */
	public static JSONObject walletRecord(String cardId, long owner) throws JSONException {
		JSONArray w = new JSONObject(StandInServer.dump()).getJSONArray("wallet");
		for (int i = w.length() - 1; i >= 0; i--) {
			if (w.getJSONObject(i).getString("card_id").equals(cardId) && w.getJSONObject(i).getLong("owner") == owner) {
				return w.getJSONObject(i);
			}
		}
		return null;
	}

	/** Waits until the view's background is the picture (this wide) that the app loaded by its address, not a placeholder. */
	public static void showsPicture(View v, int width) {
		until(() -> v.getBackground() instanceof BitmapDrawable && ((BitmapDrawable) v.getBackground()).getBitmap() != null
				&& ((BitmapDrawable) v.getBackground()).getBitmap().getWidth() == width);
	}

	/** Every text on the screen, one per line. */
	public static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		if (v instanceof TextView && v.getVisibility() == View.VISIBLE && ((TextView) v).getText().length() > 0) {
			sb.append(((TextView) v).getText()).append('\n');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				sb.append(texts(((ViewGroup) v).getChildAt(i)));
			}
		}
		return sb.toString();
	}
}
