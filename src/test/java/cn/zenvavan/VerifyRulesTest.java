/*
 * Robolectric tests of the verification rules: what the SDK does with each stamp device answer
 * over NFC, and the errors it reports for a wrong, blank or missing code or pass id, for no
 * network and for a plugged headset. Most tests go through startSending, which registers a pass in
 * PassServer and brings the SDK up to the point where it has reported the pass info. The NFC
 * answers come from StampDevice, delivered through the tag intent.
 */
package cn.zenvavan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import standin.PassServer;

/** The rules the verification rests on: the stamp device's NFC answers and the error paths. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = StampDevice.class)
public class VerifyRulesTest extends SdkTest {

	private void startSending(String passId, String code) throws Exception {
		PassServer.addPass(passId, "user", false, code);
		sdk.init(activity, recorder, false);
		// resume turns on NFC dispatch to this activity, which the tag intents in these tests go
		// through.
		sdk.resume(activity);
		sdk.startVerify(passId, "key", null, null);
		waitForEvent("info");
	}

	/**
	 * Clearing the active network info makes the device look offline.
	 */
	private void offline() {
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	@Test
	public void theCodeAStampAnswersOverNfcStampsThePass() throws Exception {
		startSending("N1", "012345");
		sdk.onNewIntent(ZenvaVanSDKTest.tagIntent());
		waitForEvent("ok");
		byte[] data = PassServer.passData("N1");
		// The payload starts with the pass data and carries one byte more for a pass without an
		// amount.
		assertArrayEquals(data, Arrays.copyOf(StampDevice.lastPayload, data.length));
		assertEquals(data.length + 1, StampDevice.lastPayload.length);
		assertArrayEquals(new String[] {"012345", null, "code"}, PassServer.stamps("N1").get(0));
	}

	@Test
	public void aStampsErrorAnswersAreReported() throws Exception {
		startSending("N2", "222222");
		// The array is indexed by answer; entries 0 and 1 are unused, since only answers 2 to 5
		// are tried.
		String[] messages = {null, null, "印章出错", "设备和卡的商家信息不匹配", "过期", "未知错误"};
		for (int answer = 2; answer <= 5; answer++) {
			StampDevice.answer = answer;
			sdk.onNewIntent(ZenvaVanSDKTest.tagIntent());
			// Each error answer is reported with code 3 and its own message, and none of them
			// stamps the pass.
			waitForEvent("err 3 " + messages[answer]);
		}
		assertTrue(PassServer.stamps("N2").isEmpty());
	}

	@Test
	public void aRepeatedStampIsReportedAndItsCodeStillGoesIn() throws Exception {
		startSending("N3", "000777");
		// The high byte 0x16 is bit 28, the repeat flag, plus the digit count 6, so 777 is read as
		// the code 000777.
		StampDevice.answer = 1 << 28 | 6 << 24 | 777;
		sdk.onNewIntent(ZenvaVanSDKTest.tagIntent());
		waitForEvent("ok");
		// The repeat is reported as an error, yet the test still expects success and a stamp
		// record.
		assertTrue(recorder.events.contains("err 3 重复验证"));
		assertEquals("000777", PassServer.stamps("N3").get(0)[0]);
	}

	@Test
	public void aWrongCodeIsRefusedByTheServer() throws Exception {
		startSending("E1", "111111");
		// A code other than the pass's own is refused with error 7 and leaves no stamp.
		sdk.verifyCode("999999");
		waitForEvent("err");
		assertTrue(recorder.events.contains("err 7 验证码错误"));
		assertTrue(PassServer.stamps("E1").isEmpty());
	}

	@Test
	public void anUnknownPassGivesNoData() throws Exception {
		sdk.init(activity, recorder, false);
		sdk.startVerify("E2-unknown", "key", null, null);
		waitForEvent("err");
		// The server's message follows the SDK's own text after a line break, and this error is
		// the last event.
		assertEquals("err 2 获取凭证数据错误！\n操作失败：凭证不存在", recorder.events.get(recorder.events.size() - 1));
		assertFalse(recorder.has("info"));
	}

	@Test
	public void withoutNetworkNothingIsAskedAndNoCodeGoesOut() throws Exception {
		startSending("E3", "333333");
		offline();
		sdk.verifyCode("333333");
		sdk.startVerify("E3-other", "key", null, null);
		// lastIndexOf - indexOf + 1 == 2 holds when the no-network error appears as two adjacent
		// events, one for each call.
		assertEquals(2, recorder.events.lastIndexOf("err 4 当前没有可用网络连接，请检查手机设置！")
				- recorder.events.indexOf("err 4 当前没有可用网络连接，请检查手机设置！") + 1);
		assertTrue(PassServer.stamps("E3").isEmpty());
	}

	@Test
	public void anEmptyCodeIsNotSent() throws Exception {
		startSending("E4", "444444");
		// A code made of a single space is refused with error 1 before anything is sent.
		sdk.verifyCode(" ");
		assertTrue(recorder.events.contains("err 1 缺少验证码！"));
	}

	@Test
	public void withAHeadsetOnNothingIsSent() throws Exception {
		PassServer.addPass("E5", "user", false, "5");
		sdk.init(activity, recorder, false);
		((AudioManager) activity.getSystemService(Context.AUDIO_SERVICE)).setWiredHeadsetOn(true);
		sdk.startVerify("E5", "key", null, null);
		// The refusal shows only as a toast; even after a 200 ms pause and an idle main looper, no
		// callback has been made.
		assertEquals("不能开始进行验证,请拔掉耳机再试！", ShadowToast.getTextOfLatestToast());
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(recorder.events.isEmpty());
	}

	@Test
	public void aMissingPassIdEndsTheSession() throws Exception {
		sdk.init(activity, recorder, false);
		sdk.startVerify(null, "key", null, null);
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		// Error 0 is the only event, and the SDK finishes the activity it was given.
		assertEquals(Arrays.asList("err 0 缺少参数！"), recorder.events);
		assertTrue(activity.isFinishing());
	}
}
