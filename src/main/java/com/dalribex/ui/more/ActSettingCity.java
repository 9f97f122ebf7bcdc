/*
 * Lists the cities of the province passed in the intent and handles the user's pick. When started
 * without a positionFrom extra it updates the current user's province and city and saves them
 * through UserAPI, with tsCities handling the reply. Otherwise it just returns the chosen province
 * and city names to the caller. The inner adapter draws the rows with separate top, middle and
 * bottom layouts.
 */
package com.dalribex.ui.more;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalribex.annotaion.ClickMethod;
import com.dalribex.annotaion.HttpMethod;
import com.dalribex.annotaion.InjectView;
import com.dalribex.api.UserAPI;
import com.dalribex.base.BaseAct;
import com.dalribex.base.BaseAdap;
import com.dalribex.bean.City;
import com.dalribex.bean.Me;
import com.dalribex.bean.Province;
import com.dalribex.cache.CacheMe;
import com.dalribex.enums.IntentExtraType;
import com.dalribex.enums.TaskType;
import com.dalribex.http.bean.HttpTask;
import com.dalribex.manage.ManageMe;
import com.dalribex.ui.R;
import com.dalribex.utils.StringUtils;

import java.util.ArrayList;

import org.json.JSONObject;

public class ActSettingCity extends BaseAct {

	@InjectView(R.id.setting_position_lv)
	private ListView lv;
	private Me nowUser;
	private Province province;
	private AlertDialog ad;
	/**
	 * -1 when no positionFrom extra was given, which selects the save-to-profile mode.
	 */
	private int from;
	private ArrayList<City> cities;
	private AdapPosition adapter;

	@Override
	public void onCreateAct(Bundle savedInstanceState) {
		super.onCreateAct(savedInstanceState);
		setLayout(R.layout.setting_position);
		nowUser = ManageMe.getMe(getContext());
		province = (Province) getIntent().getSerializableExtra(
				IntentExtraType.position.name());
		from = getIntent().getIntExtra(IntentExtraType.positionFrom.name(), -1);
		setTitle(province.getProvinceName());

		cities = province.getCityList();
		adapter = new AdapPosition();
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String city = cities.get(position).getCityName();
				String pro = province.getProvinceName();
				// The user object is changed in memory first; tsCities restores it from CacheMe if
				// the save fails.
				if (from == -1) {
					boolean isOk = false;
					if (StringUtils.isNotBlank(pro)
							&& !nowUser.getProvince().equals(pro)) {
						isOk = true;
						nowUser.setProvince(pro);
					}
					if (StringUtils.isNotBlank(city)
							&& !nowUser.getCity().equals(city)) {
						isOk = true;
						nowUser.setCity(city);
					}

					// A request is sent only if the province or city differs from the stored one;
					// otherwise the screen closes with an OK result at once.
					if (isOk) {
						// setCity returns the progress dialog, kept in ad so tsCities can dismiss
						// it.
						ad = new UserAPI(getContext()).setCity(
								ActSettingCity.this, getAlertDialog(),
								cities.get(position).getCityId(),
								province.getProvinceId());
					} else {
						closeActForResultOk();
					}
				} else {
					Intent data = new Intent();
					data.putExtra(IntentExtraType.pro.name(), pro);
					data.putExtra(IntentExtraType.city.name(), city);
					// In picker mode nothing is saved here; the caller reads the pro and city
					// extras.
					closeActForResultOk(data);
				}
			}
		});

	}

	@HttpMethod(TaskType.tsCities)
	protected void tsCities(HttpTask task) {
		dialogCancel(ad);
		CacheMe cacheMe = new CacheMe(getContext());
		try {
			JSONObject jo = new JSONObject(task.getData());
			// Only success closes the screen; after a failure the list stays open for another
			// choice.
			if (backResult(jo)) {
				toast(getString(R.string.setting_city_success));
				closeActForResultOk();
			} else {
				nowUser = cacheMe.getMe();
				toast(backMessage(jo));
			}

			// Writes nowUser back through ManageMe in both cases, so a failed save leaves the
			// stored user as the cached copy.
			ManageMe.setMe(getContext(), nowUser);
		} catch (Exception e) {
			exception(e);
			nowUser = cacheMe.getMe();
			ManageMe.setMe(getContext(), nowUser);
		}
	}

	@ClickMethod(R.id.title_ib_Left)
	protected void clickBack(View view) {

		closeAct();

		animTranslateLeftIn();

	}

	class AdapPosition extends BaseAdap {

		@Override
		public Context getContext() {
			return ActSettingCity.this.getApplicationContext();
		}

		@Override
		public int getCount() {
			return cities.size();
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
			TextView positionTv;
			// The first row always gets the top layout and the last row the bottom one, each
			// freshly inflated; with a single city only the top layout is used.
			if (position == 0) {
				convertView = inflate(R.layout.position_item_top);
				positionTv = findTextViewById(R.id.position_item_top_tv,
						convertView);
			} else if (position == cities.size() - 1) {
				convertView = inflate(R.layout.position_item_bottom);
				positionTv = findTextViewById(R.id.position_item_bottom_tv,
						convertView);
			} else {
				// A recycled view is reused only if it holds the middle row's text view, since top
				// or bottom rows may be handed back here.
				if (convertView == null
						|| convertView.findViewById(R.id.position_item_mid_tv) == null) {
					convertView = inflate(R.layout.position_item_mid);
				}
				positionTv = findTextViewById(R.id.position_item_mid_tv,
						convertView);
			}
			
			setText(positionTv, cities.get(position).getCityName());
			return convertView;
		}

	}
}
