/*
 * Chainable setters for the AdTrackingInfo constructor; unset fields stay 0 or null.
 */
package jp.co.a.adview;

final class AdTrackingInfoBuilder {
	int count;
	long timestamp;
	Tracker tracker;

	final AdTrackingInfoBuilder setCount(int count) {
		this.count = count;
		return this;
	}

	final AdTrackingInfoBuilder setTimestamp(long timestamp) {
		this.timestamp = timestamp;
		return this;
	}

	final AdTrackingInfoBuilder setTracker(Tracker tracker) {
		this.tracker = tracker;
		return this;
	}

}
