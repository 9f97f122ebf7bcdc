/*
 * Gives a wheel its item strings, the item count and the maximum length.
 */
package com.dalribex.view.wheelview;

public interface WheelAdapter {

	String getItem(int index);

	int getItemsCount();

	int getMaximumLength();
	
}
