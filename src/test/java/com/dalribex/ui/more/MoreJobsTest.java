/*
 * Drives the More tab's account, profile, favourites, QR card, sent cards, feedback, about and
 * update flows through real screens under Robolectric, and checks both what each screen shows and
 * what StandInServer holds afterwards. Each test uses its own phone number, opens screens by
 * clicking and takes the screen just started from App.next, while asynchronous work is awaited by
 * handing a condition to App.until. Camera, crop and gallery apps are played by helpers that
 * answer the screen's for-result requests, and Client seeds server data through the same HTTP API
 * before the app logs in. Results between screens are delivered by hand with receiveResult.
 */
package com.dalribex.ui.more;

import static com.dalribex.App.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalribex.App;
import com.dalribex.config.QrConfig;
import com.dalribex.enums.IntentExtraType;
import com.dalribex.ui.ActApplication;
import com.dalribex.ui.ActMain;
import com.dalribex.ui.R;
import com.dalribex.ui.card.ActBrand;
import com.dalribex.ui.friend.ActUserFav;
import com.dalribex.ui.friend.ActUserInfo;
import com.dalribex.ui.wallet.ActWalletMessage;
import com.dalribex.utils.DateUtilsNew;
import com.dalribex.view.wheelview.WheelView;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import standin.StandInServer;

/** G1–G17: my account, my profile, favourites, my QR card, sent cards, feedback, about, updates. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MoreJobsTest {

	// ---------------------------------------------------------------- helpers

	/**
	 * The phone's media store, as far as the system asks it when the app hands a camera a file to
	 * write into (it scans the file and names it by its Uri).
	 */
	public static class MediaStandIn extends android.content.ContentProvider {
		/**
		 * Answers any method with a Bundle whose EXTRA_STREAM is the file Uri of arg, so a path
		 * passed in comes back as a file Uri of that path; method and extras are ignored, and a
		 * null arg would fail in File's constructor.
		 */
		@Override
		public android.os.Bundle call(String method, String arg, android.os.Bundle extras) {
			android.os.Bundle out = new android.os.Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		@Override
		public boolean onCreate() {
			// Returning true reports the provider as started; it has no state to set up.
			return true;
		}

		/**
		 * Nothing is ever stored or found: query, getType and insert give null, and delete and
		 * update report zero rows.
		 */
		@Override
		public android.database.Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, android.content.ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String s, String[] a) {
			return 0;
		}

		@Override
		public int update(Uri uri, android.content.ContentValues values, String s, String[] a) {
			return 0;
		}
	}

	@org.junit.Before
	public void phone() {
		// Runs before each test: registers MediaStandIn under the media store's authority so calls
		// to that authority reach it, and marks external storage as mounted so screens that write
		// photos there find it available.
		Robolectric.setupContentProvider(MediaStandIn.class, MediaStore.AUTHORITY);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** The More tab of a freshly logged-in user. */
	private static ActMorePage more(ActMain main) {
		// Clicking the bottom More button switches ActMain to the More tab; App.tab then returns
		// that tab's activity, typed by the caller.
		main.findViewById(R.id.main_ib_bottom_more).performClick();
		return App.tab(main);
	}

	/** My info page, opened from the More tab. */
	private static ActMeInfo meInfo(String phone) {
		// App.startAs gives ActMain for this phone's user; the info row click starts ActMeInfo,
		// which App.next returns.
		ActMorePage more = more(App.startAs(phone));
		more.findViewById(R.id.more_ll_userinfo).performClick();
		return App.next();
	}

	/** The user comes back to a screen (it is started again). */
	private static void comeBack(Activity act) {
		// Calls the screen's own onStart by reflection instead of moving its lifecycle, so
		// whatever refresh it does there runs again on the same instance.
		org.robolectric.util.ReflectionHelpers.callInstanceMethod(act, "onStart");
	}

	private static String string(int id) {
		// Resolves resource strings through the test application, so expected texts follow the
		// locale of the run.
		return RuntimeEnvironment.getApplication().getString(id);
	}

	private static void waitToast(String text) {
		// The test moves on only once a toast with exactly this text has been shown; showedToast
		// looks at every toast shown, not only the latest.
		App.until(() -> ShadowToast.showedToast(text));
	}

	/** A message of the server, in the language the app asked for. */
	private static void waitToast(String zh, String en) {
		// Accepts either wording, since the server's message depends on the language the app asked
		// for.
		App.until(() -> ShadowToast.showedToast(zh) || ShadowToast.showedToast(en));
	}


	/** The server's records of one table that belong to this user. */
	private static JSONArray records(String table, String key, long uid) throws Exception {
		// Reads the whole server state through StandInServer.dump, takes the array named by table
		// and keeps the objects whose key field equals uid. optLong gives 0 for a missing field,
		// so a record without the key is kept only for uid 0; no match gives an empty array, not
		// null.
		JSONArray all = new JSONObject(StandInServer.dump()).getJSONArray(table);
		JSONArray out = new JSONArray();
		for (int i = 0; i < all.length(); i++) {
			if (all.getJSONObject(i).optLong(key) == uid) {
				out.put(all.getJSONObject(i));
			}
		}
		return out;
	}

	/**
	 * Sets the text straight into the EditText and returns it, so a test can keep the value it
	 * typed for later assertions.
	 */
	private static String typed(Activity act, int id, String text) {
		((EditText) act.findViewById(id)).setText(text);
		return text;
	}

	/** Clicks a row of a list as the user taps it. */
	private static void tapRow(ListView lv, int position) {
		// Builds a fresh row with a null convertView and passes it to performItemClick with id 0,
		// so the listener gets the position but a row not attached to the list.
		lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, 0);
	}

	private static int rowWith(ListView lv, String text) {
		// Returns the first matching position in adapter order, building each row fresh; with
		// header views the adapter's positions include them. No match fails the test with an
		// AssertionError.
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			if (App.texts(lv.getAdapter().getView(i, null, lv)).contains(text)) {
				return i;
			}
		}
		throw new AssertionError("no row with " + text);
	}

	/** The texts of every row of a list, as the user scrolls through it. */
	private static String rows(ListView lv) {
		// Concatenates the texts of all rows with no separator, so a contains check could match
		// across a row boundary.
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			sb.append(App.texts(lv.getAdapter().getView(i, null, lv)));
		}
		return sb.toString();
	}

	private static AlertDialog dialog() {
		// The latest dialog Robolectric recorded, which may be one shown earlier and since
		// dismissed; tests needing a new one compare identities.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** A picture as a camera takes it: a gradient with a red square in the middle. */
	private static Bitmap photo() {
		// 640 by 480, blue background and a red square from (220,140) to (420,340), so red is
		// centred and every corner is blue.
		Bitmap b = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		c.drawColor(Color.BLUE);
		android.graphics.Paint p = new android.graphics.Paint();
		p.setColor(Color.RED);
		c.drawRect(220, 140, 420, 340, p);
		return b;
	}

	/** What the gallery or crop app hands back: the picture cut to a square and scaled to outputX × outputY. */
	private static Intent cropped(Bitmap source, Intent request) {
		// Missing outputX or outputY default to 200. For photo(): side is min(640,480)=480 and the
		// cut starts at ((640-480)/2, 0) = (80, 0), so the red square lands at 140..340 on both
		// axes; scaled to 200 it covers about 58..142, keeping the centre red and the corners
		// blue. The bitmap goes back in the "data" extra.
		int w = request.getIntExtra("outputX", 200), h = request.getIntExtra("outputY", 200);
		int side = Math.min(source.getWidth(), source.getHeight());
		Bitmap square = Bitmap.createBitmap(source, (source.getWidth() - side) / 2, (source.getHeight() - side) / 2, side, side);
		return new Intent().putExtra("data", Bitmap.createScaledBitmap(square, w, h, true));
	}

	/**
	 * Plays the camera and the crop app for a screen that asked for a photo: the camera writes a
	 * JPEG to the file the app named, the crop app reads it back and returns the square thumbnail.
	 */
	private static void takePhoto(Activity act) throws Exception {
		// The order is fixed: the first for-result start must be the image capture, and only after
		// its RESULT_OK may the screen start the crop; a wrong action fails an assertEquals.
		ShadowActivity shadow = shadowOf(act);
		Intent camera = shadow.getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The camera request must name an output Uri; its path is where the app expects the JPEG,
		// so parent directories are made before writing it at quality 90.
		Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		File file = new File(out.getPath());
		file.getParentFile().mkdirs();
		try (OutputStream o = new FileOutputStream(file)) {
			photo().compress(Bitmap.CompressFormat.JPEG, 90, o);
		}
		// The camera result carries no data, so the screen must find the picture in the file it
		// named itself.
		shadow.receiveResult(camera, Activity.RESULT_OK, null);
		Intent crop = shadow.getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		Bitmap shot;
		// The crop request's data Uri is opened as a file path, so this works only when the screen
		// points the crop app at a readable file.
		try (InputStream in = new java.io.FileInputStream(crop.getData().getPath())) {
			shot = BitmapFactory.decodeStream(in);
		}
		// Answers the crop with the square thumbnail sized by the crop request's outputX and
		// outputY.
		shadow.receiveResult(crop, Activity.RESULT_OK, cropped(shot, crop));
	}

	/** Plays the gallery with crop: the user picks a picture, the gallery returns it cut as asked. */
	private static void pickPhoto(Activity act) {
		ShadowActivity shadow = shadowOf(act);
		// The next for-result start must be a GET_CONTENT pick; it is answered at once with
		// photo() cut and scaled as the pick intent's extras ask.
		Intent pick = shadow.getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		shadow.receiveResult(pick, Activity.RESULT_OK, cropped(photo(), pick));
	}

	/** A call to the stand-in backend as another client of the same user would make it (test setup). */
	private static final class Client {
		/**
		 * Starts empty; after login it holds only the name=value part of the session cookie, sent
		 * with every later call.
		 */
		private String cookie = "";

		Client(String phone) throws Exception {
			// Logs this phone in with password 123456, the one the tests give each added user; the
			// reply's cookie is kept.
			call("http://api.vendor.example/passport.php", "a", "login", "m", "passport", "logname", phone, "password", "123456");
		}

		JSONObject call(String url, String... kv) throws Exception {
			// kv alternates names and values and must have even length, or kv[i + 1] runs past the
			// end. Values are URL-encoded as UTF-8, names are not, and the first pair has no
			// leading '&': "a","b","c","d" becomes a=b&c=d.
			StringBuilder body = new StringBuilder();
			for (int i = 0; i < kv.length; i += 2) {
				body.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
			}
			HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			c.setRequestProperty("Cookie", cookie);
			c.getOutputStream().write(body.toString().getBytes("UTF-8"));
			// Reading a header makes the connection send the written body and read the response;
			// an absent Set-Cookie keeps the cookie from earlier calls.
			String set = c.getHeaderField("Set-Cookie");
			if (set != null) {
				cookie = set.split(";")[0];
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try (InputStream in = c.getInputStream()) {
				byte[] buf = new byte[4096];
				// read returns -1 at end of stream, which ends the loop; the whole body is
				// buffered before being parsed as JSON.
				for (int n; (n = in.read(buf)) > 0; ) {
					out.write(buf, 0, n);
				}
			}
			JSONObject reply = new JSONObject(out.toString("UTF-8"));
			// A reply whose result is not "ok" fails the test at once with the full reply as
			// message, so seeding errors show where they happen.
			assertEquals(reply.toString(), "ok", reply.optString("result"));
			return reply;
		}
	}

	/**
	 * Endpoint of UpdateUserInfo, used to seed gender and birthday before the app logs in.
	 */
	private static final String PROFILE = "http://api.service.example/api.php";
	/**
	 * Endpoint of AddToMyBrand, used to seed favourites.
	 */
	private static final String FAVOURITES = "http://mp.service.example/api.php";

	// ---------------------------------------------------------------- G1–G8: my account and profile

	@Test
	public void g1_myAccountHeaderAndInfoPage() {
		// A fresh user: the More header shows the phone and the app version, and the info page
		// shows the phone as name and the nan string as gender.
		String phone = "13900800001";
		ActMorePage more = more(App.startAs(phone));
		String header = App.texts(more.getWindow().getDecorView());
		assertTrue(header, header.contains(phone));
		assertTrue(header, header.contains(ActApplication.appVersion));

		more.findViewById(R.id.more_ll_userinfo).performClick();
		ActMeInfo info = App.next();
		assertEquals(string(R.string.nan), ((TextView) info.findViewById(R.id.tv_me_info_sex)).getText().toString());
		assertEquals(phone, ((TextView) info.findViewById(R.id.tv_me_info_name)).getText().toString());
		String page = App.texts(info.getWindow().getDecorView());
		assertTrue(page, page.contains(string(R.string.title_me_info)));
	}

	@Test
	public void g3_changeMyNickname() throws Exception {
		String phone = "13900800003";
		ActMorePage more = more(App.startAs(phone));
		more.findViewById(R.id.more_ll_userinfo).performClick();
		ActMeInfo info = App.next();
		info.findViewById(R.id.rl_me_info_name).performClick();
		ActSettingNickname edit = App.next();
		String name = typed(edit, R.id.setting_nickname_et_message, "小青");
		// Saving must toast success, close the editor and change the nickname in the user record
		// App.user returns.
		edit.findViewById(R.id.title_ib_right).performClick();
		waitToast(string(R.string.save_success));
		assertTrue(edit.isFinishing());
		assertEquals(name, user(phone).getString("nickname"));

		// comeBack reloads the info page in place, which must then show the new name.
		comeBack(info);
		assertEquals(name, ((TextView) info.findViewById(R.id.tv_me_info_name)).getText().toString());

		// back on the More tab, the header shows the new name
		info.onBackPressed();
		// The finished info screen's result code and intent are delivered to the More tab by hand;
		// the header must show the new name after that.
		shadowOf(more).receiveResult(info.getIntent(), shadowOf(info).getResultCode(), shadowOf(info).getResultIntent());
		assertEquals(name, ((TextView) more.findViewById(R.id.tv_more_user_name)).getText().toString());
	}

	@Test
	public void g4_setMyLoginNameOnce() throws Exception {
		String phone = "13900800004";
		ActMeInfo info = meInfo(phone);
		info.findViewById(R.id.rl_me_info_account).performClick();
		ActSettingLoginName edit = App.next();
		String name = typed(edit, R.id.setting_loginname_et, "qing2024");
		// Saving must toast success, close the editor and set login_name on the server.
		edit.findViewById(R.id.title_ib_right).performClick();
		waitToast(string(R.string.setting_loginname_success));
		assertTrue(edit.isFinishing());
		assertEquals(name, user(phone).getString("login_name"));

	}

	@Test
	public void g5_changeMyGender() throws Exception {
		String phone = "13900800005";
		ActMeInfo info = meInfo(phone);
		info.findViewById(R.id.rl_me_info_sex).performClick();
		ActSettingGender edit = App.next();
		// Choosing female shows the female tick and hides the male one; saving stores gender 0 and
		// the info page then shows the nv string.
		edit.findViewById(R.id.setting_gender_ll_female).performClick();
		assertEquals(View.VISIBLE, edit.findViewById(R.id.setting_gender_iv_female).getVisibility());
		assertEquals(View.GONE, edit.findViewById(R.id.setting_gender_iv_male).getVisibility());
		edit.findViewById(R.id.title_ib_right).performClick();
		waitToast(string(R.string.save_success));
		assertTrue(edit.isFinishing());
		assertEquals(0, user(phone).getInt("gender"));
		comeBack(info);
		assertEquals(string(R.string.nv), ((TextView) info.findViewById(R.id.tv_me_info_sex)).getText().toString());
	}

	@Test
	public void g6_changeMyBirthdayHidingTheYear() throws Exception {
		String phone = "13900800006";
		// The birthday is seeded through Client before login, so the first open of the editor
		// shows what the server holds, 1990-03-15.
		StandInServer.start();
		StandInServer.addUser(phone, "123456");
		new Client(phone).call(PROFILE, "a", "UpdateUserInfo", "m", "User", "year", "1990", "month", "03", "day", "15");
		ActMorePage more = more(App.login(App.start(), phone, "123456"));
		more.findViewById(R.id.more_ll_userinfo).performClick();
		ActMeInfo info = App.next();
		info.findViewById(R.id.rl_me_info_birthday).performClick();
		ActSettingBirthday before = App.next();
		assertEquals("1990-03-15", ((TextView) before.findViewById(R.id.setting_birthday_tv_birthday)).getText().toString());
		// The first editor is closed before the entry is clicked again, so App.next returns the
		// new one.
		before.finish();
		info.findViewById(R.id.rl_me_info_birthday).performClick();
		ActSettingBirthday edit = App.next();
		WheelView year = edit.findViewById(R.id.setting_wv_year);
		WheelView month = edit.findViewById(R.id.setting_wv_month);
		WheelView day = edit.findViewById(R.id.setting_wv_day);
		// Wheel items are zero-based: year takes the index of "1995" in the year array, month item
		// 6 is July and day item 19 is the 20th, shown as 1995-07-20.
		year.setCurrentItem(java.util.Arrays.asList(DateUtilsNew.getYearArray()).indexOf("1995"));
		month.setCurrentItem(6);
		day.setCurrentItem(19);
		TextView shown = edit.findViewById(R.id.setting_birthday_tv_birthday);
		assertEquals("1995-07-20", shown.getText().toString());
		// Hiding the year drops it from the shown text only; the server still stores 19950720 with
		// is_hidden_year 1.
		edit.findViewById(R.id.setting_birthday_iv_birth_hide).performClick();
		assertEquals("07-20", shown.getText().toString());
		edit.findViewById(R.id.title_ib_right).performClick();
		waitToast(string(R.string.save_success));
		assertTrue(edit.isFinishing());
		assertEquals("19950720", user(phone).getString("birthday"));
		assertEquals(1, user(phone).getInt("is_hidden_year"));

		// opened again, the wheels stand on the stored day
		info.findViewById(R.id.rl_me_info_birthday).performClick();
		// Reopened, the text still hides the year while the year wheel stands on 1995.
		ActSettingBirthday again = App.next();
		assertEquals("07-20", ((TextView) again.findViewById(R.id.setting_birthday_tv_birthday)).getText().toString());
		assertEquals("1995", ((WheelView) again.findViewById(R.id.setting_wv_year)).getAdapter()
				.getItem(((WheelView) again.findViewById(R.id.setting_wv_year)).getCurrentItem()));
	}

	@Test
	public void g7_changeMyCity() throws Exception {
		String phone = "13900800007";
		ActMeInfo info = meInfo(phone);
		info.findViewById(R.id.rl_me_info_area).performClick();
		ActSettingPosition provinces = App.next();
		ListView lv = provinces.findViewById(R.id.setting_position_lv);
		// The province list fills asynchronously, so the adapter must exist before any row is
		// read.
		App.until(() -> lv.getAdapter() != null);
		tapRow(lv, rowWith(lv, "广东"));
		ActSettingCity cities = App.next();
		ListView clv = cities.findViewById(R.id.setting_position_lv);
		// Tapping a city saves at once: a success toast, the city screen closes and both province
		// and city are on the server.
		tapRow(clv, rowWith(clv, "深圳"));
		waitToast(string(R.string.setting_city_success));
		assertTrue(cities.isFinishing());
		assertEquals("广东", user(phone).getString("province"));
		assertEquals("深圳", user(phone).getString("city"));

		comeBack(info);
		assertEquals("深圳", ((TextView) info.findViewById(R.id.tv_me_info_area)).getText().toString());
	}

	// ---------------------------------------------------------------- G12, G15, G16

	@Test
	public void g12_myQrCard() throws Exception {
		String phone = "13900800012";
		ActMorePage more = more(App.startAs(phone));
		more.findViewById(R.id.more_ll_qr).performClick();
		ActSettingQr qr = App.next();
		// The member number shown is 100000 plus the uid, so uid 12 would show 100012.
		long uid = user(phone).getLong("uid");
		String page = App.texts(qr.getWindow().getDecorView());
		assertTrue(page, page.contains("会员号：" + (100000 + uid)));

		// what a scanner reads off the screen
		Bitmap code = ((BitmapDrawable) qr.findViewById(R.id.setting_qr_iv_qr).getBackground()).getBitmap();
		// Fully transparent pixels become white, so the binarizer sees the code on a light
		// background.
		int[] px = new int[code.getWidth() * code.getHeight()];
		code.getPixels(px, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
		for (int i = 0; i < px.length; i++) {
			px[i] = Color.alpha(px[i]) == 0 ? Color.WHITE : px[i];
		}
		// A 40-pixel white margin goes on every side as a quiet zone; framed treats the code as
		// square, w by w, so a code 200 wide becomes 280 by 280.
		int pad = 40, w = code.getWidth() + 2 * pad;
		int[] framed = new int[w * w];
		java.util.Arrays.fill(framed, Color.WHITE);
		for (int y = 0; y < code.getHeight(); y++) {
			System.arraycopy(px, y * code.getWidth(), framed, (y + pad) * w + pad, code.getWidth());
		}
		// The decoded text must be QrConfig's user prefix followed by the raw uid, not the member
		// number.
		String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, w, framed)))).getText();
		assertEquals(new QrConfig().getQrUser() + uid, text);
	}

	@Test
	public void g15_sendFeedback() throws Exception {
		String phone = "13900800015";
		ActMorePage more = more(App.startAs(phone));
		more.findViewById(R.id.setting_info_feedback_ll).performClick();
		// After the typed text is sent, the screen toasts success and closes.
		ActSettingFeedback fb = App.next();
		String text = typed(fb, R.id.setting_fb_et, "希望能按城市筛选品牌");
		fb.findViewById(R.id.title_ib_right).performClick();
		waitToast(string(R.string.feedback_success));
		assertTrue(fb.isFinishing());
		// Exactly one feedback record for this uid, whose content is the typed text.
		JSONArray stored = records("feedback", "uid", user(phone).getLong("uid"));
		assertEquals(1, stored.length());
		assertEquals(text, stored.getJSONObject(0).getString("content"));
	}

	@Test
	public void g16_about() {
		// The About page must show a non-empty app version and the about title string.
		ActMorePage more = more(App.startAs("13900800016"));
		more.findViewById(R.id.setting_info_about).performClick();
		ActSettingAbout about = App.next();
		String page = App.texts(about.getWindow().getDecorView());
		assertTrue(page, ActApplication.appVersion.length() > 0 && page.contains(ActApplication.appVersion));
		assertTrue(page, page.contains(string(R.string.about_us_title_dalribex)));
	}
	@Test
	public void g2_changeMyAvatarWithTheCamera() throws Exception {
		String phone = "13900800002";
		ActMorePage more = more(App.startAs(phone));
		more.findViewById(R.id.more_ll_userinfo).performClick();
		ActMeInfo info = App.next();
		// Dialog item 0 takes the camera path; takePhoto then plays camera and crop.
		info.findViewById(R.id.iv_me_info_avatar).performClick();
		shadowOf(dialog()).clickOnItem(0);
		takePhoto(info);
		waitToast(string(R.string.save_success));

		// The avatar field holds the uploaded file's address; decoded, it must be the 200-wide
		// thumbnail, red at (100,100) and blue at (5,5), as the numbers in cropped() predict.
		String url = user(phone).getString("avatar");
		assertTrue(url, url.startsWith("http://upload.vendor.example/files/"));
		Bitmap stored = BitmapFactory.decodeStream(new URL(url).openStream());
		assertEquals(200, stored.getWidth());
		int centre = stored.getPixel(100, 100), corner = stored.getPixel(5, 5);
		assertTrue(Color.red(centre) > 200 && Color.blue(centre) < 60 && Color.blue(corner) > 200);
		// ManageMe's cached user must carry the same address the server stored.
		assertEquals(url, com.dalribex.manage.ManageMe.getMe(info).getAvatar());
		assertNotNull(((android.widget.ImageView) info.findViewById(R.id.iv_me_info_avatar)).getDrawable());

		// back on the More tab, the header loads the new avatar from its address; so does my QR card (G12)
		info.onBackPressed();
		// The info result is handed to the More tab by hand, then App.showsPicture is asked, with
		// 200, about the header avatar and the QR card's avatar.
		shadowOf(more).receiveResult(info.getIntent(), shadowOf(info).getResultCode(), shadowOf(info).getResultIntent());
		App.showsPicture(more.findViewById(R.id.iv_more_user_avatar), 200);
		more.findViewById(R.id.more_ll_qr).performClick();
		ActSettingQr qr = App.next();
		App.showsPicture(qr.findViewById(R.id.setting_qr_iv_avatar), 200);
	}

	@Test
	public void g8_myProfilePageAndItsBackground() throws Exception {
		String phone = "13900800008";
		ActMeInfo info = meInfo(phone);
		info.findViewById(R.id.rl_me_info_me).performClick();
		ActUserInfo page = App.next();
		// On the user's own profile the name shows the phone and the send button is gone.
		assertEquals(phone, ((TextView) page.findViewById(R.id.tv_user_info_name)).getText().toString());
		assertEquals(View.GONE, page.findViewById(R.id.btn_user_info_send).getVisibility());

		page.findViewById(R.id.iv_user_info_avatar).performClick();
		// Item 1 takes the gallery path, answered by pickPhoto.
		shadowOf(dialog()).clickOnItem(1);
		pickPhoto(page);
		// The upload is asynchronous: first wait for custom_bg to fill on the server, then for
		// ManageMe's cached user to hold the same address.
		App.until(() -> !user(phone).getString("custom_bg").isEmpty());
		String url = user(phone).getString("custom_bg");
		App.until(() -> url.equals(com.dalribex.manage.ManageMe.getMe(page).getCustomBg()));
		assertEquals(200, BitmapFactory.decodeStream(new URL(url).openStream()).getWidth());
		assertTrue(page.findViewById(R.id.iv_user_info_bg).getBackground() instanceof BitmapDrawable);

		// opened again, the page loads the background from its address
		info.findViewById(R.id.rl_me_info_me).performClick();
		ActUserInfo again = App.next();
		App.showsPicture(again.findViewById(R.id.iv_user_info_bg), 200);

		// a gallery that hands back the picture's address instead: the background is read from there
		again.findViewById(R.id.iv_user_info_avatar).performClick();
		shadowOf(dialog()).clickOnItem(1);
		// The pick is answered with only a file Uri as data and no "data" bitmap, so the screen
		// must read the picture from that file; the test waits until custom_bg differs from the
		// first address.
		Intent pick = shadowOf(again).getNextStartedActivityForResult().intent;
		File picked = new File(again.getCacheDir(), "picked.jpg");
		try (OutputStream o = new FileOutputStream(picked)) {
			photo().compress(Bitmap.CompressFormat.JPEG, 90, o);
		}
		shadowOf(again).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		App.until(() -> !url.equals(user(phone).getString("custom_bg")));
	}

	// ---------------------------------------------------------------- G9–G11: favourites

	/** The tag with this text on ActUserFav's list, or null. */
	private static TextView tag(ActUserFav act, String text) {
		// Returns the first matching view of any row, using findViewsWithText with
		// FIND_VIEWS_WITH_TEXT, which matches contained text ignoring case; null while the list
		// has no adapter or no row has the text, so callers can wait on it with App.until.
		ListView lv = act.findViewById(R.id.lv_user_info_brand);
		for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) {
			View row = lv.getAdapter().getView(i, null, lv);
			java.util.ArrayList<View> found = new java.util.ArrayList<View>();
			row.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
			if (!found.isEmpty()) {
				return (TextView) found.get(0);
			}
		}
		return null;
	}

	@Test
	public void g9_seeMyFavouritesAndOpenOneAsABrand() throws Exception {
		String phone = "13900800009";
		StandInServer.start();
		StandInServer.addUser(phone, "123456");
		// The favourite is seeded through Client as brand id 5, type 3, before the app logs in.
		new Client(phone).call(FAVOURITES, "a", "User", "m", "AddToMyBrand", "brandId", "5", "brandType", "3", "brandName", "星光影城");
		ActMorePage more = more(App.login(App.start(), phone, "123456"));
		more.findViewById(R.id.more_ll_userinfo).performClick();
		ActMeInfo info = App.next();
		info.findViewById(R.id.rl_me_info_like).performClick();
		ActUserFav favs = App.next();
		// The list loads asynchronously; it must carry both the brand name and the second expected
		// tag text.
		App.until(() -> tag(favs, "星光影城") != null);
		assertNotNull(tag(favs, "娱乐"));

		// Clicking the brand's tag opens ActBrand with brandId "5" as a string extra and the brand
		// name as title.
		tag(favs, "星光影城").performClick();
		ActBrand brand = App.next();
		assertEquals("5", brand.getIntent().getStringExtra(IntentExtraType.brandId.name()));
		assertEquals("星光影城", ((TextView) brand.findViewById(R.id.title_tv_title)).getText().toString());
	}

	/** Adds a favourite on ActAddFav as the user types it; the result the screen closes with. */
	private static Intent addFav(String label, int type) {
		// Precondition: the screen just started is ActAddFav. The wheel position is zero-based
		// while the stored type is one higher, so position 1 stores type 2. The screen must finish
		// with the success toast and RESULT_OK; its result intent is returned for the caller to
		// deliver.
		ActAddFav add = App.next();
		add.findViewById(R.id.add_fav_ll_type).performClick();
		((WheelView) add.findViewById(R.id.add_fav_wv_type)).setCurrentItem(type);
		add.findViewById(R.id.add_fav_et_label).performClick();
		typed(add, R.id.add_fav_et_label, label);
		add.findViewById(R.id.title_ib_right).performClick();
		App.until(add::isFinishing);
		assertEquals(string(R.string.add_fav_add_success), ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
		return shadowOf(add).getResultIntent();
	}

	@Test
	public void g10_addAFavourite() throws Exception {
		String phone = "13900800010";
		ActMeInfo info = meInfo(phone);
		info.findViewById(R.id.rl_me_info_like).performClick();
		ActUserFav favs = App.next();
		favs.findViewById(R.id.title_ib_right).performClick();
		// peek leaves the started request in place, so App.next can still hand out ActAddFav while
		// the test keeps the intent to answer it.
		Intent request = shadowOf(favs).peekNextStartedActivityForResult().intent;
		Intent result = addFav("抹茶拿铁", 1);
		long uid = user(phone).getLong("uid");
		JSONArray stored = records("favourites", "uid", uid);
		assertEquals(1, stored.length());
		assertEquals("抹茶拿铁", stored.getJSONObject(0).getString("label"));
		assertEquals(2, stored.getJSONObject(0).getInt("type"));
		shadowOf(favs).receiveResult(request, Activity.RESULT_OK, result);
		App.until(() -> tag(favs, "抹茶拿铁") != null);

		// the older favourites list (ActMyFav) adds the new label from the result
		ActMyFav mine = Robolectric.buildActivity(ActMyFav.class).setup().get();
		ListView lv = mine.findViewById(R.id.my_fav_lv);
		App.until(() -> lv.getAdapter().getCount() == 1);
		mine.findViewById(R.id.title_ib_right).performClick();
		request = shadowOf(mine).peekNextStartedActivityForResult().intent;
		result = addFav("跳舞", 2);
		shadowOf(mine).receiveResult(request, Activity.RESULT_OK, result);
		// Both rows are read together because the order of the two entries is not checked.
		String rows = App.texts(lv.getAdapter().getView(0, null, lv)) + App.texts(lv.getAdapter().getView(1, null, lv));
		assertTrue(rows, rows.contains("跳舞") && rows.contains("娱乐"));
		assertEquals(2, records("favourites", "uid", uid).length());
	}

	@Test
	public void g11_deleteAFavourite() throws Exception {
		String phone = "13900800011";
		StandInServer.start();
		long uid = StandInServer.addUser(phone, "123456");
		Client c = new Client(phone);
		// Two favourites seeded with brandId 0 and types 1 and 2.
		c.call(FAVOURITES, "a", "User", "m", "AddToMyBrand", "brandId", "0", "brandType", "1", "brandName", "小笼包");
		c.call(FAVOURITES, "a", "User", "m", "AddToMyBrand", "brandId", "0", "brandType", "2", "brandName", "旧书");
		App.login(App.start(), phone, "123456");
		ActMyFav mine = Robolectric.buildActivity(ActMyFav.class).setup().get();
		ListView lv = mine.findViewById(R.id.my_fav_lv);
		App.until(() -> lv.getAdapter().getCount() == 2);
		tapRow(lv, rowWith(lv, "小笼包"));
		// Tapping a row asks for confirmation; its positive button deletes, after which the list
		// and the server each keep only the other favourite.
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitToast(string(R.string.my_fav_delete_success));
		assertEquals(1, lv.getAdapter().getCount());
		assertTrue(App.texts(lv.getAdapter().getView(0, null, lv)).contains("旧书"));
		JSONArray stored = records("favourites", "uid", uid);
		assertEquals(1, stored.length());
		assertEquals("旧书", stored.getJSONObject(0).getString("label"));
	}

	// ---------------------------------------------------------------- G13, G14: sent cards

	private static ActSendCards sentCards(String phone, String friend) {
		// Seeds two users and two cards sent from phone to friend, card ids 12 and 52, each with a
		// message, then opens the sent-cards list. Rows load asynchronously, so it waits until the
		// first row past the header views carries the date label.
		StandInServer.start();
		StandInServer.addUser(phone, "123456");
		StandInServer.addUser(friend, "123456");
		StandInServer.sendCard(phone, friend, "a", "sendActivityCard", "card_id", "12", "message", "周末喝咖啡");
		StandInServer.sendCard(phone, friend, "a", "sendActivityCard", "card_id", "52", "message", "一起看电影");
		ActMorePage more = more(App.login(App.start(), phone, "123456"));
		more.findViewById(R.id.more_ll_send_cards).performClick();
		ActSendCards sent = App.next();
		ListView lv = sent.findViewById(R.id.setting_lv_sendcards);
		App.until(() -> App.texts(lv.getAdapter().getView(lv.getHeaderViewsCount(), null, lv)).contains("赠送日期"));
		return sent;
	}

	@Test
	public void g13_cardsISentAndTheirThreads() throws Exception {
		ActSendCards sent = sentCards("13900800013", "13900800113");
		ListView lv = sent.findViewById(R.id.setting_lv_sendcards);
		// The tapped card's row must lie below the other card's row, which fixes the order of the
		// two seeded cards.
		int row = rowWith(lv, "免费美式咖啡一杯");
		assertTrue(rowWith(lv, "爆米花兑换券") < row);
		tapRow(lv, row);
		// Tapping opens ActWalletMessage with the card as a WalletV2 extra; its thread must show
		// the message sent with it.
		ActWalletMessage thread = App.next();
		assertEquals("免费美式咖啡一杯", ((com.dalribex.bean.WalletV2) thread.getIntent()
				.getSerializableExtra(IntentExtraType.card.name())).getCardName());
		App.until(() -> App.texts(thread.getWindow().getDecorView()).contains("周末喝咖啡"));
	}

	@Test
	public void g14_deleteASentCard() throws Exception {
		String phone = "13900800014";
		ActSendCards sent = sentCards(phone, "13900800114");
		ListView lv = sent.findViewById(R.id.setting_lv_sendcards);
		int row = rowWith(lv, "爆米花兑换券");
		// The long-click listener is called directly, with a detached row view and id 0.
		lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getAdapter().getView(row, null, lv), row, 0);
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		App.until(() -> rows(lv).contains("免费美式咖啡一杯") && !rows(lv).contains("爆米花兑换券"));
		long uid = user(phone).getLong("uid");
		// Deleting hides rather than removes: every wallet record sent from this uid stays, with
		// hidden true only for card_id 52, the deleted card.
		JSONArray wallet = records("wallet", "from", uid);
		for (int i = 0; i < wallet.length(); i++) {
			assertEquals(wallet.getJSONObject(i).getLong("card_id") == 52, wallet.getJSONObject(i).optBoolean("hidden"));
		}
	}

	// ---------------------------------------------------------------- G17: updates

	@Test
	public void g17_checkForANewVersionAndInstallIt() throws Exception {
		String phone = "13900800017";
		ActMorePage more = more(App.startAs(phone));
		// Dialogs are compared by identity: while no newer version exists the update click shows
		// nothing, so the latest dialog stays the same object.
		AlertDialog before = dialog();
		more.findViewById(R.id.setting_info_update_ll).performClick();
		assertTrue("no newer version: nothing happens", before == dialog());

		// the installed app is older than the server's version: the start shows the update dialog
		android.content.pm.PackageInfo installed = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName());
		// With versionName lowered to 0.9 the server's version is newer, so the welcome screen
		// shows an update dialog, dismissed with its negative button.
		installed.versionName = "0.9";
		Robolectric.buildActivity(com.dalribex.ui.ActWelcome.class).setup();
		App.until(() -> dialog() != null && dialog().isShowing());
		dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Activity act;
		// App.next is taken until ActMain, skipping any screens started on the way.
		do {
			act = App.next();
		} while (!(act instanceof ActMain));
		ActMorePage again = more((ActMain) act);
		AlertDialog atStart = dialog();
		again.findViewById(R.id.setting_info_update_ll).performClick();
		AlertDialog upgrade = dialog();
		assertTrue(upgrade != atStart && upgrade.isShowing());
		assertEquals("升级", upgrade.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());

		// a package signed by someone else is downloaded, then deleted: no installer
		installed.signatures = new android.content.pm.Signature[] {new android.content.pm.Signature("app".getBytes())};
		File download = signedBy("someone else");
		upgrade.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// A progress dialog replaces the upgrade dialog; once it hides, the download must be gone
		// and no activity started.
		App.until(() -> dialog() != upgrade);
		AlertDialog progress = dialog();
		App.until(() -> !progress.isShowing());
		assertFalse(download.exists());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		// signed like the app: the package comes from the update host; then the installer opens on it
		signedBy("app");
		again.findViewById(R.id.setting_info_update_ll).performClick();
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent[] install = new Intent[1];
		// getNextStartedActivity consumes the intent, so it is kept in a one-slot array the lambda
		// can write.
		App.until(() -> (install[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		assertEquals(Intent.ACTION_VIEW, install[0].getAction());
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		File apk = new File(install[0].getData().getPath());
		assertTrue(apk.getPath(), apk.length() > 0);
		// The installed file must be a non-empty zip holding AndroidManifest.xml.
		try (java.util.zip.ZipFile zip = new java.util.zip.ZipFile(apk)) {
			assertNotNull(zip.getEntry("AndroidManifest.xml"));
		}

		// older than the lowest version still served: the update is forced (upgrade or exit)
		installed.versionName = "0.8";
		AlertDialog shown = dialog();
		com.dalribex.ui.ActWelcome welcome = Robolectric.buildActivity(com.dalribex.ui.ActWelcome.class).setup().get();
		App.until(() -> dialog() != shown && dialog().isShowing());
		assertEquals("退出", dialog().getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		App.until(welcome::isFinishing);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	/** The package parser's reading of the update package to come: this app, signed by {@code signer}. */
	private static File signedBy(String signer) {
		// The file is Dalribex.apk in ManageApp's APK directory; it is not created here, only the
		// PackageManager's archive reading for its absolute path is set to this package signed
		// with signer's bytes, and the file is returned for the test to check.
		File apk = new File(com.dalribex.manage.ManageApp.getAPKDir(RuntimeEnvironment.getApplication()), "Dalribex.apk");
		android.content.pm.PackageInfo archive = new android.content.pm.PackageInfo();
		archive.packageName = RuntimeEnvironment.getApplication().getPackageName();
		archive.signatures = new android.content.pm.Signature[] {new android.content.pm.Signature(signer.getBytes())};
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setPackageArchiveInfo(apk.getAbsolutePath(), archive);
		return apk;
	}

	// ---------------------------------------------------------------- rules and error paths

	@Test
	public void rulesAndErrorPaths() throws Exception {
		// One user walks every refusal in order, since later steps rely on the state earlier ones
		// leave.
		String phone = "13900800020";
		ActMorePage more = more(App.startAs(phone));
		more.findViewById(R.id.more_ll_userinfo).performClick();
		ActMeInfo info = App.next();

		// nickname: unchanged closes without a request, empty is refused
		info.findViewById(R.id.rl_me_info_name).performClick();
		ActSettingNickname nick = App.next();
		// An empty nickname is refused with a toast; typing the phone, the name the page already
		// shows, counts as unchanged and closes the editor.
		typed(nick, R.id.setting_nickname_et_message, "");
		nick.findViewById(R.id.title_ib_right).performClick();
		assertEquals(string(R.string.your_nickname_is_null), ShadowToast.getTextOfLatestToast());
		typed(nick, R.id.setting_nickname_et_message, phone);
		nick.findViewById(R.id.title_ib_right).performClick();
		assertTrue(nick.isFinishing());

		// gender: unchanged closes without a request
		info.findViewById(R.id.rl_me_info_sex).performClick();
		ActSettingGender gender = App.next();
		// With nothing chosen, saving only closes the screen.
		gender.findViewById(R.id.title_ib_right).performClick();
		assertTrue(gender.isFinishing());

		// login name: empty, too short for the rules, refused by the server, and only once
		info.findViewById(R.id.rl_me_info_account).performClick();
		ActSettingLoginName login = App.next();
		// Checks run in order: empty, then "ab" refused on the device with the length rule's
		// string, then a name the server reports taken, then a valid one; a second name is refused
		// by the server and login_name stays lin2020.
		login.findViewById(R.id.title_ib_right).performClick();
		assertEquals(string(R.string.setting_loginname_please_input_loginname), ShadowToast.getTextOfLatestToast());
		typed(login, R.id.setting_loginname_et, "ab");
		login.findViewById(R.id.title_ib_right).performClick();
		assertEquals(string(R.string.setting_psw_new_psw_nomore), ShadowToast.getTextOfLatestToast());
		typed(login, R.id.setting_loginname_et, "xiaoming");
		login.findViewById(R.id.title_ib_right).performClick();
		waitToast("该帐号名已被使用", "This account name is taken");
		typed(login, R.id.setting_loginname_et, "lin2020");
		login.findViewById(R.id.title_ib_right).performClick();
		waitToast(string(R.string.setting_loginname_success));
		info.findViewById(R.id.rl_me_info_account).performClick();
		ActSettingLoginName twice = App.next();
		typed(twice, R.id.setting_loginname_et, "lin2021");
		twice.findViewById(R.id.title_ib_right).performClick();
		waitToast("帐号名只能设置一次", "The account name can be set only once");
		assertEquals("lin2020", user(phone).getString("login_name"));
		// logged in again, the user finds the entry closed
		more.findViewById(R.id.more_ib_logout).performClick();
		// Logging out may pass through another screen first, so one more App.next is taken when
		// the first is not ActLogin.
		Activity act = App.next();
		if (!(act instanceof com.dalribex.ui.passport.ActLogin)) {
			act = App.next();
		}
		typed(act, R.id.login_et_phone, phone);
		typed(act, R.id.login_et_psw, "123456");
		act.findViewById(R.id.tv_login).performClick();
		ActMorePage more2 = more(App.next());
		more2.findViewById(R.id.more_ll_userinfo).performClick();
		info = App.next();
		info.findViewById(R.id.rl_me_info_account).performClick();
		// With a login name set, the account row only toasts instead of opening the editor.
		assertEquals(string(R.string.toast_more_have_login_name), ShadowToast.getTextOfLatestToast());

		// a cancelled camera changes nothing
		while (shadowOf(info).getNextStartedActivityForResult() != null) {
			// screens opened before (for their results) are done
		}
		// Earlier for-result requests are drained, so the next one read is the camera; cancelling
		// it must start no crop and leave the avatar empty.
		info.findViewById(R.id.iv_me_info_avatar).performClick();
		shadowOf(dialog()).clickOnItem(0);
		Intent camera = shadowOf(info).getNextStartedActivityForResult().intent;
		shadowOf(info).receiveResult(camera, Activity.RESULT_CANCELED, null);
		assertNull(shadowOf(info).getNextStartedActivityForResult());
		assertEquals("", user(phone).getString("avatar"));

		// favourites: an empty label is refused
		info.findViewById(R.id.rl_me_info_like).performClick();
		// On ActAddFav, saving with no label toasts the prompt and the screen stays open.
		ActUserFav favs = App.next();
		favs.findViewById(R.id.title_ib_right).performClick();
		ActAddFav add = App.next();
		add.findViewById(R.id.title_ib_right).performClick();
		assertEquals(string(R.string.add_fav_input_label), ShadowToast.getTextOfLatestToast());
		assertTrue(!add.isFinishing());
	}

	// ---------------------------------------------------------------- ActSettingUser† (only ActCalendarPage†'s own avatar opens it)

	@Test
	public void settingUser_avatarAndItsEntries() throws Exception {
		// Seeds gender 0 and a birthday through the profile endpoint, a favourite brand, and a
		// memorable day through a third endpoint, all before the app logs in.
		String phone = "13901200001";
		StandInServer.start();
		StandInServer.addUser(phone, "123456");
		Client c = new Client(phone);
		c.call(PROFILE, "a", "UpdateUserInfo", "m", "User", "gender", "0", "year", "1990", "month", "03", "day", "15");
		c.call(FAVOURITES, "a", "User", "m", "AddToMyBrand", "brandId", "5", "brandType", "3", "brandName", "星光影城");
		c.call("http://api.gift-server.example/api.php", "a", "addMemorableDay", "m", "calendar", "year", "2012", "month", "3",
				"day", "8", "name", "初次约会", "is_private", "0");
		App.login(App.start(), phone, "123456");
		// ActSettingUser is built directly with an explicit intent; its page must show the phone,
		// the birthday with dots and the female string.
		ActSettingUser me = Robolectric.buildActivity(ActSettingUser.class,
				new Intent(RuntimeEnvironment.getApplication(), ActSettingUser.class)).setup().get();
		String page = App.texts(me.getWindow().getDecorView());
		assertTrue(page, page.contains(phone) && page.contains("1990.03.15") && page.contains(string(R.string.nv)));

		// its own avatar: camera, crop, upload, profile update
		me.findViewById(R.id.setting_uf_rl_avatar).performClick();
		shadowOf(dialog()).clickOnItem(0);
		takePhoto(me);
		waitToast(string(R.string.save_success));
		String url = user(phone).getString("avatar");
		assertEquals(200, BitmapFactory.decodeStream(new URL(url).openStream()).getWidth());
		assertEquals(url, com.dalribex.manage.ManageMe.getMe(me).getAvatar());

		// its entries open the setting screens on what they read
		me.findViewById(R.id.setting_user_info_ll_nickname).performClick();
		assertTrue(App.next() instanceof ActSettingNickname);
		me.findViewById(R.id.setting_user_info_ll_gender).performClick();
		ActSettingGender gender = App.next();
		assertEquals(View.VISIBLE, gender.findViewById(R.id.setting_gender_iv_female).getVisibility());
		me.findViewById(R.id.setting_user_info_ll_birthday).performClick();
		ActSettingBirthday birthday = App.next();
		assertEquals("1990-03-15", ((TextView) birthday.findViewById(R.id.setting_birthday_tv_birthday)).getText().toString());
		me.findViewById(R.id.setting_user_info_ll_position).performClick();
		ActSettingPosition position = App.next();
		ListView provinces = position.findViewById(R.id.setting_position_lv);
		App.until(() -> provinces.getAdapter() != null && rows(provinces).contains("广东"));
		me.findViewById(R.id.setting_uf_ll_goodday).performClick();
		ActMyOccasion days = App.next();
		App.until(() -> App.texts(days.getWindow().getDecorView()).contains("初次约会"));
		me.findViewById(R.id.setting_uf_ll_like).performClick();
		ActMyFav likes = App.next();
		ListView lv = likes.findViewById(R.id.my_fav_lv);
		App.until(() -> lv.getAdapter().getCount() == 1 && rows(lv).contains("星光影城"));
	}
}
