/*
 * Tracks posted notification ids per push type, so that all notifications of one type can be
 * cancelled together. addNotification hands out the next id for a type, and removeList cancels and
 * forgets every id of that type. Both persist the map through CacheGetui and are synchronized on
 * the single instance.
 */
package com.dalribex.manage;

import android.app.NotificationManager;
import android.content.Context;

import com.dalribex.cache.CacheGetui;
import com.dalribex.enums.PushType;
import com.dalribex.utils.ManagerUitls;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.NoSuchElementException;

public class ManageNotification {

	private static ManageNotification Instance = new ManageNotification();
	private HashMap<String, LinkedList<Integer>> notifications = new HashMap<String, LinkedList<Integer>>();

	public static ManageNotification getInstance() {
		return Instance;
	}

	private ManageNotification() {

	}

	public synchronized int addNotification(Context context, String type) {
		if (notifications == null) {
			notifications = new HashMap<String, LinkedList<Integer>>();
		}
		LinkedList<Integer> list = notifications.get(type);
		if (list == null) {
			list = new LinkedList<Integer>();
			notifications.put(type, list);
		}
		// Ids count up from 0 within each type, so a type holding ids [0,1] gets 2 next. After
		// removeList clears the type, numbering restarts at 0.
		int notificationId = list.size();
		list.add(notificationId);
		new CacheGetui(context).cacheNotifications(notifications);
		return notificationId;
	}

	public synchronized HashMap<String, LinkedList<Integer>> getNotifications() {
		return notifications;
	}

	public void setNotifications(
			HashMap<String, LinkedList<Integer>> notifications) {
		this.notifications = notifications;
	}

	public synchronized void removeList(Context context, PushType type) {
		if (notifications != null) {
			// The map is keyed by the enum name, so addNotification callers must pass type.name()
			// for their ids to be found here.
			LinkedList<Integer> list = notifications.get(type.name());
			if (list != null) {
				NotificationManager manager = ManagerUitls
						.getNotificationManager(context);
				// cancels every id until the list runs empty
				try {
					while (true) {
						// Cancels only notifications posted with the tag "dalribex-" plus the type
						// name and the same id.
						manager.cancel("dalribex-" + type.name(),
								list.removeFirst());
					}
				} catch (NoSuchElementException e) {

				}
				notifications.remove(type.name());
			}
			// The map is written back even when the type had no list.
			new CacheGetui(context).cacheNotifications(notifications);
		}
	}
}
