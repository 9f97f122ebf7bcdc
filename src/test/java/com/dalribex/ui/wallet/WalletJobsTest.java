/*
 * Drives the app's wallet and postal-address screens end to end under Robolectric, against an
 * in-process StandInServer and PassServer that each test seeds with users, cards and addresses
 * before logging in. The static helpers form the path every test takes: as() seeds and logs in,
 * wallet() opens the tab and waits for its first load, open() taps a card row, and back() hands a
 * finished child screen's result to its parent. Since Robolectric does no real layout or timing,
 * row() forces a measure and layout before scanning children, list() drains the main looper, and
 * flip() advances the clock past the card animation. Each test uses its own phone numbers, and
 * checks the screen text and the server's stored records.
 */
package com.dalribex.ui.wallet;

import static com.dalribex.App.walletRecord;
import static com.dalribex.App.uid;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalribex.App;
import com.dalribex.bean.Shop;
import com.dalribex.enums.IntentExtraType;
import com.dalribex.ui.ActMain;
import com.dalribex.ui.R;
import com.dalribex.ui.card.ActMessage;
import com.dalribex.ui.friend.ActFriendSend;
import com.dalribex.ui.more.ActMorePage;
import com.dalribex.ui.more.ActSettingCity;
import com.dalribex.ui.more.ActSettingPosition;
import com.dalribex.utils.BeanUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

import standin.PassServer;
import standin.StandInServer;

/** D1–D13: the wallet (cards a friend sent, their use, messages, passing on, deleting) and postal addresses. */
@RunWith(RobolectricTestRunner.class)
public class WalletJobsTest {

	/**
	 * Key/value pairs for StandInServer.sendCard: the action, card id 11 with fee 50, and a
	 * message; tests later read this card back with walletRecord("11", uid).
	 */
	private static final String[] COFFEE = {"a", "sendGiftCard", "card_id", "11", "fee", "50", "message", "生日快乐"};

	/** A registered user and a friend of theirs (who has sent the given cards), logged in on a started app. */
	private static ActMain as(String phone, String friend, String[]... cards) {
		// The server is started again for each test, before any user or card is added.
		StandInServer.start();
		StandInServer.addUser(phone, "123456");
		StandInServer.addUser(friend, "123456");
		// Cards are sent before login, so the wallet's first page load already sees them; each
		// array is sent as a separate card, so the same array sent n times gives n cards.
		for (String[] card : cards) {
			StandInServer.sendCard(friend, phone, card);
		}
		return App.login(App.start(), phone, "123456");
	}

	/** The wallet tab, its list loaded. */
	private static ActWallet wallet(ActMain main) {
		// The wallet is reached through the main screen's bottom tab, and App.tab returns the
		// activity now hosted there.
		main.findViewById(R.id.main_ib_bottom_wallet).performClick();
		final ActWallet w = App.tab(main);
		// The loading flag is read by reflection; a null field counts as done, because only
		// Boolean.TRUE keeps the wait going.
		App.until(() -> !Boolean.TRUE.equals(ReflectionHelpers.getField(w, "isLoading")));
		return w;
	}

	private static ListView list(Activity a, int id) {
		// Drains work posted to the main looper, such as adapter updates, so the caller sees the
		// list as it stands after them.
		shadowOf(Looper.getMainLooper()).idle();
		return (ListView) a.findViewById(id);
	}

	/** The row of the list (as laid out) that shows the text, once it shows. */
	private static View row(final ListView lv, final String text) {
		final View[] found = new View[1];
		App.until(() -> {
			// Robolectric lays out nothing by itself, so the list is measured and laid out at 480
			// by 4000 pixels on each attempt, which is tall enough for a page of rows to become
			// children.
			lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
			lv.layout(0, 0, 480, 4000);
			// There is no break, so if several rows show the text, the last laid-out one is kept.
			for (int i = 0; i < lv.getChildCount(); i++) {
				if (App.texts(lv.getChildAt(i)).contains(text)) {
					found[0] = lv.getChildAt(i);
				}
			}
			// Stays false, and the wait goes on, until a row with the text has been laid out, so
			// callers can ask for a row before its data has loaded.
			return found[0] != null;
		});
		return found[0];
	}

	/** A tap on the list's row that shows the text (lists that listen for item clicks). */
	private static void tap(ListView lv, String text) {
		View r = row(lv, text);
		// A child index is relative to the first visible row, so the adapter position is
		// firstVisiblePosition plus that index; for example, the third child while row 4 is first
		// visible is position 6.
		lv.performItemClick(r, lv.getFirstVisiblePosition() + lv.indexOfChild(r), 0);
	}

	private static ActWalletInfo open(ActWallet w, String card) {
		// The click goes to the row's inner layout rather than through performItemClick, and
		// App.next then returns the activity it started.
		row(list(w, R.id.mywallet_hlv), card).findViewById(R.id.ll_wallet_list_item).performClick();
		return App.next();
	}

	/** The child's result handed to the screen that opened it. */
	private static void back(Activity parent, Activity child) {
		// The child must already have finished, or it has no result to hand over yet.
		assertTrue(child.isFinishing());
		// Delivers the child's result code and intent to the parent's onActivityResult, matched to
		// the child's own starting intent.
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		// Idling afterwards runs whatever the parent posted while handling the result.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the card's flip (two 500 ms halves) run. */
	private static void flip() {
		// Three 600 ms steps are 1800 ms, well past the two 500 ms halves, so both halves and
		// anything they post have run.
		for (int i = 0; i < 3; i++) {
			ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
		}
	}



	/**
	 * Sets the text directly, so it bypasses key events but still fires any text watchers on the
	 * field.
	 */
	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static String toast() {
		// The text of the most recent toast, or null when none has shown since the last reset.
		return ShadowToast.getTextOfLatestToast();
	}

	/** D1: the cards a friend sent are listed under a header with the member number; pull to refresh, load more. */
	@Test
	public void listMyCards() throws Exception {
		// Eleven copies of the same card, one more than the first page shows, so that loading more
		// has exactly one card to add.
		String[][] cards = new String[11][];
		for (int i = 0; i < cards.length; i++) {
			cards[i] = COFFEE;
		}
		ActWallet w = wallet(as("13900500001", "13900500101", cards));
		String seen = App.texts(w.getWindow().getDecorView());
		// The header shows the member number as 100000 plus the user's uid.
		assertTrue(seen, seen.contains(String.valueOf(100000 + uid("13900500001"))));
		ListView lv = list(w, R.id.mywallet_hlv);
		// The adapter counts the header and the footer too, so 10 cards give 12, and 12 minus 1
		// equals 10 + 1.
		assertEquals("10 cards, then the footer", 10 + 1, lv.getAdapter().getCount() - 1);
		assertTrue(App.texts(row(lv, "青柠咖啡礼品卡")).contains("13900500101"));
		// the loading footer comes into view: the next page is appended
		lv.setSelection(lv.getAdapter().getCount() - 1);
		// The row lookup lays the list out again, which brings the footer into view and so starts
		// the next page's load.
		row(lv, "青柠咖啡礼品卡");
		// Eleven cards plus header and footer make 13.
		App.until(() -> list(w, R.id.mywallet_hlv).getAdapter().getCount() == 11 + 2);
		// back at the top, leaving and coming back reloads from page 1: no card twice
		lv.setSelection(0);
		// This waits for the count to change from 13 and then requires 12; a list that kept the
		// old rows and appended page 1 again would fail here.
		w.onRestart();
		App.until(() -> list(w, R.id.mywallet_hlv).getAdapter().getCount() != 11 + 2);
		assertEquals(10 + 2, list(w, R.id.mywallet_hlv).getAdapter().getCount());
		// pull to refresh (the list's refresh callback): a card sent meanwhile comes first
		StandInServer.sendCard("13900500101", "13900500001", "a", "sendActivityCard", "card_id", "52");
		// The refresh request is issued first, and setSelection(0) then makes sure the row lookup
		// scans from the top, where the new card should be.
		w.onRefresh();
		lv.setSelection(0);
		row(lv, "爆米花兑换券");
	}

	/** D2: the fan menu filters by card type, the side menu by category. */
	@Test
	public void filterTheWallet() throws Exception {
		// One gift card and one activity card, so each filter below leaves exactly one.
		ActMain main = as("13900500002", "13900500102", COFFEE,
				new String[] {"a", "sendActivityCard", "card_id", "52"});
		ActWallet w = wallet(main);
		assertEquals(2 + 2, list(w, R.id.mywallet_hlv).getAdapter().getCount());
		// The right title button opens the fan menu; the star button keeps only the activity card,
		// leaving 1 + 2 rows.
		w.findViewById(R.id.title_ib_right).performClick();
		w.findViewById(R.id.composer_button_star).performClick();
		App.until(() -> list(w, R.id.mywallet_hlv).getAdapter().getCount() == 1 + 2);
		assertTrue(App.texts(list(w, R.id.mywallet_hlv)).contains("爆米花兑换券"));
		w.findViewById(R.id.title_ib_right).performClick();
		// The total button clears the type filter, bringing back both cards.
		w.findViewById(R.id.composer_button_total).performClick();
		App.until(() -> list(w, R.id.mywallet_hlv).getAdapter().getCount() == 2 + 2);
		// side menu: food brands only
		w.findViewById(R.id.title_ib_Left).performClick();
		// The side menu opens through a posted step, which has to run before its category entry
		// can be clicked.
		shadowOf(Looper.getMainLooper()).idle();
		// The category entry is looked up on the main screen rather than on the wallet tab.
		main.findViewById(R.id.ll_brand_type_select_food).performClick();
		App.until(() -> list(w, R.id.mywallet_hlv).getAdapter().getCount() == 1 + 2);
		assertTrue(App.texts(list(w, R.id.mywallet_hlv)).contains("青柠咖啡礼品卡"));
	}

	/** D3: a tap on a row opens the card: brand, name, value, validity, sender. */
	@Test
	public void openACard() throws Exception {
		ActWallet w = wallet(as("13900500003", "13900500103", COFFEE,
				new String[] {"a", "sendActivityCard", "card_id", "52"}));
		// Two cards are sent so that the tap has to pick the right row by its name.
		ActWalletInfo info = open(w, "青柠咖啡礼品卡");
		String seen = App.texts(info.getWindow().getDecorView());
		// Brand, card name, fee, validity label and date, and the sender's phone must all appear
		// on the opened card.
		assertTrue(seen, seen.contains("青柠咖啡") && seen.contains("青柠咖啡礼品卡") && seen.contains("50")
				&& seen.contains("有效期：") && seen.contains("2030-12-31") && seen.contains("13900500103"));
	}

	/** D4: use flips the card to its code (type 8), online number and password (type 2) or delivery (type 4). */
	@Test
	public void redeemACard() throws Exception {
		ActMain main = as("13900500004", "13900500104", COFFEE,
				new String[] {"a", "sendGiftCard", "card_id", "21", "fee", "100"},
				new String[] {"a", "sendGiftCard", "card_id", "41", "fee", "199", "consignee", "王芳", "province", "北京-北京",
						"mail_address", "朝阳路1号", "phone", "13900500004"});
		// The uid keys this user's wallet records on the server.
		long me = uid("13900500004");
		ActWallet w = wallet(main);
		ActWalletInfo info = open(w, "青柠咖啡礼品卡");
		info.findViewById(R.id.btn_wallet_info_use).performClick();
		flip();
		// After the flip, the front face is gone and the back face shows the redeem code.
		assertEquals(View.GONE, info.findViewById(R.id.rl_wallet_info_front).getVisibility());
		String code = walletRecord("11", me).getString("verify_code");
		// The code is shown as its first four characters, then a space, then the rest; an
		// eight-character code, for example, shows as two groups of four.
		assertTrue(App.texts(info.findViewById(R.id.fl_wallet_info)).contains(code.substring(0, 4) + " " + code.substring(4)));

		info = open(w, "云栖火锅电子礼品卡");
		info.findViewById(R.id.btn_wallet_info_use).performClick();
		final ActWalletInfo online = info;
		// This card's online code is fetched after the tap, so the test waits for the view to
		// exist and hold text before it flips.
		App.until(() -> online.findViewById(R.id.tv_wallet_info_card_online_code) != null
				&& ((TextView) online.findViewById(R.id.tv_wallet_info_card_online_code)).getText().length() > 0);
		flip();
		String pwd = walletRecord("21", me).getString("card_pwd");
		assertTrue(App.texts(info.findViewById(R.id.fl_wallet_info)).contains(pwd.substring(0, 4) + " " + pwd.substring(4)));
		// Using this card also marks its server record as used.
		assertTrue(walletRecord("21", me).getBoolean("used"));

		info = open(w, "玫瑰礼盒");
		// The physical card's button has a label of its own, checked before it is tapped.
		assertEquals("查看快递详情", ((Button) info.findViewById(R.id.btn_wallet_info_use)).getText().toString());
		info.findViewById(R.id.btn_wallet_info_use).performClick();
		flip();
		String seen = App.texts(info.findViewById(R.id.fl_wallet_info));
		assertTrue(seen, seen.contains("王芳") && seen.contains("朝阳路1号") && seen.contains("正在由第三方公司配送"));
	}

	/**
	 * D5: a pass card: use starts the SDK, which sends the pass and waits for the stamp device's report;
	 * for an amount pass, the merchant's code typed in the verify dialog stamps it.
	 */
	@Test
	public void verifyAPassCard() throws Exception {
		ActMain main = as("13900500005", "13900500105", new String[] {"a", "sendGiftCard", "card_id", "31", "fee", "200"},
				new String[] {"a", "sendActivityCard", "card_id", "32"});
		// The pass id is read from the server before the wallet opens; it keys the PassServer
		// calls below.
		String plain = walletRecord("32", uid("13900500005")).getString("passid");
		ActWallet w = wallet(main);
		ActWalletInfo stamped = open(w, "山海书店借阅券");
		stamped.findViewById(R.id.btn_wallet_info_use).performClick();
		flip();
		// The device stamp is sent only once the SDK is waiting for this pass, so the report is
		// not lost.
		App.until(() -> PassServer.isWaiting(plain));
		PassServer.deviceStamp(plain);
		App.until(() -> "验证成功！".equals(toast()));
		// The third field of the first stamp records where it came from.
		assertEquals("device", PassServer.stamps(plain).get(0)[2]);
		// Clears the success toast, so the next wait cannot be satisfied by the first card's
		// toast.
		ShadowToast.reset();

		JSONObject card = walletRecord("31", uid("13900500005"));
		ActWalletInfo info = open(w, "山海书店储值卡");
		info.findViewById(R.id.btn_wallet_info_use).performClick();
		flip();
		// verifyData on info.wps is read by reflection; the verify dialog is opened only once the
		// SDK has set it.
		App.until(() -> ReflectionHelpers.getField(info.wps, "verifyData") != null);
		info.findViewById(R.id.btn_wallet_info_verification).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) d.findViewById(R.id.et_dialog_zenvavan_verify)).setText(card.getString("verify_code"));
		// The positive button submits the typed merchant code.
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		App.until(() -> "验证成功！".equals(toast()));
		flip();
		// After a successful stamp, the use and pass-on buttons are hidden and the card shows its
		// front face again.
		assertEquals(View.GONE, info.findViewById(R.id.btn_wallet_info_use).getVisibility());
		assertEquals(View.GONE, info.findViewById(R.id.btn_wallet_info_resend).getVisibility());
		assertEquals(View.VISIBLE, info.findViewById(R.id.rl_wallet_info_front).getVisibility());
		// The first stamp's first field is the code that was typed in.
		assertEquals(card.getString("verify_code"), PassServer.stamps(card.getString("passid")).get(0)[0]);
	}

	/**
	 * Sets up a fresh user whose friend sent COFFEE, then opens that card's sender message and
	 * waits until the message text has loaded.
	 */
	private static ActWalletMessage message(String phone, String friend) {
		ActWalletInfo info = open(wallet(as(phone, friend, COFFEE)), "青柠咖啡礼品卡");
		info.findViewById(R.id.rl_wallet_info_friend).performClick();
		ActWalletMessage m = App.next();
		App.until(() -> App.texts(m.getWindow().getDecorView()).contains("生日快乐"));
		return m;
	}

	/** D6: the friend row opens the sender's message. */
	@Test
	public void readTheSendersMessage() {
		ActWalletMessage m = message("13900500006", "13900500106");
		String seen = App.texts(m.getWindow().getDecorView());
		assertTrue(seen, seen.contains("13900500106"));
		// The reply button shows until a reply has been made.
		assertEquals(View.VISIBLE, m.findViewById(R.id.btn_wallet_message_reply).getVisibility());
	}

	/** D7: a reply shows in the thread and the reply button goes. */
	@Test
	public void replyToTheSender() throws Exception {
		ActWalletMessage m = message("13900500007", "13900500107");
		// The reply is written on the shared message screen, which App.next returns.
		m.findViewById(R.id.btn_wallet_message_reply).performClick();
		ActMessage reply = App.next();
		type(reply, R.id.message_et_message, "谢谢你");
		// The right title button sends; the screen finishes once the send is done, and only then
		// can back() hand its result over.
		reply.findViewById(R.id.title_bt_right).performClick();
		App.until(reply::isFinishing);
		back(m, reply);
		App.until(() -> App.texts(m.getWindow().getDecorView()).contains("谢谢你"));
		assertEquals(View.GONE, m.findViewById(R.id.btn_wallet_message_reply).getVisibility());
		// The reply is stored on the server against the card record.
		assertEquals("谢谢你", walletRecord("11", uid("13900500007")).getJSONObject("reply").getString("msg"));
	}

	/** D8: a card is passed on to a friend found by search (with a message); the main screen shows the order done. */
	@Test
	public void passACardOn() throws Exception {
		ActMain main = as("13900500008", "13900500208", COFFEE);
		// A second friend is added and befriended directly, so the search below has a target apart
		// from the card's sender.
		StandInServer.addUser("13900500108", "123456");
		StandInServer.befriend("13900500008", "13900500108");
		ActWallet w = wallet(main);
		ActWalletInfo info = open(w, "青柠咖啡礼品卡");
		info.findViewById(R.id.btn_wallet_info_resend).performClick();
		ActFriendSend send = App.next();
		// The friend list is loaded once it holds two rows.
		App.until(() -> list(send, R.id.lv_friend_send).getCount() == 2);
		// Typing part of the number filters the list down to that friend.
		type(send, R.id.search_bar_et, "500108");
		row(list(send, R.id.lv_friend_send), "13900500108").findViewById(R.id.iv_friend_send_list_item_bg).performClick();
		ActMessage msg = App.next();
		type(msg, R.id.message_et_message, "转送给你");
		msg.findViewById(R.id.title_bt_right).performClick();
		App.until(msg::isFinishing);
		// Results go back one level at a time: message to friend list, friend list to card, card
		// to wallet, in the order the screens were opened.
		back(send, msg);
		back(info, send);
		back(w, info);
		// After the last result, the main screen switches to the tab tagged SIX.
		App.until(() -> "SIX".equals(main.getTabHost().getCurrentTabTag()));
		// The card leaves the sender's wallet and shows up in the friend's wallet with the
		// message.
		assertTrue(walletRecord("11", uid("13900500008")).getBoolean("gone"));
		assertEquals("转送给你", walletRecord("11", uid("13900500108")).getString("message"));
	}

	/** D9: delete, confirm: back to the reloaded list, without the card. */
	@Test
	public void deleteACard() throws Exception {
		ActWallet w = wallet(as("13900500009", "13900500109", COFFEE));
		ActWalletInfo info = open(w, "青柠咖啡礼品卡");
		info.findViewById(R.id.title_ib_right).performClick();
		// Confirms the delete in the alert dialog.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		App.until(info::isFinishing);
		back(w, info);
		// Two rows are left: only the header and the footer.
		App.until(() -> list(w, R.id.mywallet_hlv).getAdapter().getCount() == 2);
		// The server record is flagged as deleted.
		assertTrue(walletRecord("11", uid("13900500009")).getBoolean("deleted"));
	}

	/**
	 * A gift box sent with is_save_address set to 1, so the consignee and address are saved for
	 * the sender.
	 */
	private static String[] box(String consignee, String address) {
		return new String[] {"a", "sendGiftCard", "card_id", "41", "fee", "199", "consignee", consignee, "province", "上海-上海",
				"mail_address", address, "phone", "13900500199", "is_save_address", "1"};
	}

	/** The address list (More > addresses) of a user who saved addresses when sending gift boxes. */
	private static ActMailList addresses(String phone, String friend, String[]... boxes) throws Exception {
		StandInServer.start();
		StandInServer.addUser(phone, "123456");
		StandInServer.addUser(friend, "123456");
		// Here the user is the sender, so the saved addresses belong to this user.
		for (String[] b : boxes) {
			StandInServer.sendCard(phone, friend, b);
		}
		ActMain main = App.login(App.start(), phone, "123456");
		main.findViewById(R.id.main_ib_bottom_more).performClick();
		ActMorePage more = App.tab(main);
		more.findViewById(R.id.more_ll_address).performClick();
		ActMailList list = App.next();
		// The list holds one row more than the number of addresses; that extra first row is the
		// one tapped to add an address.
		App.until(() -> list(list, R.id.lv_mail).getAdapter().getCount() == boxes.length + 1);
		return list;
	}

	private static JSONObject address(String consignee) throws Exception {
		// Reads the whole server state and returns the first address with this consignee, or null
		// if there is none.
		JSONArray a = new JSONObject(StandInServer.dump()).getJSONArray("addresses");
		for (int i = 0; i < a.length(); i++) {
			if (a.getJSONObject(i).getString("consignee").equals(consignee)) {
				return a.getJSONObject(i);
			}
		}
		return null;
	}

	/** D10: the address list; long-press > delete; pick one and make it the default. */
	@Test
	public void keepPostalAddresses() throws Exception {
		ActMailList list = addresses("13900500010", "13900500110", box("李雷", "南京路1号"), box("韩梅梅", "南京路2号"),
				box("张三", "南京路3号"));
		// A long press opens the row's menu, whose second item is delete, followed by a confirm
		// dialog.
		row(list(list, R.id.lv_mail), "韩梅梅").performLongClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Two addresses plus the extra row remain.
		App.until(() -> list(list, R.id.lv_mail).getAdapter().getCount() == 2 + 1);
		assertEquals("删除成功", toast());
		assertEquals(null, address("韩梅梅"));
		// A plain tap selects the row, and the right title button saves the choice and closes the
		// list.
		row(list(list, R.id.lv_mail), "张三").performClick();
		list.findViewById(R.id.title_ib_right).performClick();
		App.until(list::isFinishing);
		// is_first is 1 for the new default and 0 for the address that was default before.
		assertEquals(1, address("张三").getInt("is_first"));
		assertEquals(0, address("李雷").getInt("is_first"));
	}

	/** D11: add an address (province and city picked from the lists), then edit it. */
	@Test
	public void addAndEditAnAddress() throws Exception {
		ActMailList list = addresses("13900500011", "13900500111");
		// Child 0 is the extra row that opens an empty form for adding.
		list(list, R.id.lv_mail).getChildAt(0).performClick();
		ActMailInfo info = App.next();
		type(info, R.id.ed_mail_info_name, "赵四");
		info.findViewById(R.id.btn_mail_info_zone).performClick();
		ActSettingPosition pos = App.next();
		// The province list loads after the screen starts, so the test waits for both the list and
		// its adapter.
		App.until(() -> list(pos, R.id.setting_position_lv) != null && list(pos, R.id.setting_position_lv).getAdapter() != null);
		// Picking a province starts the city list, whose result goes back first to the province
		// list and then on to the form.
		tap(list(pos, R.id.setting_position_lv), "浙江");
		ActSettingCity city = App.next();
		tap(list(city, R.id.setting_position_lv), "杭州");
		back(pos, city);
		back(info, pos);
		type(info, R.id.ed_mail_info_address, "西湖路9号");
		type(info, R.id.ed_mail_info_zipcode, "310000");
		type(info, R.id.ed_mail_info_tel, "13900500011");
		info.findViewById(R.id.title_ib_right).performClick();
		App.until(info::isFinishing);
		assertEquals("添加地址成功", toast());
		back(list, info);
		App.until(() -> App.texts(list(list, R.id.lv_mail)).contains("西湖路9号"));
		JSONObject a = address("赵四");
		assertEquals("浙江", a.getString("province"));
		assertEquals("杭州", a.getString("city"));

		// The first item of the long-press menu opens the saved address for editing.
		row(list(list, R.id.lv_mail), "赵四").performLongClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		ActMailInfo edit = App.next();
		// The edit form comes back filled in with the saved values.
		assertEquals("310000", ((EditText) edit.findViewById(R.id.ed_mail_info_zipcode)).getText().toString());
		type(edit, R.id.ed_mail_info_address, "西湖路10号");
		edit.findViewById(R.id.title_ib_right).performClick();
		App.until(edit::isFinishing);
		assertEquals("修改地址成功", toast());
		// Only the street line was changed, and it is stored.
		assertEquals("西湖路10号", address("赵四").getString("mail_address"));
	}

	/** D12: on the card's back face, an address is picked from the address list (its pick mode), then submitted. */
	@Test
	public void sendAnAddressForAPhysicalCard() throws Exception {
		// The user receives a physical card and also sends one box, so this user has exactly one
		// saved address.
		ActMain main = as("13900500012", "13900500112", new String[] {"a", "sendGiftCard", "card_id", "41", "fee", "199",
				"consignee", "王芳", "province", "北京-北京", "mail_address", "朝阳路1号", "phone", "13900500012"});
		StandInServer.sendCard("13900500012", "13900500112", box("钱七", "长安街7号"));
		ActWalletInfo info = open(wallet(main), "玫瑰礼盒");
		info.findViewById(R.id.btn_wallet_info_use).performClick();
		flip();
		info.findViewById(R.id.btn_wallet_info_card_mail).performClick();
		ActMailList pick = App.next();
		// The mail extra is set to 1, which opens the address list in its pick mode.
		assertEquals(1, pick.getIntent().getIntExtra(IntentExtraType.mail.name(), 0));
		// One address plus the extra row.
		App.until(() -> list(pick, R.id.lv_mail).getAdapter().getCount() == 2);
		row(list(pick, R.id.lv_mail), "钱七").performClick();
		pick.findViewById(R.id.title_ib_right).performClick();
		back(info, pick);
		// The picked address is shown on the card's back face.
		assertTrue(App.texts(info.findViewById(R.id.fl_wallet_info)).contains("长安街7号"));
		info.findViewById(R.id.tv_wallet_info_card_mail_change).performClick();
		// Only checks that the change link starts the address list again; that screen is not run.
		assertEquals(ActMailList.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
		// A second tap on the mail button submits the shown address and closes the card.
		info.findViewById(R.id.btn_wallet_info_card_mail).performClick();
		App.until(info::isFinishing);
		assertEquals("邮寄地址提交成功", toast());
		// The submitted address is stored on the card's server record.
		assertEquals("钱七", walletRecord("41", uid("13900500012")).getJSONObject("mail").getString("consignee"));
	}

	/** D13: a shop's pop-up card (started as a shop label would start it): name, address, phone; a tap calls it. */
	@Test
	public void shopInfo() throws Exception {
		// Only a started, logged-in app is needed here; no card is involved.
		App.startAs("13900500013");
		// Uses the first shop of the first brand in the server's seed data.
		JSONObject s = new JSONObject(StandInServer.seed()).getJSONArray("brands").getJSONObject(0).getJSONArray("shops").getJSONObject(0);
		// Builds the Shop bean from a JSON object keyed shop_name, shop_addr and shop_tel, the
		// shape the screen reads.
		Shop shop = BeanUtils.nowBean(Shop.class, new JSONObject().put("shop_name", s.getString("name"))
				.put("shop_addr", s.getString("addr")).put("shop_tel", s.getString("tel")));
		ActShopInfo a = Robolectric.buildActivity(ActShopInfo.class,
				new Intent().putExtra(IntentExtraType.shop.name(), shop)).setup().get();
		String seen = App.texts(a.getWindow().getDecorView());
		assertTrue(seen, seen.contains("青柠咖啡 三里屯店") && seen.contains("工体北路8号") && seen.contains("010-65550101"));
		a.findViewById(R.id.shop_info_tv_shop_phone).performClick();
		// The phone tap starts a call intent with a tel: URI made from the shown number.
		Intent call = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:010-65550101", call.getDataString());
		// The close button finishes the screen.
		a.findViewById(R.id.shop_info_ib_close).performClick();
		assertTrue(a.isFinishing());
	}

	/** What the screens check on the way: the verify code, the address form's fields. */
	@Test
	public void rulesAndErrors() throws Exception {
		ActMain main = as("13900500014", "13900500114", new String[] {"a", "sendGiftCard", "card_id", "31", "fee", "200"});
		ActWallet w = wallet(main);
		ActWalletInfo info = open(w, "山海书店储值卡");
		info.findViewById(R.id.btn_wallet_info_use).performClick();
		flip();
		// As in the pass test, the verify dialog is opened only after verifyData is set.
		App.until(() -> ReflectionHelpers.getField(info.wps, "verifyData") != null);
		// an empty code reopens the dialog; a wrong one is refused
		info.findViewById(R.id.btn_wallet_info_verification).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Confirming with an empty code shows a new dialog rather than sending anything.
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(again != d && again.isShowing());
		((EditText) again.findViewById(R.id.et_dialog_zenvavan_verify)).setText("000");
		again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// A wrong code gives a toast that starts with the failure text, and the card stays unused.
		App.until(() -> toast() != null && toast().startsWith("验证失败"));
		assertEquals(View.VISIBLE, info.findViewById(R.id.btn_wallet_info_use).getVisibility());

		// the address form: each empty field is named, in order
		ActMailInfo form = Robolectric.buildActivity(ActMailInfo.class, new Intent()).setup().get();
		// Each save reports the first field still empty; the test then fills that one, so the next
		// save names the next field.
		String[] missing = {"请填写收件人名称", "请选择地区", "请填写详细地址", "请填写邮政编码", "请填写联系电话"};
		// A zero marks the region, which is a button with text rather than an edit field, so its
		// text is set directly.
		int[] fields = {R.id.ed_mail_info_name, 0, R.id.ed_mail_info_address, R.id.ed_mail_info_zipcode, R.id.ed_mail_info_tel};
		for (int i = 0; i < missing.length; i++) {
			form.findViewById(R.id.title_ib_right).performClick();
			assertEquals(missing[i], toast());
			if (fields[i] != 0) {
				type(form, fields[i], "x");
			} else {
				((Button) form.findViewById(R.id.btn_mail_info_zone)).setText("浙江-杭州");
			}
		}
		// the default box toggles with its icon
		form.findViewById(R.id.cb_is_set_default).performClick();
		// One click on the default box checks it, and none of the saves above has closed the form.
		assertTrue(((CheckBox) form.findViewById(R.id.cb_is_set_default)).isChecked());
		assertFalse(form.isFinishing());
	}
}
