/*
 * Immutable snapshot of a count, a timestamp and a tracker; writeTo copies all three onto an
 * AdRequest through its chained setters.
 */
package jp.co.a.adview;

final class AdTrackingInfo {
	private final long timestamp;
	private final int count;
	private final Tracker tracker;

	AdTrackingInfo(AdTrackingInfoBuilder builder) {
		this.timestamp = builder.timestamp;
		this.count = builder.count;
		this.tracker = builder.tracker;
	}

	final int getCount() {
		return this.count;
	}

	public final void writeTo(AdRequest request) {
		request.setCount(count)
		.setTimestamp(timestamp)
		.setTracker(tracker);
	}

	final long getTimestamp() {
		return this.timestamp;
	}
}
