/*
 * Base for main-page screens. It registers with ManageAct for its lifetime, forwards ORDER results
 * to ActMain through MainService.mainAct, and turns the Back key into the exit prompt.
 */
package com.dalribex.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.dalribex.base.BaseAct;
import com.dalribex.bean.OrderV2;
import com.dalribex.enums.IntentExtraType;
import com.dalribex.enums.RequestCode;
import com.dalribex.manage.ManageAct;
import com.dalribex.service.MainService;

public class ActMainPage extends BaseAct {
	@Override
	public void onCreateAct(Bundle savedInstanceState) {
		super.onCreateAct(savedInstanceState);
		
		ManageAct.getInstance().addActMainPage( this);
	}
	
	@Override
	public void onDestroyAct() {
		super.onDestroyAct();
		
		ManageAct.getInstance().deleteActMainPage(this);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only results equal to resultOk() are handled. requestCode() maps the int to a
		// RequestCode.
		if (resultCode == resultOk()) {
			RequestCode code = requestCode(requestCode);
			switch (code) {
				case ORDER:
					// mainAct must be an ActMain and data must be non-null. A cast error or null
					// is caught and passed to exception().
					try {
						((ActMain) MainService.mainAct).orderOk((OrderV2) data.getSerializableExtra(IntentExtraType.order.name()));
					} catch (Exception e) {
						exception(e);
					}
					break;
					
				default:
					break;
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes Back, so the screen is not finished by default and alertExit
		// decides instead.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			alertExit();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
