package com.dalribex.ui;

public final class Manifest {
	/**
	 * Permission name constants declared for this app.
	 */
	public static final class permission {
		/**
		 * Permission Name for the Baidu location service.
		 */
		public static final String BAIDU_LOCATION_SERVICE = "android.permission.BAIDU_LOCATION_SERVICE";
	}
}
