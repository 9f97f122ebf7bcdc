/*
 * Holds two parallel static lists for an emoji picker: drawable resource ids and the hex code
 * names that match them. init copies both fixed arrays into new lists in array order, so the id
 * and the name at the same index belong together. The getters return null until init has run. Each
 * later init call replaces both lists, so lists fetched earlier stop being the current ones.
 */
package com.dalribex.utils.face;

import android.app.Activity;

import com.dalribex.ui.R;

import java.util.ArrayList;

public class FaceUtils extends Activity {

	private static ArrayList<Integer> emojiList;
	/**
	 * Must keep the same length and order as emoji, because callers pair entries from the two
	 * lists by index.
	 */
	private static String[] emojiName = { "1f60a", "1f60c", "1f60d", "1f60f", "1f61a", "1f61c", "1f61d", "1f61e",
			"1f62a", "1f62d", "1f601", "1f602", "1f603", "1f604", "1f609", "1f612", "1f613", "1f614", "1f616",
			"1f618", "1f620", "1f621", "1f622", "1f623", "1f625", "1f628", "1f630", "1f632", "1f633", "1f637", "263a",
			"1f47f", "1f444", "1f4a2", "2b50", "2728", "2764", "1f499", "1f498", "1f645", "1f646", "1f647", "1f491",
			"1f48f", "1f481", "1f483", "3297", "1f3eb" };
	/**
	 * Each entry is the drawable whose name ends with the code at the same index in emojiName.
	 */
	private static int[] emoji = { R.drawable.emoji_1f60a, R.drawable.emoji_1f60c, R.drawable.emoji_1f60d,
			R.drawable.emoji_1f60f, R.drawable.emoji_1f61a, R.drawable.emoji_1f61c, R.drawable.emoji_1f61d,
			R.drawable.emoji_1f61e, R.drawable.emoji_1f62a, R.drawable.emoji_1f62d, R.drawable.emoji_1f601,
			R.drawable.emoji_1f602, R.drawable.emoji_1f603, R.drawable.emoji_1f604, R.drawable.emoji_1f609,
			R.drawable.emoji_1f612, R.drawable.emoji_1f613, R.drawable.emoji_1f614, R.drawable.emoji_1f616,
			R.drawable.emoji_1f618, R.drawable.emoji_1f620, R.drawable.emoji_1f621, R.drawable.emoji_1f622,
			R.drawable.emoji_1f623, R.drawable.emoji_1f625, R.drawable.emoji_1f628, R.drawable.emoji_1f630,
			R.drawable.emoji_1f632, R.drawable.emoji_1f633, R.drawable.emoji_1f637, R.drawable.emoji_263a,
			R.drawable.emoji_1f47f, R.drawable.emoji_1f444, R.drawable.emoji_1f4a2, R.drawable.emoji_2b50,
			R.drawable.emoji_2728, R.drawable.emoji_2764, R.drawable.emoji_1f499, R.drawable.emoji_1f498,
			R.drawable.emoji_1f645, R.drawable.emoji_1f646, R.drawable.emoji_1f647, R.drawable.emoji_1f491,
			R.drawable.emoji_1f48f, R.drawable.emoji_1f481, R.drawable.emoji_1f483, R.drawable.emoji_3297,
			R.drawable.emoji_1f3eb };
	private static ArrayList<String> emojiNameList;

	/**
	 * Hands out the shared list itself, not a copy, so a caller's changes are seen by every other
	 * caller.
	 */
	public static ArrayList<Integer> getEmojiList() {
		return emojiList;
	}

	public static ArrayList<String> getEmojiNameList() {
		return emojiNameList;
	}

	/**
	 * Call this before either getter; otherwise both getters return null.
	 */
	public static void init() {
		emojiList = new ArrayList<Integer>();
		for (int i = 0; i < emoji.length; i++) {
			emojiList.add(emoji[i]);
		}
		
		emojiNameList = new ArrayList<String>();
		for (int i = 0; i < emojiName.length; i++) {
			emojiNameList.add(emojiName[i]);
		}
	}
	
}
