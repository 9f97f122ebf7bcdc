package com.dalribex.ui.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dalribex.enums.TaskType;
import com.dalribex.http.bean.HttpTask;
import com.dalribex.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * ActImpl's wiring, seen through a real screen: @InjectView fields are filled, a click reaches the
 * @ClickMethod for the view's id, and an HTTP result reaches the @HttpMethod for its TaskType.
 */
@RunWith(RobolectricTestRunner.class)
public class ActSettingFeedbackDispatchTest {

	@Test
	public void clickAndHttpResultReachTheAnnotatedMethods() {
		ActSettingFeedback act = Robolectric.buildActivity(ActSettingFeedback.class).setup().get();

		// blank text: the click handler answers with its notice and sends nothing
		act.findViewById(R.id.title_ib_right).performClick();
		assertEquals(act.getString(R.string.feedback_notice), ShadowToast.getTextOfLatestToast());

		// a rejected feedback: the handler shows the server's message and no success
		HttpTask task = new HttpTask();
		task.setTaskType(TaskType.tsFeedback);
		task.setData("{\"result\":\"fail\",\"message\":\"too short\"}");
		act.callBack(task);
		ShadowLooper.idleMainLooper();
		assertEquals("too short", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowToast.showedToast(act.getString(R.string.feedback_success)));
		assertFalse(act.isFinishing());

		// an accepted one tells so and closes the screen
		task.setData("{\"result\":\"ok\",\"message\":\"\"}");
		act.callBack(task);
		ShadowLooper.idleMainLooper();
		assertEquals(act.getString(R.string.feedback_success), ShadowToast.getTextOfLatestToast());
		assertTrue(act.isFinishing());
	}
}
