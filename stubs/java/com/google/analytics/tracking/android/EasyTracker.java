// Stand-in for the analytics library's EasyTracker, which no registry here serves:
// sends nothing, only counts the activities started and not yet stopped.
package com.google.analytics.tracking.android;

import android.app.Activity;

public final class EasyTracker {
	private static final EasyTracker INSTANCE = new EasyTracker();

	private int activeActivities;

	private EasyTracker() {
	}

	public static EasyTracker getInstance() {
		return INSTANCE;
	}

	public synchronized void activityStart(Activity activity) {
		activeActivities++;
	}

	public synchronized void activityStop(Activity activity) {
		if (activeActivities > 0) {
			activeActivities--;
		}
	}

	/** Activities started and not yet stopped. */
	public synchronized int getActiveActivityCount() {
		return activeActivities;
	}
}
