/*
 * Exercises the app's push handling end to end under Robolectric. push and send broadcast a JSON
 * message on the push message action and idle the main looper; inFront and wifi set what the
 * system reports. The tests then read badges, notifications, started services and activities, and
 * StandInServer's user records. Messages carry a userid (0 for everyone), a message_type (1001
 * friends, 2001 calendar, 3001 wallet and 4001 upgrade, as these tests use them), a type of 2 for
 * pushes that count, and the content.
 */
package com.dalribex.push;

import static com.dalribex.App.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.dalribex.App;
import com.dalribex.cache.CachePush;
import com.dalribex.jiekou.Deal;
import com.dalribex.manage.ManageApp;
import com.dalribex.manage.ManageServiceTask;
import com.dalribex.service.MainService;
import com.dalribex.service.ServiceTask;
import com.dalribex.ui.ActMain;
import com.dalribex.ui.R;
import com.dalribex.ui.card.AppRegister;
import com.tencent.android.tpush.service.XGPushService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import standin.StandInServer;

/**
 * H1–H6: push registration, badges, notifications, upgrade by push, the background service, WeChat registration.
 */
@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {

	/** H1: the app registers for push at start; the token is kept and sent with the login. */
	@Test
	public void pushRegistrationStoresTheToken() throws Exception {
		App.startAs("13900700101");
		String token = app().getSharedPreferences("pushToken", Context.MODE_PRIVATE).getString("token", "");
		// The token must be forty lowercase hex characters; when it is not, the assertion message
		// shows the stored value.
		assertTrue(token, token.matches("[0-9a-f]{40}"));
		// The login carries the token, so the server's record for this user holds the same value.
		assertEquals(token, user("13900700101").getString("push_token"));
		List<String> services = new ArrayList<String>();
		// getNextStartedService removes each intent it returns, so the loop drains every service
		// started so far.
		for (Intent i; (i = shadowOf(app()).getNextStartedService()) != null; ) {
			services.add(i.getComponent().getClassName());
		}
		assertTrue(services.toString(), services.contains(XGPushService.class.getName()));
	}

	/** H2: pushes for me or for everyone count on the Friends/Calendar/Wallet buttons; opening the tab clears it. */
	@Test
	public void badgeCounts() throws Exception {
		ActMain main = App.startAs("13900700111");
		long me = user("13900700111").getLong("uid");
		// With the main screen reported on top, pushes are expected to become badge counts instead
		// of notifications.
		inFront(ActMain.class.getName());
		push(me, 2001, "Birthday tomorrow");
		push(me, 2001, "Wedding day");
		// userid 0 addresses everyone, so this push also counts on this user's wallet badge.
		push(0, 3001, "A card for everyone");
		push(me, 1001, "A friend request");
		assertEquals("2", badge(main, R.id.tv_calender_count));
		assertEquals("1", badge(main, R.id.tv_wallet_count));
		assertEquals("1", badge(main, R.id.tv_friend_count));
		// While the app is in front, none of these four pushes posts a notification.
		assertTrue(notifications().isEmpty());

		main.findViewById(R.id.main_ib_bottom_calender).performClick();
		idle();
		// Opening the Calendar tab hides its badge, switches to the tab tagged TWO and resets the
		// stored count for 2001. The wallet badge keeps its own count.
		assertEquals(null, badge(main, R.id.tv_calender_count));
		assertEquals("TWO", main.getTabHost().getCurrentTabTag());
		assertEquals(0, new CachePush(app()).getCount(2001));
		assertEquals("1", badge(main, R.id.tv_wallet_count));
	}

	/** H3: with the app not in front a push shows a notification; its tap opens the main screen on that tab. */
	@Test
	public void notificationOpensTheTab() throws Exception {
		ActMain main = App.startAs("13900700121");
		// Any top activity other than one of the app's screens makes the app count as being in the
		// background.
		inFront("com.android.launcher.Launcher");
		push(user("13900700121").getLong("uid"), 2001, "Xiaohong's birthday is today");
		List<Notification> shown = notifications();
		assertEquals(1, shown.size());
		assertEquals("Xiaohong's birthday is today", shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// After a background push the main screen is expected to be finishing.
		assertTrue(main.isFinishing());

		// Sending the content intent starts the main screen again, which next builds. The new
		// screen opens on the calendar tab, and the notification is gone.
		shown.get(0).contentIntent.send();
		ActMain opened = App.next();
		assertEquals("TWO", opened.getTabHost().getCurrentTabTag());
		assertTrue(notifications().isEmpty());
	}

	/** H5: ActLogo starts MainService, which runs a queued task within its 2 s round and stops on destroy. */
	@Test
	public void backgroundServiceRunsQueuedTasks() throws Exception {
		App.start();
		List<String> services = new ArrayList<String>();
		for (Intent i; (i = shadowOf(app()).getNextStartedService()) != null; ) {
			services.add(i.getComponent().getClassName());
		}
		assertTrue(services.toString(), services.contains(MainService.class.getName()));

		// This second service instance is created directly; its create sets the static
		// serviceState flag that the test checks.
		ServiceController<MainService> service = Robolectric.buildService(MainService.class).create();
		assertTrue(MainService.serviceState);
		final List<Object> done = Collections.synchronizedList(new ArrayList<Object>());
		// The task runs off the test thread, so its result is recorded in a synchronized list.
		ManageServiceTask.getInstance().addTask(new ServiceTask(new Deal() {
			@Override
			public Object deal(Object data) {
				done.add(data);
				return data;
			}
		}, "sync"));
		// Polls for up to five seconds, which is longer than the 2 s round, and does not idle the
		// main looper, so the task must run without it.
		long end = System.currentTimeMillis() + 5000;
		while (done.isEmpty() && System.currentTimeMillis() < end) {
			Thread.sleep(50);
		}
		assertEquals(Collections.singletonList("sync"), done);
		// destroy must set the static serviceState back to false.
		service.destroy();
		assertFalse(MainService.serviceState);
	}

	/** H6: the WeChat broadcast reaches AppRegister, which registers the app with WeChat. */
	@Test
	public void weChatRegistrationReceiver() throws Exception {
		Intent refresh = new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP");
		List<String> receivers = new ArrayList<String>();
		// Exactly one receiver in the manifest may handle this action, and it must be AppRegister.
		for (android.content.pm.ResolveInfo r : app().getPackageManager().queryBroadcastReceivers(refresh, 0)) {
			receivers.add(r.activityInfo.name);
		}
		assertEquals(Collections.singletonList(AppRegister.class.getName()), receivers);
		// Only checks that delivering the broadcast runs without throwing; no result of the
		// registration is asserted.
		app().sendBroadcast(refresh);
		idle();
	}

	/** Rules: a push for another user, of another kind or type, or with no text changes nothing; each notification opens its own tab. */
	@Test
	public void rules() throws Exception {
		ActMain main = App.startAs("13900700131");
		long me = user("13900700131").getLong("uid");
		inFront(ActMain.class.getName());
		// Each of these four messages must leave every badge hidden: another user's id, an unknown
		// message_type, type 1 instead of 2, and an empty body.
		push(me + 1, 2001, "For someone else");
		push(me, 5001, "Unknown type");
		send(new JSONObject().put("userid", me).put("message_type", 2001).put("type", 1).put("content", "Not counted").toString());
		send("");
		assertEquals(null, badge(main, R.id.tv_calender_count));
		assertEquals(null, badge(main, R.id.tv_wallet_count));
		assertEquals(null, badge(main, R.id.tv_friend_count));

		inFront("com.android.launcher.Launcher");
		// Friend pushes (1001) post no notification, even with the app in the background.
		push(me, 1001, "No notification for friends");
		assertTrue(notifications().isEmpty());
		push(me, 2001, "Occasion");
		push(me, 3001, "Card");
		List<Notification> shown = notifications();
		assertEquals(2, shown.size());
		for (Notification n : shown) {
			// Each notification's saved intent carries its own messageType, and that value must
			// match the notification's text, so each tap opens the tab of its own push.
			int type = shadowOf(n.contentIntent).getSavedIntent().getIntExtra("messageType", -1);
			assertEquals(n.extras.getCharSequence(Notification.EXTRA_TEXT).toString(), type == 3001 ? "Card" : "Occasion");
		}
	}

	// ---------------------------------------------------------------- helpers

	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	private static void idle() {
		// Runs all pending main-looper work, which includes delivering the broadcasts just sent.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The push service's part: a message as it arrives. */
	private static void push(long userid, int messageType, String content) throws Exception {
		send(new JSONObject().put("userid", userid).put("message_type", messageType).put("type", 2)
				.put("content", content).toString());
	}

	private static void send(String content) {
		// The raw message travels in the content extra. Idling afterwards delivers it to the
		// receiver before the test reads the result.
		app().sendBroadcast(new Intent("com.tencent.android.tpush.action.PUSH_MESSAGE").putExtra("content", content));
		idle();
	}

	/** The phone's part: the activity on top of the running task. */
	private static void inFront(String activity) {
		// The activity manager reports a single running task whose top component is the given
		// class name under this app's package.
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(app().getPackageName(), activity);
		shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE))
				.setTasks(Collections.singletonList(task));
	}

	private static List<Notification> notifications() {
		return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	/** The badge text, or null when the badge is hidden. */
	private static String badge(ActMain main, int id) {
		TextView tv = (TextView) main.findViewById(id);
		// A hidden badge returns null, so tests can tell a hidden badge from a visible one with
		// empty text.
		return tv.getVisibility() == View.VISIBLE ? tv.getText().toString() : null;
	}


	// ---------------------------------------------------------------- H4: upgrade by push

	/** H4: on Wi-Fi an upgrade push downloads the APK from the update host; signed like the app, the installer opens. */
	@Test
	public void upgradeOpensTheInstaller() throws Exception {
		App.start();
		// Prepares a signature that matches the installed app, so the downloaded package counts as
		// signed like it.
		File apk = upgradeReady("app");
		wifi(true);
		upgrade();
		// The installer is an ACTION_VIEW intent on the downloaded file with the APK MIME type.
		Intent installer = shadowOf(app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		assertEquals(Uri.fromFile(apk), installer.getData());
		assertEquals("application/vnd.android.package-archive", installer.getType());
		assertTrue(apk.length() > 0);
	}

	/** H4 rules: off Wi-Fi nothing is downloaded; a package signed by someone else is downloaded but not installed. */
	@Test
	public void upgradeRules() throws Exception {
		App.start();
		// The archive is given a signature that differs from the installed app's.
		File apk = upgradeReady("someone else");
		wifi(false);
		upgrade();
		// Off Wi-Fi nothing is downloaded, so the file deleted by upgradeReady is still missing.
		assertFalse(apk.exists());
		assertEquals(null, shadowOf(app()).getNextStartedActivity());

		wifi(true);
		upgrade();
		assertTrue(apk.length() > 0);
		// The package is downloaded this time, but its signature differs, so no installer is
		// started.
		assertEquals(null, shadowOf(app()).getNextStartedActivity());
	}

	/**
	 * The phone's part: the app in front, the installed app signed with one certificate, and the package parser's reading
	 * of the APK to come (this package, signed by {@code signer}); no APK yet, no screen pending.
	 */
	private static File upgradeReady(String signer) {
		inFront(ActMain.class.getName());
		// Removes any APK left from an earlier run, so the existence and length checks see only
		// this download.
		File apk = new File(ManageApp.getAPKDir(app()), "Dalribex.apk");
		apk.delete();
		org.robolectric.shadows.ShadowPackageManager pm = shadowOf(app().getPackageManager());
		// The installed package is signed with the bytes of "app", so the archive's signature
		// matches it only when signer is "app".
		pm.getInternalMutablePackageInfo(app().getPackageName()).signatures = new Signature[] {new Signature("app".getBytes())};
		PackageInfo archive = new PackageInfo();
		archive.packageName = app().getPackageName();
		archive.signatures = new Signature[] {new Signature(signer.getBytes())};
		// The package parser reports this info for the APK's path once the file exists.
		pm.setPackageArchiveInfo(apk.getAbsolutePath(), archive);
		// Drains the screens already started, so the next getNextStartedActivity can only return
		// the installer.
		while (shadowOf(app()).getNextStartedActivity() != null) {
		}
		return apk;
	}

	/** The phone's part: Wi-Fi on with an address, or off. */
	private static void wifi(boolean on) throws Exception {
		WifiManager wifi = (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = ShadowWifiInfo.newInstance();
		// Off means a zero address and a disabled state; both are set so that every check the app
		// makes gets the same answer.
		shadowOf(info).setInetAddress(InetAddress.getByName(on ? "192.168.1.23" : "0.0.0.0"));
		shadowOf(wifi).setConnectionInfo(info);
		shadowOf(wifi).setWifiState(on ? WifiManager.WIFI_STATE_ENABLED : WifiManager.WIFI_STATE_DISABLED);
	}

	/** The push service's part: an upgrade push for a newer Android version; waits for the receiver's download to end. */
	private static void upgrade() throws Exception {
		send(new JSONObject().put("userid", 0).put("message_type", 4001).put("type", 2).put("sys", "android")
				.put("version", "99.0").put("content", "A new version").toString());
		// The download runs on a thread of a nested or anonymous class of PushMsgReceiver. Joining
		// each such thread, for up to 15 s, waits for the download before the file is checked.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getClass().getName().startsWith(PushMsgReceiver.class.getName() + "$")) {
				t.join(15000);
			}
		}
		// Idling afterwards runs whatever the download posted to the main looper, such as starting
		// the installer.
		idle();
	}
}
