/*
 * Stores a JSON array of cards through one CacheCard and reads it back through a new instance. It
 * checks that the id, brand_id, name and brand_logo keys reach Card's getters, that a card without
 * brand_logo is still read, and that storing an empty array empties the list.
 */
package com.dalribex.cache;

import static org.junit.Assert.assertEquals;

import com.dalribex.bean.Card;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Offline lists come back from the serialized JSON cache with the server's (@NowJson) keys. */
@RunWith(RobolectricTestRunner.class)
public class CacheRoundTripTest {

	@Test
	public void cachedCardsComeBackAsBeans() {
		CacheCard cache = new CacheCard(RuntimeEnvironment.getApplication());
		cache.cacheCard("[{\"id\":7,\"brand_id\":12,\"name\":\"Tea\",\"brand_logo\":\"http://x/l.png\"},"
				+ "{\"id\":8,\"brand_id\":13,\"name\":\"Cake\"}]");
		// A fresh instance does the read, so the result does not come from the object that did the
		// writing.
		ArrayList<Card> cards = new CacheCard(RuntimeEnvironment.getApplication()).getCard();

		assertEquals(2, cards.size());
		assertEquals(7, cards.get(0).getId());
		assertEquals(12, cards.get(0).getBrandId());
		assertEquals("Tea", cards.get(0).getName());
		assertEquals("http://x/l.png", cards.get(0).getLogoUrl());
		assertEquals("Cake", cards.get(1).getName());

		// Storing an empty array replaces the earlier list, so getCard then returns an empty list
		// rather than the old cards.
		cache.cacheCard("[]");
		assertEquals(0, cache.getCard().size());
	}
}
