/*
 * Changes the account password through PassportAPI after local checks on three input fields.
 * initView shows the registered mobile number taken from the stored user. The click handler
 * validates the input, starts the request and keeps the dialog from getAlertDialog in a field.
 * tsChangePassword cancels that dialog first and then reports the server's answer.
 */
package com.dalribex.ui.more;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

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

/**
 * 修改密码界面
 * */
public class ActSettingPassword extends BaseAct {

	@InjectView(R.id.setting_et_psw_old)
	private EditText pswOldEt;
	@InjectView(R.id.setting_et_psw_new)
	private EditText pswNewEt;
	@InjectView(R.id.setting_et_psw_new_again)
	private EditText pswNewAgainEt;
	@InjectView(R.id.setting_pw_tel_tv)
	private TextView tel;
	private AlertDialog dialog;

	@Override
	public void onCreateAct(Bundle savedInstanceState) {
		super.onCreateAct(savedInstanceState);
		setLayout(R.layout.setting_password);
		initView();
	}

	private void initView() {
		setTitle(getString(R.string.setting_password_xiugaimima));
		setTitleRight(R.drawable.btn_top_bar_ok);
		Me me = ManageMe.getMe(getContext());
		String mobile = me.getMobile();
		setText(tel, getString(R.string.setting_psw_your_registe_phone)
				+ mobile);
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
			String pswOldStr = pswOldEt.getText().toString();
			String pswNewStr = pswNewEt.getText().toString();
			String pswNewAgainStr = pswNewAgainEt.getText().toString();
			// The checks run in this order, and only the first failure is reported: old empty, old
			// failing isNotMore, new empty, new failing isNotMore, then new and confirmation not
			// equal. For example, an empty old password with mismatched new ones shows only the
			// old-password notice.
			if (StringUtils.isEmpty(pswOldStr)) {
				toast(getString(R.string.setting_psw_old_psw_null));
			} else if (StringUtils.isNotMore(pswOldStr)) {
				toast(getString(R.string.setting_psw_new_psw_nomore));
			}else if (StringUtils.isEmpty(pswNewStr)) {
				toast(getString(R.string.setting_psw_new_psw_null));
			} else if (StringUtils.isNotMore(pswNewStr)) {
				toast(getString(R.string.setting_psw_new_psw_nomore));
			} else if (!pswNewStr.equals(pswNewAgainStr)) {
				toast(getString(R.string.setting_psw_not_same));
			} else {
				new PassportAPI(getContext()).getpwsnew(pswOldStr, pswNewStr,
						this);
				dialog = getAlertDialog();
			}
		}
	}

	@HttpMethod(TaskType.tsChangePassword)
	protected void tsChangePassword(HttpTask task) {
		// Cancelled before parsing so the dialog closes even if an exception follows.
		dialogCancel(dialog);
		try {
			JSONObject jo = new JSONObject(task.getData());
			if (backResult(jo)) {
				toast(getString(R.string.setting_psw_setting_success));
				closeAct();
			} else {
				toast(backMessage(jo));
			}
		} catch (Exception e) {
			toast(getString(R.string.setting_psw_setting_fail));
			exception(e);
		}
	}

}
