/*
 * Walks the order flows that start from a brand page: shop list and map, sharing, sending a card
 * to a friend or to oneself, payment and the shipping address, checking both the screens and the
 * orders, wallet entries, posts and addresses StandInServer records. Robolectric does not deliver
 * activity results itself, so back checks that a screen finished and calls its opener's
 * onActivityResult, and the tests replay these calls from the innermost screen outward. The fields
 * main, page, brandPage and friendSend keep the screens opened by brand and messageToFriend so a
 * test can hand results back along the chain. PaymentProvider's paid flag is reset after each
 * test. The last tests drive the older chain from ActCard through its value screens up to the
 * intent for ActMessage.
 */
package com.dalribex.ui.card;

import static com.dalribex.App.uid;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalribex.App;
import com.dalribex.bean.Card;
import com.dalribex.enums.IntentExtraType;
import com.dalribex.enums.RequestCode;
import com.dalribex.ui.ActMain;
import com.dalribex.ui.R;
import com.dalribex.ui.friend.ActFriendSend;
import com.dalribex.ui.more.ActSettingCity;
import com.dalribex.ui.more.ActSettingPosition;
import com.dalribex.ui.passport.ActWeibo;
import com.dalribex.utils.BeanUtils;
import com.payment.provider.PaymentProvider;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import standin.StandInServer;

/** C9–C15: shops and map, share, send a card to friends or to myself, pay, shipping address, confirmation. */
@RunWith(RobolectricTestRunner.class)
public class OrderJobsTest {

	/** The main screen and its brand list page (tab THREE) the last brand page was opened from. */
	private ActMain main;
	/**
	 * Set by brand on every call, so it always refers to the list page of the latest brand opened.
	 */
	private Activity page;

	@After
	public void unpaid() {
		// Resetting the flag keeps a payment made to succeed in one test from making the next
		// test's payments succeed.
		PaymentProvider.setPaid(false);
	}

	@Test
	public void c9ShopsMapNavigationPhone() {
		ActBrand brand = brand(App.start(), "青柠咖啡");
		View card = card(brand, "青柠咖啡礼品卡");
		card.findViewById(R.id.rl_brand_detail_location).performClick();
		ActBrandLocation shops = App.next();
		ListView lv = (ListView) shops.findViewById(R.id.lv_user_info_brand);
		App.until(() -> lv.getChildCount() == 2);
		// Each shop row shows its city, name, and address with the phone in brackets.
		assertEquals("北京\n青柠咖啡 三里屯店\n北京市朝阳区工体北路8号(010-65550101)\n"
				+ "上海\n青柠咖啡 静安店\n上海市静安区南京西路1266号(021-62880102)\n", App.texts(lv));

		// where I am: the location service's last fix
		Context app = RuntimeEnvironment.getApplication();
		// The permissions are granted before the map opens, so the screen can read the last known
		// location.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(31.2304);
		here.setLongitude(121.4737);
		here.setTime(System.currentTimeMillis());
		// The fix is set on the GPS provider before the map screen is started.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

		lv.getChildAt(1).performClick();
		ActBrandMap map = App.next();
		// ll_pop is a private field read by reflection; it shows the tapped shop's name and
		// address.
		assertEquals("青柠咖啡 静安店\n上海市静安区南京西路1266号\n", App.texts(ReflectionHelpers.getField(map, "ll_pop")));
		// The map's latitude field takes the last known fix set above, once the screen has read
		// it.
		App.until(() -> (Double) ReflectionHelpers.getField(map, "latitude") == 31.2304);
		map.findViewById(R.id.bt_map_navi).performClick();
		AlertDialog noMapApp = ShadowAlertDialog.getLatestAlertDialog();
		// With no map app installed, navigation shows this dialog instead of starting another app.
		assertTrue(noMapApp.isShowing());
		assertEquals("您尚未安装百度地图app或app版本过低", shadowOf(noMapApp).getMessage().toString());

		card.findViewById(R.id.iv_phone).performClick();
		// The phone icon starts an ACTION_CALL intent with a tel URI of the shop's phone.
		Intent call = shadowOf(brand).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:010-65550101", call.getDataString());
	}

	@Test
	public void c10ShareBrand() throws Exception {
		ActBrand brand = brand(App.startAs("13900400010"), "青柠咖啡");
		brand.findViewById(R.id.title_ib_right).performClick();
		brand.findViewById(R.id.composer_button_weibo).performClick();
		ActShare share = App.next();
		EditText text = (EditText) share.findViewById(R.id.share_et_message);
		// The share text comes prefilled with the brand name.
		assertEquals("我在礼品卡发现了青柠咖啡的礼品卡，快来看看吧", text.getText().toString());
		// The cursor is moved to the end, so the chosen face is added after the text.
		text.setSelection(text.length());
		share.findViewById(R.id.share_ib_face).performClick();
		GridView faces = (GridView) share.findViewById(R.id.share_gv_face);
		faces.performItemClick(null, 0, 0);
		// Tapping the first face adds exactly one character.
		assertEquals(text.getText().toString().length(), "我在礼品卡发现了青柠咖啡的礼品卡，快来看看吧".length() + 1);

		// Weibo not linked yet: its login page opens; the test plays the page's redirect (B5)
		share.findViewById(R.id.title_ib_right).performClick();
		ActWeibo weibo = App.next();
		WebView web = (WebView) weibo.findViewById(R.id.brand_weibo_wv);
		// Calling the client's onPageStarted with the redirect URL and a token fragment plays the
		// login redirect; the login screen then finishes on its own.
		shadowOf(web).getWebViewClient().onPageStarted(web,
				weibo.getWeiboRedirectUrl() + "#access_token=tok400010&expires_in=86400&uid=400010", null);
		App.until(weibo::isFinishing);

		share.findViewById(R.id.title_ib_right).performClick();
		App.until(share::isFinishing);
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		JSONArray posts = new JSONObject(StandInServer.dump()).getJSONArray("posts");
		String post = posts.getJSONObject(posts.length() - 1).getString("text");
		// The prefilled text is 22 characters long, so a longer post proves the face was sent with
		// it.
		assertTrue(post, post.startsWith("我在礼品卡发现了青柠咖啡的礼品卡，快来看看吧") && post.length() > 22);

		// WeChat: handed to the WeChat app (a stand-in here), the screen stays
		brand.findViewById(R.id.composer_button_weichat).performClick();
		ActShare wechat = App.next();
		assertEquals("分享到 微信", ((TextView) wechat.findViewById(R.id.title_tv_title)).getText().toString());
		wechat.findViewById(R.id.title_ib_right).performClick();
		// Handing over to the other app leaves the share screen open.
		assertFalse(wechat.isFinishing());

		// QQ, QZone and Renren are offered by the older brand page (†: started as ActCard would)
		Card card = BeanUtils.nowBean(Card.class, "{\"brand_id\":1}");
		ActBrandInfo info = org.robolectric.Robolectric.buildActivity(ActBrandInfo.class,
				new Intent().putExtra(IntentExtraType.card.name(), card)).setup().get();
		// The brand name line shows that the brand finished loading before its share buttons are
		// used.
		App.until(() -> App.texts(info.getWindow().getDecorView()).contains("青柠咖啡\n"));
		info.findViewById(R.id.brand_info_rb_renren).performClick();
		ActShare renren = App.next();
		assertEquals("我在礼品卡发现了青柠咖啡的礼品卡，快来看看吧", text(renren, R.id.share_et_message));
	}

	@Test
	public void c11SendCardToFriend() throws Exception {
		// For a gift card without mail, sending from the message screen opens the pay screen.
		messageToFriend("13900400020", "13900400021", "青柠咖啡", "青柠咖啡礼品卡", "生日快乐！");
		ActPay pay = App.next();
		assertEquals("青柠咖啡礼品卡", text(pay, R.id.pay_tv_brand));
		assertEquals("100", text(pay, R.id.pay_tv_fee));
		JSONObject order = lastOrder("13900400020");
		assertEquals("生日快乐！", order.getString("message"));
		// The fee is 100 because messageToFriend pressed plus once on a stepper that starts at 50.
		assertEquals("100", order.getString("fee"));
		assertEquals(1, order.getJSONArray("to").length()); // a gift card goes to the one friend tapped
		assertEquals(uid("13900400021"), order.getJSONArray("to").getLong(0));
		// The sticker tapped in messageToFriend is stored on the order as msg_img.
		assertEquals("s020101", order.getString("msg_img"));
		// The order exists before payment, marked unpaid.
		assertFalse(order.getBoolean("paid"));
	}

	@Test
	public void c12BuyCardForMyself() throws Exception {
		ActMain main = App.startAs("13900400030");
		ActBrand brand = brand(main, "青柠咖啡");
		card(brand, "免费美式咖啡一杯").findViewById(R.id.tv_brand_detail_card_myself).performClick();
		// The free card goes to the user directly, without payment, and the brand page closes.
		App.until(brand::isFinishing);
		// Handing the brand page's result to the list page makes the main screen switch to tab
		// SIX.
		back(brand, page);
		assertEquals("SIX", main.getTabHost().getCurrentTabTag());
		JSONArray wallet = new JSONObject(StandInServer.dump()).getJSONArray("wallet");
		JSONObject mine = wallet.getJSONObject(wallet.length() - 1);
		assertEquals(uid("13900400030"), mine.getLong("owner"));
		assertEquals(12, mine.getLong("card_id"));
	}

	@Test
	public void c13PayUnpaidThenPaid() throws Exception {
		ActMessage message = messageToFriend("13900400040", "13900400041", "青柠咖啡", "青柠咖啡礼品卡", "谢谢你");
		ActPay pay = App.next();
		// The order id is read before paying so its paid mark can be checked afterwards.
		long orderId = lastOrder("13900400040").getLong("id");

		pay.findViewById(R.id.pay_ib_unionpay).performClick();
		assertEquals("支付未完成，请重新支付", text(pay, R.id.pay_tv_info));
		// With the paid flag false the payment comes back incomplete, and the pay screen stays for
		// another try.
		assertFalse(pay.isFinishing());

		PaymentProvider.setPaid(true);
		pay.findViewById(R.id.pay_ib_alipay).performClick();
		App.until(pay::isFinishing);
		assertTrue(StandInServer.paid(orderId)); // the provider's notice to the server
		// Results go back from the innermost screen outward; only the last hand-off, to the list
		// page, switches the main tab.
		back(pay, message);
		back(message, friendSend);
		back(friendSend, brandPage);
		back(brandPage, page);
		assertEquals("SIX", main.getTabHost().getCurrentTabTag());
		JSONArray wallet = new JSONObject(StandInServer.dump()).getJSONArray("wallet");
		JSONObject gift = wallet.getJSONObject(wallet.length() - 1);
		// The wallet entry goes to the friend and carries the message.
		assertEquals(uid("13900400041"), gift.getLong("owner"));
		assertEquals("谢谢你", gift.getString("message"));
	}

	@Test
	public void c14ShippingAddress() throws Exception {
		ActMessage message = messageToFriend("13900400050", "13900400051", "木棉花礼盒", "玫瑰礼盒", "送你一束花");
		// This card needs a shipping address, so sending opens the address screen instead of the
		// pay screen.
		ActShippingAddress address = App.next();
		((EditText) address.findViewById(R.id.ed_mail_info_name)).setText("王芳");
		address.findViewById(R.id.btn_mail_info_zone).performClick();
		ActSettingPosition provinces = App.next();
		ListView pl = (ListView) provinces.findViewById(R.id.setting_position_lv);
		// The province list loads asynchronously and holds four entries.
		App.until(() -> pl.getAdapter() != null && pl.getAdapter().getCount() == 4);
		pl.performItemClick(null, 3, 0); // 浙江
		ActSettingCity cities = App.next();
		ListView cl = (ListView) cities.findViewById(R.id.setting_position_lv);
		cl.performItemClick(null, 0, 0); // 杭州
		// The city and province screens return with RequestCode.CITY, not ORDER, as that is what
		// the address screen expects.
		back(cities, provinces, RequestCode.CITY);
		back(provinces, address, RequestCode.CITY);
		// The zone button shows province and city joined by a dash.
		assertEquals("浙江-杭州", text(address, R.id.btn_mail_info_zone));
		((EditText) address.findViewById(R.id.ed_mail_info_address)).setText("西湖区文三路90号");
		((EditText) address.findViewById(R.id.ed_mail_info_zipcode)).setText("310012");
		((EditText) address.findViewById(R.id.ed_mail_info_tel)).setText("13900400051");
		// Ticking the save box makes the server also store the address for the user.
		address.findViewById(R.id.iv_is_save_address).performClick();
		address.findViewById(R.id.tv_confirm).performClick();
		ActPay pay = App.next();
		assertEquals("199", text(pay, R.id.pay_tv_fee));

		PaymentProvider.setPaid(true);
		pay.findViewById(R.id.pay_ib_unionpay).performClick();
		// The pay screen's result goes to the address screen that opened it.
		back(pay, address);
		// the order's screens close back to the main screen, which shows the order done
		shadowOf(message).receiveResult(address.getIntent(), shadowOf(address).getResultCode(), shadowOf(address).getResultIntent());
		back(message, friendSend);
		back(friendSend, brandPage);
		back(brandPage, page);
		assertEquals("SIX", main.getTabHost().getCurrentTabTag());
		JSONObject state = new JSONObject(StandInServer.dump());
		JSONObject order = lastOrder("13900400050");
		// The order's address is the zone followed by the street, with no separator.
		assertEquals("浙江-杭州西湖区文三路90号", order.getJSONObject("mail").getString("address"));
		assertEquals("王芳", order.getJSONObject("mail").getString("consignee"));
		JSONArray saved = state.getJSONArray("addresses");
		JSONObject a = saved.getJSONObject(saved.length() - 1);
		assertEquals(uid("13900400050"), a.getLong("uid"));
		assertEquals("杭州", a.getString("city"));
		// The whole flow leaves exactly one order for the sender.
		assertEquals(1, count(state.getJSONArray("orders"), uid("13900400050")));
	}

	@Test
	public void c15OrderConfirmation() throws Exception {
		ActMain main = App.startAs("13900400060");
		StandInServer.addUser("13900400061", "123456");
		// The friend must exist and be befriended before the recipient list loads.
		StandInServer.befriend("13900400060", "13900400061");
		ActBrand brand = brand(main, "云栖火锅");
		card(brand, "云栖火锅八五折券").findViewById(R.id.tv_brand_detail_card_friend).performClick();
		ActFriendSend send = App.next();
		pick(send, "13900400061");
		// In this flow the friend is ticked and the top button sends, without a message screen.
		send.findViewById(R.id.friend_bt_top_bar).performClick();
		App.until(send::isFinishing);
		back(send, brand);
		back(brand, page);
		assertEquals("SIX", main.getTabHost().getCurrentTabTag());
		// The current tab now holds the order-done screen.
		ActOrderOk ok = App.tab(main);
		assertEquals("赠送成功", text(ok, R.id.title_tv_title));
		assertEquals(uid("13900400061"), lastOrder("13900400060").getJSONArray("to").getLong(0));
	}

	@Test
	public void rulesOnTheWay() throws Exception {
		ActMain main = App.startAs("13900400070");
		StandInServer.addUser("13900400071", "123456");
		StandInServer.befriend("13900400070", "13900400071");
		// a discount card without a recipient count cannot go to myself
		card(brand(main, "云栖火锅"), "云栖火锅八五折券").findViewById(R.id.tv_brand_detail_card_myself).performClick();
		// The refusal is a toast; no screen opens.
		assertEquals("这张卡不能送给自己", ShadowToast.getTextOfLatestToast());

		// no friend chosen
		ActBrand brand = brand(main, "青柠咖啡");
		card(brand, "青柠咖啡礼品卡").findViewById(R.id.tv_brand_detail_card_friend).performClick();
		ActFriendSend send = App.next();
		// Only the one befriended user is listed.
		App.until(() -> ((ListView) send.findViewById(R.id.lv_friend_send)).getChildCount() == 1);
		send.findViewById(R.id.friend_bt_top_bar).performClick();
		assertEquals("您至少需要选择1个好友", ShadowToast.getTextOfLatestToast());

		// a message of more than 90 units is refused (a Chinese character is 1, a letter 0.5)
		pick(send, "13900400071");
		// Picking the friend for a gift card goes straight to the message screen.
		ActMessage message = App.next();
		EditText et = (EditText) message.findViewById(R.id.message_et_message);
		// A zeroed char array of length 90 has each NUL replaced, giving 90 of the same character.
		String ninety = new String(new char[90]).replace('\0', '好');
		et.setText(ninety);
		et.append("a");
		// Ninety Chinese characters fill all 90 units, so the appended letter is refused.
		assertEquals(ninety, et.getText().toString());
		et.setText(new String(new char[180]).replace('\0', 'a'));
		// 180 letters at half a unit each make exactly 90 units, which is accepted.
		assertEquals(180, et.getText().length());

		// the shipping address needs every field, checked in order
		ActShippingAddress address = org.robolectric.Robolectric.buildActivity(ActShippingAddress.class,
				new Intent().putExtra("order", (java.io.Serializable) ReflectionHelpers.getField(message, "order"))).setup().get();
		// The address screen is built from the message screen's private order, read by reflection;
		// the fields are checked in order, so with all of them empty the consignee message comes
		// first.
		address.findViewById(R.id.tv_confirm).performClick();
		assertEquals("收货人不能为空！", ShadowToast.getTextOfLatestToast());
		((EditText) address.findViewById(R.id.ed_mail_info_name)).setText("王芳");
		address.findViewById(R.id.tv_confirm).performClick();
		assertEquals("地址信息不能为空！", ShadowToast.getTextOfLatestToast());
		// Neither refusal created an order for this user.
		assertEquals(0, count(new JSONObject(StandInServer.dump()).getJSONArray("orders"), uid("13900400070")));
	}

	// ---------------------------------------------------------------- helpers

	/** The brand page and the recipient list of the last messageToFriend. */
	private ActBrand brandPage;
	/**
	 * Both are set by messageToFriend for later back calls.
	 */
	private ActFriendSend friendSend;

	/**
	 * From the start as a new user with two new friends: brand, gift card, send to friend, tap the
	 * friend (one recipient), message, send.
	 */
	private ActMessage messageToFriend(String me, String friend, String brandName, String cardName, String words) {
		ActMain main = App.startAs(me);
		// The second friend shares the first ten characters and ends in 9, so the list holds two
		// friends and pick must choose the right one.
		for (String f : new String[] {friend, friend.substring(0, 10) + "9"}) {
			StandInServer.addUser(f, "123456");
			StandInServer.befriend(me, f);
		}
		// The chained assignment keeps the brand page in the field as well as in the local.
		ActBrand brand = brandPage = brand(main, brandName);
		View card = card(brand, cardName);
		View plus = card.findViewById(R.id.ibtn_brand_detail_card_plus);
		// Plus is pressed only when the card shows it, raising the value by one step.
		if (plus.isShown()) {
			plus.performClick();
		}
		card.findViewById(R.id.tv_brand_detail_card_friend).performClick();
		friendSend = App.next();
		pick(friendSend, friend);
		ActMessage message = App.next();
		assertEquals(friend, text(message, R.id.message_tv_nickname));
		((EditText) message.findViewById(R.id.message_et_message)).setText(words);
		message.findViewById(R.id.message_ibtn_sticker).performClick();
		message.findViewById(R.id.message_bt_face_0).performClick();
		ViewGroup stickers = (ViewGroup) message.findViewById(R.id.message_vp_face);
		// The sticker pager builds its views later, so the first sticker is polled for.
		App.until(() -> stickers.findViewById(R.id.face_iv0) != null);
		stickers.findViewById(R.id.face_iv0).performClick();
		message.findViewById(R.id.title_bt_right).performClick();
		return message;
	}

	/** Tab THREE, then the row of the brand: its brand page with its cards. */
	private ActBrand brand(ActMain main, String name) {
		this.main = main;
		page = App.tab(main);
		ListView lv = (ListView) page.findViewById(R.id.card_hlv);
		View[] row = new View[1];
		// The assignment inside the condition keeps the found row while polling.
		App.until(() -> (row[0] = find(lv, name)) != null);
		row[0].performClick();
		ActBrand brand = App.next();
		App.until(() -> ((ViewGroup) brand.findViewById(R.id.ll_brand_detail_cards)).getChildCount() > 0);
		return brand;
	}

	private static View card(ActBrand brand, String cardName) {
		View card = find((ViewGroup) brand.findViewById(R.id.ll_brand_detail_cards), cardName);
		assertTrue(cardName, card != null);
		return card;
	}

	/** Taps the friend shown under this name in the recipient list (ticks it, or picks it for a gift card). */
	private static void pick(ActFriendSend send, String name) {
		ListView lv = (ListView) send.findViewById(R.id.lv_friend_send);
		View[] row = new View[1];
		App.until(() -> (row[0] = find(lv, name)) != null);
		row[0].findViewById(R.id.iv_friend_send_list_item_bg).performClick();
	}

	/** The child of the group that shows this text. */
	private static View find(ViewGroup group, String text) {
		for (int i = 0; i < group.getChildCount(); i++) {
			// A line must end with the text, so a brand name does not match a line that continues
			// past it, such as a card name that starts with it.
			if (App.texts(group.getChildAt(i)).contains(text + "\n")) {
				return group.getChildAt(i);
			}
		}
		// Null lets callers keep polling with App.until.
		return null;
	}

	private static String text(Activity act, int id) {
		return ((TextView) act.findViewById(id)).getText().toString();
	}

	/** Hands the closed screen's result to the screen that opened it for an order, as the system does. */
	private static void back(Activity done, Activity opener) {
		// Order screens open one another with RequestCode.ORDER.
		back(done, opener, RequestCode.ORDER);
	}

	private static void back(Activity done, Activity opener, RequestCode code) {
		// The failure message names the screen that did not close.
		assertTrue(done.getClass().getSimpleName() + " closed", done.isFinishing());
		// onActivityResult is protected, so it is called by reflection; the request code is the
		// enum's ordinal, with the result code and data the closed screen set.
		ReflectionHelpers.callInstanceMethod(Activity.class, opener, "onActivityResult",
				ClassParameter.from(int.class, code.ordinal()),
				ClassParameter.from(int.class, shadowOf(done).getResultCode()),
				ClassParameter.from(Intent.class, shadowOf(done).getResultIntent()));
	}


	private static JSONObject lastOrder(String phone) throws Exception {
		JSONArray orders = new JSONObject(StandInServer.dump()).getJSONArray("orders");
		long my = uid(phone);
		// Scanning from the end returns the user's latest order.
		for (int i = orders.length() - 1; i >= 0; i--) {
			if (orders.getJSONObject(i).getLong("uid") == my) {
				return orders.getJSONObject(i);
			}
		}
		throw new AssertionError("no order of " + phone);
	}

	private static int count(JSONArray orders, long uid) throws Exception {
		int n = 0;
		for (int i = 0; i < orders.length(); i++) {
			// Counts the orders whose uid equals the given one.
			n += orders.getJSONObject(i).getLong("uid") == uid ? 1 : 0;
		}
		return n;
	}

	// ---------------------------------------------------------------- E15: the old send-card chain (†)

	/**
	 * A friend's card list, a card, its value, then the message step. The chain ends where ActMessage
	 * takes it: ActMessage reads "order" as an OrderV2, the old steps hand on an Order.
	 */
	@Test
	public void e15OldChainCardValueToMessage() throws Exception {
		ActCard cards = oldCardList("13901100010", "13901100011");
		assertEquals("13901100011", text(cards, R.id.card_tv_nickname));
		send(cards, "青柠咖啡礼品卡", R.id.card_list_item_bt_send);
		ActSendCardNoFreeAddMoney value = App.next();
		// The value step starts at 50, shown with a currency sign and one decimal.
		assertEquals("￥50.0", text(value, R.id.send_card_nofree_add_money_tv_value));
		value.findViewById(R.id.send_card_nofree_add_money_ib_jia).performClick();
		assertEquals("￥100.0", text(value, R.id.send_card_nofree_add_money_tv_value));
		value.findViewById(R.id.send_card_nofree_add_money_bt_send).performClick();
		// The chain is checked at the started intent; ActMessage itself is not built.
		com.dalribex.bean.Order order = toMessage();
		assertEquals(11, order.getCard().getId());
		assertEquals(100f, order.getFee(), 0);
		assertEquals(uid("13901100011"), order.getUser().getUid());
	}

	@Test
	public void e15OldChainRules() throws Exception {
		ActCard cards = oldCardList("13901100020", "13901100021");
		// the add-on steps stop at the card's lowest and highest value
		send(cards, "青柠咖啡礼品卡", R.id.card_list_item_bt_send);
		ActSendCardNoFreeAddMoney value = App.next();
		// A minus at the lowest value leaves 50.
		value.findViewById(R.id.send_card_nofree_add_money_ib_jian).performClick();
		assertEquals("￥50.0", text(value, R.id.send_card_nofree_add_money_tv_value));
		for (int i = 0; i < 3; i++) {
			value.findViewById(R.id.send_card_nofree_add_money_ib_jia).performClick();
		}
		// Three plus steps end at 200, the card's highest value.
		assertEquals("￥200.0", text(value, R.id.send_card_nofree_add_money_tv_value));

		// a single value, through the brand page: no steps, the fee is the value
		send(cards, "山海书店储值卡", R.id.card_list_item_iv_brand);
		// Tapping the brand image of this card's row opens the older brand page.
		ActBrandInfo brand = App.next();
		App.until(() -> App.texts(brand.getWindow().getDecorView()).contains("山海书店\n"));
		brand.findViewById(R.id.brand_info_bt_send).performClick();
		ActSendCardNoFree single = App.next();
		// A card with a single value shows it with no steps, and that value becomes the fee.
		assertEquals("￥200.0", text(single, R.id.send_card_nofree_tv_value));
		single.findViewById(R.id.send_card_nofree_bt_send).performClick();
		assertEquals(200f, toMessage().getFee(), 0);
	}

	/** ActCard started as its opener (a friend picked, e.g. ActFriend) would start it: an Order with that friend. */
	private static ActCard oldCardList(String me, String friend) throws Exception {
		App.startAs(me);
		StandInServer.addUser(friend, "123456");
		StandInServer.befriend(me, friend);
		com.dalribex.bean.Order order = new com.dalribex.bean.Order();
		// The friend goes in as a User bean built from JSON with uid, nickname and remark name.
		order.setUser(BeanUtils.nowBean(com.dalribex.bean.User.class, new JSONObject().put("uid", uid(friend))
				.put("nickname", friend).put("remark_name", friend)));
		ActCard cards = org.robolectric.Robolectric.buildActivity(ActCard.class,
				new Intent().putExtra(com.dalribex.ui.ActOrder.BEAN_NAME, order)).setup().get();
		ListView lv = (ListView) cards.findViewById(R.id.card_hlv);
		// Callers look up rows by card name, so the list is returned only once a card row is laid
		// out.
		App.until(() -> find(lv, "青柠咖啡礼品卡") != null);
		return cards;
	}

	/** Scrolls the old card list to the card's row and taps the row's view. */
	private static void send(ActCard cards, String cardName, int view) {
		ListView lv = (ListView) cards.findViewById(R.id.card_hlv);
		View row;
		// Rows exist only for visible positions, so positions are selected one by one, with the
		// main looper idled to lay them out, until the card's row appears or the positions run
		// out.
		for (int i = 0; (row = find(lv, cardName)) == null && i < lv.getCount(); i++) {
			lv.setSelection(i);
			shadowOf(android.os.Looper.getMainLooper()).idle();
		}
		row.findViewById(view).performClick();
	}

	/** The order the value step hands on to ActMessage. */
	private static com.dalribex.bean.Order toMessage() {
		// The started intent is recorded on the application's shadow, whichever screen started it.
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ActMessage.class.getName(), next.getComponent().getClassName());
		// The value step hands on the order as a serializable extra under ActOrder.BEAN_NAME.
		return (com.dalribex.bean.Order) next.getSerializableExtra(com.dalribex.ui.ActOrder.BEAN_NAME);
	}
}
