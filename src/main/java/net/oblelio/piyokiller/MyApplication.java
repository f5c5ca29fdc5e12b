/*
 * Keeps one analytics tracker for the app, created from the global_tracker configuration on first
 * request. getTracker is synchronized so concurrent first callers share one instance.
 */
package net.oblelio.piyokiller;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

public class MyApplication extends Application {

	private Tracker tracker;
	
	synchronized public Tracker getTracker() {
		if (tracker == null) {
			GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
			tracker = analytics.newTracker(R.xml.global_tracker);
	    }
	    return tracker;
	}
	
}
