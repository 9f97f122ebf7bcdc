/*
 * Shows a list of provinces loaded from UserAPI's city list and passes the chosen province on to
 * ActSettingCity. The request starts in onCreateAct. tsCitys builds the provinces list from the
 * reply and only then installs the adapter and click listener, so the list stays empty until a
 * successful reply arrives. When the city screen returns an OK result for the CITY request, its
 * data is handed back to whichever screen opened this one.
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
import com.dalribex.bean.Province;
import com.dalribex.enums.IntentExtraType;
import com.dalribex.enums.RequestCode;
import com.dalribex.enums.TaskType;
import com.dalribex.http.bean.HttpTask;
import com.dalribex.ui.R;
import com.dalribex.utils.BeanUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActSettingPosition extends BaseAct {

	@InjectView(R.id.setting_position_lv)
	private ListView lv;
	private ArrayList<Province> provices;
	private AlertDialog ad;
	private AdapPosition adapter;
	/**
	 * Read from the positionFrom extra, defaulting to -1 when absent, and forwarded unchanged to
	 * the city screen.
	 */
	private int from;

	@Override
	public void onCreateAct(Bundle savedInstanceState) {
		super.onCreateAct(savedInstanceState);
		setLayout(R.layout.setting_position);
		setTitle(getString(R.string.position_title));
		from = getIntent().getIntExtra(IntentExtraType.positionFrom.name(), -1);
		// getCities receives the dialog from getAlertDialog and returns the one kept in ad, which
		// tsCitys cancels first.
		ad = new UserAPI(getContext()).getCities(this, getAlertDialog());
	}

	@HttpMethod(TaskType.tsCities)
	protected void tsCitys(HttpTask task) {
		dialogCancel(ad);
		try {
			JSONObject jo = new JSONObject(task.getData());
			if (backResult(jo)) {
				// A fresh list is built on each successful reply, with one Province per object in
				// the reply's list array, in order.
				provices = new ArrayList<Province>();
				JSONArray pArray = jo.getJSONArray("list");
				for (int i = 0; i < pArray.length(); i++) {
					Province province = BeanUtils.nowBean(Province.class,
							pArray.getJSONObject(i));
					provices.add(province);
				}
				adapter = new AdapPosition();
				lv.setAdapter(adapter);
				lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Intent intent = new Intent(getApplicationContext(),
								ActSettingCity.class);
						intent.putExtra(IntentExtraType.position.name(),
								(Serializable) provices.get(position));
						intent.putExtra(IntentExtraType.positionFrom.name(),
								from);
						openActForResult(intent, RequestCode.CITY);
						animTranslateRightIn();
					}
				});
			}
		} catch (Exception e) {
			exception(e);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both the result code and the CITY request code must match; the city screen's Intent is
		// passed back unchanged.
		if (resultCode == resultOk() && requestCode == RequestCode.CITY.ordinal()) {
			closeActForResultOk(data);
		}
	}

	@ClickMethod(R.id.title_ib_Left)
	protected void clickBack(View v) {
		closeAct();
		animTranslateLeftIn();
	}

	class AdapPosition extends BaseAdap {

		@Override
		public Context getContext() {
			return getApplicationContext();
		}

		@Override
		public int getCount() {
			return provices.size();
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
			// Row 0 always uses the top layout and the last row always uses the bottom layout,
			// each inflated fresh every time. With three provinces, rows 0, 1 and 2 get top,
			// middle and bottom. A single province matches the first branch and gets the top
			// layout.
			if (position == 0) {
				convertView = inflate(R.layout.position_item_top);
				positionTv = findTextViewById(R.id.position_item_top_tv,
						convertView);
			} else if (position == provices.size() - 1) {
				convertView = inflate(R.layout.position_item_bottom);
				positionTv = findTextViewById(R.id.position_item_bottom_tv,
						convertView);
			} else {
				// A recycled view is reused only when it has the middle-row text view, because top
				// and bottom rows can also come back through convertView.
				if (convertView == null
						|| convertView.findViewById(R.id.position_item_mid_tv) == null) {
					convertView = inflate(R.layout.position_item_mid);
				}
				positionTv = findTextViewById(R.id.position_item_mid_tv,
						convertView);
			}
			setText(positionTv, provices.get(position).getProvinceName());

			return convertView;
		}

	}
}
