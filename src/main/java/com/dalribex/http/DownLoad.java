/*
 * Handles the app upgrade: checkVersion reads the update flags of the current user and shows an
 * optional or forced prompt, and choosing upgrade calls download. download builds a progress
 * dialog and downFile streams the file on a worker thread into the APK directory, updating the bar
 * per 1024-byte block. When a positive length is known, the handler gets a message, checks the
 * file's signature, deletes it on mismatch, or else opens the package installer and calls
 * UpdateExit.Exit.
 */
package com.dalribex.http;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.dalribex.bean.Me;
import com.dalribex.manage.ManageApp;
import com.dalribex.manage.ManageMe;
import com.dalribex.ui.ActLogo;
import com.dalribex.utils.AppUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 升级下载
 */
public class DownLoad {

	private Activity cont;
	private Handler handler;// 处理下载消息
	private ProgressDialog pBar;// 进度条
	private String FileName;// 文件名
	private UpdateExit ue;
	/**
	 * Byte length reported by the server for the last request, or -1 before a request or when it
	 * failed or gave none.
	 */
	private long URL_length = -1;
	private String sdDownLoadPath;

	public DownLoad(Activity cont, UpdateExit ue) {
		sdDownLoadPath = ManageApp.getAPKDir(cont);
		this.cont = cont;
		this.ue = ue;
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// The file is named from FileName, which download must have set before this
				// message arrives.
				File apk = new File(sdDownLoadPath + FileName);
				// A file whose signing does not pass AppUtils.isSignedLikeThisApp is removed, and
				// no installer opens and the app does not exit.
				if (!AppUtils.isSignedLikeThisApp(cont, apk)) {
					apk.delete();
					return;
				}
				Intent i = new Intent();
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				i.setAction(Intent.ACTION_VIEW);
				i.setDataAndType(
						Uri.fromFile(new File(sdDownLoadPath + FileName)),
						"application/vnd.android.package-archive");
				cont.startActivity(i);
				ue.Exit();
			}
		};
	}

	/**
	 * Acts only when getIsNeedUpdate is 1; then getIsForcedUpdate 0 shows a dismissible prompt and
	 * 1 a non-cancelable one, and any other values show nothing.
	 */
	public void checkVersion() {
		Me me = ManageMe.getMe(cont);
		if (me.getIsNeedUpdate() == 1) {
			if (me.getIsForcedUpdate() == 0) {
				new AlertDialog.Builder(cont)
						.setTitle("提示")
						.setMessage("Kaado有新的版本，请升级。")
						.setPositiveButton("升级",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface arg0,
											int arg1) {
										download(
												"http://updates.example/download/android/",
												"Dalribex.apk");
									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// Declining an optional update opens ActLogo before
										// leaving this screen through Exit.
										Intent i = new Intent(cont,
												ActLogo.class);
										cont.startActivity(i);

										ue.Exit();
										dialog.dismiss();
									}
								}).create().show();
			} else if (me.getIsForcedUpdate() == 1) {
				// setCancelable(false) means back cannot dismiss this prompt; the user must
				// upgrade or exit.
				new AlertDialog.Builder(cont).setTitle("提示").setCancelable(false)
						.setMessage("Kaado有新的版本，请升级。")
						.setPositiveButton("升级",new android.content.DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface arg0,int arg1) {
										download("http://updates.example/download/android/", "Dalribex.apk");
									}
								})
						.setNegativeButton("退出",
								new DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(DialogInterface arg0, int arg1) {
										ue.Exit();
									}
								}).create()
						.show();
			}
		}
	}

	public void download(String URL, String FileName) {
		this.FileName = FileName;
		pBar = new ProgressDialog(cont);
		pBar.setTitle("提示");
		pBar.setMessage("下载中请稍候...");
		pBar.setCancelable(false);
		pBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		downFile(URL + FileName);
	}

	private void downFile(final String url) {
		pBar.show();
		new Thread() {
			public void run() {
				try {
					InputStream is = null;
					try {
						is = HttpConnection(url);
					} catch (Exception e) {
						e.printStackTrace();
					}
					FileOutputStream fileOutputStream = null;
					// Read only after HttpConnection returned, so this is the length from this
					// request, or -1 if the connection failed or the length is unknown.
					long length = URL_length;
					if (is != null) {
						// An unknown length is replaced by a fixed fallback, so the bar still has
						// a maximum and the install message is still sent.
						if (length < 0)
							length = 1740800;
						File file = new File(sdDownLoadPath, FileName);
						// Creates the APK directory if it is absent before the file is opened for
						// writing.
						file.getParentFile().mkdirs();
						fileOutputStream = new FileOutputStream(file);
						byte[] buf = new byte[1024];
						int ch = -1;
						int count = 0;
						// The bar counts whole kilobytes: a length of 2,048,000 bytes gives max
						// 2000, and after 512,000 bytes are read the progress is 500.
						int max = Integer.valueOf((length / 1024) + "");
						pBar.setMax(max);
						while ((ch = is.read(buf)) != -1) {
							fileOutputStream.write(buf, 0, ch);
							count += ch;
							int now = Integer.valueOf(count / 1024);
							pBar.setProgress(now);
						}
					}
					if (fileOutputStream != null) {
						fileOutputStream.flush();
						fileOutputStream.close();
					}
					// Failed connections leave length at -1 and a reported length of 0 stays 0, so
					// neither triggers the install handler.
					if (length > 0) {
						handler.sendEmptyMessage(0);
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// The dialog closes whether or not the download succeeded.
				pBar.cancel();
			}
		}.start();
	}

	private InputStream HttpConnection(String Url) throws Exception {
		InputStream instream = null;
		// Reset first so a failure below leaves -1 rather than the length from an earlier call.
		URL_length = -1;
		HttpClient httpclient = new DefaultHttpClient();
		HttpGet httpget;
		try {
			httpget = new HttpGet(Url);
			HttpResponse response;
			response = httpclient.execute(httpget);
			HttpEntity entity = response.getEntity();
			instream = entity.getContent();
			// HttpEntity reports a negative length when the server sends none, which downFile then
			// treats as unknown.
			URL_length = entity.getContentLength();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Any exception is printed and swallowed, so callers see null instead of an error.
		return instream;
	}

	/**
	 * Lets the host screen decide how to leave once an install starts or the user declines.
	 */
	public interface UpdateExit {

		void Exit();
	}
}
