/*
 * A started service runs a worker thread that, every two seconds, takes the first task from
 * ManageServiceTask and hands its data to its Deal. serviceState lets ActLogo skip starting it
 * again, and isrun ends the loop after onDestroy.
 */
package com.dalribex.service;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.dalribex.manage.ManageServiceTask;
import com.dalribex.utils.LogUtils;

public class MainService extends Service implements Runnable {

	/**
	 * ActMainPage casts this to ActMain to pass on order results.
	 */
	public static Activity mainAct;
	public static boolean serviceState = false;

	private byte[] lock = new byte[0];

	private boolean isrun;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		new IntentFilter().addAction("android.net.conn.CONNECTIVITY_CHANGE");
		
		
		isrun = true;

		serviceState = true;
		
		Thread t = new Thread(this);
		t.start();
	}

	@Override
	public void run() {
		// Each pass handles at most one task, so five queued tasks take about ten seconds. Errors
		// from getFirstTask are ignored, but an exception thrown by deal is not caught and ends
		// the thread.
		while (isrun) {
			ServiceTask task = null;
			try {
				task = ManageServiceTask.getInstance().getFirstTask();
			} catch (Exception e) {}
			if (task != null) {
				task.getDeal().deal(task.getData());
			}

			try {
				Thread.sleep(2000);
			} catch (Exception e) {
				LogUtils.exception(e);
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The loop sees this only after its current sleep, so up to two seconds pass before it
		// stops.
		isrun = false;
		
		serviceState = false;
	}
}
