/*
 * Runs database jobs on a shared background pool and hands each result to an optional callback
 * under the name the caller supplied. The single instance owns both the pool and one lock, so
 * every job passed to deal runs its DBDeal and then its callback inside the same synchronized
 * block, and only one job executes at a time even with several pool threads.
 */
package com.dalribex.db.async;

import com.dalribex.db.callback.DBCallBack;
import com.dalribex.db.callback.DBDeal;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class AsyncData {

	private static AsyncData instance = new AsyncData();
	private byte[] lock = new byte[0];
	/**
	 * Pool of 5 core and up to 8 threads with idle extras kept 180 seconds and a queue of 10; once
	 * 8 threads are busy and 10 jobs wait, a new job evicts the oldest queued one, whose callback
	 * then never fires.
	 */
	private ThreadPoolExecutor executor = new ThreadPoolExecutor(5, 8, 180,
			TimeUnit.SECONDS, new ArrayBlockingQueue<Runnable>(10),
			new ThreadPoolExecutor.DiscardOldestPolicy());

	private AsyncData() {

	}

	public static AsyncData getInstance() {
		return instance;
	}

	public void deal(final String name, final DBCallBack callBack,
			final DBDeal deal) {
		executor.execute(new Runnable() {

			@Override
			public void run() {
				synchronized (lock) {
					// The DBDeal always receives null; the returned object goes to the callback
					// unchanged.
					Object data = deal.deal(null);
					if (callBack != null) {
						callBack.dbTaskFinish(name, data);
					}
				}
			}
		});
	}
}
