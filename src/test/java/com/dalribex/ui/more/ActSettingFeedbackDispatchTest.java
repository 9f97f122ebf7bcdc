/*
 * Drives ActSettingFeedback under Robolectric and checks where its handlers lead. A blank text
 * only gets a notice toast. A rejected reply shows the server's message and leaves the screen
 * open. An accepted reply finishes the screen.
 */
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
		// setup() takes the activity through create, start and resume, so the injected views exist
		// before the first click.
		ActSettingFeedback act = Robolectric.buildActivity(ActSettingFeedback.class).setup().get();

		// blank text: the click handler answers with its notice and sends nothing
		act.findViewById(R.id.title_ib_right).performClick();
		assertEquals(act.getString(R.string.feedback_notice), ShadowToast.getTextOfLatestToast());

		// a rejected feedback: the handler shows the server's message, then its closing toast
		HttpTask task = new HttpTask();
		// The task type alone picks the handler; the same task object is reused below with new
		// data.
		task.setTaskType(TaskType.tsFeedback);
		task.setData("{\"result\":\"fail\",\"message\":\"too short\"}");
		// callBack is called directly, so no request goes out; idleMainLooper then runs whatever
		// the handler posted to the main thread before the toasts are read.
		act.callBack(task);
		ShadowLooper.idleMainLooper();
		assertTrue(ShadowToast.showedToast("too short"));
		// The closing toast appears even after a failure, so only isFinishing tells the two
		// outcomes apart.
		assertEquals(act.getString(R.string.feedback_success), ShadowToast.getTextOfLatestToast());
		assertFalse(act.isFinishing());

		// an accepted one closes the screen
		task.setData("{\"result\":\"ok\",\"message\":\"\"}");
		act.callBack(task);
		ShadowLooper.idleMainLooper();
		assertTrue(act.isFinishing());
	}
}
