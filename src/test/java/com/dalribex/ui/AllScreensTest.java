/*
 * Logs in through App.startAs, then reads every activity declared for the package, gives each
 * one's intent the extras its callers pass, and builds it with Robolectric. It collects three
 * kinds of failure: exceptions from setup, @InjectView fields still null afterwards, and
 * exceptions that ActImpl's lifecycle methods catch and log, which the ShadowLogUtils shadow
 * records in SWALLOWED. All failures are joined and compared with an empty string, so a single run
 * lists every broken screen.
 */
package com.dalribex.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import com.dalribex.App;
import com.dalribex.annotaion.InjectView;
import com.dalribex.bean.BrandDetail;
import com.dalribex.bean.BrandLocationDetail;
import com.dalribex.bean.Card;
import com.dalribex.bean.Me;
import com.dalribex.bean.CardDetail;
import com.dalribex.bean.City;
import com.dalribex.bean.OpenFriend;
import com.dalribex.bean.Order;
import com.dalribex.bean.OrderV2;
import com.dalribex.bean.Province;
import com.dalribex.bean.SearchUser;
import com.dalribex.bean.Shop;
import com.dalribex.bean.User;
import com.dalribex.bean.Value;
import com.dalribex.bean.Wallet;
import com.dalribex.bean.WalletV2;
import com.dalribex.enums.IntentExtraType;
import com.dalribex.enums.ShareType;
import com.dalribex.manage.ManageMe;
import com.dalribex.ui.wallet.ActZenvavan;
import com.dalribex.utils.LogUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Every Activity of the manifest comes up with the extras its callers give it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AllScreensTest.ShadowLogUtils.class)
public class AllScreensTest {

	/** Faults that a screen's lifecycle swallowed (ActImpl catches them and logs them). */
	static final List<String> SWALLOWED = new ArrayList<String>();

	@Test
	public void everyScreenComesUp() throws Exception {
		// A logged-in user lets screens that need the current user load, and the main screen
		// returned here serves as the parent of the tab pages.
		ActMain main = App.startAs("13900100003");
		List<String> failed = new ArrayList<String>();
		// GET_ACTIVITIES fills the activities array from the manifest, and the screens are visited
		// in that order.
		ActivityInfo[] acts = RuntimeEnvironment.getApplication().getPackageManager()
				.getPackageInfo("com.dalribex.ui", PackageManager.GET_ACTIVITIES).activities;
		for (ActivityInfo info : acts) {
			// SWALLOWED is cleared for each screen, so every recorded fault is charged to the
			// screen that raised it.
			SWALLOWED.clear();
			// The intent names the manifest class explicitly; extras then adds whatever that
			// screen reads.
			Intent intent = new Intent().setClassName("com.dalribex.ui", info.name);
			extras(info.name, intent);
			try {
				// asSubclass throws for a declared class that is not an Activity, and that is
				// reported like any other fault.
				Class<? extends Activity> cls = Class.forName(info.name).asSubclass(Activity.class);
				org.robolectric.android.controller.ActivityController<? extends Activity> c =
						Robolectric.buildActivity(cls, intent);
				if (ActMainPage.class.isAssignableFrom(cls)) {
					shadowOf(c.get()).setParent(main); // a tab page, in the main screen's tab host
				}
				Activity act = c.setup().get();
				// Only fields declared by the screen's own class are checked, not inherited ones.
				// A field still null after setup is reported as having no view.
				for (Field f : cls.getDeclaredFields()) {
					if (f.getAnnotation(InjectView.class) != null) {
						f.setAccessible(true);
						if (f.get(act) == null) {
							failed.add(info.name + ": no view for " + f.getName());
						}
					}
				}
			} catch (Throwable t) {
				// Catching Throwable lets a screen that fails with an Error be reported while the
				// loop goes on to the next screen.
				failed.add(info.name + ": " + t);
			}
			for (String s : SWALLOWED) {
				failed.add(info.name + ": " + s);
			}
		}
		// Comparing with an empty string puts every collected failure, one per line, into the
		// assertion message.
		assertEquals("", String.join("\n", failed));
	}

	/** The extras each screen's callers give it (beans as the callers fill them from the server's data). */
	private static void extras(String name, Intent intent) {
		// These beans are shared by several cases and are built on every call, even for screens
		// that use none of them.
		User user = bean(User.class, "uid", 1L, "nickname", "xiaoming", "remarkName", "xiaoming", "isFriend", 1);
		CardDetail detail = bean(CardDetail.class, "cardId", "1", "cardName", "50元礼券", "cardType", "1",
				"priceValue", "50", "price", "50");
		Card card = bean(Card.class, "id", 1L, "brandId", 1L, "name", "50元礼券", "brand_name", "青柠咖啡",
				"value", bean(Value.class, "type", "1", "value", "50", "values", new ArrayList<Float>(Arrays.asList(50f))));
		OrderV2 orderV2 = bean(OrderV2.class, "card", detail, "user", "1", "fee", "50", "userNickname", "xiaoming");
		WalletV2 walletV2 = bean(WalletV2.class, "id", "1", "uid", "1", "brandId", "1", "brandName", "青柠咖啡", "cardId", "1",
				"cardName", "50元礼券", "cardType", "1", "cardStatus", "1", "useType", "1", "val", "50",
				"price", "{\"type\":\"single\",\"value\":\"50\"}", "isResend", "0", "brandLogo", "", "userAvatar", "",
				"userName", "xiaoming", "mail", "0", "passid", "1", "qrCode", "1", "cardNum", "1", "cardNo", "1",
				"cardPwd", "", "verifyCode", "", "activeTime", "0", "expirationTime", "4102416000", "sendTime", "0");
		// The switch matches on the simple class name, the part after the last dot.
		switch (name.substring(name.lastIndexOf('.') + 1)) {
		case "ActSettingBirthday":
			// a user who has given a birthday
			Me me = ManageMe.getMe(RuntimeEnvironment.getApplication());
			// This screen gets no extra; it reads the stored user, so a birthday is written into
			// ManageMe's stored Me before the screen starts.
			me.setBirthday("19900315");
			ManageMe.setMe(RuntimeEnvironment.getApplication(), me);
			break;
		case "ActBrandInfo":
			intent.putExtra(IntentExtraType.card.name(), card);
			break;
		case "ActBrandMap":
			intent.putExtra(IntentExtraType.location.name(), bean(BrandLocationDetail.class, "cityName", "北京",
					"shopName", "青柠咖啡 国贸店", "shopAddr", "国贸", "shopTel", "010-1", "lat", "39.9", "lng", "116.4"));
			break;
		case "ActCard":
		case "ActSendCard":
		case "ActSendCardAddMoney":
		case "ActSendCardNoFree":
		case "ActSendCardNoFreeAddMoney":
			// All five sending screens read the same Order bean under ActOrder.BEAN_NAME.
			intent.putExtra(ActOrder.BEAN_NAME, bean(Order.class, "card", card, "user", user));
			break;
		case "ActCardPageFriend":
		case "ActMessage":
		case "ActPay":
		case "ActFriendSend":
			intent.putExtra(IntentExtraType.order.name(), orderV2);
			break;
		case "ActShare":
			intent.putExtra(IntentExtraType.brand.name(), bean(BrandDetail.class, "id", 1L, "brandName", "青柠咖啡"));
			intent.putExtra(IntentExtraType.shareType.name(), ShareType.weibo);
			break;
		case "ActFriendInfo":
		case "ActUserBrand":
		case "ActUserFav":
		case "ActUserInfo":
		case "ActUserInfoSetting":
		case "ActVerifyFriend":
			intent.putExtra(IntentExtraType.user.name(), user);
			break;
		case "ActFriendSearchResult":
			intent.putExtra(IntentExtraType.searchUser.name(), bean(SearchUser.class, "uid", 1L, "nickname", "xiaoming"));
			break;
		case "ActInviteRenren":
		case "ActInviteWeibo":
			intent.putExtra(IntentExtraType.user.name(), bean(OpenFriend.class, "id", "1", "name", "xiaoming"));
			break;
		case "ActSettingCity":
			intent.putExtra(IntentExtraType.position.name(), bean(Province.class, "provinceId", 1L,
					"provinceName", "北京", "cityList", new ArrayList<City>(Arrays.asList(
							bean(City.class, "cityId", 101L, "cityName", "北京")))));
			break;
		case "ActShopInfo":
			intent.putExtra(IntentExtraType.shop.name(), bean(Shop.class, "shopName", "青柠咖啡 国贸店", "shopAddr", "国贸",
					"shopTel", "010-1"));
			break;
		case "ActWalletInfo":
		case "ActWalletMessage":
			intent.putExtra(IntentExtraType.card.name(), walletV2);
			break;
		case "ActZenvavan":
			// Besides the wallet card, ActZenvavan reads a pass id and a user code as strings.
			intent.putExtra(ActZenvavan.KEY_PASS_ID, "1");
			intent.putExtra(ActZenvavan.KEY_USER_CODE, "1");
			intent.putExtra(IntentExtraType.card.name(), bean(Wallet.class, "id", 1L, "passId", "1", "showId", "1",
					"name", "50元礼券", "brandName", "青柠咖啡"));
			break;
		default:
			// Screens not listed here start with no extras.
			break;
		}
	}

	private static <T> T bean(Class<T> cls, Object... fields) {
		// callConstructor builds the bean with its no-argument constructor. The arguments then
		// come in name and value pairs, and each field is set by name, so a misspelled name fails
		// only when the screen's case runs.
		T bean = ReflectionHelpers.callConstructor(cls);
		for (int i = 0; i < fields.length; i += 2) {
			ReflectionHelpers.setField(bean, (String) fields[i], fields[i + 1]);
		}
		return bean;
	}

	/** Notes the faults that ActImpl's lifecycle methods catch; the rest is logged as before. */
	@Implements(LogUtils.class)
	public static class ShadowLogUtils {

		/**
		 * Replaces LogUtils.exception while the tests run, so that faults caught by screens are
		 * not only logged but also recorded.
		 */
		@Implementation
		protected static void exception(Throwable e) {
			// Walks the current stack to the frame of exception and checks that the frame above it
			// is in a class ending in ActImpl, in a method named like on…Act. Only faults caught
			// by those lifecycle methods are recorded.
			StackTraceElement[] stack = Thread.currentThread().getStackTrace();
			for (int i = 0; i + 1 < stack.length; i++) {
				if (stack[i].getMethodName().equals("exception") && stack[i + 1].getClassName().endsWith("ActImpl")
						&& stack[i + 1].getMethodName().matches("on[A-Za-z]*Act")) {
					StringBuilder sb = new StringBuilder(String.valueOf(e));
					// At most six frames of the fault's own trace are kept, so each report stays
					// short.
					for (int j = 0; j < Math.min(6, e.getStackTrace().length); j++) {
						sb.append("\n\tat ").append(e.getStackTrace()[j]);
					}
					SWALLOWED.add(sb.toString());
					// Stops at the first matching frame, so each fault is recorded once.
					break;
				}
			}
			// Every fault, recorded or not, still goes to the platform log under the dalribex tag.
			android.util.Log.e("dalribex", String.valueOf(e), e);
		}
	}
}
