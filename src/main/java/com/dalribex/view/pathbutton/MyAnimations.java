/*
 * Drives a fan of buttons held in a ViewGroup. The in animation shows each child, makes it
 * clickable and slides it down from above its resting place while it fades in. The out animation
 * slides each child back up while it fades out; after the duration it hides every child and
 * signals the listener. The runs counter ties the two together, so an out whose timer fires after
 * a newer in leaves the buttons visible. The spacing is a static pixel distance shared by all
 * instances.
 */
package com.dalribex.view.pathbutton;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;

/**
 * The fan-out button menu: "in" drops the buttons of the wrapper out of the menu button one below
 * the other and makes them clickable; "out" draws them back, hides them and then calls
 * animationEnd.isAnimationEnd().
 */
public class MyAnimations {

	public interface animationEnd {
		void isAnimationEnd();
	}

	/** Distance in px between two buttons of the fan; set by initOffset. */
	private static int yOffset = 60;

	private animationEnd end;
	/**
	 * Counts the in and out runs started so far; an out run compares its own number with this to
	 * tell whether it is still the latest.
	 */
	private int runs;

	public MyAnimations(animationEnd end) {
		this.end = end;
	}

	public static void initOffset(Context context) {
		// Converts 60 dp to pixels for the current screen. The field is static, so this applies to
		// every instance, and 60 px is used until it is called.
		yOffset = (int) (60 * context.getResources().getDisplayMetrics().density);
	}

	public void startAnimationsIn(ViewGroup viewgroup, int durationMillis) {
		// Bumping the counter makes any out still waiting on its timer skip the hide.
		runs++;
		viewgroup.setVisibility(View.VISIBLE);
		for (int i = 0; i < viewgroup.getChildCount(); i++) {
			View button = viewgroup.getChildAt(i);
			button.setVisibility(View.VISIBLE);
			button.setClickable(true);
			button.setFocusable(true);
			button.startAnimation(fan(i, durationMillis, true));
		}
	}

	public void startAnimationsOut(ViewGroup viewgroup, int durationMillis) {
		for (int i = 0; i < viewgroup.getChildCount(); i++) {
			View button = viewgroup.getChildAt(i);
			button.setClickable(false);
			button.setFocusable(false);
			button.startAnimation(fan(i, durationMillis, false));
		}
		// The buttons are hidden once the animation's time is over, drawn or not, unless "in" ran
		// again meanwhile.
		final ViewGroup buttons = viewgroup;
		// The run number taken here is compared again when the timer fires.
		final int run = ++runs;
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				// A newer in or out has started since this one, so this run neither hides the
				// buttons nor calls end.
				if (run != runs) {
					return;
				}
				for (int i = 0; i < buttons.getChildCount(); i++) {
					// Clearing first removes the finished animation from each child before it is
					// hidden.
					buttons.getChildAt(i).clearAnimation();
					buttons.getChildAt(i).setVisibility(View.GONE);
				}
				if (end != null) {
					end.isAnimationEnd();
				}
			}
		}, durationMillis);
	}

	private static Animation fan(int index, int durationMillis, boolean in) {
		// Child i moves between its place and (i + 1) spacings above it: with the default 60 px,
		// child 0 uses -60 and child 2 uses -180.
		float distance = -yOffset * (index + 1);
		AnimationSet set = new AnimationSet(true);
		set.addAnimation(in ? new TranslateAnimation(0, 0, distance, 0) : new TranslateAnimation(0, 0, 0, distance));
		set.addAnimation(in ? new AlphaAnimation(0f, 1f) : new AlphaAnimation(1f, 0f));
		set.setDuration(durationMillis);
		return set;
	}
}
