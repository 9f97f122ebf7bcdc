/*
 * Shows a calendar screen with three parts: a paged strip of today's occasions, a three-per-row
 * list of people whose birthday falls in the selected month, and a four-button month picker paged
 * across three pages. Data for the selected month comes from CalenderAPI.list when online, with
 * the reply arriving in tsCalendarList, or from CacheCalendar when offline. Both paths go through
 * dealCalender, which rebuilds the todayCalendars and monthCalendars lists that the two adapters
 * read. The zero-based month field is shared by the picker, the title, the requests and the cache.
 * initView must run before any data handling because it sets month and creates the adapters.
 */
package com.dalribex.ui.calender;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalribex.annotaion.ClickMethod;
import com.dalribex.annotaion.HttpMethod;
import com.dalribex.annotaion.InjectView;
import com.dalribex.api.CalenderAPI;
import com.dalribex.base.BaseAdap;
import com.dalribex.bean.MeUser;
import com.dalribex.bean.Occasion;
import com.dalribex.bean.User;
import com.dalribex.cache.CacheCalendar;
import com.dalribex.cache.CachePush;
import com.dalribex.enums.IntentExtraType;
import com.dalribex.enums.RequestCode;
import com.dalribex.enums.TaskType;
import com.dalribex.enums.UmengEventType;
import com.dalribex.http.bean.HttpTask;
import com.dalribex.manage.ManageMe;
import com.dalribex.ui.ActMainPage;
import com.dalribex.ui.R;
import com.dalribex.ui.friend.ActUserInfo;
import com.dalribex.ui.more.ActSettingUser;
import com.dalribex.ui.passport.ActPasspart;
import com.dalribex.utils.BeanUtils;
import com.dalribex.utils.DateUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActCalendarPage extends ActMainPage {
	/******************************************************************************
	 * XML VIEW
	 ******************************************************************************/
	@InjectView(R.id.calender_tv_title)
	private TextView titleTv;
	@InjectView(R.id.calender_lv)
	private ListView lv;
	@InjectView(R.id.calender_vp)
	private ViewPager viewPager;
	@InjectView(R.id.calender_tv_today_celebration_title)
	private TextView todayCelebrationTitleTv;
	@InjectView(R.id.calender_tv_month)
	private TextView monthTv;
	@InjectView(R.id.calender_rl_today)
	private RelativeLayout todayRl;
	@InjectView(R.id.calender_iv_title_arrow)
	private ImageView titleArrowIv;
	@InjectView(R.id.calender_tv_today)
	private TextView todayTv;
	@InjectView(R.id.calender_vp_month)
	private ViewPager monthVp;
	/******************************************************************************
	 * WORK DATA
	 ******************************************************************************/
	private String[] months;
	/**
	 * Indexed by the zero-based month; it gives the list heading used when the selected month is
	 * not the current one.
	 */
	private String[] birthdayListMonths;
	/**
	 * Zero-based month from Calendar.MONTH (0 to 11), also used as the key for requests and the
	 * offline cache.
	 */
	private int month;
	private ImageAdapter imageAdapter;
	/**
	 * Selected page of the today strip, restored after dealCalender swaps in a new adapter.
	 */
	private int currentTodayPosition;
	/**
	 * Occasions and holidays whose month and day match today, in response order; the today pager
	 * shows them three per page.
	 */
	private ArrayList<Occasion> todayCalendars;
	private AdapCanlenderMonth adapter;
	/**
	 * At most one occasion per uid with a birthday in the selected month, sorted by day of month.
	 */
	private ArrayList<Occasion> monthCalendars;
	/**
	 * Current page of the month bar, from 0 to 2; each page holds four months.
	 */
	private int monthBarPosition;
	private MonthAdapter monthAdapter;
	/**
	 * Only clickRefresh assigns this; tsCalendarList cancels it when the reply is handled.
	 */
	private AlertDialog alertDialog;

	/******************************************************************************
	 * ACT OVERRIDE
	 ******************************************************************************/
	@Override
	public void onCreateAct(Bundle savedInstanceState) {
		super.onCreateAct(savedInstanceState);
		// The arrays are loaded before initView, which indexes months[month] straight away.
		months = getResources().getStringArray(R.array.month);
		birthdayListMonths = getResources().getStringArray(R.array.month_birthday_list);
		setLayout(R.layout.calender);
		// initView sets month, so it must come before the first request or cache read.
		initView();

		if (hasNet()) {
			new CalenderAPI(getContext()).list(month, this);
		} else {
			dealCalender(new CacheCalendar(getContext()).getMonthCalendars(month));
		}
	}

	@ClickMethod(R.id.calender_ib_refresh)
	protected void clickRefresh(View view) {
		// The dialog stays up while the refresh request runs and is cancelled at the end of
		// tsCalendarList.
		alertDialog = getAlertDialog();
		new CalenderAPI(getContext()).list(month, this);
	}

	@Override
	public void onRestartAct() {
		super.onRestartAct();
		// A count above zero under push key 2001 triggers a reload of the selected month.
		int count = new CachePush(this).getCount(2001);
		if (count > 0) {
			new CalenderAPI(getContext()).list(month, this);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The same check runs on every resume, not only after a restart.
		int count = new CachePush(this).getCount(2001);
		if (count > 0) {
			new CalenderAPI(getContext()).list(month, this);
		}
	}

	/******************************************************************************
	 * CLICK
	 ******************************************************************************/
	@ClickMethod(R.id.calender_ib_add)
	protected void clickAdd(View veiw) {
		// Users who are not logged in go to the passport page instead of the add form.
		if (!MeUser.isLogin) {
			openAct(ActPasspart.class);
		} else {
			Intent intent = new Intent(getApplicationContext(), ActAddOccasion.class);
			// Marks the form as creating a new occasion rather than editing one.
			intent.putExtra(IntentExtraType.isNew.name(), true);
			openAct(intent);
			animTranslateRightIn();
		}
	}

	/******************************************************************************
	 * HTTP
	 ******************************************************************************/
	@HttpMethod(TaskType.tsCalendarList)
	protected void tsCalendarList(HttpTask task) {
		try {
			JSONObject jo = new JSONObject(task.getData());
			if (backResult(jo)) {
				JSONArray dataJa = backDataArray(jo);
				// Only a non-empty result is cached, so an empty reply does not overwrite the
				// stored month; dealCalender still runs and clears both lists.
				if (dataJa != null && dataJa.length() > 0) {
					new CacheCalendar(getContext()).cacheMonthCalendars(dataJa.toString(), month);
				}
				dealCalender(dataJa);
			}
		} catch (Exception e) {
			exception(e);
		}
		// This runs after the try/catch, so the dialog is cancelled even when parsing fails.
		dialogCancel(alertDialog);
	}

	/******************************************************************************
	 * WORK FUN
	 ******************************************************************************/
	private void dealCalender(JSONArray dataJa) {
		try {
			// New lists on every call, so the data of a previously shown month does not carry
			// over.
			todayCalendars = new ArrayList<Occasion>();
			monthCalendars = new ArrayList<Occasion>();
			// Tracks uids already put in monthCalendars, so each person appears once in the month
			// list.
			ArrayList<Long> uids = new ArrayList<Long>();
			String today = getToday();
			if (dataJa != null && dataJa.length() > 0) {
				// Only the first element is read; it holds the "canlendar" and "holiday" arrays. A
				// missing key throws, and the catch at the end skips the adapter refresh.
				JSONObject cJo = dataJa.getJSONObject(0);
				JSONArray cJa = cJo.getJSONArray("canlendar");
				JSONArray hJa = cJo.getJSONArray("holiday");
				if (cJa != null && cJa.length() > 0) {
					for (int i = 0; i < cJa.length(); i++) {
						Class<Occasion> c = Occasion.class;
						JSONObject dataJo = cJa.getJSONObject(i);
						Occasion nowBean = (Occasion) BeanUtils.nowBean(c, dataJo);
						// Matches on month and day only, ignoring the year. For example, birthday
						// 19900315 becomes "0315" and matches on 15 March. Either the occasion
						// date or the birthday can match.
						if ((DateUtils.format("yyyyMMdd", "MMdd", nowBean.getDate()).equals(today) || DateUtils
								.format("yyyyMMdd", "MMdd", nowBean.getBirthday()).equals(today))
								&& !todayCalendars.contains(nowBean)) {
							todayCalendars.add(nowBean);
						}

						// month + 1 converts the zero-based field to the 1–12 value of the MM
						// pattern; for example, month 2 (March) is compared with 3. The first
						// occasion seen for a uid is the one kept.
						if (isThisMonthBirth(nowBean.getBirthday(), month + 1)
								&& !uids.contains(nowBean.getUid())) {// 去除重复和不在本月的
							uids.add(nowBean.getUid());
							monthCalendars.add(nowBean);
						}

					}

					// Sorts ascending by day of birth. Entries whose day cannot be parsed get 32
					// from getDay and sort last.
					Collections.sort(monthCalendars, new Comparator<Occasion>() {
						@Override
						public int compare(Occasion lhs, Occasion rhs) {
							int day = getDay(lhs.getBirthday());
							int day1 = getDay(rhs.getBirthday());
							return day - day1;
						}
					});
				}

				// Holidays only join the today list, never the month list, and skip the duplicate
				// check used for occasions.
				if (hJa != null && hJa.length() > 0) {
					for (int i = 0; i < hJa.length(); i++) {
						JSONObject dataJo = hJa.getJSONObject(i);
						Occasion nowBean = new Occasion();
						nowBean.setAvatar(dataJo.getString("avatar"));
						nowBean.setDate(dataJo.getString("date"));
						nowBean.setNickname(dataJo.getString("name"));
						if (DateUtils.format("yyyyMMdd", "MMdd", nowBean.getDate()).equals(today)) {
							todayCalendars.add(nowBean);
						}
					}
				}
			}
			if (imageAdapter != null) {
				imageAdapter.notifyDataSetChanged();
			}

			// A fresh adapter makes the pager rebuild every page from the new todayCalendars.
			// After that, the saved page index is reapplied.
			viewPager.setAdapter(new ImageAdapter());
			viewPager.setCurrentItem(currentTodayPosition);
			adapter.notifyDataSetChanged();

			int size = todayCalendars.size();
			log("todayCalendars Size: " + size);
			// The count is appended only when the list is non-empty; for example, four entries
			// give the title followed by "(4)".
			setText(todayCelebrationTitleTv, getString(R.string.calendar_today_celebration)
					+ (size <= 0 ? "" : "(" + todayCalendars.size() + ")"));
		} catch (Exception e) {
			exception(e);
		}
	}

	/**
	 * Takes the text after index 6 of a yyyyMMdd string, so "19900315" gives 15. Null or
	 * non-numeric input leaves 32, which is above any real day.
	 */
	private int getDay(String date) {
		int i = 32;
		try {
			i = Integer.parseInt(date.substring(6));
		} catch (Exception e) {
		}
		return i;
	}

	/**
	 * Today's date as "MMdd", compared against occasion dates in dealCalender.
	 */
	private String getToday() {
		return DateUtils.format("MMdd", new Date(System.currentTimeMillis()));
	}

	/**
	 * month here is 1–12. Any parse or format failure leaves false, so the occasion is left out of
	 * the month list.
	 */
	private boolean isThisMonthBirth(String data, int month) {
		boolean z = false;
		try {
			if (month == Integer.parseInt(DateUtils.format("yyyyMMdd", "MM", data))) {
				z = true;
			}
		} catch (Exception e) {
		}
		return z;
	}

	private void initView() {
		Calendar calendar = Calendar.getInstance();
		// Starts on the current month. The title, the day number and the month bar page are all
		// derived from it.
		month = calendar.get(Calendar.MONTH);
		setText(titleTv, months[month]);
		setText(todayTv, calendar.get(Calendar.DAY_OF_MONTH) + "");

		monthAdapter = new MonthAdapter();
		monthVp.setAdapter(monthAdapter);
		// Four months per page; for example, month 9 (October) gives page 2, which covers months 8
		// to 11.
		monthBarPosition = month / 4;
		monthVp.setCurrentItem(monthBarPosition);
		monthVp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Kept so clickMonthBarBt can turn a button offset on this page into a month.
				monthBarPosition = position;
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		imageAdapter = new ImageAdapter();
		viewPager.setAdapter(imageAdapter);
		// Starts the today strip on its first page.
		currentTodayPosition = 0;
		viewPager.setCurrentItem(currentTodayPosition);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				currentTodayPosition = position;
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		adapter = new AdapCanlenderMonth();
		lv.setAdapter(adapter);
	}

	@ClickMethod(R.id.calender_tv_title)
	protected void clickTitle(View view) {
		// Toggles the month bar; the arrow image is updated to match.
		boolean visible = isVisible(monthVp);
		monthBarShowOrGone(!visible);
	}

	private void monthBarShowOrGone(boolean isVisible) {
		viewVisible(monthVp, isVisible);
		titleArrowIv.setBackgroundResource(isVisible ? R.drawable.calender_title_up : R.drawable.calender_title_down);
	}

	/******************************************************************************
	 * MONTH
	 ******************************************************************************/
	@ClickMethod({ R.id.month_bar_bt_one, R.id.month_bar_bt_two, R.id.month_bar_bt_three, R.id.month_bar_bt_four })
	protected void clickMonthBarBt(View view) {
		MobclickAgent.onEvent(getContext(), UmengEventType.btn_occasion_month_select.name());
		int i = 0;
		// Maps the clicked button to its offset within the current month bar page.
		switch (view.getId()) {
		case R.id.month_bar_bt_one:
			i = 0;
			break;
		case R.id.month_bar_bt_two:
			i = 1;
			break;
		case R.id.month_bar_bt_three:
			i = 2;
			break;
		case R.id.month_bar_bt_four:
			i = 3;
			break;
		}
		// Finds the previously selected button by its "checkedRb" tag among the attached month
		// pages and resets it to the unselected style.
		Button bt = (Button) monthVp.findViewWithTag("checkedRb");
		if (bt != null) {
			bt.setTag("");
			bt.setBackgroundResource(R.drawable.bg_cat_unpress);
			bt.setTextColor(getResources().getColor(R.color.calender_text_gray));
			bt.setTag("");
		}

		// For example, page 1 and the third button give 1 * 4 + 2 = 6, which is July.
		month = monthBarPosition * 4 + i;
		bt = (Button) view;
		bt.setBackgroundResource(R.drawable.bg_cat_press);
		bt.setTextColor(getResources().getColor(R.color.calender_text_green));
		bt.setTag("checkedRb");
		setText(titleTv, months[month]);

		// The today card is only shown when the selected month is the current calendar month.
		boolean isThisMonth =  (Calendar.getInstance().get(Calendar.MONTH) == month );
		viewVisible(todayRl, isThisMonth);
		String monthTitle;
		if (isThisMonth) {
			monthTitle = getString(R.string.calender_current_month_birthday_list);
		} else {
			monthTitle = birthdayListMonths[month];
		}
		setText(monthTv, monthTitle);
		// Hides the bar after a choice, before loading data for the new month.
		monthBarShowOrGone(false);

		if (hasNet()) {
			new CalenderAPI(getContext()).list(month, this);
		} else {
			JSONArray ja = new CacheCalendar(getContext()).getMonthCalendars(month);
			dealCalender(ja);
		}
	}

	@ClickMethod({ R.id.calender_month_item_iv_avatar, R.id.calender_today_item_iv_avatar })
	protected void clickUser(View view) {
		MobclickAgent.onEvent(getContext(), UmengEventType.click_occasion_avatar.name());
		// The tag is the User that the adapters built from an Occasion when binding the avatar.
		User user = (User) view.getTag();
		if (ManageMe.isMe(getContext(), user.getUid())) {
			Intent intent = new Intent(getApplicationContext(), ActSettingUser.class);
			openAct(intent);
		} else {
			// Other users' profiles open only for a positive uid; otherwise the click does
			// nothing.
			if (user.getUid() > 0) {
				Intent intent = new Intent(getApplicationContext(), ActUserInfo.class);
				intent.putExtra(IntentExtraType.user.name(), user);
				openActForResult(intent, RequestCode.NEXT);
			}
		}
	}

	/******************************************************************************
	 * ADAP
	 ******************************************************************************/
	class AdapCanlenderMonth extends BaseAdap {

		@Override
		public int getCount() {
			// Rows of three, rounded up; for example, seven entries give three rows.
			return (monthCalendars != null && monthCalendars.size() > 0) ? (monthCalendars.size() % 3 == 0 ? monthCalendars
					.size() / 3 : monthCalendars.size() / 3 + 1) : 0;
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
			// A new row is built on every call, so convertView is never reused.
			LinearLayout ll = new LinearLayout(getApplicationContext());
			for (int i = 0; i < 3; i++) {
				Occasion calendar = null;
				try {
					// An index past the end throws and leaves calendar null, which ends the row;
					// the last of three rows for seven entries holds one item.
					calendar = monthCalendars.get(position * 3 + i);
				} catch (Exception e) {
				}
				if (calendar == null) {
					break;
				}

				View inflate = inflate(R.layout.calender_month_item);
				ll.addView(inflate);

				ImageView avatarIv = findImageViewById(R.id.calender_month_item_iv_avatar, inflate);
				setImageView(avatarIv, calendar.getAvatar(), R.drawable.icon_male);
				// Copies the fields that the profile pages need into a User and stores it as the
				// avatar tag read by clickUser.
				User user = new User();
				user.setUid(calendar.getUid());
				user.setNickname(calendar.getNickname());
				user.setAvatar(calendar.getAvatar());
				user.setCity(calendar.getCity());
				user.setBirthday(calendar.getBirthday());
				avatarIv.setTag(user);
				setClick(avatarIv);

				TextView dateTv = findTextViewById(R.id.calender_month_item_tv_date, inflate);
				// Only the day of month is shown, since every entry in the list shares the
				// selected month.
				setText(dateTv, DateUtils.format("yyyyMMdd", "dd", calendar.getBirthday()));

				TextView nicknameTv = findTextViewById(R.id.calender_month_item_tv_nickname, inflate);
				setText(nicknameTv, calendar.getNickname());
			}
			return ll;
		}

		@Override
		public Context getContext() {
			return getApplicationContext();
		}
	}

	/******************************************************************************
	 * ImageAdapter
	 ******************************************************************************/
	private class ImageAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// Pages of three, rounded up, matching the row count of the month list.
			return (todayCalendars != null && todayCalendars.size() > 0) ? (todayCalendars.size() % 3 == 0 ? todayCalendars
					.size() / 3 : todayCalendars.size() / 3 + 1) : 0;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			LinearLayout ll = new LinearLayout(getApplicationContext());
			for (int i = 0; i < 3; i++) {
				try {
					// An index past the end throws. The exception goes to exception(), and the
					// loop moves on to the next index.
					Occasion calendar = todayCalendars.get(position * 3 + i);
					if (calendar == null) {
						break;
					}

					View inflate = inflate(R.layout.calender_today_item);
					ll.addView(inflate);

					ImageView avatarIv = findImageViewById(R.id.calender_today_item_iv_avatar, inflate);
					setImageView(avatarIv, calendar.getAvatar(), R.drawable.icon_male);
					User user = new User();
					user.setUid(calendar.getUid());
					user.setNickname(calendar.getNickname());
					user.setAvatar(calendar.getAvatar());
					user.setCity(calendar.getCity());
					user.setBirthday(calendar.getBirthday());
					avatarIv.setTag(user);
					setClick(avatarIv);

					ImageView cakeIv = findImageViewById(R.id.calender_today_item_iv_cake, inflate);
					// The cake shows only when the occasion date equals the birthday.
					if (calendar.getDate().equals(calendar.getBirthday())) {
						viewShow(cakeIv);
					} else {
						viewGone(cakeIv);
					}

					TextView nicknameTv = findTextViewById(R.id.calender_today_item_tv_nickname, inflate);
					setText(nicknameTv, calendar.getNickname());

					TextView contentTv = findTextViewById(R.id.calender_today_item_tv_content, inflate);
					setText(contentTv, calendar.getContent());
				} catch (Exception e) {
					exception(e);
				}
			}
			// The tag lets destroyItem find this page again by position.
			ll.setTag(position);
			container.addView(ll);
			return ll;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the page whose tag equals this position, as set in instantiateItem.
			container.removeView(container.findViewWithTag(position));
		}
	}

	/******************************************************************************
	 * MonthAdapter
	 ******************************************************************************/
	private class MonthAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// Three pages of four buttons cover all twelve months.
			return 3;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			LinearLayout ll = (LinearLayout) inflate(R.layout.month_bar);
			for (int i = 0; i < 4; i++) {
				Button bt = (Button) ll.getChildAt(i);
				// For example, page 2 and button 3 give month 11, which is December.
				int dealMonth = position * 4 + i;
				String monthStr = months[dealMonth];
				bt.setText(monthStr);

				// Pre-selects the button of the current month field, so the tag and style match
				// what clickMonthBarBt sets.
				if (month == dealMonth) {
					bt.setBackgroundResource(R.drawable.bg_cat_press);
					bt.setTextColor(getResources().getColor(R.color.calender_text_green));
					bt.setTag("checkedRb");
				} else {
					bt.setBackgroundResource(R.drawable.bg_cat_unpress);
					bt.setTextColor(getResources().getColor(R.color.calender_text_gray));
					bt.setTag("");
				}
				setClick(bt);
			}
			ll.setTag(position);
			container.addView(ll);
			return ll;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(container.findViewWithTag(position));
		}
	}
}
