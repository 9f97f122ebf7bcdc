/*
 * Turns a ViewPager into an auto-slider that moves back and forth between the first and the last
 * page. A Handler message (what 0) moves the pager one page, queues itself again after slideSpeed
 * ms, and flips direction at either end. Slides start with setIsLeftRightSlide(true) or on attach,
 * and stop on detach. setSize must give the page count first.
 */
package com.dalribex.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class CustomViewPager extends ViewPager {

	private int size;
	private boolean slide;
	private int direction;
	private int slideSpeed = 2000;

	public CustomViewPager(Context context) {
		this(context, null);
	}

	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setSize(int size) {
		this.size = size;
	}

	public void setSlideSpeed(int slideSpeed) {
		this.slideSpeed = slideSpeed;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The hasMessages check keeps this from starting a second chain when setIsLeftRightSlide
		// already queued a message.
		if (slide && !handler.hasMessages(0)) {
			handler.sendEmptyMessageDelayed(0, slideSpeed);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Clears every pending tick, so the handler stops moving a pager that is no longer shown.
		handler.removeCallbacksAndMessages(null);
		super.onDetachedFromWindow();
	}

	public void setIsLeftRightSlide(boolean slide) {
		this.slide = slide;
		if (slide) {
			handler.sendEmptyMessageDelayed(0, slideSpeed);
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Trace with size 3 from page 0: it moves to 1, then to 2, where 2+1==3 sets direction
			// to 1. It then moves back to 1 and to 0, which sets direction to 0 again.
			if (direction == 0) {
				if (viewPager.getCurrentItem() < size)
					viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
				if (viewPager.getCurrentItem() + 1 == size)
					direction = 1;
			} else {
				if (viewPager.getCurrentItem() < size)
					viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
				if (viewPager.getCurrentItem() == 0)
					direction = 0;
			}
			// The chain ends after the next tick once slide is false.
			if (slide && size > 0) {
				handler.sendEmptyMessageDelayed(0, slideSpeed);
			}
		}
	};
	private CustomViewPager viewPager = this;
	
}
