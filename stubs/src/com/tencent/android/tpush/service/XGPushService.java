/*
 * Stand-in for the XG push SDK's XGPushService (com.tencent.android.tpush.service), which no
 * registry serves. There is no push server to keep a connection to; the service only runs.
 */
package com.tencent.android.tpush.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class XGPushService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
