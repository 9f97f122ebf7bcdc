/*
 * Caches the list of occasion type names for the current day. setOccasionTypes stores the names
 * and stamps today's date. getOccasionTypes returns them only while that stamp equals today,
 * building a String array from the SparseArray on first read. If the stored set is empty, it loads
 * a JSON array of strings from CacheCat instead.
 */
package com.dalribex.manage;

import android.content.Context;
import android.util.SparseArray;

import com.dalribex.cache.CacheCat;
import com.dalribex.utils.DateUtils;
import com.dalribex.utils.LogUtils;
import com.dalribex.utils.StringUtils;

import org.json.JSONArray;

public class ManageCat {

	private static String [] occasionTypes;
	private static String date;
	private static SparseArray<String> memorialTypes;

	public static String[] getOccasionTypes(Context context) {
		// With no stamp, or a stamp from an earlier day, the method returns null without reading
		// the cache.
		if (StringUtils.isNotBlank(date) && date.equals(DateUtils.getTodayStr())) {
			if (occasionTypes != null && occasionTypes.length > 0) {
				return occasionTypes;
			}
			if (memorialTypes != null && memorialTypes.size() > 0) {
				return spareToArray();
			}
			else{
				try {
					String json = new CacheCat(context).getOccasionTypes();
					JSONArray dataJa = new JSONArray(json);
					SparseArray<String> memorialTypes = new SparseArray<String>();
					for (int i = 0; i < dataJa.length(); i++)
						memorialTypes.put(i, dataJa.getString(i));
					// keep the cached types so spareToArray can read them
					ManageCat.memorialTypes = memorialTypes;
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

		// Assumes the keys run from 0 to size-1: keys {0,1,3} give size 3 and the array [v0, v1,
		// null], since key 2 is absent.
		occasionTypes = new String[memorialTypes.size()];

		for (int i = 0; i < memorialTypes.size(); i++) {

			occasionTypes[i] = memorialTypes.get(i);
		}
		return occasionTypes;
	}

	public static void setOccasionTypes(SparseArray<String> memorialTypes) {
		date = DateUtils.getTodayStr();
		ManageCat.memorialTypes = memorialTypes;
		occasionTypes = null;
	}
}
