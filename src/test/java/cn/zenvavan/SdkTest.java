/*
 * The base class for the SDK tests. Before each test it starts StandInServer, clears the
 * StampDevice fields and the NFC and SDK singletons, builds a plain activity with NFC present and
 * enabled, and takes a fresh SDK. After each test it ends any open session. The Recorder turns
 * each callback into a text event. waitFor and waitForEvent poll conditions while running the main
 * looper, so that work posted to it gets done between checks.
 */
package cn.zenvavan;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import cn.zenvavan.plugin.NfcManager;
import cn.zenvavan.plugin.NfcReader;
import standin.StandInServer;

/** What the SDK tests share: the stand-in servers, a fresh SDK, NFC on, and a callback that records. */
public abstract class SdkTest {

	/** Records every callback as text: "info userId type", "err code msg", "ok", "end", "saved ...". */
	static final class Recorder implements ZenvaVanSDK.ZenvaVanCallback {
		/**
		 * Events are kept in call order, and the tests match them by exact text or by prefix.
		 */
		final List<String> events = new ArrayList<String>();

		public void onPreGetPassInfo() {
			events.add("pre");
		}

		public void onGetPassInfo(String userId, int type) {
			events.add("info " + userId + " " + type);
		}

		public void onVerifyErr(int errorCode, String error) {
			events.add("err " + errorCode + " " + error);
		}

		public void onPreVerifyCode() {
			events.add("preCode");
		}

		public void onSuccessVerify() {
			events.add("ok");
		}

		public void onEndVerify() {
			events.add("end");
		}

		public void onSaveVerfiyData(ArrayList<String> ids, ArrayList<String> userIds, ArrayList<Integer> types) {
			events.add("saved " + ids + " " + userIds + " " + types);
		}

		boolean has(String prefix) {
			// Scans a copy so that an event added during the scan cannot break the iteration.
			for (String e : new ArrayList<String>(events)) {
				if (e.startsWith(prefix)) {
					return true;
				}
			}
			return false;
		}
	}

	final Recorder recorder = new Recorder();
	ActivityController<Activity> controller;
	Activity activity;
	ZenvaVanSDK sdk;

	@Before
	public void freshSdk() throws Exception {
		StandInServer.start();
		StampDevice.answer = null;
		StampDevice.lastPayload = null;
		// each test starts from a phone that has not used the SDK yet
		NfcManager.getInstance().release();
		ReflectionHelpers.setStaticField(NfcReader.class, "instance", null);
		ReflectionHelpers.setStaticField(ZenvaVanSDK.class, "instance", null);
		controller = Robolectric.buildActivity(Activity.class).setup();
		activity = controller.get();
		// Both NFC as a device feature and an enabled adapter are set, so the SDK sees working
		// NFC.
		shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
		shadowOf(NfcAdapter.getDefaultAdapter(activity)).setEnabled(true);
		sdk = ZenvaVanSDK.getInstance();
	}

	/** Ends the session the test left open, as the screens do when they close. */
	@After
	public void endSession() {
		// Skipped when pluginManager is null, for tests where it was never set up.
		if (sdk.pluginManager != null) {
			sdk.endVerify();
		}
	}

	/** Lets the main thread run until the condition holds (at most 10 s); whether it does. */
	static boolean waitFor(Callable<Boolean> condition) throws Exception {
		// 400 rounds of 25 ms cap the wait at about 10 s; each round idles the main looper so work
		// posted to it runs before the check.
		for (int i = 0; i < 400; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return true;
			}
			Thread.sleep(25);
		}
		// One last check after the final sleep.
		return condition.call();
	}

	void waitForEvent(final String prefix) throws Exception {
		// A failure message lists every event recorded so far.
		assertTrue(prefix + " not in " + recorder.events, waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return recorder.has(prefix);
			}
		}));
	}
}
