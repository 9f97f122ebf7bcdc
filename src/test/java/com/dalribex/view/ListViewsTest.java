/*
 * Drives WheelView and HeadListView inside a Robolectric activity with hand-made touch events, and
 * checks which items and refresh callbacks result. Both tests lay the view out with fixed sizes
 * before any touch.
 */
package com.dalribex.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;

import com.dalribex.view.wheelview.ArrayWheelAdapter;
import com.dalribex.view.wheelview.OnWheelChangedListener;
import com.dalribex.view.wheelview.WheelView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The pickers and pull-to-refresh lists the screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class ListViewsTest {

	/**
	 * Each event is dispatched at x 10 with its down time equal to its event time, then recycled.
	 * A gesture is therefore built from separate calls, one per action.
	 */
	private static void touch(View v, int action, float y) {
		long t = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(t, t, action, 10, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	/**
	 * EXACTLY specs fix the size without a window, so measuring and child layout run as they would
	 * on a screen.
	 */
	private static void layout(View v, int w, int h) {
		v.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
		v.layout(0, 0, w, h);
	}

	@Test
	public void wheelMovesByDragAndTellsEveryChange() {
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		WheelView wheel = new WheelView(act, null);
		wheel.setVisibleItems(5);
		wheel.setAdapter(new ArrayWheelAdapter<String>(new String[] { "1990", "1991", "1992", "1993" }));
		final List<String> changes = new ArrayList<String>();
		wheel.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView w, int oldValue, int newValue) {
				changes.add(oldValue + ">" + newValue);
			}
		});
		layout(wheel, 300, 500);

		// Setting 2 twice and then the out-of-range 9 leaves item 2. The listener sees only the
		// first change, 0>2.
		wheel.setCurrentItem(2);
		wheel.setCurrentItem(2);
		wheel.setCurrentItem(9);
		assertEquals("1992", wheel.getAdapter().getItem(wheel.getCurrentItem()));

		// dragging up by more than two rows moves to the last item, not past it
		touch(wheel, MotionEvent.ACTION_DOWN, 400);
		// From item 2 only item 3 remains, so the drag ends there and reports a single change,
		// 2>3.
		touch(wheel, MotionEvent.ACTION_MOVE, 100);
		touch(wheel, MotionEvent.ACTION_UP, 10);
		assertEquals(3, wheel.getCurrentItem());
		assertEquals("[0>2, 2>3]", changes.toString());
	}

	@Test
	public void pullDownRefreshesAndRowsSitBehindOneHeader() {
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		HeadListView list = new HeadListView(act, null);
		// A one-slot array lets the anonymous listener count its calls.
		final int[] refreshes = { 0 };
		list.setonRefreshListener(new HeadListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				refreshes[0]++;
			}
		});
		list.setAdapter(new ArrayAdapter<String>(act, android.R.layout.simple_list_item_1, new String[] { "a", "b" }));
		act.setContentView(list);
		layout(list, 480, 800);
		// Runs posted main-thread work, so the list's children exist before getChildAt is called.
		ShadowLooper.idleMainLooper();

		// The list adds one header row, so adapter item "a" sits at position 1 and the second
		// child maps back to 1.
		assertEquals(1, list.getHeaderViewsCount());
		assertEquals("a", list.getItemAtPosition(1));
		assertEquals(1, list.getPositionForView(list.getChildAt(1)));

		// a short pull does nothing, a long one refreshes once until completed
		touch(list, MotionEvent.ACTION_DOWN, 10);
		// A pull of 30 px is too short to refresh.
		touch(list, MotionEvent.ACTION_MOVE, 40);
		touch(list, MotionEvent.ACTION_UP, 40);
		assertEquals(0, refreshes[0]);
		touch(list, MotionEvent.ACTION_DOWN, 10);
		// A pull of 690 px fires onRefresh once.
		touch(list, MotionEvent.ACTION_MOVE, 700);
		touch(list, MotionEvent.ACTION_UP, 700);
		assertEquals(1, refreshes[0]);
		touch(list, MotionEvent.ACTION_DOWN, 10);
		// No MOVE is sent here. While the refresh is still open this pull is ignored; after
		// onRefreshComplete the same DOWN/UP pair counts again.
		touch(list, MotionEvent.ACTION_UP, 700);
		assertEquals(1, refreshes[0]);
		list.onRefreshComplete();
		touch(list, MotionEvent.ACTION_DOWN, 10);
		touch(list, MotionEvent.ACTION_UP, 700);
		assertTrue(refreshes[0] == 2);
	}
}
