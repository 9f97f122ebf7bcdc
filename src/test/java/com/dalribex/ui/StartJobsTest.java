package com.dalribex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalribex.App;
import com.dalribex.bean.MeUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A1–A3: start, the sections, leaving. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {

	@Test
	public void loginFromTheMoreButton() {
		ActMain main = App.startAs("13900000101");
		assertTrue(MeUser.isLogin);
		assertEquals("THREE", main.getTabHost().getCurrentTabTag());
	}
}
