/*
 * Shows the about screen: sets its title, fills the version label with the app name followed by
 * ActApplication.appVersion, and closes with a left-slide animation when the title's left button
 * is pressed.
 */
package com.dalribex.ui.more;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dalribex.annotaion.ClickMethod;
import com.dalribex.annotaion.InjectView;
import com.dalribex.base.BaseAct;
import com.dalribex.ui.ActApplication;
import com.dalribex.ui.R;

public class ActSettingAbout extends BaseAct {
	@InjectView(R.id.tv_about_version)
	private TextView tv_about_version;

	@Override
	public void onCreateAct(Bundle savedInstanceState) {
		super.onCreateAct(savedInstanceState);
		setLayout(R.layout.setting_about);
		initView();
	}

	private void initView() {
		setTitle(getString(R.string.about_us_title_dalribex));
			
		setText(tv_about_version,"Dalribex 卡都 "+ ActApplication.appVersion);
	}

	@ClickMethod(R.id.title_ib_Left)
	protected void clickLeft(View view) {
		closeAct();
		animTranslateLeftIn();
	}
}
