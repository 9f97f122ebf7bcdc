/*
 * Shows the brands near a given user, grouped by brand type in rows of four. The user comes in as
 * an intent extra, and FriendsAPI requests the list. tsNearBrand flattens the reply into a padded
 * NearBrand list plus a map of the rows that start a type. It then builds the adapter, which opens
 * ActBrand when a real brand cell is tapped.
 */
package com.dalribex.ui.friend;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.dalribex.adapter.AdapNearBrand;
import com.dalribex.annotaion.ClickMethod;
import com.dalribex.annotaion.HttpMethod;
import com.dalribex.annotaion.InjectView;
import com.dalribex.api.FriendsAPI;
import com.dalribex.base.BaseAct;
import com.dalribex.bean.NearBrand;
import com.dalribex.bean.User;
import com.dalribex.enums.IntentExtraType;
import com.dalribex.enums.TaskType;
import com.dalribex.http.bean.HttpTask;
import com.dalribex.ui.R;
import com.dalribex.ui.card.ActBrand;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActUserBrand extends BaseAct {

	@InjectView(R.id.lv_user_info_brand)
	private ListView lv_user_info_brand;

	@Override
	public void onCreateAct(Bundle savedInstanceState) {
		super.onCreateAct(savedInstanceState);
		setLayout(R.layout.user_info_brand);
		setTitle("附近的品牌");

		User user = (User) getIntent().getSerializableExtra(IntentExtraType.user.name());

		new FriendsAPI(getContext()).getNearBrandList(user.getUid(), this);
	}

	@ClickMethod(R.id.title_ib_Left)
	protected void clickBack(View v) {
		closeAct();
	}

	@HttpMethod(TaskType.tsNearBrand)
	protected void tsNearBrand(HttpTask task) {
		try {
			JSONObject jo = new JSONObject(task.getData());
			if (backResult(jo)) {
				
				final ArrayList<NearBrand> list = new ArrayList<NearBrand>();
				JSONArray array = jo.getJSONArray("list");

				// Keys are row indices where a type group begins; the value is always "1".
				HashMap<Integer, String> title = new HashMap<Integer, String>();
				int pos = 0;
				for (int i = 0; i < array.length(); i++) {
					JSONObject type = array.getJSONObject(i);
					JSONArray array2 = type.getJSONArray("brand_list");

					// Types with an empty brand_list get no header row and no cells.
					if (array2.length() > 0) {
						// pos is the row index where this group starts; it is 0 for the first
						// non-empty type.
						title.put(pos, "1");

						for (int x = 0; x < array2.length(); x++) {
							JSONObject item = array2.getJSONObject(x);
							NearBrand nb = new NearBrand();
							nb.setBrandId(item.getString("brand_id"));
							nb.setBrandLogo(item.getString("brand_logo"));
							nb.setBrandName(item.getString("brand_name"));
							nb.setTypeName(type.getString("type_name"));
							nb.setTypeId(type.getInt("type_id"));
							list.add(nb);
						}

						// 补齐空位，使每行4个
						switch (list.size() % 4) {
						case 1:
							list.add(new NearBrand());
						case 2:
							list.add(new NearBrand());
						case 3:
							list.add(new NearBrand());
							break;
						}
						pos = list.size() / 4;
					}
				}
				
				AdapNearBrand adapter = new AdapNearBrand() {
					
					@Override
					public Context getContext() {
						return getApplicationContext();
					}
				};
				adapter.setNearBrands(list, new AdapNearBrand.onNearBrandClick() {
					
					@Override
					public void onClick(NearBrand nb) {
						// Padding cells have no brand id, so tapping them does nothing.
						if (nb.getBrandId() != null && !nb.getBrandId().equals("")) {
							Intent intent = new Intent(getApplicationContext(), ActBrand.class);
							intent.putExtra(IntentExtraType.brand.name(), nb.getBrandName());
							intent.putExtra(IntentExtraType.brandId.name(), nb.getBrandId());
							openAct(intent);
						}
					}
				}, title);
				lv_user_info_brand.setAdapter(adapter);
			} else {
				toast(backMessage(jo));
			}
		} catch (Exception e) {
			exception(e);
		}
	}
}
