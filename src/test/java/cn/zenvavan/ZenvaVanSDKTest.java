/*
 * Robolectric tests of the SDK's public calls as an app makes them. They cover the session life
 * cycle around resume, pause and endVerify, amount passes, prefetched passes used offline, and the
 * getters. Each test registers a pass in PassServer, initialises the SDK on the base activity and
 * waits for the recorder's info event before acting. tagIntent, also used by VerifyRulesTest,
 * delivers the StampDevice tag as an NFC tech-discovered intent.
 */
package cn.zenvavan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.nfc.NfcAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNfcAdapter;

import java.util.Arrays;

import standin.PassServer;

/** The SDK's jobs as an app drives them (I1, I4-I6; I2 and I3 through the app's screen: AppVerifyTest). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = StampDevice.class)
public class ZenvaVanSDKTest extends SdkTest {

	static Intent tagIntent() {
		return new Intent(NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, StampDevice.tag());
	}

	private AudioManager audio() {
		return (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
	}

	/** I1: while resumed NFC dispatch and the sound (at raised volume) are on; pause restores, endVerify ends. */
	@Test
	public void aSessionSendsWhileResumedAndEnds() throws Exception {
		PassServer.addPass("I1", "user-1", false, "111111");
		// Sets a known starting volume, which pause must give back.
		audio().setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
		// The callback given to init is replaced by the recorder, so the events checked below
		// reach the recorder.
		sdk.init(activity, new Recorder(), false);
		sdk.setZenvaVanCallback(recorder);
		sdk.resume(activity);
		ShadowNfcAdapter nfc = shadowOf(NfcAdapter.getDefaultAdapter(activity));
		// resume makes this activity the target of foreground NFC dispatch.
		assertSame(activity, nfc.getEnabledActivity());
		sdk.startVerify("I1", "key", null, null);
		waitForEvent("info user-1 0");
		int max = audio().getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// The volume is raised to about 80 % of the maximum: for a maximum of 15 that is 15 / 10 *
		// 8 + 15 % 10 = 13.
		assertEquals(max / 10 * 8 + max % 10, audio().getStreamVolume(AudioManager.STREAM_MUSIC));

		sdk.pause(activity);
		assertSame(activity, nfc.getDisabledActivity());
		// pause releases NFC dispatch and puts the volume back to 5.
		assertEquals(5, audio().getStreamVolume(AudioManager.STREAM_MUSIC));
		sdk.endVerify();
		assertEquals("end", recorder.events.get(recorder.events.size() - 1));
		// After endVerify the QR text is gone.
		assertNull(sdk.getPassQRCode());
	}

	/** I4: an amount pass is sent only once the amount is in; the amount (in cents, rounded) reaches stamp and server. */
	@Test
	public void anAmountPassIsSentWithItsAmount() throws Exception {
		PassServer.addPass("I4", "user-4", true, "044444");
		sdk.init(activity, recorder, false);
		sdk.resume(activity);
		sdk.startVerify("I4", "key", null, null);
		waitForEvent("info user-4 1");
		sdk.onNewIntent(tagIntent());
		// A tag that arrives before the amount is entered gets no frame at all.
		assertNull(StampDevice.lastPayload);

		sdk.submitNumber("19.99");
		sdk.onNewIntent(tagIntent());
		waitForEvent("ok");
		byte[] p = StampDevice.lastPayload;
		byte[] data = PassServer.passData("I4");
		assertArrayEquals(data, Arrays.copyOf(p, data.length));
		// The last four payload bytes are read little-endian: the amount in cents shifted up 8
		// bits with 1 in the low byte, so 19.99 gives 1999 << 8 | 1 = 511745.
		int extra = (p[p.length - 4] & 255) | (p[p.length - 3] & 255) << 8 | (p[p.length - 2] & 255) << 16 | p[p.length - 1] << 24;
		assertEquals(1999 << 8 | 1, extra);
		assertArrayEquals(new String[] {"044444", "19.99", "code"}, PassServer.stamps("I4").get(0));
	}

	/** I5: pass data fetched ahead is kept and serves a verification without network. */
	@Test
	public void prefetchedPassesAreVerifiedOffline() throws Exception {
		PassServer.addPass("I5a", "user-5a", false, "1");
		PassServer.addPass("I5b", "user-5b", true, "2");
		sdk.init(activity, recorder, false);
		// The unknown id is left out of the saved lists, which stay aligned by index.
		sdk.saveVerifyData(new String[] {"I5a", "I5b", "I5-unknown"});
		waitForEvent("saved");
		assertTrue(recorder.events.contains("saved [I5a, I5b] [user-5a, user-5b] [0, 1]"));

		// Offline, the info must still come from the kept data; it is checked without waitFor, so
		// it has to be reported at once.
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		sdk.startVerify("I5b", "key", null, null);
		assertTrue(recorder.events.contains("info user-5b 1"));
	}

	/** I6: QR text (with the amount once given), extend params, headset state. */
	@Test
	public void theQrTextExtendParamsAndHeadsetAreRead() throws Exception {
		PassServer.addPass("I6", "user-6", true, "6");
		sdk.init(activity, recorder, false);
		sdk.startVerify("I6", "key", "ext-6", null);
		waitForEvent("info");
		// Without an amount the QR text is the pass's own; once 8 is given, ",8.0" is appended.
		assertEquals("QR-I6", sdk.getPassQRCode());
		sdk.submitNumber("8");
		assertEquals("QR-I6,8.0", sdk.getPassQRCode());
		assertEquals("ext-6", sdk.getExtendParams());
		// checkEarCup follows the wired headset state.
		assertFalse(sdk.checkEarCup());
		audio().setWiredHeadsetOn(true);
		assertTrue(sdk.checkEarCup());
	}
}
