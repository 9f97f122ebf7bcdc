package com.dalribex.ui.friend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.DialogInterface;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.webkit.WebView;

import com.dalribex.bean.OpenFriend;
import com.dalribex.enums.IntentExtraType;
import com.dalribex.jiekou.sub.RenrenImpl;
import com.dalribex.jiekou.sub.WeiboImpl;
import com.dalribex.utils.BeanUtils;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalribex.App;
import com.dalribex.config.QrConfig;
import com.dalribex.ui.ActMain;
import com.dalribex.ui.R;
import com.dalribex.ui.card.ActBrand;
import com.dalribex.ui.card.ActCardPageFriend;
import com.dalribex.ui.card.ActMessage;
import com.dalribex.ui.card.ActPay;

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
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import standin.StandInServer;

/** Friends jobs E1–E15 (JOBS.md), from the program's start against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class FriendJobsTest {

	// ------------------------------------------------------------------ helpers

	/** Another user of the app, acting from their own phone: uid and session cookie. */
	private static final class Person {
		long uid;
		final String[] cookie = new String[1];
	}

	/** One call to the backend as the person would make it from their phone. */
	private static JSONObject call(Person p, String... kv) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://api.gift-server.example/api.php").openConnection();
		c.setDoOutput(true);
		if (p.cookie[0] != null) {
			c.setRequestProperty("Cookie", "al=" + p.cookie[0]);
		}
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < kv.length; i += 2) {
			b.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		}
		c.getOutputStream().write(b.toString().getBytes("UTF-8"));
		String set = c.getHeaderField("Set-Cookie");
		if (set != null) {
			p.cookie[0] = set.substring(3, set.indexOf(';'));
		}
		return reply(c);
	}

	private static JSONObject reply(HttpURLConnection c) throws Exception {
		InputStream in = c.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0; ) {
			out.write(buf, 0, n);
		}
		JSONObject r = new JSONObject(out.toString("UTF-8"));
		assertEquals(r.toString(), "ok", r.getString("result"));
		return r;
	}

	/** The person's avatar: a 48-px picture uploaded from their phone, then set on their profile. */
	private static void avatar(Person p) throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(48, 48, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", png);
		HttpURLConnection c = (HttpURLConnection) new URL("http://api.vendor.example/upload.php?a=Upload&m=upload&type=avatar").openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "multipart/form-data; boundary=b");
		c.getOutputStream().write("--b\r\nContent-Disposition: form-data; name=\"upfile\"; filename=\"a.png\"\r\n\r\n".getBytes("UTF-8"));
		c.getOutputStream().write(png.toByteArray());
		c.getOutputStream().write("\r\n--b--\r\n".getBytes("UTF-8"));
		call(p, "a", "UpdateUserInfo", "m", "User", "avatar", reply(c).getJSONArray("data").getString(0));
	}

	/** A registered user with a nickname, logged in on their own phone. */
	private static Person person(String phone, String nickname) throws Exception {
		StandInServer.start();
		Person p = new Person();
		p.uid = StandInServer.addUser(phone, "123456");
		call(p, "a", "login", "m", "passport", "logname", phone, "password", "123456");
		call(p, "a", "UpdateUserInfo", "m", "User", "nickname", nickname);
		return p;
	}

	/** Each asks the other: the second request accepts the first. */
	private static void befriend(Person a, Person b) throws Exception {
		call(a, "a", "AddFriendRequest", "m", "friend", "uid", String.valueOf(b.uid), "message", "hi");
		call(b, "a", "AddFriendRequest", "m", "friend", "uid", String.valueOf(a.uid), "message", "hi");
	}

	/** The app, logged in as the person (its session there is the app's own). */
	private static ActMain appAs(String phone) {
		return App.login(App.start(), phone, "123456");
	}

	/** The Friends tab (FOUR) after its list came back. */
	private static ActFriendPage friendsTab(ActMain main) {
		main.findViewById(R.id.main_ib_bottom_friends).performClick();
		ActFriendPage page = App.tab(main);
		App.until(() -> listed(page));
		return page;
	}

	private static boolean listed(ActFriendPage page) {
		ListView lv = (ListView) page.findViewById(R.id.friend_lv);
		return lv.getAdapter().getCount() > 1 || page.findViewById(R.id.friend_sv).getVisibility() == View.VISIBLE
				|| page.findViewById(R.id.ll_friend_top_bar).getVisibility() == View.VISIBLE;
	}

	/** Lays the view out 480 px wide and this high, as a phone screen would. */
	private static void layOut(View v, int height) {
		v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		v.layout(0, 0, 480, height);
	}

	/** The rows' texts, the list laid out as on a phone screen. */
	private static String shown(ListView lv) {
		layOut(lv, 2000);
		return App.texts(lv);
	}

	/** The list row showing the text. */
	private static View row(ListView lv, String text) {
		shown(lv);
		for (int i = 0; i < lv.getChildCount(); i++) {
			if (App.texts(lv.getChildAt(i)).contains(text)) {
				return lv.getChildAt(i);
			}
		}
		throw new AssertionError("no row " + text + " in\n" + App.texts(lv));
	}

	/** The finished screen's result, handed back to the screen that started it for one. */
	private static void back(Activity opener, Activity done) {
		App.until(done::isFinishing);
		ShadowActivity d = shadowOf(done);
		shadowOf(opener).receiveResult(done.getIntent(), d.getResultCode(), d.getResultIntent());
	}

	private static void click(Activity act, int id) {
		act.findViewById(id).performClick();
	}

	/** The stored records of a kind (dump of the server's state). */
	private static JSONArray stored(String kind) throws Exception {
		return new JSONObject(StandInServer.dump()).getJSONArray(kind);
	}

	private static boolean has(JSONArray records, String... kv) throws Exception {
		for (int i = 0; i < records.length(); i++) {
			boolean all = true;
			for (int k = 0; k < kv.length; k += 2) {
				all &= kv[k + 1].equals(records.getJSONObject(i).optString(kv[k]));
			}
			if (all) {
				return true;
			}
		}
		return false;
	}

	private static boolean friends(Person a, Person b) throws Exception {
		return has(stored("friends"), "a", "" + a.uid, "b", "" + b.uid) || has(stored("friends"), "a", "" + b.uid, "b", "" + a.uid);
	}

	/** The phone's address book: the contacts provider answering the app's two queries. */
	public static class PhoneBook extends ContentProvider {
		/** {name, number} per contact. */
		static String[][] people = {};

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			if (uri.equals(ContactsContract.Contacts.CONTENT_URI)) {
				MatrixCursor c = new MatrixCursor(new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME});
				for (int i = 0; i < people.length; i++) {
					c.addRow(new Object[]{i + 1, people[i][0]});
				}
				return c;
			}
			MatrixCursor c = new MatrixCursor(new String[]{Phone.NUMBER});
			c.addRow(new Object[]{people[Integer.parseInt(args[0]) - 1][1]});
			return c;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	private static void phoneBook(String[]... people) {
		PhoneBook.people = people;
		Robolectric.buildContentProvider(PhoneBook.class).create(ContactsContract.AUTHORITY);
	}

	/** The user signs in on the Weibo page: its redirect carries the token back to the app. */
	private static void linkWeibo(Activity weibo, String uid) {
		WebView wv = (WebView) weibo.findViewById(R.id.brand_weibo_wv);
		shadowOf(wv).getWebViewClient().onPageStarted(wv,
				new WeiboImpl().getWeiboRedirectUrl() + "#access_token=wbtok" + uid + "&expires_in=86400&uid=" + uid, null);
		App.until(weibo::isFinishing);
	}

	/** The user signs in on the Renren page: its redirect carries the token back to the app. */
	private static void linkRenren(Activity renren, String token) {
		WebView wv = (WebView) renren.findViewById(R.id.brand_weibo_wv);
		shadowOf(wv).getWebViewClient().onPageStarted(wv, new RenrenImpl().getRenrenUrl() + "access_token=" + token + "&expires_in=86400", null);
		App.until(renren::isFinishing);
	}

	/** A person of a platform's friend list, as the import list hands it to an invite screen. */
	private static Intent openFriend(Class<?> invite, String id, String name) throws Exception {
		JSONObject j = new JSONObject().put("id", id).put("name", name).put("uid", 0).put("is_my_friend", 0);
		return new Intent(RuntimeEnvironment.getApplication(), invite).putExtra(IntentExtraType.user.name(), BeanUtils.nowBean(OpenFriend.class, j));
	}

	private static long future() {
		return System.currentTimeMillis() / 1000 + 86400;
	}

	/** FOUR > the friend's row: the friend's profile. */
	private static ActUserInfo profile(ActFriendPage page, String name) {
		row((ListView) page.findViewById(R.id.friend_lv), name).findViewById(R.id.friend_list_item_iv_avatar).performClick();
		return App.next();
	}

	/** Me and a friend Quinn (with a birthday and a region); the app, logged in as me, on Quinn's profile. */
	private static Person[] meAndQuinn(String myPhone, String quinnPhone) throws Exception {
		Person me = person(myPhone, "Me");
		Person quinn = person(quinnPhone, "Quinn");
		call(quinn, "a", "UpdateUserInfo", "m", "User", "year", "1990", "month", "7", "day", "9");
		call(quinn, "a", "User", "m", "UpdateRegion", "province_id", "3", "city_id", "301");
		befriend(me, quinn);
		return new Person[]{me, quinn};
	}

	/** The view showing exactly this text, in the laid-out list. */
	private static View withText(ListView lv, String text) {
		shown(lv);
		View v = withText((View) lv, text);
		assertNotNull(text + " not in\n" + App.texts(lv), v);
		return v;
	}

	private static View withText(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = withText(((ViewGroup) v).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static Intent nextStart() {
		final Intent[] i = new Intent[1];
		App.until(() -> (i[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		return i[0];
	}

	private static void type(Activity act, int id, String text) {
		((EditText) act.findViewById(id)).setText(text);
	}

	private static String text(Activity act, int id) {
		return ((TextView) act.findViewById(id)).getText().toString();
	}

	// ------------------------------------------------------------------ jobs

	/** E1: the friend list with its A–Z bar, the name filter, pending requests on top; no friends: the panel. */
	@Test
	public void e1FriendList() throws Exception {
		Person me = person("13900600101", "Me");
		ActMain main = appAs("13900600101");
		ActFriendPage page = friendsTab(main);
		assertEquals(View.VISIBLE, page.findViewById(R.id.friend_sv).getVisibility());
		assertEquals(page.getString(R.string.add_friend), text(page, R.id.title_tv_title));

		befriend(me, person("13900600102", "Bob"));
		befriend(me, person("13900600103", "amy"));
		befriend(me, person("13900600105", "张伟"));
		call(person("13900600104", "Cat"), "a", "AddFriendRequest", "m", "friend", "uid", String.valueOf(me.uid), "message", "Cat here");
		// the same page, refreshed: the list takes the panel's place
		ActFriendPage empty = page;
		empty.onRefresh();
		App.until(() -> empty.findViewById(R.id.friend_sv).getVisibility() == View.GONE);
		assertEquals(page.getString(R.string.friend_page_title), text(page, R.id.title_tv_title));
		page = friendsTab(main);
		String top = App.texts(page.findViewById(R.id.ll_friend_top_bar));
		assertTrue(top, top.contains("Cat") && top.contains("Cat here"));
		assertEquals("A\nB\nZ\n", App.texts(page.findViewById(R.id.friend_ll_group)));
		ListView lv = (ListView) page.findViewById(R.id.friend_lv);
		assertNotNull(row(lv, "amy"));
		assertNotNull(row(lv, "Bob"));

		// touching Z on the A–Z bar brings the first Z friend to the top of the list (one row high)
		layOut(page.getWindow().getDecorView(), 800);
		layOut(lv, 40);
		View strip = page.findViewById(R.id.friend_ll_group_total);
		View letters = page.findViewById(R.id.friend_ll_group);
		float z = (strip.getMeasuredHeight() - letters.getMeasuredHeight()) / 2f + letters.getMeasuredHeight() * 2 / 3f;
		strip.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, z, 0));
		layOut(lv, 40);
		assertTrue(App.texts(lv), App.texts(lv.getChildAt(0)).contains("张伟"));
		// the lower half of B is still B
		float b = (strip.getMeasuredHeight() - letters.getMeasuredHeight()) / 2f + letters.getMeasuredHeight() * 0.6f;
		strip.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, b, 0));
		layOut(lv, 40);
		assertTrue(App.texts(lv), App.texts(lv.getChildAt(0)).contains("Bob"));

		type(page, R.id.search_bar_et, "BO");
		String rows = shown(lv);
		assertTrue(rows, rows.contains("Bob") && !rows.contains("amy"));
	}

	/** E2: find a user by account name (search) or by scanning their QR card: their card shows. */
	@Test
	public void e2FindUserByNameOrQr() throws Exception {
		Person me = person("13900600201", "Me");
		befriend(me, person("13900600203", "Pal"));
		Person dave = person("13900600202", "Dave");
		call(dave, "a", "BindUsername", "m", "passport", "username", "dave_e2");
		call(dave, "a", "UpdateUserInfo", "m", "User", "year", "1991", "month", "2", "day", "3");
		ActFriendPage page = friendsTab(appAs("13900600201"));
		click(page, R.id.title_ib_right);
		ActAddfriend add = App.next();

		click(add, R.id.setting_addfriend_search);
		ActFriendSearch search = App.next();
		type(search, R.id.setting_search_friend_et, "dave_e2");
		click(search, R.id.title_ib_right);
		ActFriendSearchResult card = App.next();
		assertEquals("Dave", text(card, R.id.result_tv_nickname));
		assertEquals("19910203", text(card, R.id.result_tv_birthday));

		click(add, R.id.setting_af_qr);
		Activity camera = App.next();
		type(camera, android.R.id.edit, new QrConfig().getQrUser() + dave.uid);
		click(camera, android.R.id.button1);
		back(add, camera);
		card = App.next();
		assertEquals("Dave", text(card, R.id.result_tv_nickname));
	}

	/** E3: send a friend request with a note, from the found user's card. */
	@Test
	public void e3SendFriendRequestWithNote() throws Exception {
		Person me = person("13900600301", "Me");
		befriend(me, person("13900600303", "Pal"));
		Person eve = person("13900600302", "Eve");
		ActFriendPage page = friendsTab(appAs("13900600301"));
		click(page, R.id.title_ib_right);
		ActAddfriend add = App.next();
		click(add, R.id.setting_addfriend_search);
		ActFriendSearch search = App.next();
		type(search, R.id.setting_search_friend_et, "13900600302");
		click(search, R.id.title_ib_right);
		ActFriendSearchResult card = App.next();
		click(card, R.id.result_bt_add);
		ActAddMessage note = App.next();
		type(note, R.id.add_message_et_message, "It's me from work");
		click(note, R.id.title_ib_right);
		App.until(note::isFinishing);
		assertEquals(note.getString(R.string.add_message_success), ShadowToast.getTextOfLatestToast());
		assertTrue(has(stored("requests"), "from", "" + me.uid, "to", "" + eve.uid, "message", "It's me from work"));
		back(card, note);
		assertTrue(card.isFinishing());
	}

	/** E4: accept a pending request from the bar on top of the friend list; the list reloads with the friend. */
	@Test
	public void e4AcceptFriendRequest() throws Exception {
		Person me = person("13900600401", "Me");
		Person gus = person("13900600402", "Gus");
		call(gus, "a", "AddFriendRequest", "m", "friend", "uid", "" + me.uid, "message", "Gus here");
		ActFriendPage page = friendsTab(appAs("13900600401"));
		View bar = page.findViewById(R.id.ll_friend_top_bar);
		assertTrue(App.texts(bar).contains("Gus here"));
		bar.findViewById(R.id.friend_bt_top_bar).performClick();
		ListView lv = (ListView) page.findViewById(R.id.friend_lv);
		App.until(() -> lv.getAdapter().getCount() > 1);
		assertNotNull(row(lv, "Gus"));
		assertEquals(View.GONE, bar.getVisibility());
		assertTrue(friends(me, gus));
	}

	/** E5: import phone contacts: users to add first, then people to invite, then friends; add one. */
	@Test
	public void e5ImportPhoneContacts() throws Exception {
		Person me = person("13900600501", "Me");
		befriend(me, person("13900600502", "Ivy"));
		Person jon = person("13900600503", "Jon");
		phoneBook(new String[]{"Ivy", "+86-139-0060-0502"}, new String[]{"Kim", "139-0060-0599"},
				new String[]{"Jon", "13900600503"}, new String[]{"Office", "010-12345678"});
		ActFriendPage page = friendsTab(appAs("13900600501"));
		click(page, R.id.title_ib_right);
		ActAddfriend add = App.next();
		click(add, R.id.setting_addfriend_ll_phone);
		ActPhoneFriend phone = App.next();
		ListView lv = (ListView) phone.findViewById(R.id.import_friend_lv);
		App.until(() -> lv.getCount() == 3);
		String rows = shown(lv);
		assertTrue(rows, rows.indexOf("Jon") < rows.indexOf("Kim") && rows.indexOf("Kim") < rows.indexOf("Ivy"));
		assertEquals(View.VISIBLE, row(lv, "Kim").findViewById(R.id.open_friend_item_bt_invite).getVisibility());
		assertEquals(View.VISIBLE, row(lv, "Ivy").findViewById(R.id.open_friend_item_bt_added).getVisibility());

		row(lv, "Jon").findViewById(R.id.open_friend_item_bt_add).performClick();
		ActAddMessage note = App.next();
		click(note, R.id.title_ib_right);
		App.until(note::isFinishing);
		assertTrue(has(stored("requests"), "from", "" + me.uid, "to", "" + jon.uid));
	}

	/** E6: import Weibo friends: the app links Weibo first, then lists who is on the app; add one. */
	@Test
	public void e6ImportWeiboFriends() throws Exception {
		Person me = person("13900600601", "Me");
		befriend(me, person("13900600603", "Pal"));
		Person lee = person("13900600602", "Lee");
		call(lee, "a", "BindAccount", "m", "User", "type", "weibo", "id", "wb602", "token", "t602", "expire_time", "" + future());
		ActFriendPage page = friendsTab(appAs("13900600601"));
		click(page, R.id.title_ib_right);
		ActAddfriend add = App.next();
		click(add, R.id.setting_addfriend_ll_weibo);
		ActWeiboFriend weiboFriends = App.next();
		Activity weibo = App.next();
		linkWeibo(weibo, "wb601");
		back(weiboFriends, weibo);
		ListView lv = (ListView) weiboFriends.findViewById(R.id.import_friend_lv);
		App.until(() -> lv.getCount() > 0);
		String rows = shown(lv);
		assertTrue(rows, rows.indexOf("Lee") < rows.indexOf("周杰") && rows.contains("林晓"));
		row(lv, "Lee").findViewById(R.id.open_friend_item_bt_add).performClick();
		ActAddMessage note = App.next();
		click(note, R.id.title_ib_right);
		App.until(note::isFinishing);
		assertTrue(has(stored("requests"), "from", "" + me.uid, "to", "" + lee.uid));

		// E8: someone on Weibo who is not on the app is invited with a post
		row(lv, "周杰").findViewById(R.id.open_friend_item_bt_invite).performClick();
		ActInviteWeibo invite = App.next();
		click(invite, R.id.title_bt_right);
		App.until(invite::isFinishing);
		assertTrue(stored("posts").toString().contains("@周杰"));
	}

	/** E7: import Renren friends: the app links Renren first, then lists who is on the app; add one. */
	@Test
	public void e7ImportRenrenFriends() throws Exception {
		Person me = person("13900600701", "Me");
		befriend(me, person("13900600703", "Pal"));
		Person mia = person("13900600702", "Mia");
		call(mia, "a", "BindAccount", "m", "User", "type", "renren", "id", "702", "token", "t702", "expire_time", "" + future());
		ActFriendPage page = friendsTab(appAs("13900600701"));
		click(page, R.id.title_ib_right);
		ActAddfriend add = App.next();
		click(add, R.id.setting_addfriend_ll_renren);
		ActRenrenFriend renrenFriends = App.next();
		Activity renren = App.next();
		linkRenren(renren, "rrtok701");
		back(renrenFriends, renren);
		ListView lv = (ListView) renrenFriends.findViewById(R.id.import_friend_lv);
		App.until(() -> lv.getCount() > 0);
		row(lv, "Mia").findViewById(R.id.open_friend_item_bt_add).performClick();
		ActAddMessage note = App.next();
		type(note, R.id.add_message_et_message, "From Renren");
		click(note, R.id.title_ib_right);
		App.until(note::isFinishing);
		assertTrue(has(stored("requests"), "from", "" + me.uid, "to", "" + mia.uid, "message", "From Renren"));

		// E8: someone on Renren who is not on the app is invited with a status
		row(lv, "陈静").findViewById(R.id.open_friend_item_bt_invite).performClick();
		ActInviteRenren invite = App.next();
		click(invite, R.id.title_bt_right);
		App.until(invite::isFinishing);
		assertTrue(stored("posts").toString().contains("@陈静(9101)"));
	}

	/** E8: invite people: SMS app for a phone contact, a Weibo post, a Renren status, WeChat (stand-in SDK). */
	@Test
	public void e8Invite() throws Exception {
		Person me = person("13900600801", "Me");
		befriend(me, person("13900600802", "Pal"));
		phoneBook(new String[]{"Kim", "13900600899"});
		ActFriendPage page = friendsTab(appAs("13900600801"));
		click(page, R.id.title_ib_right);
		ActAddfriend add = App.next();
		click(add, R.id.setting_addfriend_ll_phone);
		ActPhoneFriend phone = App.next();
		ListView lv = (ListView) phone.findViewById(R.id.import_friend_lv);
		App.until(() -> lv.getCount() == 1);
		row(lv, "Kim").findViewById(R.id.open_friend_item_bt_invite).performClick();
		ActInvitePhone sms = App.next();
		click(sms, R.id.title_bt_right);
		Intent app = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, app.getAction());
		assertEquals("smsto:13900600899", app.getDataString());
		assertEquals(sms.getString(R.string.invite_default_infomation), app.getStringExtra("sms_body"));

		// Weibo and Renren invites start from a list row (people not on the app); not linked yet,
		// send opens the sign-in first and the user sends again.
		ActInviteWeibo wb = Robolectric.buildActivity(ActInviteWeibo.class, openFriend(ActInviteWeibo.class, "wbned", "Ned")).setup().get();
		click(wb, R.id.title_bt_right);
		linkWeibo(App.next(), "wb801");
		click(wb, R.id.title_bt_right);
		App.until(wb::isFinishing);
		assertEquals(wb.getString(R.string.invite_success), ShadowToast.getTextOfLatestToast());
		assertTrue(stored("posts").toString().contains("@Ned"));

		ActInviteRenren rr = Robolectric.buildActivity(ActInviteRenren.class, openFriend(ActInviteRenren.class, "rr9", "Oli")).setup().get();
		click(rr, R.id.title_bt_right);
		linkRenren(App.next(), "rrtok801");
		click(rr, R.id.title_bt_right);
		App.until(rr::isFinishing);
		assertTrue(stored("posts").toString().contains("@Oli(rr9)"));

		click(add, R.id.setting_addfriend_ll_weixin);
		click(add, R.id.setting_addfriend_ll_weixinpyq);
		assertFalse(add.isFinishing());
	}

	/** E9: a friend's profile from the friend list (their avatar loaded by its address, drawn as on a phone): name, birthday, area. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void e9FriendProfile() throws Exception {
		avatar(meAndQuinn("13900600901", "13900600902")[1]);
		ActFriendPage page = friendsTab(appAs("13900600901"));
		App.showsPicture(row((ListView) page.findViewById(R.id.friend_lv), "Quinn").findViewById(R.id.friend_list_item_iv_avatar), 48);
		ActUserInfo info = profile(page, "Quinn");
		assertEquals("Quinn", text(info, R.id.tv_user_info_name));
		assertEquals("19900709", text(info, R.id.tv_user_info_birthday));
		assertEquals("广东-广州", text(info, R.id.tv_user_info_area));
		assertEquals(View.VISIBLE, info.findViewById(R.id.btn_user_info_send).getVisibility());
	}

	/** E10: rename a friend and switch off their occasion reminders; the profile shows the new name. */
	@Test
	public void e10RenameFriend() throws Exception {
		meAndQuinn("13900601001", "13900601002");
		ActUserInfo info = profile(friendsTab(appAs("13900601001")), "Quinn");
		click(info, R.id.title_ib_right);
		ActUserInfoSetting setting = App.next();
		assertEquals("Quinn", text(setting, R.id.search_bar_et));
		type(setting, R.id.search_bar_et, "Boss Quinn");
		click(setting, R.id.cb_user_info_setting);
		click(setting, R.id.title_ib_right);
		back(info, setting);
		assertEquals("Boss Quinn", text(info, R.id.tv_user_info_name));
		assertTrue(stored("friends").toString().contains("{\"remark_name\":\"Boss Quinn\",\"shield\":1}"));
	}

	/** E11: remove a friend (confirmed); back on the reloaded list without them. */
	@Test
	public void e11RemoveFriend() throws Exception {
		Person[] p = meAndQuinn("13900601101", "13900601102");
		befriend(p[0], person("13900601103", "Ray"));
		ActFriendPage page = friendsTab(appAs("13900601101"));
		ActUserInfo info = profile(page, "Quinn");
		click(info, R.id.title_ib_right);
		ActUserInfoSetting setting = App.next();
		click(setting, R.id.btn_user_info_setting_delete);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		back(info, setting);
		assertFalse(friends(p[0], p[1]));
		back(page, info);
		ListView lv = (ListView) page.findViewById(R.id.friend_lv);
		App.until(() -> lv.getAdapter().getCount() == 2);
		String rows = shown(lv);
		assertTrue(rows, rows.contains("Ray") && !rows.contains("Quinn"));
	}

	/** E12: a friend's favourites by kind; a tap opens the brand. */
	@Test
	public void e12FriendFavourites() throws Exception {
		Person[] p = meAndQuinn("13900601201", "13900601202");
		call(p[1], "a", "User", "m", "AddToMyBrand", "brandName", "青柠咖啡", "brandType", "1", "brandId", "1");
		call(p[1], "a", "User", "m", "AddToMyBrand", "brandName", "山海书店", "brandType", "2", "brandId", "3");
		ActUserInfo info = profile(friendsTab(appAs("13900601201")), "Quinn");
		click(info, R.id.rl_user_info_like);
		ActUserFav fav = App.next();
		ListView lv = (ListView) fav.findViewById(R.id.lv_user_info_brand);
		App.until(() -> lv.getAdapter() != null);
		String rows = shown(lv);
		assertTrue(rows, rows.contains("美食") && rows.contains("购物") && rows.contains("山海书店"));
		withText(lv, "青柠咖啡").performClick();
		Intent brand = nextStart();
		assertEquals(ActBrand.class.getName(), brand.getComponent().getClassName());
		assertEquals("1", brand.getStringExtra(IntentExtraType.brandId.name()));
	}

	/** E13: a friend's brands by type; a tap opens the brand. */
	@Test
	public void e13FriendBrands() throws Exception {
		Person[] p = meAndQuinn("13900601301", "13900601302");
		call(p[1], "a", "User", "m", "AddToMyBrand", "brandName", "星光影城", "brandType", "3", "brandId", "5");
		ActUserInfo info = profile(friendsTab(appAs("13900601301")), "Quinn");
		click(info, R.id.rl_user_info_brand);
		ActUserBrand brands = App.next();
		ListView lv = (ListView) brands.findViewById(R.id.lv_user_info_brand);
		App.until(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 1);
		shown(lv);
		lv.getChildAt(0).findViewById(R.id.rl_near_brand_0).performClick();
		Intent brand = nextStart();
		assertEquals(ActBrand.class.getName(), brand.getComponent().getClassName());
		assertEquals("5", brand.getStringExtra(IntentExtraType.brandId.name()));
		assertEquals("星光影城", brand.getStringExtra(IntentExtraType.brand.name()));
	}

	/** E14: a friend's memorable days (the private ones stay hidden). */
	@Test
	public void e14FriendDays() throws Exception {
		Person[] p = meAndQuinn("13900601401", "13900601402");
		call(p[1], "a", "addMemorableDay", "m", "calendar", "year", "2015", "month", "6", "day", "1", "name", "Wedding", "is_private", "0");
		call(p[1], "a", "addMemorableDay", "m", "calendar", "year", "2016", "month", "2", "day", "3", "name", "Secret", "is_private", "1");
		ActUserInfo info = profile(friendsTab(appAs("13900601401")), "Quinn");
		click(info, R.id.rl_user_info_occasion);
		Activity days = App.next();
		ListView lv = (ListView) days.findViewById(R.id.my_occasion_lv);
		App.until(() -> lv.getAdapter().getCount() > 0);
		String rows = shown(lv);
		assertTrue(rows, rows.contains("Wedding") && rows.contains("2015-06-01") && !rows.contains("Secret"));
	}

	/** E15: send a card to this friend: brand, card, message; the order is placed for the friend and payment opens. */
	@Test
	public void e15SendCardToFriend() throws Exception {
		Person[] p = meAndQuinn("13900601501", "13900601502");
		ActUserInfo info = profile(friendsTab(appAs("13900601501")), "Quinn");
		click(info, R.id.btn_user_info_send);
		ActCardPageFriend shop = App.next();
		assertEquals("Quinn", text(shop, R.id.card_tv_nickname));
		ListView lv = (ListView) shop.findViewById(R.id.card_hlv);
		App.until(() -> shown(lv).contains("青柠咖啡"));
		row(lv, "青柠咖啡").performClick();
		ActBrand brand = App.next();
		ViewGroup cards = (ViewGroup) brand.findViewById(R.id.ll_brand_detail_cards);
		App.until(() -> cards.getChildCount() > 0);
		View card = null;
		for (int i = 0; i < cards.getChildCount(); i++) {
			card = App.texts(cards.getChildAt(i)).contains("青柠咖啡礼品卡") ? cards.getChildAt(i) : card;
		}
		card.findViewById(R.id.tv_brand_detail_card_friend).performClick();
		ActMessage message = App.next();
		assertEquals("Quinn", text(message, R.id.message_tv_nickname));
		type(message, R.id.message_et_message, "Happy birthday");
		click(message, R.id.title_bt_right);
		assertEquals(ActPay.class.getName(), nextStart().getComponent().getClassName());
		assertTrue(has(stored("orders"), "uid", "" + p[0].uid, "to", "[" + p[1].uid + "]", "message", "Happy birthday"));
	}

	// ------------------------------------------------------------------ rules and error paths

	/** Search rules (empty, unknown, yourself, a friend), the default note, a refused request, a phone without contacts. */
	@Test
	public void rulesAndErrorPaths() throws Exception {
		Person me = person("13900601601", "Me");
		Person pal = person("13900601602", "Pal");
		befriend(me, pal);
		Person sam = person("13900601603", "Sam");
		ActFriendPage page = friendsTab(appAs("13900601601"));
		click(page, R.id.title_ib_right);
		ActAddfriend add = App.next();
		click(add, R.id.setting_addfriend_search);
		ActFriendSearch search = App.next();
		String[][] cases = {{"", "input_search_name"}, {"nobody_here", "search_friend_no_user"},
				{"13900601601", "search_friend_cant_search_yourself"}, {"13900601602", "search_friend_already_friend"}};
		for (String[] c : cases) {
			type(search, R.id.setting_search_friend_et, c[0]);
			ShadowToast.reset();
			click(search, R.id.title_ib_right);
			String expected = search.getString(search.getResources().getIdentifier(c[1], "string", search.getPackageName()));
			App.until(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
		}

		// a QR code that is not a user card of this app: a notice
		click(add, R.id.setting_af_qr);
		Activity camera = App.next();
		type(camera, android.R.id.edit, "http://elsewhere.example/shop/item/42");
		ShadowToast.reset();
		click(camera, android.R.id.button1);
		back(add, camera);
		assertEquals(add.getString(R.string.error_qr_code_notice), ShadowToast.getTextOfLatestToast());

		// an empty note sends the default one; asking again (already asked) keeps one request
		type(search, R.id.setting_search_friend_et, "13900601603");
		click(search, R.id.title_ib_right);
		ActFriendSearchResult card = App.next();
		click(card, R.id.result_bt_add);
		ActAddMessage note = App.next();
		click(note, R.id.title_ib_right);
		App.until(note::isFinishing);
		assertTrue(has(stored("requests"), "from", "" + me.uid, "to", "" + sam.uid, "message", note.getString(R.string.add_message_default)));

		// a request to someone who is a friend already: the server's message, the screen stays
		ActAddMessage again = Robolectric.buildActivity(ActAddMessage.class,
				new Intent().putExtra(IntentExtraType.userID.name(), pal.uid)).setup().get();
		click(again, R.id.title_ib_right);
		App.until(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().contains("好友"));
		assertFalse(again.isFinishing());

		// a phone whose contacts query gives nothing: a notice instead of a list
		click(add, R.id.setting_addfriend_ll_phone);
		ActPhoneFriend phone = App.next();
		App.until(() -> phone.getString(R.string.phonefriend_fail_toast).equals(ShadowToast.getTextOfLatestToast()));
	}
}
