/*
 * Checks that ParseMsgUtils.convertToMsg turns face images inside a Spanned back into emoji
 * characters and leaves plain text as it is.
 */
package com.dalribex.utils.face;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.SpannableStringBuilder;

import com.dalribex.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A message with face pictures (as the message and share screens insert them) is sent as emoji text. */
@RunWith(RobolectricTestRunner.class)
public class ParseMsgUtilsTest {

	/**
	 * Html.fromHtml places an ImageSpan whose source is the drawable id. The blank 10x10 drawable
	 * only gives the span its bounds.
	 */
	private static CharSequence face(int drawableId) {
		return Html.fromHtml("<img src='" + drawableId + "'/>", new Html.ImageGetter() {
			@Override
			public Drawable getDrawable(String source) {
				Drawable d = new ColorDrawable(0);
				d.setBounds(0, 0, 10, 10);
				return d;
			}
		}, null);
	}

	@Test
	public void facesBecomeEmojiCharacters() {
		Context context = RuntimeEnvironment.getApplication();
		SpannableStringBuilder text = new SpannableStringBuilder("hi ");
		text.append(face(R.drawable.emoji_1f60a)).append(" and ").append(face(R.drawable.emoji_2764));

		// emoji_1f60a becomes the surrogate pair of U+1F60A and emoji_2764 becomes the single char
		// U+2764; the text around them is kept.
		assertEquals("hi \uD83D\uDE0A and \u2764", ParseMsgUtils.convertToMsg(text, context));
		assertEquals("plain", ParseMsgUtils.convertToMsg("plain", context));
	}
}
