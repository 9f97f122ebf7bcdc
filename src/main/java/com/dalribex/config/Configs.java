package com.dalribex.config;

/**
 * App-wide settings.
 */
public class Configs {

	/**
	 * The screen ActLogo opens after start; null opens ActMain.
	 */
	public static Class<?> FRIST_CLASS;
}
