/*
 * Shows one month's occasions in a pull-to-refresh list, loading them from the server when online
 * or from a per-month cache when offline. Server replies arrive at tsCalendarList, which caches a
 * non-empty result and passes it to dealCalender. dealCalender orders the list as today's
 * holidays, then today's entries, then that month's birthdays sorted by day, and hands it to the
 * adapter. A MONTH_SELECT broadcast switches the month and reloads. The shared month field is
 * zero-based and indexes both string arrays.
 */
package com.dalribex.ui.calender;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import com.dalribex.adapter.AdapCalendar;
import com.dalribex.annotaion.ClickMethod;
import com.dalribex.annotaion.HttpMethod;
import com.dalribex.annotaion.InjectView;
import com.dalribex.api.CalenderAPI;
import com.dalribex.bean.Me;
import com.dalribex.bean.MeUser;
import com.dalribex.bean.Occasion;
import com.dalribex.bean.User;
import com.dalribex.cache.CacheCalendar;
import com.dalribex.enums.IntentExtraType;
import com.dalribex.enums.RequestCode;
import com.dalribex.enums.TaskType;
import com.dalribex.http.bean.HttpTask;
import com.dalribex.manage.ManageMe;
import com.dalribex.ui.ActMain;
import com.dalribex.ui.ActMainPage;
import com.dalribex.ui.R;
import com.dalribex.ui.friend.ActUserInfo;
import com.dalribex.ui.passport.ActPasspart;
import com.dalribex.utils.BeanUtils;
import com.dalribex.utils.DateUtils;
import com.dalribex.view.HeadListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Describe:kaado主页日历显示
 */
public class ActCalendar extends ActMainPage implements HeadListView.OnRefreshListener {

	/**
	 * Titles indexed by the zero-based month; birthdayListMonths supplies the label handed to the
	 * adapter for the same index.
	 */
	private String[] months;
	private String[] birthdayListMonths;
	/**
	 * Zero-based month (0–11) from Calendar.MONTH; isThisMonthBirth is given month + 1 because the
	 * date strings use 1-based months.
	 */
	private int month;
	/**
	 * Day of month without padding, e.g. "5" on the 5th, passed to the adapter; dealCalender
	 * compares against a separate "MMdd" value instead.
	 */
	private String today;

	public static final String CALENDAR = "com.dalribex.ui.ADD_CALENDAR";
	public static final String MONTH_SELECT = "com.dalribex.ui.MONTH_SELECT";

	public BroadcastReceiver selectOkReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A broadcast without the extra falls back to 0, so the screen switches to January; a
			// value outside 0–11 would throw when indexing months.
			month = intent.getIntExtra(IntentExtraType.month.name(), 0);
			setTitle(months[month]);
			new CalenderAPI(getContext()).list(month, ActCalendar.this);
		}
	};

	@InjectView(R.id.lv_calender)
	private HeadListView lv_calender;

	private AdapCalendar ac;

	private ArrayList<Occasion> Calendars;

	@Override
	public void onCreateAct(Bundle savedInstanceState) {
		super.onCreateAct(savedInstanceState);
		// Registered here and unregistered in onDestroyAct, so the receiver lives exactly as long
		// as the activity.
		registBroad();
		setLayout(R.layout.calender_activity);
		months = getResources().getStringArray(R.array.month);
		birthdayListMonths = getResources().getStringArray(
				R.array.month_birthday_list);
		Calendar calendar = Calendar.getInstance();
		month = calendar.get(Calendar.MONTH);
		today = calendar.get(Calendar.DAY_OF_MONTH) + "";
		setTitle(months[month]);
		setTitleLeft(R.drawable.btn_top_bar_calendar);
		setTitleRight(R.drawable.btn_top_bar_add);

		ac = new AdapCalendar() {
			@Override
			public Context getContext() {
				return getApplicationContext();
			}

		};
		lv_calender.setAdapter(ac);

		lv_calender.setonRefreshListener(this);
		// Offline, the cache only holds what tsCalendarList stored after a non-empty server reply
		// for this month.
		if (hasNet()) {
			new CalenderAPI(getContext()).list(month, this);
		} else {
			JSONArray ja = new CacheCalendar(getContext())
					.getMonthCalendars(month);
			dealCalender(ja);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads on every return to the screen while logged in, without checking the network
		// first.
		if (MeUser.isLogin) {
			new CalenderAPI(getContext()).list(month, this);
		}
	}

	@Override
	public void onDestroyAct() {
		super.onDestroyAct();
		unregisterReceiver(selectOkReceiver);
	}

	private void registBroad() {
		IntentFilter newActIf = new IntentFilter();
		newActIf.addAction(MONTH_SELECT);
		registerReceiver(selectOkReceiver, newActIf);
	}

	@ClickMethod(R.id.title_ib_right)
	protected void clickAdd(View v) {
		if (!MeUser.isLogin) {
			openAct(ActPasspart.class);
			return;
		}
		Intent i = new Intent(getApplicationContext(), ActAddOccasion.class);
		i.putExtra(IntentExtraType.isNew.name(), true);
		openAct(i);

	}

	/**
	 * Tells the main screen to open its month slider, passing the current month so it can
	 * preselect it.
	 */
	@ClickMethod(R.id.title_ib_Left)
	protected void clickL(View v) {
		Intent intent = new Intent();
		intent.setAction("com.dalribex.ui.MAIN_METHOD");
		intent.putExtra(IntentExtraType.mainType.name(),
				ActMain.MAIN_TYPE.SLIDING_MONTH);
		intent.putExtra(IntentExtraType.month.name(), month);
		sendBroadcast(intent);
	}

	@HttpMethod(TaskType.tsCalendarList)
	protected void tsCalendarList(HttpTask task) {
		try {
			JSONObject jo = new JSONObject(task.getData());
			// When backResult rejects the reply, the list keeps its previous contents.
			if (backResult(jo)) {
				JSONArray dataJa = backDataArray(jo);
				// An empty reply is not cached, so an older cached list for this month survives.
				if (dataJa != null && dataJa.length() > 0)
					new CacheCalendar(getContext()).cacheMonthCalendars(
							dataJa.toString(), month);
				dealCalender(dataJa);
			}
		} catch (Exception e) {
			exception(e);
		}
	}

	private void dealCalender(JSONArray dataJa) {
		try {
			// Rebuilt from scratch on every call; the local months list shadows the title array
			// field.
			Calendars = new ArrayList<Occasion>();
			ArrayList<Occasion> months = new ArrayList<Occasion>();
			ArrayList<Long> uids = new ArrayList<Long>();
			// "MMdd" form, e.g. "0305" on 5 March, used to find entries dated today.
			String today = getToday();
			if (dataJa != null && dataJa.length() > 0) {
				// Only the first element is read. A missing "canlendar" or "holiday" key throws
				// into the catch, which also skips onRefreshComplete.
				JSONObject cJo = dataJa.getJSONObject(0);
				JSONArray cJa = cJo.getJSONArray("canlendar");// 日程
				JSONArray hJa = cJo.getJSONArray("holiday");// 假期

				if (cJa != null && cJa.length() > 0) {
					for (int i = 0; i < cJa.length(); i++) {
						JSONObject dataJo = cJa.getJSONObject(i);
						Occasion nowBean = BeanUtils.nowBean(Occasion.class,
								dataJo);

						// A date "20140305" becomes "0305" and matches on 5 March in any year.
						if (DateUtils.format("yyyyMMdd", "MMdd",
								nowBean.getDate()).equals(today))
							if (!Calendars.contains(nowBean)) {
								nowBean.setToday(true);
								Calendars.add(nowBean);
							}

						// Parsed again into a fresh object so setting today to false here leaves
						// the copy already added as today's entry marked.
						nowBean = BeanUtils.nowBean(Occasion.class, dataJo);
						// For month 2 (March) this checks whether the birthday's "MM" parses to 3.
						if (isThisMonthBirth(nowBean.getBirthday(), month + 1)) {
							// Keeps one birthday row per uid even if the server lists a person
							// several times.
							if (!uids.contains(nowBean.getUid())) {
								uids.add(nowBean.getUid());
								nowBean.setToday(false);
								months.add(nowBean);
							}
						}
					}
					// Ascending by day of month; birthdays whose day cannot be parsed get 32 and
					// sort last.
					Collections.sort(months, new Comparator<Occasion>() {
						@Override
						public int compare(Occasion lhs, Occasion rhs) {
							int a = getDay(lhs.getBirthday());
							int b = getDay(rhs.getBirthday());
							return a - b;
						}

					});
					Calendars.addAll(months);
				}
				// Holidays are used only when dated today; each goes to index 0, so they precede
				// all entries and a later holiday sits ahead of an earlier one.
				if (hJa != null && hJa.length() > 0) {
					for (int i = 0; i < hJa.length(); i++) {
						JSONObject dataJo = hJa.getJSONObject(i);
						Occasion nowBean = new Occasion();
						nowBean.setAvatar(dataJo.getString("avatar"));
						nowBean.setDate(dataJo.getString("date"));
						nowBean.setNickname(dataJo.getString("name"));
						if (DateUtils.format("yyyyMMdd", "MMdd",
								nowBean.getDate()).equals(today)) {
							nowBean.setToday(true);
							Calendars.add(0, nowBean);
						}
					}
				}
			}
			// The empty-state image shows when nothing matched or nobody is logged in.
			if (Calendars.size() != 0 && MeUser.isLogin)
				viewGone(R.id.iv_calender_null);
			else
				viewShow(R.id.iv_calender_null);
			ac.setOccasion(Calendars, this.today, birthdayListMonths[month],
					new AdapCalendar.onFaceClick() {
						@Override
						public void onClick(Occasion occ) {
							log("onClick:" + occ.getUid());
							// For the user's own entry the profile is built from the stored
							// account, with the nickname also used as the remark name.
							if (ManageMe.isMe(getContext(), occ.getUid())) {
								Me nowUser = ManageMe.getMe(getContext());
								User user = new User();
								user.setUid(nowUser.getId());
								user.setCustomBg(nowUser.getCustomBg());
								user.setAvatar(nowUser.getAvatar());
								user.setBirthday(nowUser.getBirthday());
								user.setGender(nowUser.getGender());
								user.setRemarkName(nowUser.getNickname());
								user.setNickname(nowUser.getNickname());
								user.setCity(nowUser.getCity());
								user.setProvince(nowUser.getProvince());
								Intent intent = new Intent(
										getApplicationContext(),
										ActUserInfo.class);
								intent.putExtra(IntentExtraType.user.name(),
										user);
								openActForResult(intent, RequestCode.NEXT);
							} else if (occ.getUid() > 0) {
								User user = new User();
								user.setUid(occ.getUid());
								user.setNickname(occ.getNickname());
								user.setAvatar(occ.getAvatar());
								user.setCity(occ.getCity());
								user.setBirthday(occ.getBirthdayDisplay());
								user.setCustomBg(occ.getCustomBg());
								user.setGender(occ.getGender());
								user.setRemarkName(occ.getRemarkName());
								user.setCity(occ.getCity());
								user.setProvince(occ.getProvince());
								Intent intent = new Intent(
										getApplicationContext(),
										ActUserInfo.class);
								intent.putExtra(IntentExtraType.user.name(),
										user);
								openActForResult(intent, RequestCode.NEXT);
							}
						}
					});
			lv_calender.onRefreshComplete();
		} catch (Exception e) {
			exception(e);
		}
	}

	/**
	 * Takes the "dd" part of a "yyyyMMdd" string, e.g. "20140305" gives 5. A null, short or
	 * non-numeric value returns 32.
	 */
	private int getDay(String date) {
		int dd = 32;
		try {
			dd = Integer.parseInt(date.substring(6));
		} catch (Exception e) {
		}
		return dd;
	}

	private String getToday() {
		return DateUtils.format("MMdd", new Date(System.currentTimeMillis()));
	}

	/**
	 * Any parse failure, including a null date, counts as not this month.
	 */
	private boolean isThisMonthBirth(String data, int month) {
		boolean isThisMonth = false;
		try {
			int nowM = Integer.parseInt(DateUtils
					.format("yyyyMMdd", "MM", data));
			if (month == nowM)
				isThisMonth = true;
		} catch (Exception e) {
		}
		return isThisMonth;
	}

	@Override
	public void onRefresh() {
		// A refresh without network or login only ends the refresh animation, so the list stays as
		// it was.
		if (hasNet()) {
			if (MeUser.isLogin)
				new CalenderAPI(getContext()).list(month, this);
			else
				lv_calender.onRefreshComplete();
		} else {
			toastNoNet();
			lv_calender.onRefreshComplete();
		}
	}
}
