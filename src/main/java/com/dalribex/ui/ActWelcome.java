/*
 * Splash screen that checks the app version when a network is available, then moves on to ActLogo
 * after a minimum display time. With a network, the version answer is stored in the Me profile,
 * and the screen either hands control to DownLoad's update check or schedules the move on. Without
 * a network, a dialog offers to close the app while the move is scheduled anyway. Whichever comes
 * first wins, because the delayed step skips a screen that is finishing.
 */
package com.dalribex.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;

import com.dalribex.annotaion.HttpMethod;
import com.dalribex.api.PassportAPI;
import com.dalribex.base.BaseAct;
import com.dalribex.bean.Me;
import com.dalribex.bean.Version;
import com.dalribex.enums.TaskType;
import com.dalribex.http.DownLoad;
import com.dalribex.http.bean.HttpTask;
import com.dalribex.manage.ManageMe;
import com.dalribex.utils.BeanUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 启动界面
 */
public class ActWelcome extends BaseAct {

	/**
	 * Elapsed-realtime mark taken in onCreateAct, from which openNext measures how long the splash
	 * has been shown.
	 */
	private long startTime;

	@Override
	public void onCreateAct(Bundle savedInstanceState) {
		super.onCreateAct(savedInstanceState);
		setLayout(R.layout.logo);
		startTime = SystemClock.elapsedRealtime();
		if (hasNet()) {
			try {
				new PassportAPI(this).CheckVersion(ActApplication.getInstance()
						.getVersionName(), this);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			toastNoNet();
			AlertDialog dialog = new AlertDialog.Builder(this).create();
			dialog.setTitle("提示: ");
			dialog.setMessage("抱歉,您当前没有网络!");
			dialog.setCanceledOnTouchOutside(false);
			dialog.setButton("确定", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					ActWelcome.this.finish();

				}
			});
			dialog.show();
			openNext();
		}
	}

	private void openNext() {

		// After more than 3000 ms the remainder is negative, and the handler runs the step
		// straight away.
		long resultTime = SystemClock.elapsedRealtime() - startTime;
		// Keeps the splash up for at least 3000 ms; e.g. 1200 ms elapsed leaves 1800 ms of wait.
		long time = 3000L - resultTime;
		// wait out the rest of the minimum welcome time without holding the main thread; a screen
		// closed meanwhile (Back, or the no-network dialog's button) opens nothing
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				if (!isFinishing()) {
					openAct(ActLogo.class);
					finish();
				}
			}
		}, time);
	}

	@HttpMethod(TaskType.tsCheckVersion)
	public void tsCheckVersion(HttpTask task) {
		// A missing stored profile is replaced by a new Me, so the version fields can still be
		// saved.
		Me me = ManageMe.getMe(getContext());
		if (me == null) {
			me = new Me();
		}
		try {
			JSONObject jsonObject = new JSONObject(task.getData());
			if (backResult(jsonObject)) {
				Version version = BeanUtils.nowBean(Version.class, jsonObject);
				me.setIsNeedUpdate(version.getIs_need_update());
				me.setIsForcedUpdate(version.getIs_forced_update());
				me.setIsRemind(version.getIs_remind());
				me.setVersion(version.getVersion());
				ManageMe.setMe(getContext(), me);
				// When an update is needed, control passes to DownLoad, whose exit callback closes
				// the splash; only a version that needs no update continues to ActLogo. A failed
				// answer shows the server message and a parse error is only printed, and both
				// leave the splash open.
				if (version.getIs_need_update() == 1) {
					new DownLoad(this, new DownLoad.UpdateExit() {

						@Override
						public void Exit() {
							closeAct();
						}
					}).checkVersion();
				} else {
					openNext();
				}
			} else {
				toast(backMessage(jsonObject));
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
