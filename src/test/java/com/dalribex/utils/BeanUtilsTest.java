/*
 * Robolectric tests that run JSON texts shaped like server replies through BeanUtils.nowBean and
 * getNowBeanArray and check the beans that come out: long ids, 0/1 flags, nested objects, and
 * values sent either as strings or as numbers. Each test then passes the beans on to FriendGroup,
 * CardTypeUtils or the CacheMe and CacheFav stores, and reads them back through nowJson and
 * nowJsonArray. That way a whole path, from reply text to screen or cache and back, is checked at
 * once. One test sets the static MeUser.isLogin flag and puts it back before returning.
 */
package com.dalribex.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.TextView;

import com.dalribex.bean.BrandDetail;
import com.dalribex.bean.CardDetail;
import com.dalribex.bean.Fav;
import com.dalribex.bean.FriendGroup;
import com.dalribex.bean.Me;
import com.dalribex.bean.MeUser;
import com.dalribex.bean.PhoneContact;
import com.dalribex.bean.Price;
import com.dalribex.bean.User;
import com.dalribex.cache.CacheFav;
import com.dalribex.cache.CacheMe;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Server replies turned into beans by BeanUtils, and beans written back to JSON for the caches. */
@RunWith(RobolectricTestRunner.class)
public class BeanUtilsTest {

	private static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** Friend list reply: 0/1 flags and long ids land in the beans, and FriendGroup lists requests first, then friends by letter. */
	@Test
	public void friendListReplyGivesGroupedFriendsAndRequests() throws Exception {
		// Bob and Ann are friends (is_friend 1). Cy is a pending request, marked by is_friend 0
		// with a message and a message_id, and has no firstletter.
		JSONObject reply = new JSONObject("{\"result\":\"ok\",\"message\":\"\",\"data\":["
				+ "{\"uid\":3000000002,\"nickname\":\"Bob\",\"remark_name\":\"Bobby\",\"firstletter\":\"B\",\"is_friend\":1,\"memorialday_shield\":1,\"gender\":1},"
				+ "{\"uid\":3000000003,\"nickname\":\"Ann\",\"remark_name\":\"Ann\",\"firstletter\":\"A\",\"is_friend\":1},"
				+ "{\"uid\":3000000004,\"nickname\":\"Cy\",\"remark_name\":\"Cy\",\"is_friend\":0,\"message\":\"hi\",\"message_id\":77}]}");
		ArrayList<User> users = BeanUtils.getNowBeanArray(User.class, reply.getJSONArray("data"));

		User bob = users.get(0);
		// 3000000002 is above Integer.MAX_VALUE, so this only matches when uid is read as a long.
		assertEquals(3000000002L, bob.getUid());
		assertEquals("Bobby", bob.getRemarkName());
		// is_friend arrives as the number 1 and must come out as true, just as 0 must come out as
		// false for Cy below.
		assertTrue(bob.isFriend());
		assertEquals(1, bob.getMemorialdayShield());
		assertEquals(77, users.get(2).getMessageId());
		assertFalse(users.get(2).isFriend());

		// isLogin is static and shared by every test in the JVM. It is set only around building
		// the FriendGroup and restored in finally, even when an assertion fails.
		MeUser.isLogin = true;
		try {
			FriendGroup group = new FriendGroup(users);
			// The request (Cy) sits under "~" ahead of the letters. A comes before B even though
			// Bob is first in the reply.
			assertEquals(Arrays.asList("~", "A", "B"), group.getFirstChars());
			// Index 0 is Cy's request and keeps its message. Index 1 is Ann, the first friend by
			// letter.
			assertEquals("hi", group.getFriends().get(0).getMessage());
			assertEquals("Ann", group.getFriends().get(1).getNickname());
		} finally {
			MeUser.isLogin = false;
		}
	}

	/** Brand detail reply: nested address, card list, a float discount and the price text that the card view shows. */
	@Test
	public void brandDetailReplyGivesShopCardDiscountAndPrice() {
		// The two cards send the same fields in different forms. Card 9 has discount as the number
		// 8.5 and price as an object. Card 10 has discount as the string "7.5" and price as a JSON
		// text inside a string. Both forms must parse.
		BrandDetail brand = BeanUtils.nowBean(BrandDetail.class, "{\"result\":\"ok\",\"id\":5,\"brand_name\":\"Tea\","
				+ "\"address\":{\"shop_name\":\"Main St\",\"shop_tel\":\"010-1\",\"lat\":\"39.9\",\"lng\":\"116.4\",\"is_choose_coord\":\"1\"},"
				+ "\"card_list\":[{\"card_id\":\"9\",\"card_type\":\"1\",\"use_type\":4,\"discount\":8.5,"
				+ "\"price\":{\"type\":\"set\",\"set\":[\"50\",\"100\"]}},{\"card_id\":\"10\",\"card_type\":\"3\",\"discount\":\"7.5\",\"price\":\"{\\\"type\\\":\\\"range\\\",\\\"min\\\":10,\\\"max\\\":50,\\\"step\\\":10}\"}]}");

		assertEquals("Main St", brand.getBrandLocationDetail().getShopName());
		assertEquals("1", brand.getBrandLocationDetail().getIsChooseCoord());
		CardDetail gift = brand.getCardList().get(0);
		assertEquals(4, gift.getUse_type());
		assertEquals(8.5f, gift.getDiscount(), 0f);
		assertEquals(7.5f, brand.getCardList().get(1).getDiscount(), 0f);

		TextView left = new TextView(context()), value = new TextView(context()), right = new TextView(context());
		// For a set price, the left view gets the currency sign and the value view gets the first
		// set entry, 50. setCardType also returns the parsed Price.
		Price price = CardTypeUtils.setCardType(null, left, value, right, gift);
		assertEquals(Arrays.asList("50", "100"), price.getSet());
		assertEquals("￥", left.getText().toString());
		assertEquals("50", value.getText().toString());

		// The same three views are reused. For a range price the value view shows min, 10, which
		// replaces the earlier 50.
		Price range = CardTypeUtils.setCardType(null, left, value, right, brand.getCardList().get(1));
		assertEquals(10, range.getMin());
		assertEquals(10, range.getStep());
		assertEquals("10", value.getText().toString());
	}

	/** Beans written with nowJson for a cache come back the same: Me with its bindings and addresses, favourites, a float field. */
	@Test
	public void cachedBeansComeBackAsWritten() throws Exception {
		// expire_time 4102444800 is beyond int range and expires_in is a string, so both must keep
		// their JSON types. The qq token key comes back out through getAccessToken.
		Me me = BeanUtils.nowBean(Me.class, "{\"result\":\"ok\",\"uid\":1001,\"nickname\":\"Tom\",\"fav\":[\"tea\"],"
				+ "\"qq\":{\"id\":\"OPENID\",\"token\":\"T\",\"expire_time\":4102444800,\"expires_in\":\"7776000\"},"
				+ "\"postmail\":[{\"infoid\":\"3\",\"is_first\":\"1\",\"consignee\":\"Li\",\"mail_address\":\"Road 1\"}]}");
		// A second CacheMe does the reading, so the values must survive the write to storage and
		// not just sit on one instance.
		new CacheMe(context()).cacheMe(me);
		Me cached = new CacheMe(context()).getMe();

		assertEquals(1001, cached.getId());
		assertEquals(Arrays.asList("tea"), cached.getFav());
		assertEquals("OPENID", cached.getQq().getId());
		assertEquals("T", cached.getQq().getAccessToken());
		assertEquals(4102444800L, cached.getQq().getExpiresTime());
		assertEquals("7776000", cached.getQq().getExpiresIn());
		// The reply has no weibo key, which gives null rather than an empty binding.
		assertNull(cached.getWeibo());
		assertEquals("3", cached.getPostmail().get(0).getInfoid());
		assertEquals("1", cached.getPostmail().get(0).getIsFirst());
		assertEquals("Road 1", cached.getPostmail().get(0).getMailAddress());

		Fav fav = BeanUtils.nowBean(Fav.class, "{\"type\":\"美食\",\"data\":[\"tea\",\"cake\"]}");
		ArrayList<Fav> favs = new ArrayList<Fav>();
		favs.add(fav);
		// cacheFavorites takes the JSON array text from nowJsonArray and files it under uid 1001;
		// getFavorites must be given that same uid to find it again.
		new CacheFav(context()).cacheFavorites(BeanUtils.nowJsonArray(favs), 1001);
		assertEquals(Arrays.asList("tea", "cake"), new CacheFav(context()).getFavorites(1001).get(0).getData());

		CardDetail card = new CardDetail();
		card.setCardId("9");
		card.setDiscount(8.5f);
		// The output of nowJson must be text that nowBean reads back, with the float 8.5
		// unchanged.
		CardDetail back = BeanUtils.nowBean(CardDetail.class, BeanUtils.nowJson(card));
		assertEquals("9", back.getCardId());
		assertEquals(8.5f, back.getDiscount(), 0f);
	}

	/** What the screens rely on when a reply is short or wrong. */
	@Test
	public void missingOrWrongValuesLeaveDefaultsAndTheRestIsRead() {
		// A wrong type for one key leaves that field at its default; the other keys are still read.
		User user = BeanUtils.nowBean(User.class, "{\"uid\":7,\"is_friend\":\"yes\",\"nickname\":\"Al\"}");
		// "yes" is not a number, so is_friend stays false while nickname is still read.
		assertFalse(user.isFriend());
		assertEquals("Al", user.getNickname());
		// remark_name is absent, so it stays null rather than empty.
		assertNull(user.getRemarkName());
		// A price text that is not JSON gives no Price, and a cache text that is not an array gives no list.
		assertNull(BeanUtils.nowBean(Price.class, "50"));
		// An empty cache text gives null, not an empty list, so callers must check for null.
		assertNull(BeanUtils.getNowBeanArray(Fav.class, ""));
		// A contact from the import reply is found in the phone book list by its number.
		PhoneContact fromBook = new PhoneContact();
		fromBook.setMobile("13800000000");
		ArrayList<PhoneContact> book = new ArrayList<PhoneContact>(Arrays.asList(new PhoneContact(), fromBook));
		PhoneContact fromServer = BeanUtils.nowBean(PhoneContact.class, "{\"mobile\":\"13800000000\",\"uid\":12,\"is_my_friend\":1}");
		// indexOf goes through PhoneContact.equals. The blank contact at 0 does not match. The one
		// at 1 matches by mobile, even though the server copy also carries uid and is_my_friend.
		assertEquals(1, book.indexOf(fromServer));
		assertEquals(1, fromServer.getIsMyFriend());
	}
}
