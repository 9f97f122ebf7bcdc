package com.dalribex.http.net;

import com.dalribex.utils.Md5Utils;

import java.net.URI;

/**
 * A picture to load by URL. Its local copy is getPath()/getName() under the image folder: the
 * name is the MD5 of the URL, so each URL has its own file.
 */
public class Image {

	private String url;

	public Image(String url) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}

	public String getName() {
		return Md5Utils.MD5(url);
	}

	/**
	 * Relative folder under the image folder; all pictures share one.
	 */
	public String getPath() {
		return "";
	}

	/**
	 * "scheme://host/" of the URL, sent as Referer.
	 */
	public String getHost() {
		try {
			URI uri = new URI(url);
			return uri.getScheme() + "://" + uri.getHost() + "/";
		} catch (Exception e) {
			return "";
		}
	}
}
