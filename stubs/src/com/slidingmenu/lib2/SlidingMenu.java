/*
 * Small replacement for the SlidingMenu library's SlidingMenu view (com.slidingmenu.lib2), which
 * no registry serves. It is an overlay over the activity's content: hidden while the content shows;
 * when shown, the menu (the behind view) takes the width less the behind offset on the left
 * (mode 0) or right (mode 1) side, with the shadow drawable at its edge, and the uncovered rest of
 * the content is dimmed by the fade degree; a tap there closes the menu. There is no swipe: the
 * menu opens and closes with toggle().
 */
package com.slidingmenu.lib2;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	private final View mFade;
	private final FrameLayout mBehind;
	private int mBehindOffset;
	private int mShadowWidth;
	private Drawable mShadowDrawable;

	public SlidingMenu(Context context) {
		super(context);
		setVisibility(GONE);
		setWillNotDraw(false);
		mFade = new View(context);
		mFade.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setMenuShowing(false);
			}
		});
		addView(mFade, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mBehind = new FrameLayout(context);
		mBehind.setClickable(true);
		addView(mBehind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.LEFT));
	}

	/** Puts the view in the menu, in place of the one before. */
	public void setMenu(View view) {
		mBehind.removeAllViews();
		if (view.getParent() instanceof ViewGroup) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		mBehind.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** How much of the content stays uncovered beside the open menu, in pixels. */
	/** Puts the menu on top of the activity's content (setContentView empties the content frame). */
	public void attachTo(Activity activity) {
		ViewGroup content = (ViewGroup) activity.getWindow().findViewById(android.R.id.content);
		if (content == null || getParent() == content) {
			return;
		}
		if (getParent() instanceof ViewGroup) {
			((ViewGroup) getParent()).removeView(this);
		}
		content.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setBehindOffset(int offset) {
		mBehindOffset = offset;
		requestLayout();
	}

	/** How dark the uncovered content gets while the menu is open, 0 to 1. */
	public void setFadeDegree(float degree) {
		int alpha = (int) (Math.max(0f, Math.min(1f, degree)) * 255);
		mFade.setBackgroundColor(Color.argb(alpha, 0, 0, 0));
	}

	/** 0: the menu is on the left; 1: on the right (2, both sides, shows it on the left). */
	public void setMode(int mode) {
		((LayoutParams) mBehind.getLayoutParams()).gravity = mode == 1 ? Gravity.RIGHT : Gravity.LEFT;
		requestLayout();
	}

	/** Kept for the callers: without swipe there is no touch area to set. */
	public void setTouchModeAbove(int mode) {
	}

	public void setShadowWidth(int width) {
		mShadowWidth = width;
		invalidate();
	}

	public void setShadowDrawable(int resId) {
		mShadowDrawable = getContext().getResources().getDrawable(resId);
		invalidate();
	}

	public boolean isMenuShowing() {
		return getVisibility() == VISIBLE;
	}

	/**
	 * Shows or hides the menu at once; the library's toggle slides the menu open and shut with an
	 * animation.
	 */
	public void toggle() {
		setMenuShowing(!isMenuShowing());
	}

	private void setMenuShowing(boolean showing) {
		setVisibility(showing ? VISIBLE : GONE);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		mBehind.getLayoutParams().width = Math.max(0, width - mBehindOffset);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mShadowDrawable != null && mShadowWidth > 0) {
			boolean right = ((LayoutParams) mBehind.getLayoutParams()).gravity == Gravity.RIGHT;
			int edge = right ? mBehind.getLeft() : mBehind.getRight();
			int left = right ? edge - mShadowWidth : edge;
			mShadowDrawable.setBounds(left, 0, left + mShadowWidth, getHeight());
			mShadowDrawable.draw(canvas);
		}
	}
}
