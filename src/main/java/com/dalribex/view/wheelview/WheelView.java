/*
 * A custom View that draws a vertical picker: rows of adapter text spaced at twice the text size,
 * with the current row centred over a tinted band. While the finger moves, touch input only
 * records a drag offset. On release it turns the gesture into a row count and goes through
 * setCurrentItem, which keeps the index in range, skips changes that change nothing and notifies
 * listeners. Measurement is based on the widest item and the visible row count.
 */
package com.dalribex.view.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A picker wheel: shows visible items of the adapter around the current one, in the middle row.
 * Dragging up or down moves the current item by whole rows; a tap on a row picks it. Every change of the current item,
 * by drag or by setCurrentItem, is told to the changing listeners.
 */
public class WheelView extends View {

	private WheelAdapter adapter;
	private int currentItem = 0;
	private int visibleItems = 5;
	/**
	 * Listeners are notified from a copy of this list, so a listener may add another one while it
	 * is being notified.
	 */
	private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint centerPaint = new Paint();
	private float downY;
	private float dragOffset;

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
				context.getResources().getDisplayMetrics()));
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setColor(Color.BLACK);
		centerPaint.setColor(0x3300A0E0);
	}

	public WheelAdapter getAdapter() {
		return adapter;
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		// Keeps the current index inside a shorter adapter; an empty adapter leaves it at 0.
		if (adapter != null && currentItem >= adapter.getItemsCount()) {
			currentItem = Math.max(0, adapter.getItemsCount() - 1);
		}
		requestLayout();
		invalidate();
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * Indexes outside the adapter are ignored.
	 */
	public void setCurrentItem(int index) {
		// Setting the same index again returns early, so listeners hear only about real changes.
		if (adapter == null || index < 0 || index >= adapter.getItemsCount() || index == currentItem) {
			return;
		}
		int old = currentItem;
		currentItem = index;
		invalidate();
		for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners)) {
			listener.onChanged(this, old, index);
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	private int getItemHeight() {
		// Each row is twice the text size, so 18 sp at density 1 gives 36 px rows.
		return (int) (textPaint.getTextSize() * 2);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int maxLength = adapter == null ? 0 : adapter.getMaximumLength();
		// The width fits maxLength + 2 widths of the digit 0, plus padding; a widest item of 4
		// characters allows room for 6 digits.
		int width = (int) (textPaint.measureText("0") * (maxLength + 2)) + getPaddingLeft() + getPaddingRight();
		int height = getItemHeight() * visibleItems + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int itemHeight = getItemHeight();
		// This is the top of the middle row, the one the tinted band covers.
		float centerTop = (getHeight() - itemHeight) / 2f;
		canvas.drawRect(0, centerTop, getWidth(), centerTop + itemHeight, centerPaint);
		if (adapter == null) {
			return;
		}
		// Subtracting the mean of ascent and descent centres the glyphs vertically within the
		// band.
		float baseline = centerTop + itemHeight / 2f - (textPaint.descent() + textPaint.ascent()) / 2f;
		// Draws one row more than half the visible count on each side, so rows sliding in during a
		// drag are already drawn; 5 visible items draw up to 7 rows.
		int half = visibleItems / 2 + 1;
		for (int i = currentItem - half; i <= currentItem + half; i++) {
			if (i < 0 || i >= adapter.getItemsCount()) {
				continue;
			}
			String text = adapter.getItem(i);
			if (text != null) {
				canvas.drawText(text, getWidth() / 2f, baseline + (i - currentItem) * itemHeight + dragOffset, textPaint);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || adapter == null) {
			return super.onTouchEvent(event);
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = event.getY();
			dragOffset = 0;
			if (getParent() != null) {
				// Stops a scrolling parent from taking the vertical drag away from the wheel.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// The offset only shifts the drawn text; currentItem changes only on release.
			dragOffset = event.getY() - downY;
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// With 36 px rows, a move under 9 px counts as a tap. A tap 40 px below the centre
			// gives round(40 / 36) = 1, the next item, while an upward drag of -80 px gives
			// round(80 / 36) = 2 items forward.
			float dy = event.getY() - downY;
			// a drag moves by the rows dragged; a tap picks the row tapped
			int rows = Math.abs(dy) < getItemHeight() / 4f
					? Math.round((event.getY() - getHeight() / 2f) / getItemHeight())
					: Math.round(-dy / getItemHeight());
			dragOffset = 0;
			// Clamping turns a drag past either end into the first or last item, where
			// setCurrentItem would otherwise ignore the index.
			int target = Math.max(0, Math.min(adapter.getItemsCount() - 1, currentItem + rows));
			setCurrentItem(target);
			invalidate();
			break;
		}
		// Consumes every event so the wheel keeps receiving the rest of the gesture.
		return true;
	}
}
