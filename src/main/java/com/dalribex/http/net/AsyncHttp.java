/*
 * Runs HttpTask requests through one shared thread pool and hands each finished task to its
 * HttpCallBack on a pool thread, not on the caller's thread.
 */
package com.dalribex.http.net;

import com.dalribex.http.bean.HttpTask;
import com.dalribex.http.callback.HttpCallBack;
import com.dalribex.utils.LogUtils;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class AsyncHttp {
	private static AsyncHttp instance = new AsyncHttp();
	/**
	 * Five core threads and at most eight, with ten queued tasks; beyond that DiscardOldestPolicy
	 * drops the oldest queued task, and that task's callback then never runs.
	 */
	private ThreadPoolExecutor executor = new ThreadPoolExecutor(5, 8, 3, TimeUnit.SECONDS,
			new ArrayBlockingQueue<Runnable>(10), new ThreadPoolExecutor.DiscardOldestPolicy());
	
	public static final int RESPONSE_CODE_OK = 200;
	
	public static AsyncHttp getInstance() {
		return instance;
	}

	private AsyncHttp() {

	}

	public void doTask(final HttpTask task, final HttpCallBack callBack) {
		doTask(task, callBack, null);
	}
	
	public void doTask(final HttpTask task, final HttpCallBack callBack,
			final String charset) {
		executor.execute(new Runnable() {
			public void run() {
				HttpTask newTask = task;
				// If request throws, the exception is logged and the callback still receives the
				// original task, whose response fields may be unset.
				try {
					newTask = new DealHttp(charset).request(newTask);
				} catch (Exception e) {
					LogUtils.exception(e);
				}
				if(callBack != null) {
					callBack.callBack(newTask);
				}
			}
		});
	}

}
