/*
 * Lets the user pick a gender and saves it through UserAPI's UpdateUserInfo call. The gender field
 * holds the pending choice, starting from the stored user's value, and the two check icons mirror
 * it. Saving sends a request only when the choice differs from the stored value. The response
 * handler then either confirms the change or reloads the user from CacheMe, and on every path it
 * writes the result back through ManageMe.
 */
package com.dalribex.ui.more;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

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

import org.json.JSONObject;

public class ActSettingGender extends BaseAct {
	@InjectView(R.id.setting_gender_iv_male)
	private ImageView maleIv;
	@InjectView(R.id.setting_gender_iv_female)
	private ImageView femaleIv;

	private Me nowUser;
	/**
	 * 1 means male; any other value is shown as female, and choosing female stores 0.
	 */
	private int gender = 0;

	@Override
	public void onCreateAct(Bundle savedInstanceState) {
		super.onCreateAct(savedInstanceState);
		setLayout(R.layout.setting_gender);
		nowUser = ManageMe.getMe(getContext());
		setTitle(getString(R.string.setting_gender_xingbie));
		setTitleRight(R.drawable.btn_top_bar_ok);

		gender = nowUser.getGender();

		if (gender == 1) {
			viewGone(femaleIv);
			viewShow(maleIv);
		} else {
			viewGone(maleIv);
			viewShow(femaleIv);
		}
	}

	@ClickMethod(R.id.title_ib_Left)
	protected void clickBack(View v) {
		closeAct();
		animTranslateLeftIn();
	}

	@ClickMethod(R.id.setting_gender_ll_male)
	protected void clickMale(View v) {
		gender = 1;
		viewGone(femaleIv);
		viewShow(maleIv);
	}

	@ClickMethod(R.id.setting_gender_ll_female)
	protected void clickFemale(View v) {
		gender = 0;
		viewGone(maleIv);
		viewShow(femaleIv);
	}

	@ClickMethod(R.id.title_ib_right)
	protected void clickSave(View v) {
		if (!hasNet()) {
			toastNoNet();
		} else {
			// An unchanged choice closes the screen without a network request.
			if (gender == nowUser.getGender()) {
				closeAct();
				animTranslateLeftIn();
			} else {
				UserAPI userAPI = new UserAPI(getContext());
				HttpParam hp = userAPI.getHttpParam();
				hp.add("a", "UpdateUserInfo");
				hp.add("gender", gender);
				// The shared user object is changed before the reply arrives; on rejection or
				// exception, tsUpdateUserInfo replaces it with the user reloaded from CacheMe.
				nowUser.setGender(gender);
				userAPI.UpdateUserInfo(hp, this);
			}
		}
	}

	@HttpMethod(TaskType.tsUpdateUserInfo)
	protected void tsUpdateUserInfo(HttpTask task) {
		CacheMe cacheMe = new CacheMe(getContext());
		try {
			JSONObject jo = new JSONObject(task.getData());
			if (backResult(jo)) {
				toast(getString(R.string.save_success));
				closeActForResultOk();
				animTranslateLeftIn();
			} else {
				// Reloading discards the gender set in clickSave, so the stored user is not left
				// holding the rejected value.
				nowUser = cacheMe.getMe();
				toast(backMessage(jo));
			}
			ManageMe.setMe(getContext(), nowUser);
		} catch (Exception e) {
			exception(e);
			nowUser = cacheMe.getMe();
			ManageMe.setMe(getContext(), nowUser);
		}
	}

}
