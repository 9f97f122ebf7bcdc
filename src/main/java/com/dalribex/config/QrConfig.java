package com.dalribex.config;

/**
 * The text of the app's QR codes: getQrUser() + user id, i.e. ".../{app}/{type}/{id}". The
 * scanning screens split it on "/" and accept it when app and type match getApp() and
 * getTypeUser().
 */
public class QrConfig {

	private static final String HOST = "http://www.appsite.example/qr/";
	private static final String APP = "dalribex";
	private static final String TYPE_USER = "user";

	public String getApp() {
		return APP;
	}

	public String getTypeUser() {
		return TYPE_USER;
	}

	public String getQrUser() {
		return HOST + APP + "/" + TYPE_USER + "/";
	}
}
