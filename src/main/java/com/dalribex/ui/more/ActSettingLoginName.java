/*
 * Binds a login name to the account through PassportAPI and, on success, records it on the locally
 * stored user. The entered name is kept in a field because the response handler, tsBindUsername,
 * needs it after the click handler returns. That handler also cancels the dialog the click handler
 * opened.
 */
package com.dalribex.ui.more;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.dalribex.annotaion.ClickMethod;
import com.dalribex.annotaion.HttpMethod;
import com.dalribex.annotaion.InjectView;
import com.dalribex.api.PassportAPI;
import com.dalribex.base.BaseAct;
import com.dalribex.bean.Me;
import com.dalribex.enums.TaskType;
import com.dalribex.http.bean.HttpTask;
import com.dalribex.manage.ManageMe;
import com.dalribex.ui.R;
import com.dalribex.utils.StringUtils;

import org.json.JSONObject;

public class ActSettingLoginName extends BaseAct {

	@InjectView(R.id.setting_loginname_et)
	private EditText loginname;
	private AlertDialog dialog;
	private String nameStr;

	@Override
	public void onCreateAct(Bundle savedInstanceState) {
		super.onCreateAct(savedInstanceState);
		setLayout(R.layout.setting_loginname);
		setTitle(getString(R.string.setting_loginname_title));
		setTitleRight(R.drawable.btn_top_bar_ok);
	}

	@ClickMethod(R.id.title_ib_Left)
	protected void clickLeft(View view) {
		closeAct();
		animTranslateLeftIn();
	}

	@ClickMethod(R.id.title_ib_right)
	protected void clickRight(View view) {
		if (!hasNet()) {
			toastNoNet();
		} else {
			nameStr=loginname.getText().toString();
			// Two checks run in order: an empty name, then a StringUtils.isNotMore failure. Either
			// one shows a toast and returns before any request is made.
			if(StringUtils.isEmpty(nameStr)){
				toast(getString(R.string.setting_loginname_please_input_loginname));
				return;
			}else if(StringUtils.isNotMore(nameStr)){
				toast(getString(R.string.setting_psw_new_psw_nomore));
				return;
			}
			new PassportAPI(getContext()).getBindUsername(nameStr, this);
			dialog = getAlertDialog();

		}
	}

	@HttpMethod(TaskType.tsBindUsername)
	protected void tsBindUsername(HttpTask task) {
		try {
			JSONObject jo = new JSONObject(task.getData());
			boolean backResult = backResult(jo);
			if (backResult) {
				// Reads the user, sets the name and writes it back, so ManageMe holds the new
				// username before the screen returns an OK result.
				Me me=ManageMe.getMe(getContext());
				me.setUsername(nameStr);
				ManageMe.setMe(getContext(), me);
				closeActForResultOk();
				animTranslateLeftIn();
				toast(getString(R.string.setting_loginname_success));
			} else {
				toast(backMessage(jo));
			}
		} catch (Exception e) {
			exception(e);
		}
		// Runs after success, rejection or exception.
		dialogCancel(dialog);
	}
}
