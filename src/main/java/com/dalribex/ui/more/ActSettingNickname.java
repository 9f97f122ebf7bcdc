/*
 * Edits the user's nickname and saves it through UserAPI's UpdateUserInfo call. nowUser is loaded
 * once on creation and changed when a save is sent. The response handler then either keeps it or
 * replaces it with the copy from CacheMe before storing it through ManageMe.
 */
package com.dalribex.ui.more;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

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
import com.dalribex.utils.StringUtils;

import org.json.JSONObject;

public class ActSettingNickname extends BaseAct {

	@InjectView(R.id.setting_nickname_et_message)
	private EditText messageEt;

	private Me nowUser;

	@Override
	public void onCreateAct(Bundle savedInstanceState) {
		super.onCreateAct(savedInstanceState);
		setLayout(R.layout.setting_nickname);
		nowUser = ManageMe.getMe(getContext());
		setTitle(getString(R.string.setting_nickname_name));
		setTitleRight(R.drawable.btn_top_bar_ok);
	}

	@ClickMethod(R.id.title_ib_Left)
	protected void clickBack(View v) {
		closeAct();
	}

	@ClickMethod(R.id.title_ib_right)
	protected void clickSave(View v) {
		if (!hasNet()) {
			toastNoNet();
		} else {
			String newNickname=messageEt.getText().toString();
			// The unchanged check comes before the empty check, so re-submitting the current name
			// closes the screen even when that name is empty.
			if (nowUser.getNickname().equals(newNickname)) {
				closeAct();
			} else if (StringUtils.isEmpty(newNickname)) {
				toast(getString(R.string.your_nickname_is_null));
			} else {
				UserAPI userAPI = new UserAPI(getContext());
				HttpParam hp = userAPI.getHttpParam();
				hp.add("a", "UpdateUserInfo");
				hp.add("nickname", newNickname);
				// Applied before the reply arrives; a rejection or an exception reloads the user
				// from CacheMe, which drops this change.
				nowUser.setNickname(newNickname);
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
				// Closes without an OK result and without a slide animation.
				closeAct();
			} else {
				nowUser = cacheMe.getMe();
				toast(backMessage(jo));
			}
			// Runs for both branches, so ManageMe gets the new nickname on success or the cached
			// user on rejection.
			ManageMe.setMe(getContext(), nowUser);
		} catch (Exception e) {
			exception(e);
			nowUser = cacheMe.getMe();
			ManageMe.setMe(getContext(), nowUser);
		}
	}

}
