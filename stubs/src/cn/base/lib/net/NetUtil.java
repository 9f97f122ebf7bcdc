/*
 * Stands in for the pass SDK's helper library (cn.base.lib, also seen as cn.common.core), which no
 * registry serves: sends an action and its parameters to the pass server that ServerConfig names
 * (POST <base>/<action>, body and reply written by DataWriter) and hands the reply back on the
 * main thread. Transport failures are reported as "网络错误：...", a refusal by the server as
 * "操作失败：<its message>".
 */
package cn.base.lib.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import cn.base.lib.storage.ServerConfig;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class NetUtil {

	public interface NetCallback {
		/** Called before the request; false cancels it. */
		boolean onPreVerify();

		void onVerifyResult(ParamBundle bundle);

		void onError(String error);
	}

	private final Context context;
	private final String action;
	private final NetCallback callback;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public NetUtil(Context context, String action, NetCallback callback) {
		this.context = context;
		this.action = action;
		this.callback = callback;
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public void execute(ParamBundle... params) {
		if (callback != null && !callback.onPreVerify()) {
			return;
		}
		final ParamBundle request = params.length > 0 && params[0] != null ? params[0] : new ParamBundle();
		if (!isNetworkAvailable(context)) {
			deliver(null, "网络错误：没有可用的网络连接");
			return;
		}
		ServerConfig config = ServerConfig.getInstance(context);
		final String url = (config.isDebug() ? config.getTestUrl() : config.getReleaseUrl()) + "/" + action;
		new Thread("NetUtil-" + action) {
			@Override
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(30000);
					conn.setReadTimeout(30000);
					conn.setDoOutput(true);
					conn.setRequestMethod("POST");
					conn.setRequestProperty("Content-Type", "application/octet-stream");
					ByteArrayOutputStream body = new ByteArrayOutputStream();
					new DataWriter(body).writeObject(request);
					OutputStream out = conn.getOutputStream();
					out.write(body.toByteArray());
					out.close();
					int status = conn.getResponseCode();
					InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
					byte[] reply = in == null ? new byte[0] : StreamUtil.readFully(in, conn.getContentLength());
					conn.disconnect();
					if (status != HttpURLConnection.HTTP_OK) {
						deliver(null, "操作失败：" + new String(reply, "UTF-8"));
					} else {
						deliver((ParamBundle) new DataReader(new java.io.ByteArrayInputStream(reply)).readObject(), null);
					}
				} catch (Exception e) {
					deliver(null, "网络错误：" + e.getMessage());
				}
			}
		}.start();
	}

	private void deliver(final ParamBundle reply, final String error) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (callback == null) {
					return;
				}
				if (error != null) {
					callback.onError(error);
				} else {
					callback.onVerifyResult(reply);
				}
			}
		});
	}
}
