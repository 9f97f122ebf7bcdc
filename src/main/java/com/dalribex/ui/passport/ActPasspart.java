/*
 * Entry screen that immediately opens ActLogin and finishes. Its openActForResult override tags
 * each screen it launches by class with the isPasspart flag, so those screens return OK here
 * instead of opening ActMain themselves. An OK from REGISTER or LOGIN then opens ActMain and
 * closes this screen.
 */
package com.dalribex.ui.passport;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.dalribex.annotaion.ClickMethod;
import com.dalribex.base.BaseAct;
import com.dalribex.enums.IntentExtraType;
import com.dalribex.enums.RequestCode;
import com.dalribex.ui.ActMain;
import com.dalribex.ui.R;

/**
 * 入门
 *
 */
public class ActPasspart extends BaseAct {
	
	@Override
	public void onCreateAct(Bundle savedInstanceState) {
		super.onCreateAct(savedInstanceState);
		// openAct is not the overridden method, so this ActLogin gets no isPasspart flag and opens
		// ActMain itself after a login.
		openAct(ActLogin.class);
		finish();
	}
	
	@ClickMethod(R.id.first_bt_login)
	protected void clickLogin(View view) {
		openActForResult(ActLogin.class, RequestCode.LOGIN);
		animTranslateRightIn();
	}
	
	
	@ClickMethod(R.id.first_bt_register)
	protected void clickRegister(View view) {
		openActForResult(ActRegisterFirst.class, RequestCode.REGISTER);
		animTranslateRightIn();
	}
	
	/**
	 * Every class-based launch made for a result passes through here and carries the isPasspart
	 * extra set to true.
	 */
	@Override
	public void openActForResult(Class newActClass, RequestCode code) {
		Intent intent = new Intent(getActivity(), newActClass);
		intent.putExtra(IntentExtraType.isPasspart.name(), true);
		openActForResult(intent, code);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back key handling is delegated to onKeyDownBackExit.
		return onKeyDownBackExit(keyCode, event);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode==resultOk()) {
			switch (requestCode(requestCode)) {
			case REGISTER:
			case LOGIN:
				openAct(ActMain.class);
				animTranslateRightIn();
				closeAct();
				break;
			default:
				break;
			}
		}
	}
}
