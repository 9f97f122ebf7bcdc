package com.dalribex.ui;

import static com.dalribex.App.walletRecord;
import static com.dalribex.App.uid;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalribex.App;
import com.dalribex.bean.OrderV2;
import com.dalribex.bean.Resend;
import com.dalribex.bean.User;
import com.dalribex.bean.Wallet;
import com.dalribex.ui.calender.ActAddOccasion;
import com.dalribex.ui.calender.ActCalendarPage;
import com.dalribex.ui.card.ActCardPageFriend;
import com.dalribex.ui.friend.ActFriend;
import com.dalribex.ui.friend.ActFriendInfo;
import com.dalribex.ui.friend.ActUserInfo;
import com.dalribex.ui.more.ActSettingUser;
import com.dalribex.ui.wallet.ActWalletPage;
import com.dalribex.ui.wallet.ActZenvavan;
import com.dalribex.view.wheelview.WheelView;

import cn.base.lib.cache.OfflineCache;
import cn.zenvavan.ZenvaVanSDK;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Hashtable;

import standin.PassServer;
import standin.StandInServer;

/**
 * The jobs of the screens nothing opens (JOBS.md, †): ActWalletPage (as tab ONE) with ActZenvavan and
 * ActFriend, ActCalendarPage (as tab TWO), ActFriend and ActFriendInfo, each started with the intent
 * and extras its code reads, after a login through the app.
 */
@RunWith(RobolectricTestRunner.class)
public class UnreachableJobsTest {

	private static final String[] COFFEE = {"a", "sendGiftCard", "card_id", "11", "fee", "50", "message", "生日快乐"};
	private static final String[] BOOKS = {"a", "sendGiftCard", "card_id", "31", "fee", "200"};

	// ------------------------------------------------------------------ helpers

	/** A user whose friend sent the cards, logged in on a started app. */
	private static ActMain as(String phone, String friend, String[]... cards) {
		StandInServer.start();
		StandInServer.addUser(phone, "123456");
		StandInServer.addUser(friend, "123456");
		StandInServer.befriend(phone, friend);
		for (String[] card : cards) {
			StandInServer.sendCard(friend, phone, card);
		}
		return App.login(App.start(), phone, "123456");
	}

	/** The screen started in place of a tab's own (its parent the main screen, as the tab host sets it). */
	private static <T extends Activity> T asTab(ActMain main, Class<T> cls) {
		ActivityController<T> c = Robolectric.buildActivity(cls, new Intent(main, cls));
		shadowOf(c.get()).setParent(main);
		return c.setup().get();
	}

	/** The screen started with the intent the opener gave it. */
	private static <T extends Activity> ActivityController<T> started(Class<T> cls, Intent intent) {
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup();
	}

	/** The screen the app started last (the started screens of earlier steps are passed over). */
	private static Intent last() {
		Intent last = null;
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
			last = i;
		}
		return last;
	}

	/** The list laid out as on a phone screen; the row that shows the text. */
	private static View row(ListView lv, String text) {
		View[] found = new View[1];
		App.until(() -> {
			lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
			lv.layout(0, 0, 480, 4000);
			for (int i = 0; i < lv.getChildCount(); i++) {
				if (App.texts(lv.getChildAt(i)).contains(text)) {
					found[0] = lv.getChildAt(i);
				}
			}
			return found[0] != null;
		});
		return found[0];
	}



	private static boolean friends(long a, long b) throws Exception {
		JSONArray f = new JSONObject(StandInServer.dump()).getJSONArray("friends");
		for (int i = 0; i < f.length(); i++) {
			JSONObject o = f.getJSONObject(i);
			if (o.getLong("a") == a && o.getLong("b") == b || o.getLong("a") == b && o.getLong("b") == a) {
				return true;
			}
		}
		return false;
	}

	/** Another user's part, from their own phone: one call to the backend (logged in first). */
	private static void call(String phone, String... kv) throws Exception {
		String[] cookie = new String[1];
		post(cookie, "a", "login", "m", "passport", "logname", phone, "password", "123456");
		JSONObject r = new JSONObject(post(cookie, kv));
		assertEquals(r.toString(), "ok", r.getString("result"));
	}

	private static String post(String[] cookie, String... kv) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://api.gift-server.example/api.php").openConnection();
		c.setDoOutput(true);
		if (cookie[0] != null) {
			c.setRequestProperty("Cookie", "al=" + cookie[0]);
		}
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < kv.length; i += 2) {
			b.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		}
		c.getOutputStream().write(b.toString().getBytes("UTF-8"));
		String set = c.getHeaderField("Set-Cookie");
		if (set != null) {
			cookie[0] = set.substring(3, set.indexOf(';'));
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (InputStream in = c.getInputStream()) {
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0; ) {
				out.write(buf, 0, n);
			}
		}
		return out.toString("UTF-8");
	}

	/** The wallet page (tab ONE), its list loaded with this many cards. */
	private static ActWalletPage walletPage(ActMain main, int cards) {
		ActWalletPage page = asTab(main, ActWalletPage.class);
		ListView lv = (ListView) page.findViewById(R.id.mywallet_hlv);
		App.until(() -> lv.getAdapter().getCount() == cards + 1);
		return page;
	}

	/** A tap on a key of the verification keypad. */
	private static void key(ActZenvavan z, int position) {
		GridView gv = (GridView) z.findViewById(R.id.gv_keyboard);
		gv.performItemClick(gv.getAdapter().getView(position, null, gv), position, position);
	}

	/** The digits typed on the keypad (1-9 at 0-8, 0 at 10). */
	private static void keys(ActZenvavan z, String digits) {
		for (char d : digits.toCharArray()) {
			key(z, d == '0' ? 10 : d - '1');
		}
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	// ------------------------------------------------------------------ ActWalletPage, ActZenvavan

	/** D1 + I5: the wallet page lists my cards (sender, value) and prefetches the pass cards for offline use. */
	@Test
	public void walletPageListsCardsAndPrefetchesPasses() throws Exception {
		ActWalletPage page = walletPage(as("13900900001", "13900900101", COFFEE, BOOKS), 2);
		ListView lv = (ListView) page.findViewById(R.id.mywallet_hlv);
		assertTrue(App.texts(row(lv, "￥50")).contains("13900900101"));
		row(lv, "￥200");
		String pass = walletRecord("31", uid("13900900001")).getString("passid");
		long key = ReflectionHelpers.getField(ZenvaVanSDK.getInstance(), "cacheKey");
		App.until(() -> {
			Hashtable<String, Parcelable> offline = OfflineCache.load(key);
			return offline != null && offline.containsKey(pass);
		});
	}

	/**
	 * D5 (I3, I4): use on a pass card opens the keypad screen: the amount, then the merchant's code;
	 * verified, the screen closes and the card counts as redeemed.
	 */
	@Test
	public void walletPageVerifiesAPassCard() throws Exception {
		ActWalletPage page = walletPage(as("13900900002", "13900900102", BOOKS), 1);
		JSONObject card = walletRecord("31", uid("13900900002"));
		ListView lv = (ListView) page.findViewById(R.id.mywallet_hlv);
		row(lv, "￥200").findViewById(R.id.wallet_card_list_item_bt_use).performClick();
		Intent use = last();
		assertEquals(card.getString("passid"), use.getStringExtra(ActZenvavan.KEY_PASS_ID));
		ActivityController<ActZenvavan> c = started(ActZenvavan.class, use);
		ActZenvavan z = c.get();
		// an amount pass asks for the amount first
		App.until(() -> z.findViewById(R.id.ll_input_area).getVisibility() == View.VISIBLE);
		String no = card.getString("card_no");
		assertEquals(no.substring(0, 4) + " " + no.substring(4, 8), text(z, R.id.zenvavan_tv_show_id).substring(0, 9));
		keys(z, "50");
		assertEquals("50", text(z, R.id.et_input));
		key(z, 11);
		z.findViewById(R.id.zenvavan_bt_verify).performClick();
		keys(z, card.getString("verify_code"));
		key(z, 11);
		App.until(() -> z.getString(R.string.zenvavan_verify_success).equals(text(z, R.id.zenvavan_tv_result)));
		assertTrue(text(z, R.id.zenvavan_tv_result_brand).contains("山海书店"));
		String[] stamp = PassServer.stamps(card.getString("passid")).get(0);
		assertEquals(card.getString("verify_code"), stamp[0]);
		assertTrue(stamp[1], stamp[1].startsWith("50"));

		z.findViewById(R.id.zenvavan_ib_close).performClick();
		assertTrue(z.isFinishing());
		assertEquals(111111, shadowOf(z).getResultIntent().getIntExtra(ActZenvavan.KEY_VERIFY_RESULT, -1));
		shadowOf(page).receiveResult(use, shadowOf(z).getResultCode(), shadowOf(z).getResultIntent());
		c.pause().stop().destroy();
		row(lv, "￥200").findViewById(R.id.wallet_card_list_item_bt_use).performClick();
		assertEquals(page.getString(R.string.yiduihuan), ShadowToast.getTextOfLatestToast());
	}

	/** D8: pass a card on from the wallet page: the friend list opens with the card, a friend's face opens his page. */
	@Test
	public void walletPagePassesACardOn() throws Exception {
		ActWalletPage page = walletPage(as("13900900003", "13900900103", COFFEE), 1);
		row((ListView) page.findViewById(R.id.mywallet_hlv), "￥50").findViewById(R.id.wallet_card_list_item_bt_send).performClick();
		Intent pick = last();
		assertTrue(pick.getBooleanExtra(ActFriend.IS_RESEND, false));
		Wallet w = ((Resend) pick.getSerializableExtra(ActFriend.RESEND_NAME)).getWallet();
		assertEquals(walletRecord("11", uid("13900900003")).getLong("id"), w.getId());
		ActFriend friends = started(ActFriend.class, pick).get();
		row((ListView) friends.findViewById(R.id.friend_lv), "13900900103").findViewById(R.id.friend_list_item_iv_avatar).performClick();
		Intent info = last();
		assertEquals(ActFriendInfo.class.getName(), info.getComponent().getClassName());
		assertEquals(uid("13900900103"), ((User) info.getSerializableExtra("user")).getUid());
		assertEquals(w.getId(), ((Resend) info.getSerializableExtra(ActFriend.RESEND_NAME)).getWallet().getId());
	}

	// ------------------------------------------------------------------ ActCalendarPage

	/** A friend of the user, born on the 3rd of the given month (1..12). */
	private static void friendBornIn(String me, String friend, int month) throws Exception {
		StandInServer.addUser(friend, "123456");
		StandInServer.befriend(me, friend);
		call(friend, "a", "UpdateUserInfo", "m", "User", "year", "1990", "month", "" + month, "day", "03");
	}

	/** The clickable face of the calendar's month list above this name. */
	private static View face(View v, int id, String name) {
		if (v.getId() == id && App.texts((View) v.getParent()).contains(name)) {
			return v;
		}
		if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				View f = face(((android.view.ViewGroup) v).getChildAt(i), id, name);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	/** F1 (+E9): this month's birthdays; a friend's face opens his profile, my own my settings (ActSettingUser). */
	@Test
	public void calendarPageThisMonth() throws Exception {
		ActMain main = App.startAs("13900900011");
		int month = Calendar.getInstance().get(Calendar.MONTH) + 1;
		friendBornIn("13900900011", "13900900111", month);
		call("13900900011", "a", "UpdateUserInfo", "m", "User", "year", "1991", "month", "" + month, "day", "02");
		ActCalendarPage page = asTab(main, ActCalendarPage.class);
		View root = page.getWindow().getDecorView();
		App.until(() -> App.texts(root).contains("13900900111"));
		assertEquals(page.getResources().getStringArray(R.array.month)[month - 1], text(page, R.id.calender_tv_title));

		face(root, R.id.calender_month_item_iv_avatar, "13900900111").performClick();
		Intent profile = last();
		assertEquals(ActUserInfo.class.getName(), profile.getComponent().getClassName());
		assertEquals(uid("13900900111"), ((User) profile.getSerializableExtra("user")).getUid());

		face(root, R.id.calender_month_item_iv_avatar, "13900900011").performClick();
		ActSettingUser me = App.next();
		assertTrue(App.texts(me.getWindow().getDecorView()).contains("13900900011"));
	}

	/** F2: the title opens the month bar; a month there shows that month's birthdays. */
	@Test
	public void calendarPageAnotherMonth() throws Exception {
		ActMain main = App.startAs("13900900012");
		int other = (Calendar.getInstance().get(Calendar.MONTH) + 1) % 12;
		friendBornIn("13900900012", "13900900112", other + 1);
		ActCalendarPage page = asTab(main, ActCalendarPage.class);
		View root = page.getWindow().getDecorView();
		App.until(() -> ReflectionHelpers.getField(page, "monthCalendars") != null);
		assertFalse(App.texts(root).contains("13900900112"));

		page.findViewById(R.id.calender_tv_title).performClick();
		android.support.v4.view.ViewPager bar = (android.support.v4.view.ViewPager) page.findViewById(R.id.calender_vp_month);
		assertEquals(View.VISIBLE, bar.getVisibility());
		bar.setCurrentItem(other / 4);
		String name = page.getResources().getStringArray(R.array.month)[other];
		View[] button = new View[1];
		App.until(() -> {
			bar.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
			bar.layout(0, 0, 480, 100);
			for (int p = 0; p < bar.getChildCount(); p++) {
				android.view.ViewGroup ll = (android.view.ViewGroup) bar.getChildAt(p);
				for (int i = 0; i < ll.getChildCount(); i++) {
					if (name.equals(((TextView) ll.getChildAt(i)).getText().toString())) {
						button[0] = ll.getChildAt(i);
					}
				}
			}
			return button[0] != null;
		});
		button[0].performClick();
		App.until(() -> App.texts(root).contains("13900900112"));
		assertEquals(name, text(page, R.id.calender_tv_title));
		assertEquals(page.getResources().getStringArray(R.array.month_birthday_list)[other], text(page, R.id.calender_tv_month));
		assertEquals(View.GONE, bar.getVisibility());
		assertEquals(View.GONE, page.findViewById(R.id.calender_rl_today).getVisibility());
	}

	/** F3: "+" on the calendar page opens a new memorable day; saved, the server keeps it. */
	@Test
	public void calendarPageAddsAMemorableDay() throws Exception {
		ActCalendarPage page = asTab(App.startAs("13900900013"), ActCalendarPage.class);
		page.findViewById(R.id.calender_ib_add).performClick();
		ActAddOccasion add = App.next();
		assertTrue(add.getIntent().getBooleanExtra("isNew", false));
		App.loaded();
		add.findViewById(R.id.add_occasion_tv_type).performClick();
		WheelView type = (WheelView) add.findViewById(R.id.add_occation_wv_type);
		App.until(() -> type.getAdapter() != null && type.getAdapter().getItemsCount() > 1);
		type.setCurrentItem(1);
		String name = type.getAdapter().getItem(1);
		((CheckBox) add.findViewById(R.id.add_occasion_cb_private)).setChecked(false);
		add.findViewById(R.id.right).performClick();
		App.until(add::isFinishing);
		assertEquals(add.getString(R.string.add_occasion_success), ShadowToast.getTextOfLatestToast());
		String mine = "\"uid\":" + uid("13900900013") + ",";
		JSONArray all = new JSONObject(StandInServer.dump()).getJSONArray("occasions");
		boolean stored = false;
		for (int i = 0; i < all.length(); i++) {
			stored |= all.getJSONObject(i).toString().contains(mine) && name.equals(all.getJSONObject(i).getString("content"));
		}
		assertTrue(all.toString(), stored);
	}

	// ------------------------------------------------------------------ ActFriend, ActFriendInfo

	/** E1: the friend picker lists my friends (pending requests too); the name filter narrows it. */
	@Test
	public void friendPickerListsAndFilters() throws Exception {
		ActMain main = as("13900900021", "13900900121");
		StandInServer.addUser("13900900122", "123456");
		StandInServer.befriend("13900900021", "13900900122");
		call("13900900121", "a", "UpdateUserInfo", "m", "User", "nickname", "Lily");
		ActFriend pick = started(ActFriend.class, new Intent(main, ActFriend.class)).get();
		ListView lv = (ListView) pick.findViewById(R.id.friend_lv);
		row(lv, "Lily");
		row(lv, "13900900122");
		((EditText) pick.findViewById(R.id.search_bar_et)).setText("li");
		String shown = App.texts(row(lv, "Lily").getRootView());
		assertFalse(shown, App.texts(lv).contains("13900900122"));
		assertEquals(View.GONE, pick.findViewById(R.id.friend_ll_group_total).getVisibility());
		((EditText) pick.findViewById(R.id.search_bar_et)).setText("");
		row(lv, "13900900122");
	}

	/** A friend's page as the friend picker opens it (the row's face). */
	private static ActivityController<ActFriendInfo> friendInfo(ActMain main, String friend) {
		ActFriend pick = started(ActFriend.class, new Intent(main, ActFriend.class)).get();
		row((ListView) pick.findViewById(R.id.friend_lv), friend).findViewById(R.id.friend_list_item_iv_avatar).performClick();
		return started(ActFriendInfo.class, last());
	}

	/** E9, E12, E14: the friend's profile; the side panel shows his favourites, then his (public) memorable days. */
	@Test
	public void friendInfoProfileFavouritesAndDays() throws Exception {
		ActMain main = as("13900900022", "13900900123");
		call("13900900123", "a", "UpdateUserInfo", "m", "User", "nickname", "Mia", "year", "1990", "month", "4", "day", "05");
		call("13900900123", "a", "AddToMyFavorite", "m", "User", "name", "青柠咖啡", "type", "美食");
		call("13900900123", "a", "addMemorableDay", "m", "calendar", "year", "2015", "month", "6", "day", "1", "name", "Wedding", "is_private", "0");
		call("13900900123", "a", "addMemorableDay", "m", "calendar", "year", "2016", "month", "2", "day", "3", "name", "Secret", "is_private", "1");
		ActFriendInfo info = friendInfo(main, "Mia").get();
		assertEquals("Mia", text(info, R.id.friend_info_tv_name));
		assertTrue(text(info, R.id.friend_info_tv_bir).contains("0405"));

		info.findViewById(R.id.friend_info_ll_fav).performClick();
		ListView lv = (ListView) info.findViewById(R.id.info_behind_lv);
		assertEquals(info.getString(R.string.xihao), text(info, R.id.info_behind_tv_title));
		String favs = App.texts(row(lv, "青柠咖啡"));
		assertTrue(favs, favs.contains("美食"));

		info.findViewById(R.id.friend_info_ll_goodday).performClick();
		assertEquals(info.getString(R.string.jinianri), text(info, R.id.info_behind_tv_title));
		assertTrue(App.texts(row(lv, "Wedding")).contains("2015-06-01"));
		assertFalse(App.texts(lv).contains("Secret"));
	}

	/** E11: the title menu's delete removes the friend; the page closes with the delete result. */
	@Test
	public void friendInfoRemovesTheFriend() throws Exception {
		ActFriendInfo info = friendInfo(as("13900900023", "13900900124"), "13900900124").get();
		info.findViewById(R.id.title_ib_right).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		App.until(info::isFinishing);
		assertEquals(info.getString(R.string.shanchuchenggong), ShadowToast.getTextOfLatestToast());
		assertFalse(friends(uid("13900900023"), uid("13900900124")));
		assertEquals(uid("13900900124"), ((User) shadowOf(info).getResultIntent().getSerializableExtra("user")).getUid());
	}

	/** E15: send on the friend's page opens the brand list for this friend. */
	@Test
	public void friendInfoSendsACard() throws Exception {
		ActMain main = as("13900900024", "13900900125");
		call("13900900125", "a", "UpdateUserInfo", "m", "User", "nickname", "Noah");
		ActFriendInfo info = friendInfo(main, "Noah").get();
		info.findViewById(R.id.friend_info_bt_send).performClick();
		Intent send = last();
		assertEquals(uid("13900900125") + "", ((OrderV2) send.getSerializableExtra("order")).getUser());
		ActCardPageFriend shop = started(ActCardPageFriend.class, send).get();
		assertEquals("Noah", text(shop, R.id.card_tv_nickname));
	}

	// ------------------------------------------------------------------ rules

	/** A wrong code on the keypad screen is refused (the result panel says so, then the QR returns); a friend with no favourites gets a notice. */
	@Test
	public void rulesAndErrors() throws Exception {
		ActWalletPage page = walletPage(as("13900900031", "13900900131", BOOKS), 1);
		row((ListView) page.findViewById(R.id.mywallet_hlv), "￥200").findViewById(R.id.wallet_card_list_item_bt_use).performClick();
		ActivityController<ActZenvavan> c = started(ActZenvavan.class, last());
		ActZenvavan z = c.get();
		App.until(() -> z.findViewById(R.id.ll_input_area).getVisibility() == View.VISIBLE);
		keys(z, "10");
		key(z, 11);
		z.findViewById(R.id.zenvavan_bt_verify).performClick();
		keys(z, "000");
		key(z, 11);
		App.until(() -> z.getString(R.string.zenvavan_verify_fail).equals(text(z, R.id.zenvavan_tv_result)));
		assertEquals(View.VISIBLE, z.findViewById(R.id.zenvavan_tv_result_false).getVisibility());
		z.findViewById(R.id.zenvavan_ib_close).performClick();
		assertTrue(shadowOf(z).getResultIntent().getIntExtra(ActZenvavan.KEY_VERIFY_RESULT, -1) != 111111);
		c.pause().stop().destroy();

		ActFriendInfo info = friendInfo((ActMain) page.getParent(), "13900900131").get();
		info.findViewById(R.id.friend_info_ll_fav).performClick();
		App.until(() -> info.getString(R.string.no_fav_notice).equals(ShadowToast.getTextOfLatestToast()));
	}
}
