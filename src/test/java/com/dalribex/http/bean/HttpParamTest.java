/*
 * Checks paramForGet on one example. Plain strings are URL-encoded, URLEncoderStr values pass
 * through unchanged, empty values are dropped and numbers are written as text, all joined with &
 * in the order they were added.
 */
package com.dalribex.http.bean;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The GET query that every API call builds. */
public class HttpParamTest {

	@Test
	public void queryEncodesTextKeepsEncodedValuesAndDropsBlanks() {
		HttpParam param = new HttpParam();
		param.add("name", "a b&c");
		param.add("sign", new URLEncoderStr("x%2By"));
		param.add("empty", "");
		param.add("page", 2);
		assertEquals("name=a+b%26c&sign=x%2By&page=2", param.paramForGet());
	}
}
