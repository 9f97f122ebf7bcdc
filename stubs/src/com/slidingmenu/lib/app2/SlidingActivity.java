/*
 * Small replacement for the SlidingMenu library's SlidingActivity (com.slidingmenu.lib.app2), which
 * no registry serves: an Activity with a SlidingMenu laid over its content. Nothing is added to
 * the window in onCreate (subclasses may still request window features there); the menu joins
 * the content in onPostCreate and again after each setContentView. findViewById also finds the
 * views of the behind (menu) view.
 */
package com.slidingmenu.lib.app2;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.slidingmenu.lib2.SlidingMenu;

public class SlidingActivity extends Activity {

	private SlidingMenu mSlidingMenu;
	private boolean mPostCreated;

	public SlidingMenu getSlidingMenu() {
		if (mSlidingMenu == null) {
			mSlidingMenu = new SlidingMenu(this);
		}
		return mSlidingMenu;
	}

	public void setBehindContentView(View view) {
		getSlidingMenu().setMenu(view);
	}

	public void toggle() {
		getSlidingMenu().toggle();
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Here the activity goes on even when no behind view was set; the library's
		// SlidingActivity throws IllegalStateException in onPostCreate in that case.
		mPostCreated = true;
		attachMenu();
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		attachMenu();
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		attachMenu();
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		super.setContentView(view, params);
		attachMenu();
	}

	@Override
	public <T extends View> T findViewById(int id) {
		T view = super.findViewById(id);
		if (view == null && mSlidingMenu != null) {
			view = mSlidingMenu.findViewById(id);
		}
		return view;
	}

	private void attachMenu() {
		if (mPostCreated) {
			getSlidingMenu().attachTo(this);
		}
	}
}
