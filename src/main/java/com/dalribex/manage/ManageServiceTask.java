/*
 * Keeps a process-wide first-in, first-out queue of ServiceTask objects. addTask appends at the
 * tail and getFirstTask removes from the head, both synchronized on the single instance.
 */
package com.dalribex.manage;

import com.dalribex.service.ServiceTask;

import java.util.LinkedList;

public class ManageServiceTask {

	private static LinkedList<ServiceTask> tasks;

	private static ManageServiceTask instance = new ManageServiceTask();

	private ManageServiceTask() {
		tasks = new LinkedList<ServiceTask>();
	}

	public static ManageServiceTask getInstance() {
		return instance;
	}

	public synchronized void addTask(ServiceTask task) {
		tasks.addLast(task);
	}

	public synchronized ServiceTask getFirstTask() {
		// Throws NoSuchElementException when the queue is empty.
		return tasks.removeFirst();
	}

}
