/*
 * Lets the user add a favourite label with one of three fixed types picked on a wheel, and posts
 * it to the server. onCreateAct fills the wheel and mirrors its selection into typeTv. clickSave
 * reads the label and the wheel index, calls addFavoriteV2 with this activity as the callback, and
 * opens a progress dialog. tsAddFavorite handles the reply and, on success, returns type and label
 * to the caller. Both values are kept in fields at save time, so the reply handler returns exactly
 * what was sent.
 */
package com.dalribex.ui.more;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalribex.annotaion.ClickMethod;
import com.dalribex.annotaion.HttpMethod;
import com.dalribex.annotaion.InjectView;
import com.dalribex.api.UserAPI;
import com.dalribex.base.BaseAct;
import com.dalribex.enums.IntentExtraType;
import com.dalribex.enums.TaskType;
import com.dalribex.http.bean.HttpTask;
import com.dalribex.ui.R;
import com.dalribex.utils.StringUtils;
import com.dalribex.view.wheelview.ArrayWheelAdapter;
import com.dalribex.view.wheelview.OnWheelChangedListener;
import com.dalribex.view.wheelview.WheelView;

import org.json.JSONObject;

public class ActAddFav extends BaseAct {

	@InjectView(R.id.add_fav_et_label)
	private EditText labelEt;
	@InjectView(R.id.add_fav_tv_type)
	private TextView typeTv;
	@InjectView(R.id.add_fav_wv_type)
	private WheelView typeWv;
	@InjectView(R.id.add_fav_ll_type)
	private LinearLayout typeLl;

	/**
	 * Number of rows the wheel shows, applied in initWheelType on the first tap of the type row.
	 */
	private int visibleItems = 5;
	private String[] types;
	/**
	 * Stays false until the type row is tapped once, so initWheelType runs only that first time.
	 */
	private boolean isTypeInit;
	private String label, type;

	private AlertDialog alertDialog;
	
	@Override
	public void onCreateAct(Bundle savedInstanceState) {
		super.onCreateAct(savedInstanceState);
		setLayout(R.layout.add_fav);
		setTitle(getString(R.string.add_fav_title));
		setTitleRight(R.drawable.btn_top_bar_ok);

		types = new String[] { "美食", "购物", "娱乐" };

		typeWv.setAdapter(new ArrayWheelAdapter<String>(types));
		// Keeps typeTv in step with the wheel; newValue indexes types, so the wheel must never
		// hold more items than the array.
		typeWv.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				setText(typeTv, types[newValue]);
			}
		});
		typeWv.setCurrentItem(0);
		// Sets the text directly so typeTv shows the first type even if setCurrentItem fires no
		// change event.
		setText(typeTv, types[0]);

	}

	@ClickMethod(R.id.add_fav_ll_type)
	protected void clickType(View view) {
		viewShow(typeLl);
		// Hides the keyboard for the label field so it doesn't cover the wheel panel that has just
		// been shown.
		inputHidden(labelEt);
		if (!isTypeInit) {
			isTypeInit = !isTypeInit;
			initWheelType();
		}
	}

	private void initWheelType() {
		typeWv.setVisibleItems(visibleItems);
	}

	@ClickMethod(R.id.add_fav_et_label)
	protected void clickLableEt(View view) {
		viewGone(typeLl);
	}
	
	@ClickMethod(R.id.title_ib_right)
	protected void clickSave(View view) {
		if(!hasNet()){
			toastNoNet();
		}else{
		label = labelEt.getText().toString();
		type = types[typeWv.getCurrentItem()];
		if(StringUtils.isEmpty(label)){
			toast(getString(R.string.add_fav_input_label));
		}else{
			// The type is sent as the wheel index plus one: index 0 gives 0+1 = 1 and then the
			// string "1". The reply arrives in tsAddFavorite.
			new UserAPI(getContext()).addFavoriteV2("0", typeWv.getCurrentItem()+1+"", label , this);
			alertDialog = getAlertDialog();
		}
		}
	}
	
	@HttpMethod(TaskType.tsAddFavorite)
	protected void tsAddFavorite(HttpTask task){
		try{
			JSONObject jo = new JSONObject(task.getData());
			if(backResult(jo)){
				toast(getString(R.string.add_fav_add_success));
				// ActMyFav adds the new label to its list from these two extras.
				closeActForResultOk(new Intent().putExtra(IntentExtraType.favType.name(), type)
						.putExtra(IntentExtraType.label.name(), label));
				animTranslateLeftIn();
			}else{
				toast(getString(R.string.add_fav_fail));
			}
		}catch(Exception e){
			exception(e);
			toast(getString(R.string.add_fav_fail));
		}
		// Runs after success, rejection or exception alike, so the dialog opened in clickSave is
		// dismissed in every case.
		dialogCancel(alertDialog);
	}

	@ClickMethod(R.id.title_ib_Left)
	protected void clickBack(View view) {
		closeAct();
		animTranslateLeftIn();
	}
}
