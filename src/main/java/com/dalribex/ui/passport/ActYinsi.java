/*
 * Shows the yinsi page opened from ActRegisterSecond. The title's left button closes it with a
 * leftward slide.
 */
package com.dalribex.ui.passport;

import android.os.Bundle;
import android.view.View;

import com.dalribex.annotaion.ClickMethod;
import com.dalribex.base.BaseAct;
import com.dalribex.ui.R;

public class ActYinsi extends BaseAct
{
	@Override
	public void onCreateAct(Bundle savedInstanceState)
	{
		super.onCreateAct(savedInstanceState);
		setLayout(R.layout.yinsi);
		setTitle(getString(R.string.yinsi_title));
	}
	
	@ClickMethod(R.id.title_ib_Left)
	protected void clickBack(View v)
	{
		closeAct();
		animTranslateLeftIn();
	}
}
