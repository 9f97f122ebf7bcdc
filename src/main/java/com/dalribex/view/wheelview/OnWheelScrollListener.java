/*
 * Callbacks fired when a wheel starts and stops scrolling.
 */
package com.dalribex.view.wheelview;

public interface OnWheelScrollListener {

	void onScrollingStarted(WheelView wheel);

	void onScrollingFinished(WheelView wheel);

}
