// Stand-in for the Google Analytics v3 EasyTracker: screen starts and stops and hits are logged, never sent.
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

public class EasyTracker extends Tracker {

	private static final EasyTracker instance = new EasyTracker();

	private EasyTracker() {
		super("easy");
	}

	public static EasyTracker getInstance(Context context) {
		return instance;
	}

	public void activityStart(Activity activity) {
		send(MapBuilder.createAppView().set("&cd", activity.getClass().getName()).build());
	}

	public void activityStop(Activity activity) {
		send(MapBuilder.createEvent("activity", "stop", activity.getClass().getName(), null).build());
	}
}
