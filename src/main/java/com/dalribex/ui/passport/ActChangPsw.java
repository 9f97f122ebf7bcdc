/*
 * Lets the user set a new password with a verification code sent to the phone number passed in the
 * intent, then signs in with that password. onCreateAct reads the phone and starts a 120-second
 * countdown on the resend button; clickRepeat asks for a new code only after a countdown has
 * finished. clickComplete checks the code and both password fields before sending the change
 * request, and tsGetPsw then starts a login whose reply tsLogin stores before finishing with an OK
 * result. The dialog field is shared: it is set when the request is sent and cancelled by
 * whichever handler ends the flow.
 */
package com.dalribex.ui.passport;

import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.dalribex.annotaion.ClickMethod;
import com.dalribex.annotaion.HttpMethod;
import com.dalribex.annotaion.InjectView;
import com.dalribex.api.PassportAPI;
import com.dalribex.base.BaseAct;
import com.dalribex.bean.Me;
import com.dalribex.bean.MeUser;
import com.dalribex.enums.IntentExtraType;
import com.dalribex.enums.TaskType;
import com.dalribex.http.bean.HttpTask;
import com.dalribex.manage.ManageMe;
import com.dalribex.ui.R;
import com.dalribex.utils.BeanUtils;
import com.dalribex.utils.StringUtils;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 更换密码
 */
public class ActChangPsw extends BaseAct {
	
	/***验证码*/
	@InjectView(R.id.change_psw_et_code)
	private EditText codeEt;
	
	/**密码*/
	@InjectView(R.id.change_psw_et_psw)
	private EditText pswEt;
	
	/**确认密码*/
	@InjectView(R.id.change_psw_et_psw_again)
	private EditText pswAgainEt;
	
	/**重新发送验证码按钮*/
	@InjectView(R.id.change_psw_bt_resend)
	private Button resendBt;
	
	/**等待的秒数*/
	private int initSecond = 120;
	
	/**等待对话框*/
	private AlertDialog dialog;
	
	/**手机*/
	private String phone;
	
	/***延迟的总时间*/
	private static final int second = 120;
	
	/**是否可以点击获取*/
	private boolean allowRepeat;
	
	@Override
	public void onCreateAct(Bundle savedInstanceState) {
		super.onCreateAct(savedInstanceState);
		setLayout(R.layout.change_psw);
		phone = getIntent().getStringExtra(IntentExtraType.phone.name());
		repeatControl();
	}
	
	
	/**
	 * 控制获取次数
	 */
	private void repeatControl() {
		// Restarts the countdown. allowRepeat is false until a countdown reaches zero, and it
		// starts false at creation, so no resend is possible for the first 120 seconds.
		final String secondStr = getString(R.string.register_third_second);
		resendBt.setText(initSecond + secondStr);
		resendBt.setBackgroundColor(Color.parseColor("#c7c0ba"));
		final Timer timer = new Timer();
		// The Timer ticks on a background thread, so each tick hops to the UI thread before it
		// touches the button and the shared fields.
		timer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						// Trace: the first tick comes 1000 ms after scheduling and takes
						// initSecond from 120 to 119, shown as "119" plus the suffix string. The
						// 120th tick reaches 0, which cancels the timer, restores the full count
						// for the next round, unlocks resend and clears the label.
						initSecond--;
						if (initSecond == 0) {
							timer.cancel();
							resendBt.setBackgroundResource(R.drawable.btn_register_next_resend);
							initSecond = ActChangPsw.second;
							allowRepeat = true;
							resendBt.setText("");
						}else {
							resendBt.setText(initSecond + secondStr);
						}
					}
				});
			}
		},1000l,1000l);
	}
	
	
	@ClickMethod(R.id.change_psw_bt_resend)
	protected void clickRepeat(View view) {
		// Clearing the flag before the request and the countdown restart makes repeated taps
		// during a countdown do nothing.
		if (allowRepeat) {
			allowRepeat = false;
			new PassportAPI(getContext()).getPswPhone(phone, this);
			repeatControl();
		}
	}
	
	
	@ClickMethod(R.id.change_psw_ib_back)
	protected void clickBack(View view) {
		closeAct();
		animTranslateLeftIn();
	}
	
	
	@ClickMethod(R.id.change_psw_bt_complete)
	protected void clickComplete(View view) {
		String code = codeEt.getText().toString();
		// The code must be non-empty and at least 6 characters long; for example, "12345" only
		// produces the input-right-code toast.
		if (!StringUtils.isEmpty(code)&&code.length()>=6) {
			String psw = pswEt.getText().toString();
			if (StringUtils.isEmpty(psw)) {
				toast(getString(R.string.change_psw_input_psw));
			}else if (StringUtils.isNotMore(psw)) {
				toast(getString(R.string.setting_psw_new_psw_nomore));
			}else {
				String pswAgain = pswAgainEt.getText().toString();
				if (StringUtils.isEmpty(pswAgain)) {
					toast(getString(R.string.change_psw_input_psw_again));
				}else if (StringUtils.isNotMore(pswAgain)) {
					toast(getString(R.string.setting_psw_new_psw_nomore));
				}else if (psw.equals(pswAgain)) {
					// pswAgain equals psw at this point, so either value could be sent.
					new PassportAPI(getContext()).getPsw(phone, code, pswAgain, this);
					// The dialog is created only after the request has been issued; tsGetPsw or
					// tsLogin cancel it.
					dialog = getAlertDialog();
				}else {
					toast(getString(R.string.change_psw_psw_different));
				}
			}
		}else {
			toast(getString(R.string.change_psw_input_right_code));
		}
	}
	
	
	@HttpMethod(TaskType.tsGetPsw)
	protected void tsGetPsw(HttpTask task) {
		try {
			JSONObject jo = new JSONObject(task.getData());
			boolean backResult = backResult(jo);
			if (backResult) {
				// This logs in with the password just set, read again from the field. The reply
				// goes to tsLogin, which is bound to the login task type.
				new PassportAPI(getContext()).login(phone, pswEt.getText().toString(), this.getHttpCallBack());
			}else {
				toast(backMessage(jo));
				dialogCancel(dialog);
			}
		} catch (Exception e) {
			dialogCancel(dialog);
			exception(e);
		}
	} 
	
	
	@HttpMethod(TaskType.tsLogin)
	protected void tsLogin(HttpTask task) {
		String data = task.getData();
		try {
			JSONObject jo = new JSONObject(data);
			if (backResult(jo)) {
				// Here the user data is read from the first element of the response data array.
				Me me = BeanUtils.nowBean(Me.class, backDataArray(jo).getJSONObject(0));
				me.setLogin(true);
				me.setLoginName(phone);
				ManageMe.setMe(getContext(), me);
				MeUser.isLogin = true;
				MeUser.putIsLogin(getContext(), true);
				// An OK result lets ActForget, which opened this screen with FORGET_PSW, close
				// itself as well.
				closeActForResultOk();
				animTranslateLeftIn();
			}else {
				toast(backMessage(jo));
			}
		} catch (Exception e) {
		}
		// Runs after both branches and after exceptions, so the dialog is always dismissed.
		dialogCancel(dialog);
	}
}
