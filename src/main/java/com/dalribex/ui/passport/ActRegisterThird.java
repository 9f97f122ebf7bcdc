/*
 * Finishes registration with an SMS verification code, then logs the new account in. An SMS
 * broadcast receiver is registered in onCreateAct and unregistered in onDestroyAct. Its callback
 * fills the code field and submits automatically when the value has six characters. The resend
 * button is locked behind a 120-second countdown. A successful register reply supplies logname and
 * password, which feed login_v2. tsLogin then stores the user through ManageMe and MeUser and
 * closes with an OK result.
 */
package com.dalribex.ui.passport;

import android.app.AlertDialog;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.dalribex.annotaion.ClickMethod;
import com.dalribex.annotaion.HttpMethod;
import com.dalribex.annotaion.InjectView;
import com.dalribex.api.PassportAPI;
import com.dalribex.bean.Me;
import com.dalribex.bean.MeUser;
import com.dalribex.bean.Register;
import com.dalribex.enums.TaskType;
import com.dalribex.http.bean.HttpTask;
import com.dalribex.manage.ManageMe;
import com.dalribex.service.SmsRegisterBroadcast;
import com.dalribex.ui.R;
import com.dalribex.utils.BeanUtils;
import com.dalribex.utils.StringUtils;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class ActRegisterThird extends ActRegisterBase
{
	/**
	 * Callback passed to SmsRegisterBroadcast. The string it delivers is treated as the
	 * verification code.
	 */
	public interface smsBack
	{
		void getValue(String val);
	}

	@InjectView(R.id.register_third_et_code) private EditText codeEt;
	@InjectView(R.id.register_third_bt_resend) private Button resendBt;
	private AlertDialog dialog;
	private Register bean;
	/**
	 * Stays false while the countdown runs. clickRepeat ignores taps until repeatControl sets it
	 * true at zero.
	 */
	private boolean allowRepeat;
	private static final int second = 120;
	/**
	 * Decremented once per timer tick and reset to second (120) when it reaches zero.
	 */
	private int initSecond = second;
	/**
	 * Set from the register reply and read in tsLogin, so tsLogin depends on tsRegister having
	 * succeeded first.
	 */
	private String loginName;
	private SmsRegisterBroadcast mBroadcast;

	@Override
	public void onCreateAct(Bundle savedInstanceState)
	{
		super.onCreateAct(savedInstanceState);
		setLayout(R.layout.register_third);
		bean = (Register) getIntent().getSerializableExtra("bean");
		mBroadcast = new SmsRegisterBroadcast(new smsBack()
		{
			@Override
			public void getValue(String val)
			{
				codeEt.setText(val);
				String code = val;
				// Uses the same six-character rule as clickComplete. A matching SMS value triggers
				// the register request without a tap, and any other length only shows a toast.
				if (!StringUtils.isEmpty(code) && code.length() == 6)
				{
					Register register = getBean();
					register.setCode(code);
					setBean(register);
					new PassportAPI(getContext()).register(register, ActRegisterThird.this);
					dialog = getAlertDialog();
				} else
					toast(R.string.register_third_input_code);
			}
		});
		IntentFilter filter = new IntentFilter();
		// The receiver registered here must be matched by the unregisterReceiver call in
		// onDestroyAct.
		filter.addAction("android.provider.Telephony.SMS_RECEIVED");//只接收短信
		registerReceiver(mBroadcast, filter);
		// The countdown starts at once, because the first SMS was requested on the previous
		// screen.
		repeatControl();
	}

	@Override
	public void onDestroyAct()
	{
		super.onDestroyAct();
		unregisterReceiver(mBroadcast);
	}

	private void repeatControl()
	{
		final String secondStr = getString(R.string.register_third_second);
		resendBt.setText(initSecond + secondStr);
		resendBt.setBackgroundColor(Color.parseColor("#c7c0ba"));
		// Each call makes a new Timer whose first tick comes after 1000 ms, then every 1000 ms.
		// The body is posted to the UI thread because it changes views and fields. Trace: the
		// button shows 120 plus the suffix, then 119 after one second. After 120 ticks initSecond
		// hits 0, the timer is cancelled, the text is cleared, and allowRepeat becomes true.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask()
		{
			@Override
			public void run()
			{
				runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						initSecond--;
						if (initSecond == 0)
						{
							timer.cancel();
							resendBt.setBackgroundResource(R.drawable.btn_register_next_resend);
							initSecond = second;
							allowRepeat = true;
							resendBt.setText("");
						} else
							resendBt.setText(initSecond + secondStr);
					}
				});
			}
		}, 1000, 1000);
	}

	@ClickMethod(R.id.register_third_ll_total)
	protected void clickTotal(View v)
	{
		inputHidden(codeEt);
	}

	@ClickMethod(R.id.register_third_ib_back)
	protected void clickBack(View v)
	{
		closeAct();
		animTranslateLeftIn();
	}

	@ClickMethod(R.id.register_third_bt_resend)
	protected void clickRepeat(View v)
	{
		if (allowRepeat)
		{
			// Cleared before the request so further taps do nothing until the new countdown ends.
			allowRepeat = false;
			// Sends the same registerPhone request as ActRegisterSecond, using the stored bean.
			new PassportAPI(getContext()).registerPhone(getBean(), this);
			repeatControl();
		}
	}

	@ClickMethod(R.id.register_third_tv_complete)
	protected void clickComplete(View v)
	{
		String code = codeEt.getText().toString();
		if (!StringUtils.isEmpty(code) && code.length() == 6)
		{
			bean = getBean();
			bean.setCode(code);
			setBean(bean);
			new PassportAPI(getContext()).register(bean, this);
			dialog = getAlertDialog();
		} else
			toast(R.string.register_third_input_code);
	}

	@HttpMethod(TaskType.tsRegister)
	protected void tsRegister(HttpTask task)
	{
		try
		{
			JSONObject jo = new JSONObject(task.getData());
			boolean result = backResult(jo);
			if (result)
			{
				// A successful reply must carry logname and password. A missing key throws a
				// JSONException, which goes to exception.
				loginName = jo.getString("logname");
				String password = jo.getString("password");
				new PassportAPI(getContext()).login_v2(loginName, password, this);
			} else
				toast(backMessage(jo));
		} catch (Exception e)
		{
			exception(e);
		}
		dialogCancel(dialog);
	}

	@HttpMethod(TaskType.tsLogin)
	protected void tsLogin(HttpTask task)
	{
		String urlcontent = task.getData();
		try
		{
			JSONObject jo = new JSONObject(urlcontent);
			boolean result = backResult(jo);
			if (result)
			{
				// Me is built from the login JSON. The login flag and name are then set, and it is
				// saved through ManageMe along with the static MeUser.isLogin and the persisted
				// login flag.
				Me bean = BeanUtils.nowBean(Me.class, jo);
				bean.setLogin(true);
				bean.setLoginName(loginName);
				ManageMe.setMe(getContext(), bean);
				MeUser.isLogin = true;
				MeUser.putIsLogin(getContext(), true);
				closeActForResultOk();
			} else
				toast(backMessage(jo));
		} catch (Exception e)
		{
			// Only a null reply produces a toast here. Other exceptions in this handler are
			// dropped.
			if (urlcontent == null)
				toast(R.string.meiyouwangluo);
		}
		// dialog was already cancelled in tsRegister. This call covers the login step on every
		// path.
		dialogCancel(dialog);
	}
}
