/*
 * A JUnit run listener that, after each test, finds every java.util.Timer thread in the JVM and
 * empties its task queue through reflection. Tasks that one test scheduled can then no longer run
 * while the next test is going.
 */
package com.dalribex;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

import java.lang.reflect.Method;

/**
 * Ends the app's timers when a test ends (the advert pager's, the resend countdown's...): on a phone
 * they die with the app's process, here they would post into the next test's main looper.
 */
public class StopTimers extends RunListener {

	@Override
	public void testFinished(Description description) throws Exception {
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getClass().getName().equals("java.util.TimerThread")) {
				java.lang.reflect.Field f = t.getClass().getDeclaredField("queue");
				f.setAccessible(true);
				Object queue = f.get(t);
				Method clear = queue.getClass().getDeclaredMethod("clear");
				clear.setAccessible(true);
				// The queue is cleared while holding the queue's own monitor, the lock Timer's
				// code takes whenever it changes the queue.
				synchronized (queue) {
					clear.invoke(queue);
				}
			}
		}
	}
}
