package com.dalribex.utils.face;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;

import java.util.ArrayList;

/**
 * Turns message text with face pictures into plain text: each face ImageSpan (its source is the
 * face's drawable id, see the face pickers) becomes the emoji character FaceUtils names for it.
 */
public class ParseMsgUtils {

	public static String convertToMsg(CharSequence text, Context context) {
		if (text == null) {
			return "";
		}
		if (FaceUtils.getEmojiList() == null) {
			FaceUtils.init();
		}
		ArrayList<Integer> ids = FaceUtils.getEmojiList();
		ArrayList<String> names = FaceUtils.getEmojiNameList();
		SpannableStringBuilder sb = new SpannableStringBuilder(text);
		ImageSpan[] spans = sb.getSpans(0, sb.length(), ImageSpan.class);
		for (ImageSpan span : spans) {
			int start = sb.getSpanStart(span);
			int end = sb.getSpanEnd(span);
			if (start < 0 || end < start) {
				continue;
			}
			String face = "";
			try {
				int index = ids.indexOf(Integer.valueOf(span.getSource()));
				if (index >= 0) {
					face = new String(Character.toChars(Integer.parseInt(names.get(index), 16)));
				}
			} catch (NumberFormatException e) {
				// not a face picture: dropped
			}
			sb.removeSpan(span);
			sb.replace(start, end, face);
		}
		return sb.toString();
	}
}
