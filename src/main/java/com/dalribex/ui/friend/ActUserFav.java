/*
 * Loads a user's favourites from the server and lays them out as rows whose entry count depends on
 * measured text width. onCreateAct reads the User extra and starts the FriendsAPI request with
 * this activity as callback. The reply reaches tsFriendFav through its HttpMethod annotation,
 * which splits the food, shop and happy arrays into rows and section titles for AdapUserFav. After
 * a successful ADD_FAV return, the signed-in user's list is requested again.
 */
package com.dalribex.ui.friend;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;

import com.dalribex.adapter.AdapUserFav;
import com.dalribex.annotaion.ClickMethod;
import com.dalribex.annotaion.HttpMethod;
import com.dalribex.annotaion.InjectView;
import com.dalribex.api.FriendsAPI;
import com.dalribex.base.BaseAct;
import com.dalribex.bean.User;
import com.dalribex.enums.IntentExtraType;
import com.dalribex.enums.RequestCode;
import com.dalribex.enums.TaskType;
import com.dalribex.http.bean.HttpTask;
import com.dalribex.manage.ManageMe;
import com.dalribex.ui.R;
import com.dalribex.ui.card.ActBrand;
import com.dalribex.ui.more.ActAddFav;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActUserFav extends BaseAct {

	@InjectView(R.id.lv_user_info_brand)
	private ListView lv_user_info_brand;

	@Override
	public void onCreateAct(Bundle bundle) {
		super.onCreateAct(bundle);
		setLayout(R.layout.user_info_brand);
		setTitle("喜欢的");

		User user = (User) getIntent().getSerializableExtra(
				IntentExtraType.user.name());

		// The add button is shown only when the user being shown is the signed-in one and the from
		// extra equals 1.
		if (user.getUid() == ManageMe.getMe(getContext()).getId()
				&& getIntent().getIntExtra("from", -1) == 1)
			setTitleRight(R.drawable.btn_top_bar_add);

		new FriendsAPI(getContext()).getFriendFav(user.getUid(), this);
	}

	// 每个TextView包裹 textsize*3+60，padding = i/320*20，i是屏幕宽度
	private float getTextWidth(String text, int padding) {
		// Estimates one entry's width as the text width times 3, plus 60, plus padding on both
		// sides. The Paint keeps its default text size because none is set. Example: a measured
		// width of 24 with padding 20 gives 24*3+60+40 = 172.
		Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mTextPaint.setColor(Color.WHITE);
		float w = (mTextPaint.measureText(text) + 0) * 3 + 20 * 3 + 0;
		return w + padding * 2;
	}

	@ClickMethod(R.id.title_ib_Left)
	protected void clickBack(View v) {
		closeAct();
	}

	@ClickMethod(R.id.title_ib_right)
	protected void clickAdd(View v) {
		openActForResult(ActAddFav.class, RequestCode.ADD_FAV);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == resultOk() && requestCode == RequestCode.ADD_FAV.ordinal()) {
            // This reloads with the signed-in user's id rather than the user extra, which matches
            // the only case where the add button was shown.
            new FriendsAPI(getContext()).getFriendFav(ManageMe.getMe(getContext()).getId(), this);
        }
	}

	@HttpMethod(TaskType.tsFriendFav)
	protected void tsFriendFav(HttpTask task) {
		try {
			// org.json throws when a key is missing. So a reply without food, shop or happy, or an
			// entry without fid, favor or brand_id, ends in the catch and no adapter is set.
			JSONObject jo = new JSONObject(task.getData());
			
			WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
			int screenWidth = wm.getDefaultDisplay().getWidth();
			// The integer division runs before the multiply, so padding moves in steps of 20: a
			// width of 480 gives 480/320 = 1, so 20, and 720 gives 40. One padding is then taken
			// off the usable row width.
			int padding = (int) (screenWidth / 320 * 20);
			screenWidth -= padding;
			float width = 0;
			// Maps the index of a section's first row in list to that section's heading. Sections
			// with no entries get no key.
			HashMap<Integer, String> title = new HashMap<Integer, String>();
			log("screenWidth: " + screenWidth);
			if (backResult(jo)) {
				ArrayList<ArrayList<HashMap<String, String>>> list = new ArrayList<ArrayList<HashMap<String, String>>>();
				ArrayList<HashMap<String, String>> items = new ArrayList<HashMap<String, String>>();
				JSONArray food = jo.getJSONArray("food");
				if (food.length() > 0) {
					title.put(0, "美食");
					for (int i = 0; i < food.length(); i++) {
						JSONObject json = food.getJSONObject(i);
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("fid", json.getString("fid"));
						map.put("favor", json.getString("favor"));
						map.put("brand_id", json.getString("brand_id"));
						log(map.get("favor") + " : " + getTextWidth(map.get("favor"), padding));

						// Greedy wrapping: an entry joins the current row while the running width
						// plus its own still fits. Otherwise the row is stored and a new row
						// starts with this entry, whose width becomes the running total. Example:
						// with a row width of 460 and entries of 172, 172 and 200, the first two
						// share a row (344), and the third starts a new one because 544 > 460.
						if (screenWidth >= (width + getTextWidth(map.get("favor"), padding))) {
							items.add(map);
							width += getTextWidth(map.get("favor"), padding);
						} else {
							width = getTextWidth(map.get("favor"), padding);
							list.add(items);
							items = new ArrayList<HashMap<String, String>>();
							items.add(map);
						}
					}
					// The last row is still open after the loop, so it must be stored here or its
					// entries are lost.
					list.add(items);
				}
				JSONArray shop = jo.getJSONArray("shop");
				if (shop.length() > 0) {
					width = 0;
					// list.size() is read before any shop row is added, so the key points at the
					// first shop row. Resetting width and items keeps shop entries out of food
					// rows.
					title.put(list.size(), "购物");
					items = new ArrayList<HashMap<String, String>>();
					for (int i = 0; i < shop.length(); i++) {
						JSONObject json = shop.getJSONObject(i);
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("fid", json.getString("fid"));
						map.put("favor", json.getString("favor"));
						map.put("brand_id", json.getString("brand_id"));
						if (screenWidth >= (width + getTextWidth(map.get("favor"), padding))) {
							items.add(map);
							width += getTextWidth(map.get("favor"), padding);
						} else {
							width = getTextWidth(map.get("favor"), padding);
							list.add(items);
							items = new ArrayList<HashMap<String, String>>();
							items.add(map);
						}
					}
					list.add(items);
				}
				JSONArray happy = jo.getJSONArray("happy");
				if (happy.length() > 0) {
					width = 0;
					title.put(list.size(), "娱乐");
					items = new ArrayList<HashMap<String, String>>();
					for (int i = 0; i < happy.length(); i++) {
						JSONObject json = happy.getJSONObject(i);
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("fid", json.getString("fid"));
						map.put("favor", json.getString("favor"));
						map.put("brand_id", json.getString("brand_id"));
						if (screenWidth >= (width + getTextWidth(map.get("favor"), padding))) {
							items.add(map);
							width += getTextWidth(map.get("favor"), padding);
						} else {
							width = getTextWidth(map.get("favor"), padding);
							list.add(items);
							items = new ArrayList<HashMap<String, String>>();
							items.add(map);
						}
					}
					list.add(items);
				}
				AdapUserFav auf = new AdapUserFav() {
					public Context getContext() {
						return ActUserFav.this.getApplicationContext();
					}
				};
				// An empty result only adds a toast; the adapter is still built and set with the
				// empty data.
				if(list.size()==0){
					toast("没有添加喜好");
				}
				// Tapping an entry opens ActBrand with its favor text as the brand name and its
				// brand_id as the brand id.
				auf.setUserFavs(list, title, new AdapUserFav.onFavItemClick() {
					@Override
					public void onClick(HashMap<String, String> map) {
						Intent intent = new Intent(ActUserFav.this.getApplicationContext(), ActBrand.class);
						intent.putExtra(IntentExtraType.brand.name(), map.get("favor"));
						intent.putExtra(IntentExtraType.brandId.name(), map.get("brand_id"));
						ActUserFav.this.openAct(intent);
					}
				});
				lv_user_info_brand.setAdapter(auf);
			} else
				toast(backMessage(jo));
		} catch (Exception e) {
			exception(e);
		}
	}
}
