package com.dalribex.ui.friend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.dalribex.config.QrConfig;
import com.dalribex.enums.IntentExtraType;
import com.dalribex.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The code "my QR" shows (QrConfig.getQrUser() + id) is what the add-friend scanner accepts. */
@RunWith(RobolectricTestRunner.class)
public class ActAddfriendQrTest {

	private static void scan(ActAddfriend act, String text) {
		act.findViewById(R.id.setting_af_qr).performClick();
		ShadowActivity shadow = shadowOf(act);
		Intent scanner = shadow.getNextStartedActivityForResult().intent;
		shadow.receiveResult(scanner, act.resultOk(), new Intent().putExtra(IntentExtraType.qrCode.name(), text));
	}

	@Test
	public void ownQrCodeIsAcceptedOthersAreNot() {
		ActAddfriend act = Robolectric.buildActivity(ActAddfriend.class).setup().get();
		String notice = act.getString(R.string.error_qr_code_notice);

		scan(act, new QrConfig().getQrUser() + "42");
		assertFalse(ShadowToast.showedToast(notice));

		scan(act, "http://elsewhere.example/shop/item/42");
		assertTrue(ShadowToast.showedToast(notice));
		assertEquals(notice, ShadowToast.getTextOfLatestToast());
	}
}
