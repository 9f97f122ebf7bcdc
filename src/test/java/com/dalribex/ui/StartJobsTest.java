package com.dalribex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.dalribex.App;
import com.dalribex.bean.MeUser;
import com.dalribex.ui.calender.ActCalendar;
import com.dalribex.ui.card.ActCardPage;
import com.dalribex.ui.friend.ActFriendPage;
import com.dalribex.ui.more.ActMorePage;
import com.dalribex.ui.passport.ActLogin;
import com.dalribex.ui.passport.ActPasspart;
import com.dalribex.ui.passport.ActRegisterThird;
import com.dalribex.ui.wallet.ActWallet;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** A1–A3: start, the sections, leaving. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {

	private static final int[] BUTTONS = {R.id.main_ib_bottom_wallet, R.id.main_ib_bottom_calender,
			R.id.main_ib_bottom_giftcard, R.id.main_ib_bottom_friends, R.id.main_ib_bottom_more};
	private static final int[] PRESSED = {R.drawable.icon_bottom_wallet_press, R.drawable.icon_bottom_calender_press,
			R.drawable.icon_bottom_card_press, R.drawable.icon_bottom_friends_press, R.drawable.icon_bottom_more_press};
	private static final String[] TAGS = {"ONE", "TWO", "THREE", "FOUR", "FIVE"};
	private static final Class<?>[] PAGES = {ActWallet.class, ActCalendar.class, ActCardPage.class,
			ActFriendPage.class, ActMorePage.class};

	@Test
	public void loginFromTheMoreButton() {
		ActMain main = App.startAs("13900000101");
		assertTrue(MeUser.isLogin);
		assertEquals("THREE", main.getTabHost().getCurrentTabTag());
	}

	/**
	 * A1: the splash stays 3 s, then the main screen on THREE with the seed's brands; the first-run guide
	 * goes on a tap.
	 */
	@Test
	public void startShowsTheBrandList() {
		long begin = SystemClock.uptimeMillis();
		ActMain main = App.start();
		assertTrue(SystemClock.uptimeMillis() - begin >= 3000);
		assertEquals("THREE", main.getTabHost().getCurrentTabTag());
		View guide = main.findViewById(R.id.iv_card_first);
		assertEquals(View.VISIBLE, guide.getVisibility());
		guide.performClick();
		assertEquals(View.GONE, guide.getVisibility());
		View page = App.tab(main).getWindow().getDecorView();
		App.until(() -> App.texts(page).contains("青柠咖啡"));
	}

	/**
	 * A2: each bottom button shows its section and is the one pressed; opening a section clears its
	 * badge; More while logged out opens the login screen.
	 */
	@Test
	public void bottomButtonsSwitchSections() {
		ActMain main = App.start();
		// the phone's task list: the main screen in front (the push receiver looks at it)
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = main.getComponentName();
		shadowOf((ActivityManager) main.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Arrays.asList(task));
		push(1001);
		TextView badge = (TextView) main.findViewById(R.id.tv_friend_count);
		App.until(() -> badge.getVisibility() == View.VISIBLE);
		assertEquals("1", badge.getText().toString());
		for (int i = 0; i < 4; i++) {
			main.findViewById(BUTTONS[i]).performClick();
			assertEquals(TAGS[i], main.getTabHost().getCurrentTabTag());
			assertPressed(main, i);
			assertEquals(PAGES[i], App.tab(main).getClass());
		}
		assertEquals(View.GONE, badge.getVisibility());
		main.findViewById(R.id.main_ib_bottom_more).performClick();
		assertTrue(App.next() instanceof ActPasspart);
		assertTrue(App.next() instanceof ActLogin);
		assertEquals("FOUR", main.getTabHost().getCurrentTabTag());
	}

	/** A3: the first Back shows a notice, a second one closes every screen. */
	@Test
	public void twoBacksLeaveTheApp() {
		ActMain main = App.start();
		Activity page = App.tab(main);
		back(page);
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing() || page.isFinishing());
		back(page);
		assertTrue(main.isFinishing());
		assertTrue(page.isFinishing());
	}

	/**
	 * Rules of the start and the sections: offline the start shows a notice and goes on after the splash
	 * time (the notice's button closes it instead); the guide shows only on the first run; the login state
	 * is restored on the next start (More then shows FIVE); a Back more than 2 s after the first only warns
	 * again.
	 */
	@Test
	public void startAndSectionRules() throws Exception {
		StandInServer.start();
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		ActWelcome welcome = Robolectric.buildActivity(ActWelcome.class).setup().get();
		assertEquals("现在网络不可用。请先设置网络", ShadowToast.getTextOfLatestToast());
		assertEquals("抱歉,您当前没有网络!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// the splash waits without holding the main thread: the notice shows, nothing opens yet
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing() && !welcome.isFinishing());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
		assertTrue(App.afterSplash() instanceof ActLogo);
		ActMain main = App.next();
		// the notice's button closes a splash still waiting: nothing opens then
		Robolectric.buildActivity(ActWelcome.class).setup();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
		assertEquals(View.VISIBLE, main.findViewById(R.id.iv_card_first).getVisibility());

		StandInServer.addUser("13900100002", "123456");
		App.login(main, "13900100002", "123456");
		main = App.start();
		assertEquals(View.GONE, main.findViewById(R.id.iv_card_first).getVisibility());
		assertTrue(MeUser.isLogin);
		main.findViewById(R.id.main_ib_bottom_more).performClick();
		assertEquals("FIVE", main.getTabHost().getCurrentTabTag());
		assertPressed(main, 4);
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		Activity page = App.tab(main);
		back(page);
		Thread.sleep(2200);
		ShadowToast.reset();
		back(page);
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing() || page.isFinishing());
	}

	/** A closed main screen, section or code screen no longer gets the broadcasts it registered for. */
	@Test
	public void closedScreensStopListening() {
		App.start();
		for (Class<? extends Activity> cls : Arrays.asList(ActMain.class, ActWallet.class, ActCalendar.class,
				ActCardPage.class, ActRegisterThird.class)) {
			List<BroadcastReceiver> before = receivers();
			ActivityController<? extends Activity> screen = Robolectric.buildActivity(cls).setup();
			List<BroadcastReceiver> own = receivers();
			own.removeAll(before);
			assertFalse(cls.getName(), own.isEmpty());
			screen.destroy();
			own.retainAll(receivers());
			assertTrue(cls.getName() + " " + own, own.isEmpty());
		}
	}

	private static List<BroadcastReceiver> receivers() {
		List<BroadcastReceiver> out = new ArrayList<BroadcastReceiver>();
		for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
			out.add(w.getBroadcastReceiver());
		}
		return out;
	}

	private static void assertPressed(ActMain main, int button) {
		for (int j = 0; j < BUTTONS.length; j++) {
			int res = shadowOf(main.findViewById(BUTTONS[j]).getBackground()).getCreatedFromResId();
			assertEquals(TAGS[button] + " " + j, button == j, res == PRESSED[j]);
		}
	}

	/** A push for everyone of the given type, as the push service delivers it. */
	private static void push(int type) {
		Intent intent = new Intent("com.tencent.android.tpush.action.PUSH_MESSAGE");
		intent.putExtra("content", "{\"userid\":0,\"message_type\":" + type + ",\"type\":2}");
		RuntimeEnvironment.getApplication().sendBroadcast(intent);
	}

	private static void back(Activity page) {
		page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}
}
