/*
 * Screen for adding a memorable day: the user picks an occasion type and a date on wheel pickers
 * and saves them to the server. Occasion types come from ManageCat; when none are available they
 * are fetched with getCat and cached, and a built-in list is used if the fetch yields nothing. The
 * date text starts as today in year-month-day form and each wheel change rewrites it, and saving
 * cuts year, month and day back out of that text. On success the screen either just closes or,
 * when not opened as new, returns the created occasion as its result.
 */
package com.dalribex.ui.calender;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalribex.annotaion.ClickMethod;
import com.dalribex.annotaion.HttpMethod;
import com.dalribex.annotaion.InjectView;
import com.dalribex.api.CalenderAPI;
import com.dalribex.api.UserAPI;
import com.dalribex.base.BaseAct;
import com.dalribex.bean.OccasionSimple;
import com.dalribex.cache.CacheCat;
import com.dalribex.enums.IntentExtraType;
import com.dalribex.enums.TaskType;
import com.dalribex.http.bean.HttpTask;
import com.dalribex.manage.ManageCat;
import com.dalribex.manage.ManageFavType;
import com.dalribex.ui.R;
import com.dalribex.utils.BeanUtils;
import com.dalribex.utils.DateUtilsNew;
import com.dalribex.view.wheelview.ArrayWheelAdapter;
import com.dalribex.view.wheelview.OnWheelChangedListener;
import com.dalribex.view.wheelview.WheelView;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActAddOccasion extends BaseAct {
	@InjectView(R.id.add_occation_ll_type)
	private LinearLayout typeLl;
	@InjectView(R.id.add_occation_ll_date)
	private LinearLayout dateLl;
	@InjectView(R.id.add_occasion_tv_type)
	private TextView typeTv;
	@InjectView(R.id.add_occasion_tv_date)
	private TextView dateTv;

	@InjectView(R.id.add_occation_wv_year)
	private WheelView yearWv;
	@InjectView(R.id.add_occation_wv_month)
	private WheelView monthWv;
	@InjectView(R.id.add_occation_wv_day)
	private WheelView dayWv;
	@InjectView(R.id.add_occation_wv_type)
	private WheelView typeWv;

	@InjectView(R.id.add_occasion_cb_private)
	private CheckBox add_occasion_cb_private;

	/**
	 * Wheel indices for year, month and day. Month and day are zero-based, so index 0 is the first
	 * month or the first day.
	 */
	private int currentYearItem;
	private int currentMonthItem;
	private int currentDayItem;
	private int initYearItem;
	private int initMonthItem;
	private int initDayItem;
	/**
	 * Each is set on the first open of its picker, when that picker's wheels are built. isTypeInit
	 * also gates saving.
	 */
	private boolean isTypeInit;
	private boolean isDateInit;
	/**
	 * Read from the intent; true means the caller needs no result, so a successful save only
	 * closes the screen.
	 */
	private boolean isNew;

	private String name;
	private String year;
	private String month;
	private String day;
	private AlertDialog alertDialog;

	String types[];
	private int visibleItems = 5;

	{
		currentYearItem = initYearItem;
	}

	@Override
	public void onCreateAct(Bundle savedInstanceState) {
		super.onCreateAct(savedInstanceState);
		setLayout(R.layout.add_occasion);
		isNew = getIntent().getBooleanExtra(IntentExtraType.isNew.name(), false);
		initView();
		// A missing or empty list shows a dialog and starts getCat; tsGetCat then fills types and
		// dismisses the dialog.
		types =  ManageCat.getOccasionTypes(getContext());
		if(types==null||types.length<=0){
			alertDialog = getAlertDialog();
			new UserAPI(getContext()).getCat(this);
		}
		
		// Today, with month and day zero-padded: for example, month index 2 plus 1 gives 3,
		// written as 03. clickSave depends on these fixed widths.
		setText(
				dateTv,
				new StringBuilder().append(Calendar.getInstance().get(Calendar.YEAR))
						.append("-").append(checkNum(Calendar.getInstance().get(Calendar.MONTH) + 1))
						.append("-").append(checkNum(Calendar.getInstance().get(Calendar.DAY_OF_MONTH))).toString());
	}

	@HttpMethod(TaskType.tsGetCat)
	protected void tsGetCat(HttpTask task) {
		try {
			JSONObject jo = new JSONObject(task.getData());
			if (backResult(jo)) {
				JSONArray ja = backDataArray(jo);
				// Only the first element of the data array is read. Its mType array holds occasion
				// types and its fType array holds favourite types, and each is stored as a
				// SparseArray keyed by list position.
				JSONObject dataJo = ja.getJSONObject(0);
				JSONArray mTypeJa = dataJo.getJSONArray("mType");
				SparseArray<String> mTypeMemorials =new SparseArray<String>();
				for (int i = 0; i < mTypeJa.length(); i++) {
					String string = mTypeJa.getString(i);
					mTypeMemorials.put(i, string);
				}
				JSONArray fTypeJa = dataJo.getJSONArray("fType");
				SparseArray<String> fTypeMemorials =new SparseArray<String>();
				for (int i = 0; i <fTypeJa.length(); i++) {
					String string = fTypeJa.getString(i);
					fTypeMemorials.put(i, string);
				}
				// Both lists go to the in-memory managers and, as JSON text, to CacheCat; types is
				// then read back through ManageCat.
				CacheCat  cacheCat = new CacheCat(getContext());
				ManageCat.setOccasionTypes(mTypeMemorials);//纪念日类型
				cacheCat.cacheOccasionTypes(mTypeJa.toString());
				ManageFavType.setFavTypes(fTypeMemorials);//倾向类型
				cacheCat.cacheFavTypes(fTypeJa.toString());
	
				types =  ManageCat.getOccasionTypes(getContext());
			}
		} catch (Exception e) {
			exception(e);
		}
		// An empty list, a failed answer or a parse failure falls back to the built-in list.
		if(types==null||types.length<=0)
			types = new String[]{"毕业纪念日","入职","新婚日","结婚纪念日","乔迁","喜得贵子","孩子的生日","入学"};
		dialogCancel(alertDialog);
	}

	private void initView() {
		setTitle(getString(R.string.add_occasion_title));
		setTitleRight(R.drawable.btn_top_bar_ok);
	}

	/**
	 * Shows the type picker and hides the date picker. The type wheel is built only on the first
	 * open, by which time types has been loaded or defaulted.
	 */
	@ClickMethod(R.id.add_occasion_tv_type)
	protected void clickType(View view) {
		viewShow(typeLl);
		viewGone(dateLl);
		if (!isTypeInit) {
			isTypeInit = !isTypeInit;
			initWheelType();
		}
	}

	/**
	 * Builds the type wheel from types and preselects index 0. typeTv is also written directly, so
	 * it shows the first type from the start.
	 */
	private void initWheelType() {
		typeWv.setVisibleItems(visibleItems);
		
		for(int i=0;i<types.length;i++){
			log("types:i:"+types[i]);
		}
		typeWv.setAdapter(new ArrayWheelAdapter<String>(types));
		typeWv.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				setText(typeTv, types[newValue]);
			}
		});
		typeWv.setCurrentItem(0);
		setText(typeTv, types[0]);
	}

	@ClickMethod(R.id.add_occasion_tv_date)
	protected void clickDate(View view) {
		viewShow(dateLl);
		viewGone(typeLl);
		if (!isDateInit) {
			isDateInit = !isDateInit;
			initWheelDate();
		}
	}

	private void initWheelDate() {
		yearWv.setVisibleItems(visibleItems);
		monthWv.setVisibleItems(visibleItems);
		dayWv.setVisibleItems(visibleItems);
		String yearArray[] = DateUtilsNew.getYearArray();
		yearWv.setAdapter(new ArrayWheelAdapter<String>(yearArray));
		yearWv.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Month index 1 is the second month, the one whose day list depends on the year,
				// so only then is the day wheel rebuilt for the new year.
				if (currentMonthItem == 1) {
					String nowYear = getWvItem(yearWv);
					String[] dayArray = DateUtilsNew.getDayArray(nowYear,
							currentMonthItem);
					dayWv.setAdapter(new ArrayWheelAdapter<String>(dayArray));
					// Keeps the day index inside the new list, using the same clamp as the month
					// listener below.
					if (currentDayItem >= dayArray.length)
						currentDayItem = dayArray.length - 1;
					dayWv.setCurrentItem(currentDayItem);// 防止移动时因为天数不够显示空白
				}
				currentYearItem = newValue;
				setBirthTv();
			}
		});
		// The year index counts from the first year of the list, so the current year is preselected.
		initYearItem = Calendar.getInstance().get(Calendar.YEAR) - Integer.parseInt(yearArray[0]);
		yearWv.setCurrentItem(initYearItem);

		monthWv.setAdapter(new ArrayWheelAdapter<String>(DateUtilsNew.getMonthArray()));
		monthWv.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				String nowYear = getWvItem(yearWv);
				// A month change rebuilds the day wheel for that month in the selected year. For
				// example, day index 30 (the 31st) moving to a 30-day list is clamped to 29.
				String[] dayArray = DateUtilsNew.getDayArray(nowYear, newValue);
				dayWv.setAdapter(new ArrayWheelAdapter<String>(dayArray));
				if (currentDayItem >= dayArray.length)
					currentDayItem = dayArray.length - 1;
				dayWv.setCurrentItem(currentDayItem);
				// Updated after the rebuild; the year listener reads it to know which month is
				// shown.
				currentMonthItem = newValue;
				setBirthTv();
			}
		});
		// Calendar.MONTH is zero-based like the wheel index, and for the same reason the day index
		// below is DAY_OF_MONTH minus one.
		initMonthItem = Calendar.getInstance().get(Calendar.MONTH);
		currentMonthItem = initMonthItem;
		monthWv.setCurrentItem(initMonthItem);

		// The first day list uses the preselected year and month, so today's day index exists in
		// it.
		dayWv.setAdapter(new ArrayWheelAdapter<String>(DateUtilsNew.getDayArray(
				yearArray[initYearItem], initMonthItem)));
		dayWv.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				currentDayItem = newValue;
				setBirthTv();
			}
		});
		initDayItem = Calendar.getInstance().get(Calendar.DAY_OF_MONTH) - 1;
		currentDayItem = initDayItem;
		dayWv.setCurrentItem(initDayItem);
	}

	/**
	 * Pads values below 10 with a leading zero, for example 7 becomes 07, so the date text keeps
	 * fixed widths.
	 */
	private String checkNum(int num) {
		return num < 10 ? "0" + num : new StringBuilder().append(num).toString();
	}

	private void setBirthTv() {

		setText(dateTv, getYmd());
	}

	/**
	 * Built from the wheels' current items, so after any wheel change the text takes whatever
	 * format DateUtilsNew's arrays use.
	 */
	private String getYmd() {
		return new StringBuilder().append(getWvItem(yearWv)).append("-")
				.append(getWvItem(monthWv)).append("-")
				.append(getWvItem(dayWv)).toString();
	}

	/**
	 * Any failure while reading the adapter, such as an adapter that is not set, yields an empty
	 * string instead of an exception.
	 */
	private String getWvItem(WheelView wv) {
		String s = "";
		try {
			s = wv.getAdapter().getItem(wv.getCurrentItem());
		} catch (Exception e) {
		}
		return s;
	}

	/**
	 * Back first hides an open picker and closes the screen only when no picker is showing. Other
	 * keys go to the base class.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isVisible(dateLl) || isVisible(typeLl)) {
				wvHidden();
			} else {
				closeAct();
				animTranslateLeftIn();
			}
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	private void wvHidden() {
		viewGone(dateLl);
		viewGone(typeLl);
	}

	@ClickMethod(R.id.left)
	protected void clickBack(View veiw) {
		closeAct();
		animTranslateLeftIn();
	}

	@ClickMethod(R.id.right)
	protected void clickSave(View view) {
		// Saving needs a network and a type picked on the type wheel, so the type picker must have
		// been opened at least once.
		if(hasNet()){
			if (!isTypeInit) {
				toast(getString(R.string.select_occasion_type));
			} else {
				name = types[typeWv.getCurrentItem()];
				// Year, month and day are cut from characters 0–4, 5–7 and 8–10 of the date text,
				// which assumes a four-digit year and a two-digit month and day. The private flag
				// is sent as 1 when checked and 0 otherwise.
				year = dateTv.getText().toString().substring(0, 4);
				month = dateTv.getText().toString().substring(5, 7);
				day = dateTv.getText().toString().substring(8, 10);
				new CalenderAPI(getContext()).addMemorableDay(year, month, day, name, add_occasion_cb_private.isChecked()?"1":"0", this);
			}
		}else
			toastNoNet();
	}

	@HttpMethod(TaskType.tsAddMemorableDay)
	protected void tsAddMemorableDay(HttpTask task) {
		OccasionSimple occasionSimple = new OccasionSimple();
		try {
			JSONObject jo = new JSONObject(task.getData());
			if (backResult(jo)) {
				toast(getString(R.string.add_occasion_success));
				// A new occasion only closes the screen. Otherwise the first data element is
				// parsed into an OccasionSimple and returned under the date extra as an OK result.
				if (isNew) {
					animTranslateRightIn();
					closeAct();
				} else {
					occasionSimple = BeanUtils.nowBean(OccasionSimple.class,
							backDataArray(jo).getJSONObject(0));
					Intent intent = new Intent();
					intent.putExtra(IntentExtraType.date.name(), occasionSimple);
					closeActForResultOk(intent);
					animTranslateLeftIn();
				}
			} else {
				toast(backMessage(jo));
			}
		} catch (Exception e) {
			// Any error while parsing the answer or building the result shows the failure message
			// after the logged exception.
			exception(e);
			toast(getString(R.string.add_ocassion_fail));

		}
	}
}
