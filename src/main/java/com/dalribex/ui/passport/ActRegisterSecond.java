/*
 * Collects a nickname, password and phone number, checks them, and sends a phone registration
 * request. Input is checked first, then written into the shared Register bean through getBean and
 * setBean. The server reply comes back to tsRegisterPhone through the @HttpMethod binding for
 * TaskType.tsRegisterPhone. On success it opens ActRegisterThird, which reads the same bean.
 */
package com.dalribex.ui.passport;

import android.app.AlertDialog;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.dalribex.annotaion.ClickMethod;
import com.dalribex.annotaion.HttpMethod;
import com.dalribex.annotaion.InjectView;
import com.dalribex.api.PassportAPI;
import com.dalribex.bean.Register;
import com.dalribex.enums.TaskType;
import com.dalribex.http.bean.HttpTask;
import com.dalribex.ui.R;
import com.dalribex.utils.StringUtils;

import org.json.JSONObject;

public class ActRegisterSecond extends ActRegisterBase
{
	@InjectView(R.id.register_second_et_name) private EditText nameEt;
	@InjectView(R.id.register_second_et_psw) private EditText pswEt;
	@InjectView(R.id.register_second_et_phone) private EditText phoneEt;
	@InjectView(R.id.register_second_cb_yinsi) private CheckBox yinsiCb;
	@InjectView(R.id.register_second_tv_yinsi) private TextView yinsiTv;
	
	private AlertDialog dialog;

	@Override
	public void onCreateAct(Bundle savedInstanceState)
	{
		super.onCreateAct(savedInstanceState);
		setLayout(R.layout.register_second);
		yinsiTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		yinsiTv.setText(R.string.register_secode_yinsi);//设置注册注册协议
		yinsiCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				// The checkbox's tick state is shown by swapping its background drawable, so both
				// drawables must stay in step with isChecked.
				yinsiCb.setBackgroundResource(isChecked ? R.drawable.icon_choose : R.drawable.icon_unchoose_black);
			}
		});
	}
	
	@ClickMethod(2131231218)
	protected void clickBack(View v)
	{
		closeAct();
		animTranslateLeftIn();
	}
	
	@ClickMethod(R.id.register_second_tv_yinsi)
	protected void clickYinsi(View v)
	{
		openAct(ActYinsi.class);
		animTranslateRightIn();
	}
	
	@ClickMethod(R.id.register_second_ib_next)
	protected void clickNext(View v)
	{
		// Checks run in a fixed order: nickname, empty password, StringUtils.isNotMore on the
		// password, phone, then yinsiCb. The first failure shows a toast and returns, so no
		// request is sent.
		String name=nameEt.getText().toString();
		if(StringUtils.isEmpty(name)){
			toast(R.string.register_second_please_input_nickname);
			return;
		}
		String psw=pswEt.getText().toString();
		if(StringUtils.isEmpty(psw)){
			toast(R.string.register_second_please_input_psw);
			return;
		}else if(StringUtils.isNotMore(psw)){
			toast(getString(R.string.setting_psw_new_psw_nomore));
			return;
		}
		String phone=phoneEt.getText().toString();
		// The phone must be non-empty and at least 11 characters, and longer input passes. For
		// example, a 10-digit entry falls to the else branch and shows the please-input-phone
		// toast. yinsiCb is checked only after the phone passes.
		if(!StringUtils.isEmpty(phone)&&phone.length()>=11){
			boolean isYingsi=yinsiCb.isChecked();
			if(!isYingsi){
				toast(R.string.register_second_please_agree_the_rules);
				return;
			}
		}else{
			toast(R.string.register_second_please_input_phone);
			return;
		}
		// The bean is updated and stored back before the request so the next screen sees the
		// nickname, password and phone.
		Register register=getBean();
		register.setNickname(name);
		register.setPsw(psw);
		register.setPhone(phone);
		
		setBean(register);
		new PassportAPI(getContext()).registerPhone(register, this);
		// The dialog is created after the request starts, and tsRegisterPhone cancels it once the
		// reply arrives.
		dialog=getAlertDialog();
	}
	
	@HttpMethod(TaskType.tsRegisterPhone)
	protected void tsRegisterPhone(HttpTask task)
	{
		try
		{
			JSONObject jo = new JSONObject(task.getData());
			// backResult decides success. On failure the server's backMessage is shown as a toast,
			// and parse errors go to exception.
			boolean result = backResult(jo);
			if (result)
			{
				openNextAct(ActRegisterThird.class);
				animTranslateRightIn();
				toast(R.string.register_second_setting_success);
			} else
				toast(backMessage(jo));
		} catch (Exception e)
		{
			exception(e);
		}
		// Runs after the success, failure and exception paths alike, so the dialog always closes
		// once a reply is handled.
		dialogCancel(dialog);
	}
}
