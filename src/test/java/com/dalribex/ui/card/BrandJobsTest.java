/*
 * Exercises the brand list tab, its card-type and category filters, city choice, adverts, brand
 * detail pages, likes, text pages and picture screens under Robolectric. Rows are checked against
 * the brand names the server serves, and server state is read through StandInServer.dump().
 * cards() waits for the first page, names() lists the BrandV2 items in adapter order while
 * skipping other items, and openBrand() taps the row whose text starts with the brand name.
 * Activities started for a result are rebuilt from the recorded intent, and their results are
 * handed back with receiveResult.
 */
package com.dalribex.ui.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.webkit.WebView;

import com.dalribex.App;
import com.dalribex.bean.BrandV2;
import com.dalribex.bean.Card;
import com.dalribex.enums.IntentExtraType;
import com.dalribex.ui.ActMain;
import com.dalribex.ui.R;
import com.dalribex.ui.passport.ActLogin;
import com.dalribex.utils.BeanUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.StandInServer;

/** C1–C8: the brand list (THREE), its filters and city, adverts, the brand page, likes, texts and pictures. */
@RunWith(RobolectricTestRunner.class)
public class BrandJobsTest {

	/** C1: brand rows of the current city with the advert banner; scrolling to the end loads page 2; a pull reloads page 1. */
	@Test
	public void browseBrandsRefreshAndLoadMore() {
		ActCardPage page = cards(App.start());
		// A row shows the brand's name, its description text and the value 50.
		String shown = App.texts(list(page));
		assertTrue(shown, shown.contains("青柠咖啡") && shown.contains("手冲咖啡与烘焙") && shown.contains("50"));
		// The first page holds three brands.
		assertEquals(Arrays.asList("青柠咖啡", "云栖火锅", "木棉花礼盒"), names(page));
		ViewPager banner = (ViewPager) page.findViewById(R.id.vp_brand_list_item);
		// Two adverts give two banner pages and two indicator dots.
		assertEquals(2, banner.getAdapter().getCount());
		assertEquals(2, ((ViewGroup) page.findViewById(R.id.ll_points)).getChildCount());

		final ListView lv = list(page);
		// Selecting the last row triggers loading page 2, which adds one brand. Selecting the end
		// again shows the no-more footer.
		lv.setSelection(lv.getCount() - 1);
		App.until(() -> names(page).size() == 4);
		assertEquals("星光影城", names(page).get(3));
		lv.setSelection(lv.getCount() - 1);
		App.until(() -> lv.getLastVisiblePosition() == lv.getCount() - 1);
		App.until(() -> App.texts(lv).contains("没有更多了"));

		// Scrolls far enough to reach the first row, so the pull starts from the top of the list.
		lv.scrollListBy(-5000);
		App.until(() -> lv.getFirstVisiblePosition() == 0);
		// Names are unchanged after a reload, so the reload is detected by a different object
		// appearing at position 2.
		final Object first = lv.getItemAtPosition(2);
		App.pull(lv);
		// The pull header shows the loading text right after the pull.
		assertEquals("加载中…", App.texts(lv).split("\n")[0]);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // the list's fling settles
		App.until(() -> lv.getItemAtPosition(2) != first && !App.texts(lv).contains("加载中…"));
		// The reload replaces the list with page 1, starting from its first brand.
		assertEquals("青柠咖啡", names(page).get(0));
	}

	/** C2: the fan buttons filter by card type, the side menu of the main screen by category. */
	@Test
	public void filterByCardTypeAndCategory() {
		ActMain main = App.start();
		ActCardPage page = cards(main);
		// The right title button opens the fan of card-type buttons. The star type leaves two
		// brands.
		page.findViewById(R.id.title_ib_right).performClick();
		page.findViewById(R.id.composer_button_star).performClick();
		App.until(() -> names(page).equals(Arrays.asList("青柠咖啡", "星光影城")));

		// The category menu is ActMain's sliding menu, so its buttons are looked up on main.
		page.findViewById(R.id.title_ib_Left).performClick();
		App.until(() -> main.getSlidingMenu().isMenuShowing());
		main.findViewById(R.id.ll_brand_type_select_food).performClick();
		App.until(() -> names(page).equals(Arrays.asList("青柠咖啡")));

		page.findViewById(R.id.title_ib_right).performClick();
		// Choosing the discount type replaces the star filter, and the shown list changes to one
		// other brand.
		page.findViewById(R.id.composer_button_discount).performClick();
		App.until(() -> names(page).equals(Arrays.asList("云栖火锅")));
	}

	/** C3: the city title opens the city list; a searched and tapped city reloads the brands for it. */
	@Test
	public void chooseCity() {
		ActCardPage page = cards(App.start());
		page.findViewById(R.id.title_tv_city).performClick();
		Intent open = shadowOf(page).getNextStartedActivityForResult().intent;
		ActCitySelect select = Robolectric.buildActivity(ActCitySelect.class, open).setup().get();
		final ListView cities = (ListView) select.findViewById(R.id.lv_cs);
		// The full city list holds 38 entries.
		assertEquals(38, cities.getAdapter().getCount());
		((EditText) select.findViewById(R.id.search_bar_et)).setText("广");
		// Waits for both the adapter count and the laid-out rows, because the row is clicked next.
		App.until(() -> cities.getAdapter().getCount() == 1 && cities.getChildCount() == 1);
		cities.getChildAt(0).performClick();
		// Tapping a city finishes the picker with its result, which is then fed back to the list
		// page.
		assertTrue(select.isFinishing());
		shadowOf(page).receiveResult(open, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
		App.until(() -> names(page).equals(Arrays.asList("云栖火锅", "跃动健身")));
		assertEquals("广州", ((TextView) page.findViewById(R.id.title_tv_city)).getText().toString());
	}

	/** C4: an advert of type 1 opens its brand page, one of type 3 its web page. */
	@Test
	public void openAdverts() {
		ActCardPage page = cards(App.start());
		final ViewPager banner = (ViewPager) page.findViewById(R.id.vp_brand_list_item);
		// Banner pages are tagged with their position; page 0 exists only once the pager
		// instantiates it.
		App.until(() -> banner.findViewWithTag(0) != null);
		banner.findViewWithTag(0).performClick();
		// A type 1 advert opens ActBrand, whose title includes the advert's text.
		ActBrand brand = App.next();
		assertEquals("青柠咖啡 新店开业", title(brand));
		App.until(() -> App.texts(brand.findViewById(R.id.ll_brand_detail_cards)).contains("青柠咖啡礼品卡"));

		// Page 1 is made current so that its view is created before it is clicked.
		banner.setCurrentItem(1);
		App.until(() -> banner.findViewWithTag(1) != null);
		banner.findViewWithTag(1).performClick();
		ActActivity web = App.next();
		// A type 3 advert opens the web activity, which loads the advert's URL.
		assertEquals("http://www.appsite.example/", shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
	}

	/** C5: a row opens the brand page: its cards, price choices (set stepper, range, free, discount), validity, shop. */
	@Test
	public void brandPageWithCardsAndPrices() {
		ActCardPage page = cards(App.start());
		ActBrand brand = openBrand(page, "青柠咖啡");
		assertEquals("青柠咖啡", title(brand));
		ViewGroup cards = (ViewGroup) brand.findViewById(R.id.ll_brand_detail_cards);
		assertEquals(2, cards.getChildCount());
		String gift = App.texts(cards.getChildAt(0));
		// Checks the card name, the value range, the validity span, the shop address and the phone
		// number.
		for (String s : new String[]{"青柠咖啡礼品卡", "50 - 200", "2024-01-01-2030-12-31", "北京市朝阳区工体北路8号", "010-65550101"}) {
			assertTrue(s + " in " + gift, gift.contains(s));
		}
		TextView value = (TextView) cards.getChildAt(0).findViewById(R.id.tv_brand_detail_card_value_set);
		assertEquals("50", value.getText().toString());
		View plus = cards.getChildAt(0).findViewById(R.id.ibtn_brand_detail_card_plus);
		View minus = cards.getChildAt(0).findViewById(R.id.ibtn_brand_detail_card_min);
		// Starting at 50, three presses reach 200 and one press back gives 100, so the step below
		// 200 is 100 rather than a fixed 50.
		plus.performClick();
		plus.performClick();
		plus.performClick();
		assertEquals("200", value.getText().toString());
		minus.performClick();
		assertEquals("100", value.getText().toString());
		String free = App.texts(cards.getChildAt(1));
		// The second card is free, so its value shows as 0.
		assertTrue(free, free.contains("免费美式咖啡一杯") && free.contains("0元") && free.contains("1杯元"));

		// The back button finishes the brand page before another brand is opened from the same
		// list.
		brand.findViewById(R.id.title_ib_Left).performClick();
		assertTrue(brand.isFinishing());
		brand = openBrand(page, "云栖火锅");
		cards = (ViewGroup) brand.findViewById(R.id.ll_brand_detail_cards);
		assertTrue(App.texts(cards.getChildAt(0)).contains("100 - 500"));
		// A discount card shows its value with the discount unit in place of yuan.
		assertEquals("85", ((TextView) cards.getChildAt(1).findViewById(R.id.tv_brand_detail_card_value)).getText().toString());
		assertEquals("折", ((TextView) cards.getChildAt(1).findViewById(R.id.tv_brand_detail_card_yuan)).getText().toString());
	}

	/** C6: a logged-in user likes a brand (the heart turns on, the server keeps it) and unlikes it. */
	@Test
	public void likeAndUnlikeBrand() {
		ActCardPage page = cards(App.startAs("13900300001"));
		ActBrand brand = openBrand(page, "木棉花礼盒");
		final ImageView heart = (ImageView) brand.findViewById(R.id.iv_brand_detail_like);
		// getCreatedFromResId tells which drawable the heart's background was inflated from.
		assertEquals(R.drawable.btn_like, shadowOf(heart.getBackground()).getCreatedFromResId());
		heart.performClick();
		App.until(() -> shadowOf(heart.getBackground()).getCreatedFromResId() == R.drawable.btn_liked);
		// The server keeps a like entry labelled with the brand name.
		assertTrue(StandInServer.dump().contains("\"label\":\"木棉花礼盒\""));

		// Reopening the brand shows the liked state loaded from the server.
		brand = openBrand(page, "木棉花礼盒");
		final ImageView heart2 = (ImageView) brand.findViewById(R.id.iv_brand_detail_like);
		assertEquals(R.drawable.btn_liked, shadowOf(heart2.getBackground()).getCreatedFromResId());
		heart2.performClick();
		App.until(() -> shadowOf(heart2.getBackground()).getCreatedFromResId() == R.drawable.btn_like);
		assertFalse(StandInServer.dump().contains("\"label\":\"木棉花礼盒\""));
	}

	/** C7: the brand page's introduction and notes; a card's rules (as the wallet's card page opens them). */
	@Test
	public void brandAndCardTexts() {
		ActBrand brand = openBrand(cards(App.start()), "青柠咖啡");
		brand.findViewById(R.id.rl_brand_detail_introduction).performClick();
		ActBrandText intro = App.next();
		assertEquals(brand.getString(R.string.brand_detail_introduction), title(intro));
		App.until(() -> text(intro, R.id.tv_brand_text).equals("青柠咖啡是一家以手冲咖啡和现烤面包为主的咖啡馆。"));

		brand.findViewById(R.id.rl_brand_detail_notes).performClick();
		ActBrandText notes = App.next();
		assertEquals(brand.getString(R.string.brand_detail_notes), title(notes));
		App.until(() -> text(notes, R.id.tv_brand_text).equals("礼券不找零，不与其他优惠同享。"));

		// Opens the card rules the way the wallet's card page does: a brand id together with
		// brandType 2.
		Intent rules = new Intent(RuntimeEnvironment.getApplication(), ActBrandText.class)
				.putExtra(IntentExtraType.brandId.name(), "11").putExtra(IntentExtraType.brandType.name(), 2);
		ActBrandText card = Robolectric.buildActivity(ActBrandText.class, rules).setup().get();
		assertEquals(brand.getString(R.string.brand_detail_card_rules), title(card));
		App.until(() -> text(card, R.id.tv_brand_text).contains("凭验证码在门店使用。"));
	}

	/** C8: the brand picture grid; a tap opens the full-screen pager at that picture. */
	@Test
	public void brandPictures() {
		ActBrand brand = openBrand(cards(App.start()), "青柠咖啡");
		brand.findViewById(R.id.rl_brand_detail_picture).performClick();
		ActBrandPics pics = App.next();
		final GridView grid = (GridView) pics.findViewById(R.id.gv_brand_pics);
		App.until(() -> grid.getAdapter() != null && grid.getChildCount() == 2);
		// Taps the second grid item, at position 1 with id 1.
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		ActPicListItemBrowse pager = App.next();
		ViewPager vp = (ViewPager) pager.findViewById(R.id.pic_viewpager);
		assertEquals(2, vp.getAdapter().getCount());
		assertEquals(1, vp.getCurrentItem());
		// The counter is one-based, so index 1 of 2 reads "2/2".
		assertEquals("2/2", text(pager, R.id.tv_pagenumber));
		vp.setCurrentItem(0);
		assertEquals("1/2", text(pager, R.id.tv_pagenumber));
		pager.findViewById(R.id.pic_exit).performClick();
		assertTrue(pager.isFinishing());
	}

	/** C5/C6 on the older brand page† (as ActCard† opens it with a card): name, text, picture pager, like and unlike. */
	@Test
	public void olderBrandPageWithPicturesAndLike() {
		App.startAs("13900300002");
		// BeanUtils.nowBean builds the Card from JSON, and its brand_id of 1 selects the brand
		// shown.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActBrandInfo.class).putExtra(IntentExtraType.card.name(),
				BeanUtils.nowBean(Card.class, "{\"id\":11,\"brand_id\":1,\"name\":\"青柠咖啡礼品卡\"}"));
		final ActBrandInfo info = Robolectric.buildActivity(ActBrandInfo.class, intent).setup().get();
		App.until(() -> text(info, R.id.brand_info_tv_brand_name).equals("青柠咖啡"));
		assertEquals("青柠咖啡是一家以手冲咖啡和现烤面包为主的咖啡馆。", text(info, R.id.brand_info_tv_info));
		ViewGroup pics = (ViewGroup) info.findViewById(R.id.brand_info_ll_pic);
		final ViewPager vp = (ViewPager) pics.getChildAt(pics.getChildCount() - 1);
		assertEquals(2, vp.getAdapter().getCount());
		// Two presses of next with two pictures stop at the last index, 1.
		info.findViewById(R.id.brand_info_ib_next).performClick();
		info.findViewById(R.id.brand_info_ib_next).performClick();
		assertEquals(1, vp.getCurrentItem());
		info.findViewById(R.id.brand_info_ib_last).performClick();
		assertEquals(0, vp.getCurrentItem());

		final View like = info.findViewById(R.id.brand_info_ib_like);
		assertEquals(R.drawable.icon_unlike, shadowOf(like.getBackground()).getCreatedFromResId());
		// Splitting with limit -1 keeps trailing empty parts, so the length is the number of
		// occurrences plus one; only the differences are compared.
		int likes = StandInServer.dump().split("\"label\":\"青柠咖啡\"", -1).length;
		like.performClick();
		App.until(() -> shadowOf(like.getBackground()).getCreatedFromResId() == R.drawable.icon_like);
		assertEquals(likes + 1, StandInServer.dump().split("\"label\":\"青柠咖啡\"", -1).length);
		like.performClick();
		App.until(() -> shadowOf(like.getBackground()).getCreatedFromResId() == R.drawable.icon_unlike);
		assertEquals(likes, StandInServer.dump().split("\"label\":\"青柠咖啡\"", -1).length);
	}

	/**
	 * Rules on the way: the stepper stays within its values, a like asks a logged-out user to log in, an
	 * unknown brand shows the server's message, the city search (no match, cleared, a city without
	 * brands), and offline the list and a pull tell that there is no network.
	 */
	@Test
	public void rulesAndErrorPaths() {
		ActMain main = App.start();
		ActCardPage page = cards(main);
		ActBrand brand = openBrand(page, "青柠咖啡");
		View card = ((ViewGroup) brand.findViewById(R.id.ll_brand_detail_cards)).getChildAt(0);
		// Pressing minus at the lowest value leaves it at 50.
		card.findViewById(R.id.ibtn_brand_detail_card_min).performClick();
		assertEquals("50", ((TextView) card.findViewById(R.id.tv_brand_detail_card_value_set)).getText().toString());
		brand.findViewById(R.id.iv_brand_detail_like).performClick();
		// A logged-out like opens the login screen.
		assertTrue(App.next() instanceof ActLogin);

		Intent unknown = new Intent(RuntimeEnvironment.getApplication(), ActBrand.class)
				.putExtra(IntentExtraType.brandId.name(), "999").putExtra(IntentExtraType.brand.name(), "?");
		ActBrand none = Robolectric.buildActivity(ActBrand.class, unknown).setup().get();
		// Accepts the server's message in either language.
		App.until(() -> "品牌或卡券不存在".equals(String.valueOf(ShadowToast.getTextOfLatestToast()))
				|| "No such brand or card".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
		// An unknown brand lists no cards.
		assertEquals(0, ((ViewGroup) none.findViewById(R.id.ll_brand_detail_cards)).getChildCount());

		page.findViewById(R.id.title_tv_city).performClick();
		Intent open = shadowOf(page).getNextStartedActivityForResult().intent;
		ActCitySelect select = Robolectric.buildActivity(ActCitySelect.class, open).setup().get();
		final ListView cities = (ListView) select.findViewById(R.id.lv_cs);
		EditText search = (EditText) select.findViewById(R.id.search_bar_et);
		search.setText("纽约");
		// A search with no match empties the list and hides the group total row; clearing it
		// brings all 38 back.
		assertEquals(0, cities.getAdapter().getCount());
		assertFalse(select.findViewById(R.id.friend_ll_group_total).isShown());
		search.setText("");
		assertEquals(38, cities.getAdapter().getCount());
		assertTrue(select.findViewById(R.id.friend_ll_group_total).isShown());
		search.setText("西安");
		App.until(() -> cities.getChildCount() == 1);
		cities.getChildAt(0).performClick();
		shadowOf(page).receiveResult(open, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
		// This city has no brands, so the list ends empty with the no-more footer.
		App.until(() -> names(page).isEmpty() && App.texts(list(page)).contains("没有更多了"));

		// With no active network the app sees itself as offline.
		shadowOf((ConnectivityManager) page.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		// Fetching the tab again shows the no-network toast.
		ActCardPage offline = App.tab(main);
		assertEquals("现在网络不可用。请先设置网络", ShadowToast.getTextOfLatestToast());
		int toasts = ShadowToast.shownToastCount();
		App.pull(list(offline));
		// A pull while offline adds exactly one more toast, the header returns to its first text,
		// and no brands load.
		assertEquals(toasts + 1, ShadowToast.shownToastCount());
		assertEquals("现在网络不可用。请先设置网络", ShadowToast.getTextOfLatestToast());
		assertEquals("下拉刷新", App.texts(list(offline)).split("\n")[0]);
		assertTrue(names(offline).isEmpty());
	}

	// ---- helpers

	/** The brand list tab (THREE, shown first) once its first page is in. */
	private static ActCardPage cards(ActMain main) {
		final ActCardPage page = App.tab(main);
		// Waits for at least one brand, meaning the first page has arrived.
		App.until(() -> names(page).size() > 0);
		return page;
	}

	private static ListView list(Activity page) {
		return (ListView) page.findViewById(R.id.card_hlv);
	}

	/** The brands the list holds, in row order. */
	private static List<String> names(Activity page) {
		ListAdapter a = list(page).getAdapter();
		List<String> out = new ArrayList<String>();
		// A missing adapter gives an empty list rather than an error.
		for (int i = 0; a != null && i < a.getCount(); i++) {
			if (a.getItem(i) instanceof BrandV2) {
				out.add(((BrandV2) a.getItem(i)).getBrandName());
			}
		}
		return out;
	}

	/** Taps the brand's row; the brand page once its cards are shown. */
	private static ActBrand openBrand(Activity page, final String name) {
		final ListView lv = list(page);
		final View[] row = new View[1];
		App.until(() -> {
			for (int i = 0; i < lv.getChildCount(); i++) {
				// Matching the name followed by a newline keeps one name from matching a longer
				// name that begins with it; if several rows match, the last one wins.
				if (App.texts(lv.getChildAt(i)).startsWith(name + "\n")) {
					row[0] = lv.getChildAt(i);
				}
			}
			return row[0] != null;
		});
		row[0].performClick();
		final ActBrand brand = App.next();
		// Waits until the brand page has loaded and shows at least one card.
		App.until(() -> ((ViewGroup) brand.findViewById(R.id.ll_brand_detail_cards)).getChildCount() > 0);
		return brand;
	}

	private static String title(Activity act) {
		return text(act, R.id.title_tv_title);
	}

	private static String text(Activity act, int id) {
		return ((TextView) act.findViewById(id)).getText().toString();
	}
}
