/*
 * Keeps one process-wide list of started activities so that exit can finish them all at once;
 * activities are added in onCreate, and only exit empties the list.
 */
package com.beldavik.android;

import android.app.Activity;

import java.util.LinkedList;
import java.util.List;

/**
 * Activity栈管理，退出时关闭所有Activity
 */
public class MyActivityManager {
	private static MyActivityManager instance;
	private List<Activity> activityList = new LinkedList<Activity>();

	private MyActivityManager() {
	}

	public static MyActivityManager getInstance() {
		if (instance == null) {
			instance = new MyActivityManager();
		}
		return instance;
	}

	/** 加入Activity */
	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	/** 关闭所有Activity，退出App */
	public void exit() {
		for (Activity activity : activityList) {
			activity.finish();
		}
		activityList.clear();
	}
}
