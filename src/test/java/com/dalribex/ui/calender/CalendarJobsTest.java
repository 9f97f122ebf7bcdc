/*
 * Drives the calendar tab and the memorable-day screens under Robolectric. Data is seeded as other
 * users through HTTP form posts, and results are read back from StandInServer.dump(). Each test
 * logs in with its own phone numbers, so users and occasions seeded by one test cannot match
 * another test's lookups. calendarTab and myOccasions walk from ActMain to the page under test.
 * server() logs in with the fixed password and passes the returned cookie into the API call, while
 * post() does the form encoding and cookie parsing. Lists fill asynchronously, so checks wait with
 * App.until before reading texts.
 */
package com.dalribex.ui.calender;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.dalribex.App;
import com.dalribex.bean.User;
import com.dalribex.ui.ActMain;
import com.dalribex.ui.R;
import com.dalribex.ui.friend.ActUserInfo;
import com.dalribex.ui.more.ActMeInfo;
import com.dalribex.ui.more.ActMyOccasion;
import com.dalribex.ui.passport.ActPasspart;
import com.dalribex.view.wheelview.WheelView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import standin.StandInServer;

/** F1–F5: the calendar tab, another month, memorable days (add, list, delete). */
@RunWith(RobolectricTestRunner.class)
public class CalendarJobsTest {

	/** F1: today's occasions and this month's birthdays; a friend's face opens his profile, mine my own. */
	@Test
	public void thisMonthOccasionsAndBirthdays() throws Exception {
		ActMain main = App.startAs("13900700001");
		// Calendar.MONTH is zero-based, so adding 1 gives the 1..12 month the server takes; March
		// gives 2 + 1 = 3.
		int month = Calendar.getInstance().get(Calendar.MONTH) + 1;
		// "MMdd" yields four digits, e.g. "0315" for 15 March: substring(0, 2) is the month "03"
		// and substring(2) the day "15", so the memorable day posted below falls on today in any
		// year.
		String today = new SimpleDateFormat("MMdd").format(new Date());
		long friend = friendWithBirthday("13900700001", "13900700002", month);
		// Gives me a birthday in this month as well, so my own face and the friend's both appear
		// in the grid.
		server("13900700001", "a", "UpdateUserInfo", "m", "User", "year", "1991", "month", "" + month, "day", "02");
		server("13900700001", "a", "addMemorableDay", "m", "calendar", "year", "2010", "month", today.substring(0, 2),
				"day", today.substring(2), "name", "Wedding day", "is_private", "0");

		Activity page = calendarTab(main);
		final View root = page.getWindow().getDecorView();
		// Waits until the friend's birthday is rendered, then reads all texts once for the asserts
		// below.
		App.until(() -> App.texts(root).contains("13900700002"));
		String texts = App.texts(root);
		assertTrue(texts, texts.contains("Wedding day"));
		assertTrue(texts, texts.contains("13900700001"));
		// The empty-calendar image must be hidden once the month has entries.
		assertEquals(View.GONE, page.findViewById(R.id.iv_calender_null).getVisibility());

		View friendFace = faceOf(root, "13900700002");
		// The face opens ActUserInfo for a result, and the recorded intent carries the tapped
		// person as the "user" extra.
		friendFace.performClick();
		Intent profile = shadowOf(page).getNextStartedActivityForResult().intent;
		assertEquals(ActUserInfo.class.getName(), profile.getComponent().getClassName());
		assertEquals(friend, ((User) profile.getSerializableExtra("user")).getUid());

		// My own face goes to the same profile screen, carrying my uid as looked up in the
		// server's user table.
		faceOf(root, "13900700001").performClick();
		profile = shadowOf(page).getNextStartedActivityForResult().intent;
		assertEquals(ActUserInfo.class.getName(), profile.getComponent().getClassName());
		assertEquals(myUid("13900700001"), ((User) profile.getSerializableExtra("user")).getUid());
	}

	/** F2: the month menu of the main screen shows another month's birthdays. */
	@Test
	public void anotherMonth() throws Exception {
		ActMain main = App.startAs("13900700011");
		int now = Calendar.getInstance().get(Calendar.MONTH);
		// (now + 1) % 12 wraps December (11) to January (0). This zero-based index picks both the
		// menu view and the month title, while other + 1 is the 1..12 month given to the birthday.
		int other = (now + 1) % 12;
		friendWithBirthday("13900700011", "13900700012", other + 1);
		Activity page = calendarTab(main);
		final View root = page.getWindow().getDecorView();
		App.until(() -> !App.texts(root).isEmpty());
		// Before switching, the next month's birthday must not be listed under the current month.
		assertFalse(App.texts(root).contains("13900700012"));

		// The left title button opens the month menu, whose views belong to ActMain, not to the
		// tab page.
		page.findViewById(R.id.title_ib_Left).performClick();
		App.until(() -> main.findViewById(R.id.ll_month).getVisibility() == View.VISIBLE);
		int[] months = {R.id.tv_month_0, R.id.tv_month_1, R.id.tv_month_2, R.id.tv_month_3, R.id.tv_month_4,
				R.id.tv_month_5, R.id.tv_month_6, R.id.tv_month_7, R.id.tv_month_8, R.id.tv_month_9,
				R.id.tv_month_10, R.id.tv_month_11};
		main.findViewById(months[other]).performClick();
		App.until(() -> App.texts(root).contains("13900700012"));
		// R.array.month is indexed from zero like the months array, so the same index names the
		// chosen month.
		String title = page.getResources().getStringArray(R.array.month)[other];
		assertEquals(title, ((TextView) page.findViewById(R.id.title_tv_title)).getText().toString());
	}

	/** F3: a memorable day added from my memorable days (type, date, private) is stored and listed. */
	@Test
	public void addMemorableDay() throws Exception {
		ActMain main = App.startAs("13900700021");
		ActMyOccasion mine = myOccasions(main);
		mine.findViewById(R.id.title_ib_right).performClick();
		Intent add = shadowOf(mine).getNextStartedActivityForResult().intent;
		// Robolectric only records started activities, so the captured intent is replayed into an
		// ActAddOccasion built here.
		Activity adding = Robolectric.buildActivity(ActAddOccasion.class, add).setup().get();
		App.loaded();

		adding.findViewById(R.id.add_occasion_tv_type).performClick();
		WheelView type = (WheelView) adding.findViewById(R.id.add_occation_wv_type);
		// The type wheel gets its items later; index 2 needs at least three items before it can be
		// selected.
		App.until(() -> type.getAdapter() != null && type.getAdapter().getItemsCount() > 2);
		type.setCurrentItem(2);
		String typeName = type.getAdapter().getItem(2);
		adding.findViewById(R.id.add_occasion_tv_date).performClick();
		((WheelView) adding.findViewById(R.id.add_occation_wv_month)).setCurrentItem(4); // May
		((WheelView) adding.findViewById(R.id.add_occation_wv_day)).setCurrentItem(19); // 20th
		// Wheel indices are zero-based (month item 4 is May, day item 19 is the 20th), and the
		// year wheel is left alone, so the date shows the current year.
		String year = new SimpleDateFormat("yyyy").format(new Date());
		assertEquals(year + "-05-20", ((TextView) adding.findViewById(R.id.add_occasion_tv_date)).getText().toString());
		((CheckBox) adding.findViewById(R.id.add_occasion_cb_private)).setChecked(true);
		adding.findViewById(R.id.right).performClick();

		// The page finishes once the save succeeds, and the success toast is checked after that.
		App.until(() -> adding.isFinishing());
		assertEquals(adding.getString(R.string.add_occasion_success), ShadowToast.getTextOfLatestToast());
		JSONObject stored = occasion(myUid("13900700021"), typeName);
		// The server keeps the date as yyyyMMdd without dashes, while the list shows yyyy-MM-dd.
		assertEquals(year + "0520", stored.getString("date"));
		assertTrue(stored.getBoolean("private"));

		// Feeds the add page's result back as onActivityResult would, so my list reloads and shows
		// the type name with the date on the next line.
		shadowOf(mine).receiveResult(add, shadowOf(adding).getResultCode(), shadowOf(adding).getResultIntent());
		App.until(() -> App.texts(mine.getWindow().getDecorView()).contains(typeName + "\n" + year + "-05-20"));
	}

	/** F4: my memorable days, from the More tab's profile screen. */
	@Test
	public void myMemorableDays() throws Exception {
		ActMain main = App.startAs("13900700031");
		// Marked private, yet it must still appear on my own list.
		server("13900700031", "a", "addMemorableDay", "m", "calendar", "year", "2012", "month", "3", "day", "8",
				"name", "First date", "is_private", "1");
		ActMyOccasion mine = myOccasions(main);
		final View root = mine.getWindow().getDecorView();
		App.until(() -> App.texts(root).contains("First date"));
		// Month 3 and day 8 posted without leading zeros come back padded as 2012-03-08.
		assertTrue(App.texts(root).contains("2012-03-08"));
		assertEquals(View.GONE, mine.findViewById(R.id.my_occasion_tv_notice).getVisibility());
	}

	/** F5: a long press on one of my memorable days and the confirmation delete it. */
	@Test
	public void deleteMemorableDay() throws Exception {
		ActMain main = App.startAs("13900700041");
		server("13900700041", "a", "addMemorableDay", "m", "calendar", "year", "2001", "month", "9", "day", "1",
				"name", "School day", "is_private", "0");
		ActMyOccasion mine = myOccasions(main);
		final View root = mine.getWindow().getDecorView();
		App.until(() -> App.texts(root).contains("School day"));
		ListView lv = (ListView) mine.findViewById(R.id.my_occasion_lv);
		// Calls the long-click listener directly for the first visible row, position 0 and id 0,
		// rather than simulating a touch.
		lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getChildAt(0), 0, 0);
		// The confirmation is the latest AlertDialog that Robolectric recorded.
		AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		App.until(() -> !App.texts(root).contains("School day"));
		// Removing the only entry brings the empty notice back, and the server must no longer hold
		// that day.
		assertEquals(View.VISIBLE, mine.findViewById(R.id.my_occasion_tv_notice).getVisibility());
		assertEquals(null, occasion(myUid("13900700041"), "School day"));
	}

	/**
	 * Rules: logged out, "+" asks for a login and a pull ends at once; saving needs a
	 * chosen type; a friend's memorable days leave out the private ones and can't be added to or deleted.
	 */
	@Test
	public void rules() throws Exception {
		ActMain main = App.start();
		Activity page = calendarTab(main);
		// While logged out, "+" starts the login screen instead of the add page.
		page.findViewById(R.id.title_ib_right).performClick();
		assertEquals(ActPasspart.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
		// a pull while logged out sends nothing and ends at once
		View list = page.findViewById(R.id.lv_calender);
		App.pull(list);
		// The header's first line is read right after the pull to show that it did not stay in a
		// loading state.
		assertEquals("下拉刷新", App.texts(list).split("\n")[0]);

		StandInServer.addUser("13900700051", "123456");
		main = App.login(main, "13900700051", "123456");
		Activity logged = calendarTab(main);
		logged.findViewById(R.id.title_ib_right).performClick();
		Intent add = shadowOf(logged).getNextStartedActivity();
		// The add page opened from the calendar tab is flagged as new.
		assertTrue(add.getBooleanExtra("isNew", false));
		Activity adding = Robolectric.buildActivity(ActAddOccasion.class, add).setup().get();
		// Saving without a chosen type shows the toast, keeps the page open and sends nothing.
		adding.findViewById(R.id.right).performClick();
		assertEquals(adding.getString(R.string.select_occasion_type), ShadowToast.getTextOfLatestToast());
		assertFalse(adding.isFinishing());
		// The trailing comma in the pattern keeps a uid such as 12 from matching inside 123.
		assertFalse(new JSONObject(StandInServer.dump()).getJSONArray("occasions").toString()
				.contains("\"uid\":" + myUid("13900700051") + ","));

		// January is arbitrary here; the birthday only makes the friend pair exist.
		long friend = friendWithBirthday("13900700051", "13900700052", 1);
		server("13900700052", "a", "addMemorableDay", "m", "calendar", "year", "2000", "month", "6", "day", "6",
				"name", "Secret day", "is_private", "1");
		server("13900700052", "a", "addMemorableDay", "m", "calendar", "year", "2000", "month", "7", "day", "7",
				"name", "Open day", "is_private", "0");
		// Only the uid is set on the User, which is enough for ActMyOccasion to show that person's
		// days.
		User user = new User();
		user.setUid(friend);
		Activity his = Robolectric.buildActivity(ActMyOccasion.class,
				new Intent(adding, ActMyOccasion.class).putExtra("user", user)).setup().get();
		final View root = his.getWindow().getDecorView();
		App.until(() -> App.texts(root).contains("Open day"));
		assertFalse(App.texts(root).contains("Secret day"));
		// On someone else's list the add button is hidden and no long-click listener exists, so
		// nothing can be added or deleted.
		assertEquals(View.GONE, his.findViewById(R.id.title_ib_right).getVisibility());
		assertEquals(null, ((ListView) his.findViewById(R.id.my_occasion_lv)).getOnItemLongClickListener());
	}

	// ---------------------------------------------------------------- helpers

	private static Activity calendarTab(ActMain main) {
		// The tab button switches the tab, and App.tab returns the tab's activity.
		main.findViewById(R.id.main_ib_bottom_calender).performClick();
		return App.tab(main);
	}

	private static ActMyOccasion myOccasions(ActMain main) {
		// The path is More tab, then the user info row (ActMeInfo), then its calendar row, which
		// opens ActMyOccasion.
		main.findViewById(R.id.main_ib_bottom_more).performClick();
		Activity more = App.tab(main);
		more.findViewById(R.id.more_ll_userinfo).performClick();
		ActMeInfo me = App.next();
		me.findViewById(R.id.rl_me_info_calendar).performClick();
		return App.next();
	}

	/** The clickable slot of the calendar grid that shows this name. */
	private static View faceOf(View v, String name) {
		// Requires a clickable view with an id whose texts contain the name and that has a
		// ViewGroup parent. ListViews are excluded because they would contain every name. The
		// search is depth-first with the parent tested before its children, so the outermost match
		// is returned.
		if (v.isClickable() && v.getId() != View.NO_ID && App.texts(v).contains(name)
				&& v.getParent() instanceof android.view.ViewGroup && !(v instanceof ListView)) {
			return v;
		}
		if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				View f = faceOf(((android.view.ViewGroup) v).getChildAt(i), name);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	/** A second user, friend of the first, born on the 3rd of the given month (1..12); its uid. */
	private static long friendWithBirthday(String me, String friend, int month) throws Exception {
		// The friend gets a birthday on the 3rd of the month, then a friend request is sent each
		// way: first from the friend, then from me.
		long uid = StandInServer.addUser(friend, "123456");
		server(friend, "a", "UpdateUserInfo", "m", "User", "year", "1990", "month", "" + month, "day", "03");
		server(friend, "a", "AddFriendRequest", "m", "friend", "uid", "" + myUid(me));
		server(me, "a", "AddFriendRequest", "m", "friend", "uid", "" + uid);
		return uid;
	}

	private static long myUid(String phone) throws Exception {
		// Scans the dumped users for the matching "mobile" and fails with AssertionError when no
		// user has it.
		JSONArray users = new JSONObject(StandInServer.dump()).getJSONArray("users");
		for (int i = 0; i < users.length(); i++) {
			if (phone.equals(users.getJSONObject(i).optString("mobile"))) {
				return users.getJSONObject(i).getLong("uid");
			}
		}
		throw new AssertionError("no user " + phone);
	}

	/** The stored memorable day of this user with this name, or null. */
	private static JSONObject occasion(long uid, String name) throws Exception {
		JSONArray all = new JSONObject(StandInServer.dump()).getJSONArray("occasions");
		for (int i = 0; i < all.length(); i++) {
			JSONObject o = all.getJSONObject(i);
			// Matches on uid and on the stored "content" field, which holds the day's name, and
			// returns the first match.
			if (o.getLong("uid") == uid && name.equals(o.getString("content"))) {
				return o;
			}
		}
		return null;
	}

	/** Another party's part: a request to the server as this user (logged in with password 123456). */
	private static JSONObject server(String phone, String... kv) throws Exception {
		// The one-slot array lets post return the login cookie alongside the response body.
		String[] cookie = new String[1];
		post("http://api.vendor.example/passport.php", null, cookie, "a", "login", "m", "passport", "logname", phone,
				"password", "123456");
		// Only the cookie value is passed on; kv must hold key and value pairs like post expects.
		JSONObject r = new JSONObject(post("http://api.gift-server.example/api.php", cookie[0], null, kv));
		assertNotNull(r);
		return r;
	}

	private static String post(String url, String cookie, String[] setCookie, String... kv) throws Exception {
		StringBuilder body = new StringBuilder();
		// kv must have even length. Values are URL-encoded as UTF-8 and keys are left raw, so
		// ("a", "login", "m", "passport") becomes a=login&m=passport.
		for (int i = 0; i < kv.length; i += 2) {
			body.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setDoOutput(true);
		if (cookie != null) {
			// The session goes back as the al cookie, e.g. "al=xyz".
			c.setRequestProperty("Cookie", "al=" + cookie);
		}
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.toString().getBytes("UTF-8"));
		}
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		try (InputStream in = c.getInputStream()) {
			byte[] buf = new byte[4096];
			// Reads until read returns -1 at end of stream; a zero-length read would also stop the
			// loop.
			for (int n; (n = in.read(buf)) > 0; ) {
				data.write(buf, 0, n);
			}
		}
		if (setCookie != null) {
			String h = c.getHeaderField("Set-Cookie");
			// Keeps only the al value, so "al=xyz; path=/" becomes "xyz"; a header not starting
			// with al= passes through whole.
			setCookie[0] = h == null ? null : h.replaceFirst("^al=([^;]*).*$", "$1");
		}
		return data.toString("UTF-8");
	}
}
