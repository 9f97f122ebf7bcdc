/*
 * Lists a brand's shops grouped by province. onCreateAct asks CardAPI for the locations of the
 * brandId from the intent; tsBrandLocation flattens the reply's "list" of provinces into one shop
 * list plus a map from the index where each province's shops begin to that province's name, and
 * hands both to AdapBrandLocation. Tapping a row opens ActBrandMap with that shop.
 */
package com.dalribex.ui.card;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.dalribex.adapter.AdapBrandLocation;
import com.dalribex.annotaion.ClickMethod;
import com.dalribex.annotaion.HttpMethod;
import com.dalribex.annotaion.InjectView;
import com.dalribex.api.CardAPI;
import com.dalribex.base.BaseAct;
import com.dalribex.bean.BrandLocation;
import com.dalribex.bean.BrandLocationDetail;
import com.dalribex.enums.IntentExtraType;
import com.dalribex.enums.TaskType;
import com.dalribex.http.bean.HttpTask;
import com.dalribex.ui.R;
import com.dalribex.utils.BeanUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 品牌分布情况(卡片可用地区)
 */
public class ActBrandLocation extends BaseAct {
	@InjectView(R.id.lv_user_info_brand)
	private ListView lv_user_info_brand;
	private AdapBrandLocation adapter;
	
	private ArrayList<BrandLocationDetail> list;
	@Override
	public void onCreateAct(Bundle savedInstanceState) {
		super.onCreateAct(savedInstanceState);
		setLayout(R.layout.user_info_brand);
		setTitle(getString(R.string.brand_detail_location));
		Intent intent = getIntent();
		String brandId = intent.getStringExtra(IntentExtraType.brandId.name());
		CardAPI api = new CardAPI(getContext());
		api.getBrandLocation(this,brandId);
	}
	
	@ClickMethod(R.id.title_ib_Left)
	protected void clickBack(View v) {
		this.closeAct();
	}
	
	@ClickMethod(R.id.rl_brand_location_item)
	protected void clickListItem(View v) {
		Intent intent = new Intent(this,ActBrandMap.class);
		// getPositionForView maps the tapped row view back to its list position, and the adapter
		// item at that position is sent as the location extra.
		intent.putExtra(IntentExtraType.location.name(), (BrandLocationDetail)adapter.getItem(lv_user_info_brand.getPositionForView(v)));
		openAct(intent);
	}
	
	/**
	 * 品牌门店分布查询
	 * @param task
	 */
	@HttpMethod(TaskType.tsBrandLocation)
	protected void tsBrandLocation(HttpTask task){
		try {
			JSONObject jo = new JSONObject(task.getData());
			if (backResult(jo)) {
				HashMap<Integer, String> title = new HashMap<Integer, String>();
				this.list = new ArrayList<BrandLocationDetail>();
				BrandLocation bl = null;
				
				JSONArray array = jo.getJSONArray("list");
				for(int i = 0;i<array.length();i++){
					bl = BeanUtils.nowBean(BrandLocation.class, array.get(i).toString());
					ArrayList<BrandLocationDetail> blds = bl.getShop();
					// The key is the list size before this province's shops are added, which is
					// the index of its first shop: a first province with 3 shops gets key 0, the
					// next gets key 3.
					title.put(this.list.size(), bl.getProvinceName());
					for(BrandLocationDetail bld : blds){
						// Each shop's city name is overwritten with its province name.
						bld.setCityName(bl.getProvinceName());
					}
					this.list.addAll(blds);
				}
				// Anonymous subclass whose only change is to hand the adapter the application
				// context.
				adapter = new AdapBrandLocation(this) {

					@Override
					public Context getContext() {
						return ActBrandLocation.this.getApplicationContext();
					}

				};
				adapter.setValues(list,title);
				lv_user_info_brand.setAdapter(adapter);
			} else {
				toast(backMessage(jo));
			}
		} catch (Exception e) {
			exception(e);
		}
	}
}
