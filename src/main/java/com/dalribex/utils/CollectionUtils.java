package com.dalribex.utils;

import java.util.Collection;

/**
 * Null-safe emptiness checks for lists.
 */
public class CollectionUtils {

	public static boolean isEmpty(Collection<?> c) {
		return c == null || c.isEmpty();
	}

	public static boolean isNotBlank(Collection<?> c) {
		return !isEmpty(c);
	}
}
