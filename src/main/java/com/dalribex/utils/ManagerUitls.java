/*
 * Looks up three system services from a Context and casts each to its manager type.
 */
package com.dalribex.utils;

import android.app.NotificationManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.inputmethod.InputMethodManager;

public class ManagerUitls
{
	public static InputMethodManager getInputMethodManager(Context context)
	{
		return (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
	}
	
	public static NotificationManager getNotificationManager(Context context)
	{
		return (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
	}
	
	public static ConnectivityManager getConnectivityManager(Context context)
	{
		return (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
	}
}
