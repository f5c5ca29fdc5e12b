package net.oblelio.piyokiller.app.activity;

import android.app.Activity;

import com.google.android.gms.analytics.HitBuilders;

import net.oblelio.piyokiller.MyApplication;

/**
 * Base of the app's screens: sends event hits through the application's tracker.
 */
public class TrackingActivity extends Activity {

	/**
	 * The cast requires the application class to be MyApplication; otherwise it throws
	 * ClassCastException.
	 */
	protected void trackEvent(String category, String action, String label) {
		((MyApplication) getApplication()).getTracker().send(new HitBuilders.EventBuilder()
				.setCategory(category)
				.setAction(action)
				.setLabel(label)
				.build());
	}
}
