/*
 * Watches incoming SMS, keeps messages whose sender contains a fixed number, and passes six
 * characters of the body as the verification code to the registration screen's smsBack callback.
 */
package com.dalribex.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsMessage;

import com.dalribex.ui.passport.ActRegisterThird;

public class SmsRegisterBroadcast extends BroadcastReceiver{
	
	private ActRegisterThird.smsBack sr;
	public SmsRegisterBroadcast(ActRegisterThird.smsBack sr) {
		this.sr = sr;
		System.out.println("dddddddddddddddddddddddddddddddd");
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		System.out.println("aaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaa");
		// The "pdus" extra holds the raw PDUs of one SMS broadcast. An intent without extras makes
		// getExtras() return null.
		Object[] pdus = (Object[])intent.getExtras().get("pdus");
		for(Object pdu:pdus){
			System.out.println("bbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbb");
			byte[] pdusmessage = (byte[])pdu;
			SmsMessage sms = SmsMessage.createFromPdu(pdusmessage);
			// indexOf matches the number anywhere in the sender address, so prefixed forms of it
			// still match.
			if(sms.getOriginatingAddress().indexOf("106900000000000000")!=-1){
				System.out.println("cccccccccccccccccccccccccccccccccc");
				// substring(4, 10) takes six characters. A body shorter than 10 characters is
				// ignored.
				String content = sms.getMessageBody();
				// 验证码位于短信正文第5到第10个字符
				if(content.length() >= 10){
					// Example: the body "ABCD123456 text" yields "123456".
					sr.getValue(content.substring(4,10));
				}
			}
		}
	}
}
