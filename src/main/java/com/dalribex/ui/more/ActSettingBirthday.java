/*
 * Lets the user pick a birthday on three wheels for year, month and day and choose whether the
 * birth year is hidden, then saves both to the server. initWheelDate reads the stored user from
 * ManageMe, splits its birthday string at fixed offsets to position the wheels, and registers
 * listeners that rebuild the day wheel when the month or year changes and refresh the text label.
 * clickSave sends the chosen values through UserAPI, and tsUpdateUserInfo writes the new values
 * into the user object on success or reloads it from CacheMe on failure, storing the result back
 * with ManageMe.
 */
package com.dalribex.ui.more;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalribex.annotaion.ClickMethod;
import com.dalribex.annotaion.HttpMethod;
import com.dalribex.annotaion.InjectView;
import com.dalribex.api.UserAPI;
import com.dalribex.base.BaseAct;
import com.dalribex.bean.Me;
import com.dalribex.cache.CacheMe;
import com.dalribex.enums.TaskType;
import com.dalribex.http.bean.HttpParam;
import com.dalribex.http.bean.HttpTask;
import com.dalribex.manage.ManageMe;
import com.dalribex.ui.R;
import com.dalribex.utils.DateUtilsNew;
import com.dalribex.utils.StringUtils;
import com.dalribex.view.wheelview.ArrayWheelAdapter;
import com.dalribex.view.wheelview.OnWheelChangedListener;
import com.dalribex.view.wheelview.WheelView;

import org.json.JSONObject;

public class ActSettingBirthday extends BaseAct {
	@InjectView(R.id.setting_wv_year)
	private WheelView yearWv;

	@InjectView(R.id.setting_wv_month)
	private WheelView monthWv;

	@InjectView(R.id.setting_wv_day)
	private WheelView dayWv;

	private int visibleItems = 5;

	private Me nowUser;
	private ListView lv;

	@InjectView(R.id.setting_birthday_tv_birthday)
	private TextView birTv;

	@InjectView(R.id.setting_birthday_iv_birth_hide)
	private ImageView birthHideIv;

	/**
	 * Mirrors the hide-year checkbox; it starts from the user's is-hidden-year value, where 1
	 * means hidden, and is flipped on each tap.
	 */
	private Boolean birthHideFlag = false;

	private boolean initBirthTv = false;

	/**
	 * These defaults are overwritten by initWheelDate from the stored birthday.
	 */
	private int initYearItem = 75;// 年
	private int initMonthItem = 5;// 月
	private int initDayItem = 14;// 日

	private int currentYearItem = initYearItem;
	private int currentMonthItem = initMonthItem;
	private int currentDayItem = initDayItem;

	@Override
	public void onCreateAct(Bundle savedInstanceState) {
		super.onCreateAct(savedInstanceState);
		setLayout(R.layout.setting_birthday);
		setTitle(getString(R.string.setting_birthday_shengri));
		setTitleRight(R.drawable.btn_top_bar_ok);
		initWheelDate();

		// isInitDate starts false, so this branch runs: the wheels are set up a second time and
		// the flag becomes true, which lets the label below and in clickBirthHideIv be filled.
		if (!isInitDate) {
			isInitDate = !isInitDate;
			initWheelDate();
		}

		// nowUser must already be loaded here; initWheelDate sets it.
		birthHideFlag = nowUser.getIsHiddenYear() == 1 ? true : false;
		if (birthHideFlag) {
			birthHideIv.setBackgroundResource(R.drawable.icon_choose);
		} else {
			birthHideIv.setBackgroundResource(R.drawable.icon_unchoose);
		}

		if (isInitDate) {
			setText(birTv, getYmd());
		}

	}

	// 是否隐藏生年
	@ClickMethod(R.id.setting_birthday_iv_birth_hide)
	protected void clickBirthHideIv(View view) {
		if (birthHideFlag) {
			birthHideIv.setBackgroundResource(R.drawable.icon_unchoose);
		} else {
			birthHideIv.setBackgroundResource(R.drawable.icon_choose);
		}
		birthHideFlag = !birthHideFlag;
		if (isInitDate) {
			setText(birTv, getYmd());
		}
	}

	private boolean isInitDate;

	private void initWheelDate() {
		nowUser = ManageMe.getMe(getContext());

		// 年
		yearWv.setVisibleItems(visibleItems);
		monthWv.setVisibleItems(visibleItems);
		dayWv.setVisibleItems(visibleItems);
		String[] yearArray = DateUtilsNew.getYearArray();
		yearWv.setAdapter(new ArrayWheelAdapter<String>(yearArray));
		yearWv.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Only for the month at index 1 is the day wheel rebuilt on a year change, using
				// the newly selected year.
				if (currentMonthItem == 1) {
					String nowYear = getWvItem(yearWv);
					String[] dayArray = DateUtilsNew.getDayArray(nowYear,
							currentMonthItem);
					dayWv.setAdapter(new ArrayWheelAdapter<String>(dayArray));
					// Keeps the day index inside the new list, for example index 30 with a
					// 28-entry list becomes 27.
					if (currentDayItem >= dayArray.length) {
						currentDayItem = dayArray.length - 1;
					}
					dayWv.setCurrentItem(currentDayItem);
				}
				currentYearItem = newValue;
				setBirthTv();
			}
		});
		// The birthday string is read at fixed positions: characters 0 to 3 are the year, 5 and 6
		// the month, and 8 onward the day.
		String year = nowUser.getBirthday().substring(0, 4);
		// The index counts from the wheel's first year. For example, 1990 with a first year of
		// 1926 gives index 64.
		initYearItem = Integer.valueOf(year) - Integer.valueOf(yearArray[0]);
		yearWv.setCurrentItem(initYearItem);

		// 月
		monthWv.setAdapter(new ArrayWheelAdapter<String>(DateUtilsNew
				.getMonthArray()));
		monthWv.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				String nowYear = getWvItem(yearWv);
				String[] dayArray = DateUtilsNew.getDayArray(nowYear, newValue);
				dayWv.setAdapter(new ArrayWheelAdapter<String>(dayArray));
				if (currentDayItem >= dayArray.length) {
					currentDayItem = dayArray.length - 1;
				}
				dayWv.setCurrentItem(currentDayItem);
				currentMonthItem = newValue;
				setBirthTv();
			}
		});
		String month = nowUser.getBirthday().substring(5, 7);
		// Wheel indexes are zero-based, so month "03" becomes index 2 and day "15" below becomes
		// index 14.
		initMonthItem = Integer.valueOf(month) - 1;
		monthWv.setCurrentItem(initMonthItem);

		// 日
		dayWv.setAdapter(new ArrayWheelAdapter<String>(DateUtilsNew
				.getDayArray(yearArray[initYearItem], initMonthItem)));
		dayWv.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				currentDayItem = newValue;
				setBirthTv();
			}
		});
		String day = nowUser.getBirthday().substring(8);
		initDayItem = Integer.valueOf(day) - 1;
		dayWv.setCurrentItem(initDayItem);
	}

	private void setBirthTv() {
		setText(birTv, getYmd());
	}

	/**
	 * Concatenates the three wheel items with no separators; this is the value stored as the
	 * birthday after a successful save. Any error yields the empty string.
	 */
	private String getYmdInt() {
		String s = "";
		try {
			s = getWvItem(yearWv) + getWvItem(monthWv) + getWvItem(dayWv);
		} catch (Exception e) {
		}
		return s;
	}

	/**
	 * Returns the label at the wheel's current index, or an empty string if reading it throws.
	 */
	private String getWvItem(WheelView wv) {
		String s = "";
		try {
			s = wv.getAdapter().getItem(wv.getCurrentItem());
		} catch (Exception e) {
		}
		return s;
	}

	@ClickMethod(R.id.title_ib_Left)
	protected void clickBack(View view) {
		closeAct();
	}

	@ClickMethod(R.id.title_ib_right)
	protected void clickSave(View view) {
		if (!hasNet()) {
			toastNoNet();
		} else {
			String ymd = getYmd();
			// Closes without a request only when this whole condition holds; otherwise year,
			// month, day and the hide flag are sent.
			if (!StringUtils.isNotBlank(ymd)
					&& ((nowUser.getBirthday().equals(ymd)) && (nowUser
							.getIsHiddenYear() == (birthHideFlag ? 1 : 0)))) {
				closeAct();
			} else {
				UserAPI userAPI = new UserAPI(getContext());
				HttpParam hp = userAPI.getHttpParam();

				hp.add("a", "UpdateUserInfo");
				hp.add("year", getWvItem(yearWv));
				hp.add("month", getWvItem(monthWv));
				hp.add("day", getWvItem(dayWv));
				hp.add("is_hidden_year", birthHideFlag ? 1 : 0);

				userAPI.UpdateUserInfo(hp, this);
			}

		}
	}
 

	private String getDay() {
		String s = "";
		try {
			s = getWvItem(dayWv);
			// Drops the last character of the day label and pads a single remaining digit with a
			// leading zero, so a two-character label "7x" becomes "07".
			s = s.substring(0, s.length() - 1);
			if (s.length() == 1) {
				s = "0" + s;
			}
		} catch (Exception e) {
			s = "";
		}
		return s;
	}

	private String getMonth() {
		String s = "";
		try {
			s = getWvItem(yearWv);
		} catch (Exception e) {
		}
		return s;
	}

	private String getYear() {
		String s = "";
		try {
			s = getWvItem(yearWv);
		} catch (Exception e) {
		}
		return s;
	}

	/**
	 * With the year hidden the label shows only month and day joined by "-"; otherwise it shows
	 * year, month and day.
	 */
	private String getYmd() {
		return birthHideFlag ? getWvItem(monthWv) + "-"
				+ getWvItem(dayWv) : getWvItem(yearWv) + "-"
				+ getWvItem(monthWv) + "-" + getWvItem(dayWv);
	}

	@HttpMethod(TaskType.tsUpdateUserInfo)
	protected void tsUpdateUserInfo(HttpTask task) {
		CacheMe cacheMe = new CacheMe(getContext());
		try {
			JSONObject jo = new JSONObject(task.getData());
			if (backResult(jo)) {
				toast(R.string.save_success);
				nowUser.setBirthday(getYmdInt());
				nowUser.setIsHiddenYear(birthHideFlag ? 1 : 0);

				closeAct();
			} else {
				// On a failed save the in-memory user is replaced by the cached copy before it is
				// written back below.
				nowUser = cacheMe.getMe();
				toast(backMessage(jo));
			}

			// Both outcomes store nowUser through ManageMe, so later screens read the same user.
			ManageMe.setMe(getContext(), nowUser);
		} catch (Exception e) {
			exception(e);
			nowUser = cacheMe.getMe();
			ManageMe.setMe(getContext(), nowUser);
		}
	}
}
