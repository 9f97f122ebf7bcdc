/*
 * Sets up the main screen's tab host and its one-time guide. setTabPage fills a TabHost with six
 * activity tabs and opens the third. setTabGuidanceView shows a guide image on first run, then
 * installs the sliding menu's behind view. getIndexId maps push message type codes to small index
 * numbers.
 */
package com.dalribex.logic;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TabHost;

import com.dalribex.ui.ActMain;
import com.dalribex.ui.R;
import com.dalribex.ui.calender.ActCalendar;
import com.dalribex.ui.card.ActCardPage;
import com.dalribex.ui.card.ActOrderOk;
import com.dalribex.ui.friend.ActFriendPage;
import com.dalribex.ui.more.ActMorePage;
import com.dalribex.ui.wallet.ActWallet;

public class MainLogic {

	/**
	 * Tabs keep the order of the addTab calls, so tags ONE to SIX sit at indices 0 to 5, and each
	 * tab hosts a whole activity started from its Intent.
	 */
	public void setTabPage(Context context, TabHost mTabHost){

		mTabHost.addTab(mTabHost.newTabSpec("ONE").setIndicator("ONE").setContent(new Intent(context,ActWallet.class)));
		mTabHost.addTab(mTabHost.newTabSpec("TWO").setIndicator("TWO").setContent(new Intent(context, ActCalendar.class)));
		mTabHost.addTab(mTabHost.newTabSpec("THREE").setIndicator("THREE").setContent(new Intent(context, ActCardPage.class)));
		mTabHost.addTab(mTabHost.newTabSpec("FOUR").setIndicator("FOUR").setContent(new Intent(context, ActFriendPage.class)));
		mTabHost.addTab(mTabHost.newTabSpec("FIVE").setIndicator("FIVE").setContent(new Intent(context, ActMorePage.class)));
		mTabHost.addTab(mTabHost.newTabSpec("SIX").setIndicator("SIX").setContent(new Intent(context, ActOrderOk.class)));

		// Selecting by tag opens the card page tab, at index 2.
		mTabHost.setCurrentTabByTag("THREE");

	}

	public void setTabGuidanceView(final ActMain actMain){
		SharedPreferences sp = actMain.getSharedPreferences("isFirst", Context.MODE_PRIVATE); 
		// A missing flag defaults to true, so a fresh install counts as the first run.
		boolean isFirst = sp.getBoolean("isFirst", true);

		if(isFirst){

			// The flag is written false before the guide is shown, so the guide appears only once
			// even if the user never taps it.
			SharedPreferences.Editor editor = sp.edit();
			editor.putBoolean("isFirst", false);
			editor.commit();

			final View view = actMain.findViewById(R.id.iv_card_first);
			actMain.viewShow(view);

			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					actMain.viewGone(view);
				}
			});

		}
		// This runs on every call, whether or not it is the first run.
		View brandTypeSelect = actMain.inflate(R.layout.brand_type_select);
		actMain.setBehindContentView(brandTypeSelect);
		actMain.initSlidingMenu();
	}

	/**
	 * Example: 1001 gives 3 and 2001 gives 1, while 3001 and any other code, such as 42, give 0.
	 */
	public int getIndexId(int messageType){
		int indexId = 0;
		if(messageType == 1001){ 
			indexId = 3;
		}
		else if(messageType == 2001){
			indexId = 1;
		}	
		else if(messageType == 3001){
			indexId = 0;
		}
		
		return indexId;
	}
}
