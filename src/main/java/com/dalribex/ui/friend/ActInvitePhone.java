/*
 * Invites a phone contact by handing a message, prefilled with the default invite text, to the
 * device's SMS app for the contact's mobile number.
 */
package com.dalribex.ui.friend;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.dalribex.annotaion.ClickMethod;
import com.dalribex.annotaion.InjectView;
import com.dalribex.base.BaseAct;
import com.dalribex.bean.PhoneContact;
import com.dalribex.enums.IntentExtraType;
import com.dalribex.ui.R;
import com.dalribex.utils.StringUtils;

public class ActInvitePhone extends BaseAct {
	private PhoneContact user;
	@InjectView(R.id.invite_et)
	private EditText messageEt;

	@Override
	public void onCreateAct(Bundle savedInstanceState) {
		super.onCreateAct(savedInstanceState);
		setLayout(R.layout.invite);
		// The contact must be present in the user extra, because clickSend reads its mobile
		// number.
		user = (PhoneContact) getIntent().getSerializableExtra(IntentExtraType.user.name());
		messageEt.setText(getString(R.string.invite_default_infomation));
	}

	@ClickMethod(R.id.title_ib_Left)
	protected void clickBack(View view) {
		closeAct();
		animTranslateLeftIn();
	}
	
	@ClickMethod(R.id.title_bt_right)
	protected void clickSend(View view) {
		String message = messageEt.getText().toString();
		if(StringUtils.isEmpty(message)){
			toast(getString(R.string.say_something));
		}else{
			// A SENDTO intent with an smsto: URI and an sms_body extra opens a messaging app with
			// the number and text filled in; this screen stays open afterwards.
			Intent smsintent = new Intent();
			smsintent.setAction( "android.intent.action.SENDTO" );
			smsintent.setData(Uri.parse("smsto:"+user.getMobile()));
			smsintent.putExtra("sms_body", message);
			startActivity(smsintent) ;
		}
	}
}
