/*
 * Robolectric tests of the SDK's own activities, started by intent as a calling app would start
 * them. ZenvaVanActivity is checked for a verification by typed code, and PreActivity for fetching
 * passes in advance, observed through its standard output. No StampDevice shadow is configured
 * here. find walks the window's view tree depth first to locate widgets by type and button text.
 */
package cn.zenvavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.concurrent.Callable;

import standin.PassServer;

/** The SDK's own screens, started as a caller would: verification (I7) and prefetch (I8). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ZenvaVanActivityTest extends SdkTest {

	/**
	 * Returns the first match in depth-first order. Text is compared through a cast to Button, so
	 * it must be null for any other type.
	 */
	private static <T extends View> T find(View v, Class<T> type, String text) {
		if (type.isInstance(v) && (text == null || text.equals(((Button) v).getText().toString()))) {
			return type.cast(v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T t = find(((ViewGroup) v).getChildAt(i), type, text);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}

	private static void press(GridView keypad, int position) {
		keypad.performItemClick(keypad.getAdapter().getView(position, null, keypad), position, position);
	}

	/** I7: the screen shows the pass; the code typed on its keypad verifies it. */
	@Test
	public void theVerificationScreenTakesTheStampsCode() throws Exception {
		PassServer.addPass("I7", "user-7", false, "7531");
		// The extend params given here come back on the screen's id view.
		Intent intent = new Intent(activity, ZenvaVanActivity.class)
				.putExtra(ZenvaVanActivity.EXTRA_PASS_ID, "I7")
				.putExtra(ZenvaVanActivity.EXTRA_PASS_KEY, "key")
				.putExtra(ZenvaVanActivity.EXTRA_EXTEND_PARAMS, "ext-7");
		final ZenvaVanActivity screen = Robolectric.buildActivity(ZenvaVanActivity.class, intent).setup().get();
		// Waits for the tip that asks to hold the phone to the stamp, shown once the pass is
		// ready.
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "请将手机靠近印章".equals(ZenvaVanActivity.getTipView(screen).getText().toString());
			}
		}));
		View root = screen.getWindow().getDecorView();
		assertEquals(" 当前验证内容：\nuser-7", ZenvaVanActivity.getUserTextView(screen).getText().toString());
		assertEquals("ext-7", ZenvaVanActivity.getIdView(screen).getText().toString());
		// The first ImageView found must already show a bitmap.
		assertNotNull(((BitmapDrawable) find(root, ImageView.class, null).getDrawable()).getBitmap());

		// Pressing the button labelled for code entry shows the code layout with its keypad.
		find(root, Button.class, "输入验证码").performClick();
		GridView keypad = find(root, GridView.class, null);
		assertEquals(View.VISIBLE, ZenvaVanActivity.getCodeLayout(screen).getVisibility());
		// Positions 6, 4, 2 and 0 type 7, 5, 3 and 1; position 9 between them adds nothing,
		// leaving 7531 on the display.
		for (int position : new int[] {6, 4, 9, 2, 0}) {
			press(keypad, position);
		}
		assertEquals("7531", ZenvaVanActivity.getDisplay(screen).getText().toString());
		// Position 11 submits the code; success then shows in the tip, the visible status view and
		// RESULT_OK.
		press(keypad, 11);
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "恭喜您，验证成功！".equals(ZenvaVanActivity.getTipView(screen).getText().toString());
			}
		}));
		assertEquals(View.VISIBLE, ZenvaVanActivity.getStatusView(screen).getVisibility());
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		assertEquals("7531", PassServer.stamps("I7").get(0)[0]);
	}

	/** I8: the prefetch screen stores the given passes and logs each one. */
	@Test
	public void thePrefetchScreenLogsThePassesItKept() throws Exception {
		PassServer.addPass("I8", "user-8", false, "8");
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream stdout = System.out;
		// Standard output is redirected so the log line can be searched, and it is restored in
		// finally even when the wait fails.
		System.setOut(new PrintStream(out, true, "UTF-8"));
		try {
			Intent intent = new Intent(activity, PreActivity.class).putExtra(PreActivity.EXTRA_PASS_IDS, new String[] {"I8"});
			Robolectric.buildActivity(PreActivity.class, intent).setup();
			assertTrue(waitFor(new Callable<Boolean>() {
				public Boolean call() throws Exception {
					// The logged line carries id, user name and type, where 0 is a pass without an
					// amount.
					return out.toString("UTF-8").contains("pass========id:I8|name:user-8|type:0");
				}
			}));
		} finally {
			System.setOut(stdout);
		}
	}
}
