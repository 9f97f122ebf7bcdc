/*
 * Keeps a process-wide registry of activities in two lists: every activity, and a separate list of
 * main pages. The single instance is created when the class loads and is handed out by
 * getInstance.
 */
package com.dalribex.manage;

import android.app.Activity;

import java.util.ArrayList;

public class ManageAct {

	private static ManageAct instance = new ManageAct();
	private ArrayList<Activity> allAct;
	private ArrayList<Activity> actMainPages;

	private  ManageAct() {
		allAct = new ArrayList<Activity>();
		actMainPages = new ArrayList<Activity>();
	}

	public static ManageAct getInstance() {
		return instance;
	}

	public void addAct(Activity act) {
		allAct.add(act);
	}
	
	public void addActMainPage(Activity act) {
		actMainPages.add(act);
	}

	public void deleteAct(Activity act) {
		allAct.remove(act);
	}

	/**
	 * Returns the live list, so changes made through it show in the registry.
	 */
	public ArrayList<Activity> getAllAct() {
		return allAct;
	}

	/**
	 * Builds a shallow snapshot, so iterating it is unaffected by later addAct or deleteAct calls.
	 */
	public ArrayList<Activity> getAllActCopy() {
		ArrayList<Activity> acts = new ArrayList<Activity>();

		for (int i = 0; i < allAct.size(); i++) {
			acts.add(allAct.get(i));
		}

		return acts;
	}
	
	public ArrayList<Activity> getActMainPage() {
		return actMainPages;
	}

	/**
	 * Empties both lists.
	 */
	public void clear() {
		allAct.clear();
		clearActMainPage();
	}
	
	public void clearActMainPage(){
		actMainPages.clear();
	}

	public void deleteActMainPage(Activity act) {
		actMainPages.remove(act);
	}
}
