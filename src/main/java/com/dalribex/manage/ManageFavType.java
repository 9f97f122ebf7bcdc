/*
 * Keeps a same-day cache of favourite type names, built like the occasion-type cache. setFavTypes
 * stores the names and stamps today's date, and getFavTypes returns them as an array while the
 * stamp is still today. When the stored set is empty, it parses CacheCat's JSON array of strings
 * instead. Any read or parse failure is logged and yields null.
 */
package com.dalribex.manage;

import android.content.Context;
import android.util.SparseArray;

import com.dalribex.cache.CacheCat;
import com.dalribex.utils.DateUtils;
import com.dalribex.utils.LogUtils;
import com.dalribex.utils.StringUtils;

import org.json.JSONArray;

public class ManageFavType {

	private static String[] favTypes;
	private static String date;
	private static SparseArray<String> memorialTypes;

	public static String[] getFavTypes(Context context) {
		if (StringUtils.isNotBlank(date) && date.equals(DateUtils.getTodayStr())) {
			if (favTypes != null && favTypes.length > 0) {
				return favTypes;
			}
			if (memorialTypes != null && memorialTypes.size() > 0) {
				return spareToArray();
			}
			else{
				try {
					String json = new CacheCat(context).getFavTypes();
					// Each element is read as a string, with index i becoming key i, so the keys
					// run from 0 to length-1 as spareToArray expects.
					JSONArray dataJa = new JSONArray(json);
					SparseArray<String> memorialTypes = new SparseArray<String>();
					for (int i = 0; i < dataJa.length(); i++)
						memorialTypes.put(i, dataJa.getString(i));
					// keep the cached types so spareToArray can read them
					ManageFavType.memorialTypes = memorialTypes;
					if (memorialTypes != null && memorialTypes.size() > 0) {
						return spareToArray();
					}
				} catch (Exception e) {
					LogUtils.exception(e);
				}
			}

		}
		return null;
	}

	private static String[] spareToArray() {
		favTypes = new String[memorialTypes.size()];
		for (int i = 0; i < memorialTypes.size(); i++) {
			favTypes[i] = memorialTypes.get(i);
		}
		return favTypes;
	}

	public static void setFavTypes(SparseArray<String> memorialTypes) {
		date = DateUtils.getTodayStr();
		ManageFavType.memorialTypes = memorialTypes;
		// Clearing the array makes the next getFavTypes rebuild it from the new names.
		favTypes = null;
	}
}
