/*
 * Robolectric tests that open the app's card screen, ActZenvavan, for a pass held by PassServer.
 * They check that the screen runs a verification through the SDK by three routes: a stamp reported
 * by the device, a code typed on the screen's keypad, and an amount typed before the pass goes
 * out. The helper open builds the screen with a stored user and a card, then lets its delayed QR
 * drawing run. showsSuccess reads the result text, and closedWith reads the result intent the
 * screen sets when its close button is pressed.
 */
package cn.zenvavan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.dalribex.bean.Me;
import com.dalribex.bean.Wallet;
import com.dalribex.enums.IntentExtraType;
import com.dalribex.manage.ManageMe;
import com.dalribex.ui.R;
import com.dalribex.ui.wallet.ActZenvavan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import standin.PassServer;

/** Verifying a card as the app's "use card" screen (ActZenvavan) drives the SDK (I2, I3, I4). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StampDevice.class)
public class AppVerifyTest extends SdkTest {

	/**
	 * The same pass id goes into both the intent extra and the card, and the user code "42" is the
	 * id given to the stored user.
	 */
	private ActZenvavan open(String passId) {
		Me me = new Me();
		me.setId(42);
		me.setNickname("Nick");
		ManageMe.setMe(activity, me);
		Wallet card = new Wallet();
		card.setShowId("1234567890");
		card.setValue("50");
		card.setBrandName("Brand");
		card.setPassId(passId);
		Intent intent = new Intent(activity, ActZenvavan.class).putExtra(ActZenvavan.KEY_PASS_ID, passId)
				.putExtra(ActZenvavan.KEY_USER_CODE, "42").putExtra(IntentExtraType.card.name(), card);
		ActZenvavan screen = Robolectric.buildActivity(ActZenvavan.class, intent).setup().get();
		// the screen draws its QR code half a second after it opens
		ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
		return screen;
	}

	private static boolean showsSuccess(ActZenvavan screen) {
		return screen.getString(R.string.zenvavan_verify_success)
				.equals(((TextView) screen.findViewById(R.id.zenvavan_tv_result)).getText().toString());
	}

	private static int closedWith(ActZenvavan screen) {
		screen.findViewById(R.id.zenvavan_ib_close).performClick();
		// Pressing close sets the result intent; 0 comes back when the extra is absent.
		return shadowOf(screen).getResultIntent().getIntExtra(ActZenvavan.KEY_VERIFY_RESULT, 0);
	}

	/** I2: the card goes out by sound and NFC; the stamp device reports it; the screen shows success. */
	@Test
	public void theCardIsVerifiedWhenTheStampReportsIt() throws Exception {
		PassServer.addPass("A2", "user-2", false, "222222");
		final ActZenvavan screen = open("A2");
		// The device stamp is fired only after PassServer lists the pass as waiting.
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return PassServer.isWaiting("A2");
			}
		}));
		PassServer.deviceStamp("A2");
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return showsSuccess(screen);
			}
		}));
		assertEquals(111111, closedWith(screen));
		// Element 2 of a stamp record holds "device" here, and "code" in the tests where a code
		// was typed.
		assertEquals("device", PassServer.stamps("A2").get(0)[2]);
	}

	/** I3: the stamp's code typed on the screen's keypad verifies the card. */
	@Test
	public void theCodeTypedOnTheKeypadVerifiesTheCard() throws Exception {
		PassServer.addPass("A3", "user-3", false, "3141");
		final ActZenvavan screen = open("A3");
		screen.findViewById(R.id.zenvavan_bt_verify).performClick();
		GridView keypad = (GridView) screen.findViewById(R.id.gv_keyboard);
		// Position n types digit n + 1, so positions 2, 0, 3, 0 type 3, 1, 4, 1. The expected code
		// 3141 shows that position 9 adds nothing to a code, and position 11 submits.
		for (int position : new int[] {2, 9, 0, 3, 0, 11}) {
			keypad.performItemClick(keypad.getAdapter().getView(position, null, keypad), position, position);
		}
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return showsSuccess(screen);
			}
		}));
		// PassServer records the typed code, no amount, and "code" as the route.
		assertArrayEquals(new String[] {"3141", null, "code"}, PassServer.stamps("A3").get(0));
		assertEquals(111111, closedWith(screen));
	}

	/** I4: an amount pass asks for the amount on the screen's keypad; the amount goes out with the pass. */
	@Test
	public void theAmountTypedOnTheKeypadGoesOutWithThePass() throws Exception {
		PassServer.addPass("A4", "user-4", true, "4444");
		final ActZenvavan screen = open("A4");
		// Waits for the amount prompt the screen shows for an amount pass before any typing
		// starts.
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return screen.getString(R.string.shurujine)
						.equals(((TextView) screen.findViewById(R.id.zenvavan_tv_erma)).getText().toString());
			}
		}));
		GridView keypad = (GridView) screen.findViewById(R.id.gv_keyboard);
		// Positions 1, 10, 9 and 4 type 2, 0, the decimal point and 5, giving 20.5.
		for (int position : new int[] {1, 10, 9, 4}) {
			keypad.performItemClick(keypad.getAdapter().getView(position, null, keypad), position, position);
		}
		assertEquals("20.5", ((TextView) screen.findViewById(R.id.et_input)).getText().toString());
		keypad.performItemClick(keypad.getAdapter().getView(11, null, keypad), 11, 11);
		// Position 11 submits the amount, which then follows the pass's QR text after a comma.
		assertEquals("QR-A4,20.5", ZenvaVanSDK.getInstance().getPassQRCode());
	}
}
