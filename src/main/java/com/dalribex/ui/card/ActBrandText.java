/*
 * Shows one block of text about a brand or card in a single TextView. The brandType intent extra
 * picks the title and the request. Value 0 asks for the brand introduction and value 1 for the
 * brand notes, both through getBrandText with that same number. Value 2 asks for the card rules
 * through getCardDesc. The replies are handled per TaskType: tsGetCardText shows the "description"
 * field and tsGetBrandText shows "brand_des".
 */
package com.dalribex.ui.card;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dalribex.annotaion.ClickMethod;
import com.dalribex.annotaion.HttpMethod;
import com.dalribex.annotaion.InjectView;
import com.dalribex.api.CardAPI;
import com.dalribex.base.BaseAct;
import com.dalribex.enums.IntentExtraType;
import com.dalribex.enums.TaskType;
import com.dalribex.http.bean.HttpTask;
import com.dalribex.ui.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商家文字信息
 *
 */
public class ActBrandText extends BaseAct {
	
	@InjectView(R.id.tv_brand_text)
	private TextView tv_brand_text ;
	
	@Override
	public void onCreateAct(Bundle savedInstanceState) {
		super.onCreateAct(savedInstanceState);
		setLayout(R.layout.brand_text);
		viewGone(R.id.title_ib_right);
		String brandId = getIntent().getStringExtra(IntentExtraType.brandId.name());
		// A missing extra reads as 0. A value outside 0 to 2 matches no case, so no title is set
		// and no request is sent.
		switch (getIntent().getIntExtra(IntentExtraType.brandType.name(), 0)) {
		case 0:
			setTitle(getString(R.string.brand_detail_introduction));
			// The second argument tells getBrandText which text to fetch: 0 here for the
			// introduction, 1 below for the notes.
			new CardAPI(getContext()).getBrandText(brandId,0,this);
			break;
		case 1:
			setTitle(getString(R.string.brand_detail_notes));
			new CardAPI(getContext()).getBrandText(brandId,1,this);
			break;
		case 2:
			setTitle(getString(R.string.brand_detail_card_rules));
			new CardAPI(getContext()).getCardDesc(brandId,this);
			break;
		}
	}
	
	@ClickMethod(R.id.title_ib_Left)
	protected void clickLeft(View view) {
		closeAct();
	}
	
	@HttpMethod(TaskType.tsGetCardText)
	protected void tsGetCardText(HttpTask task) {
		try {
			JSONObject jo = new JSONObject(task.getData());
			// If backResult is false the TextView is left as it was. A missing "description" key
			// throws JSONException, which goes to exception(e).
			if (backResult(jo)) {
				setText(tv_brand_text, jo.getString("description"));
			}
		} catch (JSONException e) {
			exception(e);
		}
	}
	
	@HttpMethod(TaskType.tsGetBrandText)
	protected void tsGetBrandText(HttpTask task) {
		try {
			JSONObject jo = new JSONObject(task.getData());
			// This reply carries the text under "brand_des", while the card reply uses
			// "description".
			if (backResult(jo)) {
				setText(tv_brand_text, jo.getString("brand_des"));
			}
		} catch (JSONException e) {
			exception(e);
		}
	}
	
}
