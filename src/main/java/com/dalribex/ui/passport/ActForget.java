/*
 * Asks for a phone number, confirms it in a dialog and requests a verification code for it. On
 * success it opens ActChangPsw with that number, and when that screen returns OK it closes with OK
 * too, passing success back to whoever opened it.
 */
package com.dalribex.ui.passport;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.dalribex.annotaion.ClickMethod;
import com.dalribex.annotaion.HttpMethod;
import com.dalribex.annotaion.InjectView;
import com.dalribex.api.PassportAPI;
import com.dalribex.base.BaseAct;
import com.dalribex.enums.IntentExtraType;
import com.dalribex.enums.RequestCode;
import com.dalribex.enums.TaskType;
import com.dalribex.http.bean.HttpTask;
import com.dalribex.ui.R;
import com.dalribex.utils.StringUtils;

import org.json.JSONObject;

/**
 * 忘记密码页面
 */
public class ActForget extends BaseAct {

	/**手机*/
	@InjectView(R.id.forget_psw_et_phone)
	private EditText phoneEt;
	
	/**
	 * Captured in clickNext and read later by the confirm listener and tsGetPswPhone, so the
	 * number sent and forwarded is the one present at the click.
	 */
	private String phone;
	
	private AlertDialog dialog;
	
	@Override
	public void onCreateAct(Bundle savedInstanceState) {
		super.onCreateAct(savedInstanceState);
		setLayout(R.layout.forget_psw);
		
		String phoneNum = getIntent().getStringExtra(IntentExtraType.phone.name());
		phoneEt.setText(phoneNum);
	}
	
	@ClickMethod(R.id.forget_psw_ib_next)
	protected void clickNext(View view) {
		phone = phoneEt.getText().toString();
		// Requires at least 11 characters; digits are not checked here.
		if (!StringUtils.isEmpty(phone)&&phone.length()>=11) {
			new AlertDialog.Builder(this)  
			.setTitle("确认手机号码")
			.setMessage("我们将要发送验证码至:"+phone)
			.setPositiveButton("确认", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					// The code request is sent only on confirm; the cancel button just closes the
					// dialog.
					new PassportAPI(getContext()).getPswPhone(phone, ActForget.this);
					dialog = getAlertDialog();
				}
			})
			.setNegativeButton("取消",null) 
			.create().show();
		}else {
			toast(getString(R.string.forget_input_phone));
		}
	}
	
	
	@HttpMethod(TaskType.tsGetPswPhone)
	protected void tsGetPswPhone(HttpTask task) {
		try {
			JSONObject jo = new JSONObject(task.getData());
			boolean backResult = backResult(jo);
			if (backResult) {
				Intent intent = new Intent(this, ActChangPsw.class);
				// ActChangPsw needs this extra for both its resend and its password requests.
				intent.putExtra(IntentExtraType.phone.name(), phone);
				openActForResult(intent, RequestCode.FORGET_PSW);
				animTranslateRightIn();
			}else {
				toast(backMessage(jo));
			}
		} catch (Exception e) {
			exception(e);
		}
		// Dismisses the waiting dialog whether the reply succeeded, failed or could not be parsed.
		dialogCancel(dialog);
	}
	
	
	@ClickMethod(R.id.forget_psw_ib_pre)
	protected void clickPre(View view) {
		closeAct();
		animTranslateLeftIn();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK from the password-change screen closes this screen.
		if (resultCode==resultOk() && requestCode==RequestCode.FORGET_PSW.ordinal()) {
			closeActForResultOk();
			animTranslateLeftIn();
		}
	}
}
