/*
 * Small replacement for xUtils 2's HttpUtils (com.lidroid.xutils), which no registry serves: a file
 * download over HttpURLConnection on a background thread, with the callbacks on the main thread.
 * autoResume asks for the rest of a partly written file (Range) and appends when the server answers
 * 206; autoRename renames the file to the name the server gives in Content-Disposition, if any.
 */
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtils {

	private final Handler mHandler = new Handler(Looper.getMainLooper());

	/**
	 * Returns nothing, so a download here cannot be stopped once started; xUtils 2's download
	 * returns an HttpHandler that can cancel it.
	 */
	public void download(final String url, final String target, final boolean autoResume,
			final boolean autoRename, final RequestCallBack<File> callBack) {
		callBack.onStart();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					final File file = fetch(url, new File(target), autoResume, autoRename, callBack);
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							callBack.onSuccess(new ResponseInfo<File>(file));
						}
					});
				} catch (final HttpException e) {
					fail(callBack, e);
				} catch (final Exception e) {
					fail(callBack, new HttpException(e));
				}
			}
		}).start();
	}

	private File fetch(String url, File file, boolean autoResume, boolean autoRename,
			final RequestCallBack<File> callBack) throws Exception {
		long have = autoResume && file.exists() ? file.length() : 0;
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
			if (have > 0) {
				connection.setRequestProperty("Range", "bytes=" + have + "-");
			}
			int status = connection.getResponseCode();
			if (status == 416 && have > 0) {
				return file;
			}
			if (status != 200 && status != 206) {
				throw new HttpException("HTTP " + status + " " + connection.getResponseMessage());
			}
			boolean append = status == 206;
			final long total = connection.getContentLength() < 0 ? -1
					: connection.getContentLength() + (append ? have : 0);
			File parent = file.getParentFile();
			if (parent != null) {
				parent.mkdirs();
			}
			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(file, append);
			try {
				byte[] buffer = new byte[8192];
				long done = append ? have : 0;
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
					done += n;
					final long current = done;
					// Posted once for every chunk read, so at most one call per 8 KB; xUtils 2
					// throttles onLoading to the callback's rate, once a second by default.
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							callBack.onLoading(total, current, false);
						}
					});
				}
			} finally {
				out.close();
				in.close();
			}
			String name = autoRename ? fileNameOf(connection.getHeaderField("Content-Disposition")) : null;
			if (name != null) {
				File renamed = new File(parent, name);
				if (file.renameTo(renamed)) {
					return renamed;
				}
			}
			return file;
		} finally {
			connection.disconnect();
		}
	}

	/** The filename of a Content-Disposition header, without any path, or null. */
	private static String fileNameOf(String disposition) {
		if (disposition == null) {
			return null;
		}
		int at = disposition.indexOf("filename=");
		if (at < 0) {
			return null;
		}
		String name = disposition.substring(at + 9).split(";")[0].trim().replace("\"", "");
		name = name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1);
		return name.length() == 0 ? null : name;
	}

	private void fail(final RequestCallBack<File> callBack, final HttpException e) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				callBack.onFailure(e, e.getMessage());
			}
		});
	}
}
