/*
 * Shows a friend's profile, taken from the User in the launching intent, and a sliding behind view
 * with one ListView that switches between the friend's favorites and memorable days. The favorites
 * and memorable-days click handlers find lv, fit the matching adapter, then either request data
 * (answered in the tsGetFavList and tsGetMemorableDay callbacks) or reload it from cache, before
 * sliding the view in. Both paths fill the shared favorites and dates fields that the adapters
 * read. Sending opens the card page for a result, and deleting goes through a dialog, a request
 * and tsRomoveFriend.
 */
package com.dalribex.ui.friend;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalribex.annotaion.ClickMethod;
import com.dalribex.annotaion.HttpMethod;
import com.dalribex.annotaion.InjectView;
import com.dalribex.api.CalenderAPI;
import com.dalribex.api.FriendsAPI;
import com.dalribex.api.UserAPI;
import com.dalribex.base.BaseActSliding;
import com.dalribex.base.BaseAdap;
import com.dalribex.bean.Fav;
import com.dalribex.bean.OccasionSimple;
import com.dalribex.bean.Order;
import com.dalribex.bean.OrderV2;
import com.dalribex.bean.Resend;
import com.dalribex.bean.User;
import com.dalribex.cache.CacheCalendar;
import com.dalribex.cache.CacheFav;
import com.dalribex.enums.IntentExtraType;
import com.dalribex.enums.RequestCode;
import com.dalribex.enums.TaskType;
import com.dalribex.enums.UmengEventType;
import com.dalribex.http.bean.HttpTask;
import com.dalribex.ui.R;
import com.dalribex.ui.card.ActCardPageFriend;
import com.dalribex.utils.BeanUtils;
import com.dalribex.utils.CollectionUtils;
import com.slidingmenu.lib2.SlidingMenu;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActFriendInfo extends BaseActSliding {
	@InjectView(R.id.friend_info_iv_avatar) private ImageView friendavatarIv;
	@InjectView(R.id.friend_info_iv_gender) private ImageView genderIv;
	@InjectView(R.id.friend_info_tv_name) private TextView nametv;
	@InjectView(R.id.friend_info_tv_city) private TextView citytv;
	@InjectView(R.id.friend_info_tv_bir) private TextView birtv;
	private User user;
	private ListView lv;
	private ArrayList<OccasionSimple> dates;
	private ArrayList<Fav> favorites;
	private Order order;
	/**
	 * Intent extra keys read in onCreateAct.
	 */
	public static final String BEAN_NAME = "order";
	public static final String RESEND_NAME = "resend";
	private Resend resend;
	private boolean isResend = false;
	public static final String IS_RESEND = "is_resend";

	@Override
	public void onCreateAct(Bundle savedInstanceState) {
		super.onCreateAct(savedInstanceState);
		setLayout(R.layout.friend_info);
		Intent intent = getIntent();
		order = (Order) intent.getSerializableExtra(BEAN_NAME);
		resend = (Resend) intent.getSerializableExtra(RESEND_NAME);
		isResend = intent.getBooleanExtra(IS_RESEND, false);
		user = (User) intent.getSerializableExtra(IntentExtraType.user.name());
		initView();
		// The behind view has to be set before initSlidingMenu styles the menu that holds it.
		View inflate = inflate(R.layout.info_behind);
		setBehindContentView(inflate);
		initSlidingMenu();
	}

	/**
	 * 初始化侧边框样式
	 */
	private void initSlidingMenu() {
		SlidingMenu sm = getSlidingMenu();
		sm.setShadowWidth(50);
		sm.setShadowDrawable(R.drawable.shadow);
		// The behind offset goes through adjustSize like the other pixel values here, so it scales
		// with the screen.
		sm.setBehindOffset(adjustSize(90));
		sm.setFadeDegree(0.35f);
		sm.setMode(1);
		sm.setTouchModeAbove(2);
	}

	/**
	 * 初始化控件操作
	 */
	private void initView() {
		setTitleLeft(R.drawable.icon_title_back);
		setTitleRight(R.drawable.icon_edit);
		setText(nametv, user.getRemarkName());
		setTitle(user.getRemarkName());
		genderIv.setBackgroundResource(user.getGender() == 1 ? R.drawable.icon_boy : R.drawable.icon_girl);
		setText(citytv, user.getCity());
		setText(birtv, user.getBirthday());
		setImageView(friendavatarIv, user.getAvatar(), R.drawable.icon_male);
	}

	@ClickMethod(R.id.title_ib_Left)
	protected void clickLeft(View v) {
		closeAct();
		animTranslateLeftIn();
	}

	@ClickMethod(R.id.friend_info_ll_fav)
	protected void clickFav(View v) {
		MobclickAgent.onEvent(getContext(), UmengEventType.click_friend_info_favorite.name());
		if (lv == null)
			lv = findListViewById(R.id.info_behind_lv);
		// lv is hidden while its adapter and data change, and initFavLv shows it again.
		viewGone(lv);
		TextView titleTv = findTextViewById(R.id.info_behind_tv_title);
		setText(titleTv, getString(R.string.xihao));
		initFavLv();
		// The network is used only while the in-memory list is still empty. Once it is loaded, or
		// when offline, the list is reloaded from cache, and an empty cache gives the no-network
		// toast.
		if (hasNet() && CollectionUtils.isEmpty(favorites)) {
			new UserAPI(getContext()).getFavList(user.getUid(), this);
		} else {
			favorites = new CacheFav(getContext()).getFavorites(user.getUid());
			if (CollectionUtils.isEmpty(favorites)) {
				toastNoNet();
			} else {
				updateFavLv();
			}
		}
		// Called on every click, so the behind view slides in even while a request is still
		// pending.
		toggle();
	}

	@ClickMethod(R.id.friend_info_ll_goodday)
	protected void clickGoodDay(View v) {
		MobclickAgent.onEvent(getContext(), UmengEventType.click_friend_info_occasion.name());
		if (lv == null)
			lv = findListViewById(R.id.info_behind_lv);
		viewGone(lv);
		TextView titleTv = findTextViewById(R.id.info_behind_tv_title);
		setText(titleTv, getString(R.string.jinianri));
		initDateLv();
		if (hasNet() && CollectionUtils.isEmpty(dates)) {
			new CalenderAPI(getContext()).getMemorableDay(user.getUid(), this);
		} else {
			dates = new CacheCalendar(getContext()).getCalendars(user.getUid());
			if (CollectionUtils.isEmpty(dates))
				toastNoNet();
			else
				updateDateLv();
		}
		toggle();
	}

	@HttpMethod(TaskType.tsGetMemorableDay)
	protected void tsGetMemorableDay(HttpTask t) {
		try {
			JSONObject jo = new JSONObject(t.getData());
			if (backResult(jo)) {
				JSONArray dateJa = backDataArray(jo);
				dates = new ArrayList<OccasionSimple>();
				for (int i = 0; i < dateJa.length(); i++) {
					OccasionSimple date = BeanUtils.nowBean(OccasionSimple.class, dateJa.getJSONObject(i));
					dates.add(date);
				}
				if (dates != null && dates.size() > 0)
					// 缓存
					new CacheCalendar(getContext()).cacheCalendar(dateJa.toString(), user.getUid());
				else {
					// An empty result still writes an empty string to the cache, so cached data
					// for this uid is replaced and no longer read back.
					new CacheCalendar(getContext()).cacheCalendar("", user.getUid());
					toast(getString(R.string.no_occasion_notice));
				}
				updateDateLv();
			} else
				toast(backMessage(jo));
		} catch (Exception e) {
			exception(e);
		}
	}

	@HttpMethod(TaskType.tsGetFavList)
	protected void tsGetFavList(HttpTask t) {
		try {
			JSONObject jo = new JSONObject(t.getData());
			if (backResult(jo)) {
				JSONArray dateJa = backDataArray(jo);
				favorites = new ArrayList<Fav>();
				for (int i = 0; i < dateJa.length(); i++) {
					Fav fav = BeanUtils.nowBean(Fav.class, dateJa.getJSONObject(i));
					ArrayList<String> data = fav.getData();
					if (data != null && data.size() > 0)
						favorites.add(fav);
				}
				CacheFav cacheFav = new CacheFav(getContext());
				// 缓存
				if (favorites != null && favorites.size() > 0)
					cacheFav.cacheFavorites(BeanUtils.nowJsonArray(favorites), user.getUid());
				else {
					cacheFav.cacheFavorites("", user.getUid());
					toast(getString(R.string.no_fav_notice));
				}
				updateFavLv();
			} else
				toast(backMessage(jo));
		} catch (Exception e) {
			exception(e);
		}
	}

	/**
	 * The cast expects lv to hold an AdapFav from initFavLv. When it does, notifying redraws it
	 * from the refreshed favorites field.
	 */
	private void updateFavLv() {
		AdapFav favAdap = (AdapFav) lv.getAdapter();
		if (favAdap != null)
			favAdap.notifyDataSetChanged();
		else
			initFavLv();
	}

	private void updateDateLv() {
		AdapDate dateAdap = (AdapDate) lv.getAdapter();
		if (dateAdap != null)
			dateAdap.notifyDataSetChanged();
		else
			initDateLv();
	}

	/**
	 * A new adapter is set only when lv holds none or holds the date adapter, so switching lists
	 * swaps adapters while reopening the same list keeps it.
	 */
	private void initFavLv() {
		ListAdapter adapter = lv.getAdapter();
		if (adapter == null || !(adapter instanceof AdapFav))
			lv.setAdapter(new AdapFav());
		viewShow(lv);
	}

	private void initDateLv() {
		ListAdapter adapter = lv.getAdapter();
		if (adapter == null || !(adapter instanceof AdapDate))
			lv.setAdapter(new AdapDate());
		viewShow(lv);
	}

	/**
	 * Converts a yyyyMMdd string to yyyy-MM-dd. On any parse failure, including null, it returns
	 * the 0000-00-00 placeholder instead of throwing.
	 */
	public String getDate(String dateStr) {
		String s = "0000-00-00";
		try {
			String format = "yyyy-MM-dd";
			Date date = new SimpleDateFormat("yyyyMMdd").parse(dateStr);
			s = new SimpleDateFormat(format).format(date);
		} catch (Exception e) {
		}
		return s;
	}

	@ClickMethod(R.id.friend_info_bt_send)
	protected void clickSend(View v) {
		// Builds an OrderV2 addressed to this friend, with the uid turned into a string, and opens
		// the card page. Its result comes back in onActivityResult.
		MobclickAgent.onEvent(getContext(), UmengEventType.btn_friend_info_send.name());
		OrderV2 order = new OrderV2();
		order.setUser(user.getUid() + "");
		order.setUserAvatar(user.getAvatar());
		order.setUserNickname(user.getRemarkName());
		Intent intent = new Intent(this, ActCardPageFriend.class);
		intent.putExtra(IntentExtraType.order.name(), order);
		openActForResult(intent, RequestCode.ORDER);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result for NEXT or ORDER closes this screen, passing OK back to its caller.
		if (resultCode == resultOk())
			switch (requestCode(requestCode)) {
			case NEXT:
			case ORDER:
				closeActForResultOk();
				break;
			}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (getSlidingMenu().isMenuShowing())
				toggle();
			else {
				closeAct();
				animTranslateLeftIn();
			}
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}

	@ClickMethod(R.id.title_ib_right)
	protected void clickEdit(View v) {
		// Only item 0 (delete) acts, and only when online. Item 1 just lets the dialog close.
		new AlertDialog.Builder(this).setItems(new String[] { getString(R.string.shanchuhaoyou), getString(R.string.quxiao) }, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					if (hasNet())
						new FriendsAPI(getContext()).deleteFriend(user.getUid(), ActFriendInfo.this);
					else
						toastNoNet();
					break;
				}
			}
		}).show();
	}

	@HttpMethod(TaskType.tsRomoveFriend)
	protected void tsRomoveFriend(HttpTask t) {
		try {
			JSONObject jo = new JSONObject(t.getData());
			if (backResult(jo)) {
				toast(getString(R.string.shanchuchenggong));
				Intent data = new Intent();
				data.putExtra(IntentExtraType.user.name(), user);
				closeAct(resultDelete(), data);
			} else
				toast(backMessage(jo));
		} catch (Exception e) {

		}
	}

	/**
	 * Date list adapter over the outer dates field. getCount treats a null list as empty.
	 */
	public class AdapDate extends BaseAdap {

		@Override
		public Context getContext() {
			return getApplicationContext();
		}

		@Override
		public int getCount() {
			return dates != null ? dates.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused only if it comes from info_calendar_item, checked through
			// its date TextView. Any other view is replaced by a fresh inflate.
			if (convertView == null || convertView.findViewById(R.id.info_calendar_item_tv_date) == null) {
				convertView = inflate(R.layout.info_calendar_item);
			}
			// dates is read live, so a callback that replaces it must notify the adapter, as
			// updateDateLv does.
			OccasionSimple beanDate = dates.get(position);
			TextView calendarTv = findTextViewById(R.id.info_calendar_item_tv_name, convertView);
			setText(calendarTv, beanDate.getContent());
			TextView date = findTextViewById(R.id.info_calendar_item_tv_date, convertView);
			setText(date, getDate(beanDate.getDate()));
			return convertView;
		}

	}

	/**
	 * Favorites adapter: each row shows a type title and its data strings as labels wrapped into
	 * several horizontal rows.
	 */
	public class AdapFav extends BaseAdap {

		@Override
		public Context getContext() {
			return getApplicationContext();
		}

		@Override
		public int getCount() {
			return favorites != null ? favorites.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Always inflates a new row, because labels are added to info_fav_item_ll and a reused
			// view would keep the old ones.
			convertView = inflate(R.layout.info_fav_item);
			Fav beanFav = favorites.get(position);
			TextView titleTv = findTextViewById(R.id.info_fav_item_tv, convertView);
			setText(titleTv, beanFav.getType());
			LinearLayout labelLlTotal = findLinearLayoutById(R.id.info_fav_item_ll, convertView);
			LinearLayout labelLl = new LinearLayout(getContext());
			ArrayList<String> data = beanFav.getData();
			int width = 0;
			for (int i = 0; i < data.size(); i++) {
				if (i == 0) {
					// The first row is added only once a label exists, so an empty data list adds
					// no row.
					labelLlTotal.addView(labelLl, new LinearLayout.LayoutParams(-1, -2));
				}
				String item = data.get(i);
				TextView tv = new TextView(getContext());
				tv.setTextColor(Color.WHITE);
				tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, adjustSize(28));
				tv.setGravity(Gravity.CENTER_VERTICAL);
				tv.setBackgroundResource(R.drawable.bg_label);
				tv.setText(item);
				tv.setSingleLine(true);
				// The label is measured before it is laid out, so getMeasuredWidth can drive the
				// wrapping below.
				measureView(tv);
				tv.setTag(i);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-2, -2);
				lp.setMargins(adjustSize(14), adjustSize(22), 0, 0);
				// width adds each label's left margin and width. For example, with 200px labels
				// and unscaled sizes: 214, then 428, then 642 ≥ 550.
				width += adjustSize(14) + tv.getMeasuredWidth();
				// 超出一行宽度时换到新的一行
				if (width >= adjustSize(550)) {
					// On overflow a new row starts with this label's own width as its running
					// total. In the example, the third label opens row two at width 214.
					width = adjustSize(14) + tv.getMeasuredWidth();
					labelLl = new LinearLayout(getContext());
					labelLlTotal.addView(labelLl, new LinearLayout.LayoutParams(-1, -2));
				}
				labelLl.addView(tv, lp);
			}
			return convertView;
		}
	}
}
