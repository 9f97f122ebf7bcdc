/*
 * Stands in for the pass SDK's helper library (cn.base.lib, also seen as cn.common.core), which no
 * registry serves: the pass server's release and test base URLs, the debug switch that picks one,
 * and small stored settings.
 */
package cn.base.lib.storage;

import android.content.Context;
import android.content.SharedPreferences;

public class ServerConfig {
	private static ServerConfig instance;

	private final Context context;
	private SharedPreferences prefs;
	private String releaseUrl;
	private String testUrl;
	private boolean debug;

	private ServerConfig(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public static synchronized ServerConfig getInstance(Context context) {
		if (instance == null) {
			instance = new ServerConfig(context);
		}
		return instance;
	}

	/** The one that getInstance(Context) made, or null before that. */
	public static synchronized ServerConfig getInstance() {
		return instance;
	}

	/** Opens the store of settings. */
	public void init() {
		prefs = context.getSharedPreferences("cn.base.lib.serverconfig", Context.MODE_PRIVATE);
	}

	public void put(String key, boolean value) {
		if (prefs == null) {
			init();
		}
		prefs.edit().putBoolean(key, value).commit();
	}

	public String getReleaseUrl() {
		return releaseUrl;
	}

	public void setReleaseUrl(String releaseUrl) {
		this.releaseUrl = releaseUrl;
	}

	public String getTestUrl() {
		return testUrl;
	}

	public void setTestUrl(String testUrl) {
		this.testUrl = testUrl;
	}

	public boolean isDebug() {
		return debug;
	}

	public void setDebug(boolean debug) {
		this.debug = debug;
	}
}
