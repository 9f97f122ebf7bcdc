/*
 * Login screen. It pre-fills the account field from the stored user, checks both fields, and sends
 * a login request whose reply tsLogin saves as the current user. After a login, or an OK from the
 * forget-password or register screens, it either returns OK to its caller when opened with the
 * isPasspart flag, or opens ActMain and closes.
 */
package com.dalribex.ui.passport;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dalribex.annotaion.ClickMethod;
import com.dalribex.annotaion.HttpMethod;
import com.dalribex.annotaion.InjectView;
import com.dalribex.api.PassportAPI;
import com.dalribex.base.BaseAct;
import com.dalribex.bean.Me;
import com.dalribex.bean.MeUser;
import com.dalribex.enums.IntentExtraType;
import com.dalribex.enums.RequestCode;
import com.dalribex.enums.TaskType;
import com.dalribex.http.bean.HttpTask;
import com.dalribex.manage.ManageMe;
import com.dalribex.ui.ActMain;
import com.dalribex.ui.R;
import com.dalribex.utils.BeanUtils;
import com.dalribex.utils.StringUtils;

import org.json.JSONObject;

/**
 * 登录
 */
public class ActLogin extends BaseAct {
	
	/**手机号码*/
	@InjectView(R.id.login_et_phone)
	private EditText phoneEt;
	
	/**密码*/
	@InjectView(R.id.login_et_psw)
	private EditText pswEt;
	
	@InjectView(R.id.login_tv_forget_psw)
	private TextView pswTv;
	
	@InjectView(R.id.tv_login)
	private TextView tv_login;
	@InjectView(R.id.tv_register)
	private TextView tv_register;
	
	/**等待对话框*/
	private AlertDialog alertDialog;
	
	/**是否来至于Passport*/
	private boolean isPassport;
	
	@Override
	public void onCreateAct(Bundle savedInstanceState) {
		super.onCreateAct(savedInstanceState);
		setLayout(R.layout.login);
		// Defaults to false when the extra is absent, which selects the open-ActMain path on
		// success.
		isPassport = getIntent().getBooleanExtra(IntentExtraType.isPasspart.name(), false);
		Me me = ManageMe.getMe(getContext());
		if (me!=null) {
			phoneEt.setText(me.getLoginName());
		}else {
			phoneEt.setText("");
		}
		pswEt.setText("");
	}
	
	
	@ClickMethod(R.id.login_ib_back)
	protected void clickBack(View view) {
		closeAct();
		animTranslateLeftIn();
	}
	
	
	@ClickMethod(R.id.login_tv_forget_psw)
	protected void clickForget(View view) {
		Intent intent = new Intent(this, ActForget.class);
		String phoneNum = phoneEt.getText().toString();
		// Only an 11-character value that Long.parseLong accepts is forwarded; for example,
		// "12345abcdef" throws, so ActForget opens with no phone extra.
		if (phoneNum.length()==11) {
			try {
				Long.parseLong(phoneNum);
				intent.putExtra(IntentExtraType.phone.name(), phoneNum);
			} catch (Exception e) {
				exception(e);
			}
		}
		openActForResult(intent, RequestCode.FORGET_PSW);
		animTranslateRightIn();
	}
	
	
	@ClickMethod(R.id.tv_register)
	protected void clickRegister(View view) {
		openActForResult(ActRegisterFirst.class, RequestCode.REGISTER);
		animTranslateRightIn();
	}
	
	
	@ClickMethod(R.id.tv_login)
	protected void clickLogin(View view) {
		String phoneNum = phoneEt.getText().toString();
		String psw = pswEt.getText().toString();
		if (StringUtils.isEmpty(phoneNum)) {
			toast(getString(R.string.login_input_account));
		}else if (StringUtils.isNotMore(phoneNum)) {
			toast(getString(R.string.setting_psw_new_psw_nomore));
		}else if (StringUtils.isEmpty(psw)) {
			toast(getString(R.string.login_input_psw));
		}else if (StringUtils.isNotMore(psw)) {
			toast(getString(R.string.setting_psw_new_psw_nomore));
		}else {
			// The dialog is shown before the request so tsLogin can cancel it.
			alertDialog = getAlertDialog();
			new PassportAPI(getContext()).login_v2(phoneNum, psw, this);
		}
	}
	
	@HttpMethod(TaskType.tsLogin)
	protected void tsLogin(HttpTask task) {
		String data = task.getData();
		try {
			JSONObject jo = new JSONObject(data);
			if (backResult(jo)) {
				// Unlike ActChangPsw, this response is mapped from the top-level JSON object, not
				// from a data array.
				Me me = BeanUtils.nowBean(Me.class, jo);
				me.setLogin(true);
				// The login name is taken from the field at reply time, not from the value that
				// was sent.
				me.setLoginName(phoneEt.getText().toString());
				ManageMe.setMe(getContext(), me);
				MeUser.isLogin = true;
				MeUser.putIsLogin(ActLogin.this, MeUser.isLogin);
				if (isPassport) {
					closeActForResultOk();
				}else {
					openAct(ActMain.class);
					animTranslateRightIn();
					closeAct();
				}
			}else {
				toast(backMessage(jo));
			}
		} catch (Exception e) {
			// Only a null reply gets the no-network toast; other parse failures show nothing.
			if (data==null) {
				toast(R.string.meiyouwangluo);
			}
		}
		// Runs on every path, so the dialog is always dismissed.
		dialogCancel(alertDialog);
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode==resultOk()) {
			// A successful password reset or registration is treated like a completed login and
			// ends the same way.
			switch (requestCode(requestCode)) {
			case FORGET_PSW:
			case REGISTER:
				if (isPassport) {
					closeActForResultOk();
				}else {
					openAct(ActMain.class);
					animTranslateRightIn();
					closeAct();
				}
				break;
			default:
				break;
			}
		}
	}
}
