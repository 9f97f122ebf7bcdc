/*
 * Handles incoming push text messages: each message's content is turned into a PushMessage, and it
 * is kept only if it is meant for everyone, for the logged-in user, or is of type 4001. Types 3001
 * and 2001 become system notifications when ActMain is not the top activity. Messages with type 2
 * bump a per-type counter in CachePush and are broadcast on the MAIN_PUSH action. A 4001 message
 * received on Wi-Fi starts a version check, and a mismatch downloads an APK on a background
 * thread, which then hands off to the handler to open the installer. The context field, set in
 * onTextMessage, is shared by checkWifi, the download thread and the handler, so onTextMessage
 * must run before any of them.
 */
package com.dalribex.push;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;

import com.dalribex.bean.Me;
import com.dalribex.bean.MeUser;
import com.dalribex.bean.PushMessage;
import com.dalribex.cache.CachePush;
import com.dalribex.enums.PushType;
import com.dalribex.manage.ManageApp;
import com.dalribex.manage.ManageMe;
import com.dalribex.manage.ManageNotification;
import com.dalribex.ui.ActApplication;
import com.dalribex.ui.ActMain;
import com.dalribex.ui.R;
import com.dalribex.utils.AppUtils;
import com.dalribex.utils.BeanUtils;
import com.dalribex.utils.StringUtils;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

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

public class PushMsgReceiver extends XGPushBaseReceiver {

	/**
	 * 联网后自动更新 URL_length 文件的长度 sdDownLoadPath sd卡下载路径 fileName 文件名字 URL 远程地址
	 */
	private long URL_length = -1;

	/**
	 * The download thread posts here so the install screen is started through this handler, not
	 * from the download thread. FLAG_ACTIVITY_NEW_TASK is needed because the context is not an
	 * Activity.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Intent intent = new Intent();
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setAction(Intent.ACTION_VIEW);
			// This path must name the same file the thread wrote with new File(sdDownLoadPath,
			// fileName), which holds when the directory string ends with a separator.
			intent.setDataAndType(Uri.fromFile(new File(sdDownLoadPath + fileName)), "application/vnd.android.package-archive");
			context.startActivity(intent);
		}
	};
	private String sdDownLoadPath;
	private String fileName;
	private String URL;
	private Context context;

	@Override
	public void onUnregisterResult(Context context, int errorCode) {}

	@Override
	public void onTextMessage(Context context, XGPushTextMessage message) {
		// Each message overwrites this, and later Wi-Fi checks and installs use the latest one.
		this.context=context;
		if(StringUtils.isNotBlank(message.getContent())){
			PushMessage msg = BeanUtils.nowBean(PushMessage.class,message.getContent());
			Me me = ManageMe.getMe(context);
			// A userid of 0 means everyone. Any other id passes only when it matches the stored Me
			// and MeUser.isLogin is true, and type 4001 passes regardless. Example: userid 17 with
			// me id 17 but isLogin false is dropped unless the type is 4001.
			if(msg.getUserid()==0 || (me !=null && me.getId() == msg.getUserid() && MeUser.isLogin) || msg.getMessage_type() == 4001){
				int message_type=msg.getMessage_type();
				// The branch is empty on purpose: with ActMain on top, no notification is posted,
				// but the broadcast below still goes out.
				if(isTopActivity(context)){
				}else{
					if(message_type==3001||message_type==2001){
						sendMsg(context, msg);
					}
				}
				if(message_type==4001){
					// 仅在wifi下自动升级
					if(checkWifi()){
						versionUpgrade(msg);
					}
				}else{
					// Only type 2 messages update the unread counter (addCount, then outType). The
					// broadcast carries messageType to any receiver registered for MAIN_PUSH.
					if(msg.getType()==2){
						new CachePush(context).addCount(message_type);
						new CachePush(context).outType(message_type);
						Intent intent=new Intent();
						intent.setAction("com.dalribex.ui.MAIN_PUSH");
						intent.putExtra("messageType", message_type);
						context.sendBroadcast(intent);
					}
				}
			}
		}
	}

	/**
	 * Versions are compared by exact string equality, so any difference, older or newer, triggers
	 * a download. Only messages with sys "android" download anything. Exceptions before the thread
	 * starts, such as a null local version name, are printed and swallowed.
	 */
	private void versionUpgrade(PushMessage msg) {
		try {
			String localVersionName = ActApplication.getInstance().getVersionName();
			String versionName = msg.getVersion();
			if(!localVersionName.equals(versionName)){
				if("android".equals(msg.getSys())){
					URL = "http://app-updates.example/download/android/";
					fileName = "Dalribex.apk";
					final String url = URL + fileName;
					sdDownLoadPath = ManageApp.getAPKDir(context);
					new Thread(){
						public void run() {
							try {
								FileOutputStream fileOutputStream = null;
								InputStream inputStream = null;
								try {
									inputStream = HttpConnection(url);
								} catch (Exception e) {
									e.printStackTrace();
								}
								long length = URL_length;
								if (inputStream != null) {
									// An unknown length (-1) is swapped for a fixed positive value
									// so the install check still passes. The length does not limit
									// how much is read.
									length = (length < 0 ? 1740800 : length);
									byte[] buffer = new byte[1024];
									int len = 0;
									File file = new File(sdDownLoadPath, fileName);
									// Creates the APK directory when it does not exist yet.
									file.getParentFile().mkdirs();
									fileOutputStream = new FileOutputStream(file);
									while ((len = inputStream.read(buffer)) != -1) {
										fileOutputStream.write(buffer, 0, len);
									}
								}
								if (fileOutputStream != null) {
									fileOutputStream.flush();
									fileOutputStream.close();
								}
								// When the request threw before a stream was obtained, length
								// keeps the -1 from HttpConnection, so no install is offered.
								// Otherwise the file must also pass AppUtils.isSignedLikeThisApp.
								if (length > 0 && AppUtils.isSignedLikeThisApp(context, new File(sdDownLoadPath + fileName))) {
									handler.sendEmptyMessage(0);
								}
							}catch (ClientProtocolException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}.start();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Sends a blocking GET and returns the unread entity stream. Errors inside the try are printed
	 * and give null, with URL_length left at -1.
	 */
	private InputStream HttpConnection(String Url) throws Exception {
		URL_length = -1;
		InputStream instream = null;
		HttpClient client = new DefaultHttpClient();
		try {
			HttpGet http = new HttpGet(Url);
			HttpResponse response = client.execute(http);
			HttpEntity entity = response.getEntity();
			instream = entity.getContent();
			URL_length = entity.getContentLength();

		} catch (Exception e) {
			e.printStackTrace();
		}

		return instream;
	}

	/**
	 * Wi-Fi counts only when it is enabled and an IP address is assigned. getIpAddress gives 0
	 * without one, and a null WifiInfo is treated as 0. The context field must already be set.
	 */
	public boolean checkWifi() {
		WifiManager mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
		int ipAddress = wifiInfo == null ? 0 : wifiInfo.getIpAddress();
		if (mWifiManager.isWifiEnabled() && ipAddress != 0) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void onSetTagResult(Context context, int errorCode, String tagName) {

	}

	@Override
	public void onRegisterResult(Context context, int errorCode, XGPushRegisterResult message) {

	}

	@Override
	public void onDeleteTagResult(Context context, int errorCode, String tagName) {

	}

	@Override
	public void onNotifactionShowedResult(Context context, XGPushShowedResult notifiShowedRlt) {

	}

	@Override
	public void onNotifactionClickedResult(Context context, XGPushClickedResult message) {

	}
	
	/**
	 * Each message gets its own notification, listed in ManageNotification under its PushType, so
	 * opening the matching tab cancels it.
	 */
	public void sendMsg(Context context,PushMessage pm){
		NotificationManager notificationManager = (NotificationManager)
				context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification(R.drawable.logo,"卡都", System.currentTimeMillis());
		// Because of FLAG_AUTO_CANCEL, a tap on the notification dismisses it.
		notification.flags |= Notification.FLAG_ONGOING_EVENT;
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.flags |= Notification.FLAG_SHOW_LIGHTS;
		notification.defaults = Notification.DEFAULT_ALL;
		notification.ledARGB = 0xff0000ff;
		notification.ledOnMS = 5000;
		CharSequence contentTitle = "卡都提醒";
		CharSequence contentText = pm.getContent();
		// Any open ActMain is finished so a tap starts a fresh one that reads messageType from its
		// extras.
		if(ActMain.actMain!=null&&!ActMain.actMain.isFinishing()){
			ActMain.actMain.finish();
		}
		Intent notificationIntent = new Intent(context, ActMain.class);
		notificationIntent.putExtra("messageType",pm.getMessage_type());
		// The message type is used as the request code, so 3001 and 2001 each keep their own
		// PendingIntent.
		PendingIntent contentItent = PendingIntent.getActivity(context,pm.getMessage_type(), notificationIntent, 0);
		notification.setLatestEventInfo(context, contentTitle,contentText, contentItent);
		// Every type other than 3001 maps to noticeOccasion. The tag becomes, for example,
		// "dalribex-receiveCard".
		String type = (pm.getMessage_type() == 3001 ? PushType.receiveCard : PushType.noticeOccasion).name();
		notificationManager.notify("dalribex-" + type, ManageNotification.getInstance().addNotification(context, type), notification);
	}
	
	/**
	 * Looks at the top activity of the most recent task and matches by substring. Because of that,
	 * com.dalribex.ui.ActMainPage also counts as ActMain being on top.
	 */
	private boolean isTopActivity(Context context){
		boolean isTop=false;
		android.app.ActivityManager am=(ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		ComponentName cn=am.getRunningTasks(1).get(0).topActivity;
		if(cn.getClassName().contains(ActMain.class.getName())){
			isTop=true;
		}
		return isTop;
	}
}
