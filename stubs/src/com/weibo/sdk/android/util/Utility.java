/*
 * Small replacement for the Weibo SDK v2's Utility (com.weibo.sdk.android.util), which no registry
 * serves: turns parameters into a query string, and a redirect URL's query and fragment back into
 * parameters.
 */
package com.weibo.sdk.android.util;

import android.os.Bundle;

import com.weibo.sdk.android.WeiboParameters;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

public class Utility {

	/** "k1=v1&k2=v2", each key and value URL-encoded as UTF-8. */
	public static String encodeUrl(WeiboParameters parameters) {
		StringBuilder sb = new StringBuilder();
		if (parameters == null) {
			return "";
		}
		try {
			for (int i = 0; i < parameters.size(); i++) {
				if (i > 0) {
					sb.append('&');
				}
				String value = parameters.getValue(i);
				sb.append(URLEncoder.encode(parameters.getKey(i), "UTF-8")).append('=')
						.append(value == null ? "" : URLEncoder.encode(value, "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		return sb.toString();
	}

	/** The parameters of the URL's query and of its fragment ("#k=v&..."), decoded; later ones win. */
	public static Bundle parseUrl(String url) {
		Bundle values = new Bundle();
		if (url == null) {
			return values;
		}
		int hash = url.indexOf('#');
		String beforeHash = hash >= 0 ? url.substring(0, hash) : url;
		int question = beforeHash.indexOf('?');
		if (question >= 0) {
			decodeInto(beforeHash.substring(question + 1), values);
		}
		if (hash >= 0) {
			decodeInto(url.substring(hash + 1), values);
		}
		return values;
	}

	private static void decodeInto(String query, Bundle values) {
		for (String pair : query.split("&")) {
			if (pair.length() == 0) {
				continue;
			}
			int eq = pair.indexOf('=');
			String key = eq >= 0 ? pair.substring(0, eq) : pair;
			String value = eq >= 0 ? pair.substring(eq + 1) : "";
			try {
				values.putString(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				throw new IllegalStateException(e);
			} catch (IllegalArgumentException e) {
				values.putString(key, value);
			}
		}
	}
}
