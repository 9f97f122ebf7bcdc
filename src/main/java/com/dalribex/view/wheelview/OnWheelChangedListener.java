/*
 * Callback that receives a wheel's old and new value when it changes.
 */
package com.dalribex.view.wheelview;

public interface OnWheelChangedListener {

	void onChanged(WheelView wheel, int oldValue, int newValue);

}
