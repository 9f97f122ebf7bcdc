/*
 * Treats any active network as reachable.
 */
package com.dalribex.utils;

import android.content.Context;

public class NetUtils
{
	public static boolean hasNet(Context context)
	{
		return ManagerUitls.getConnectivityManager(context).getActiveNetworkInfo() != null;
	}
}
