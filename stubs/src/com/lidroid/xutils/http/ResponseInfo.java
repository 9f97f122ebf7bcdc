/*
 * Small replacement for xUtils 2's ResponseInfo (com.lidroid.xutils.http), which no registry
 * serves: the result of a finished request (for a download, the file).
 */
package com.lidroid.xutils.http;

public class ResponseInfo<T> {

	/**
	 * Only the result is kept here; xUtils 2's ResponseInfo also carries the response's status
	 * code and headers.
	 */
	public final T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}
