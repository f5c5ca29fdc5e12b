/*
 * Stand-in for the vendor SDK's ad request: the tracking values written to it and the ad a
 * session selected for it.
 */
package jp.co.a.adview;

final class AdRequest {
	int count;
	long timestamp;
	Tracker tracker;
	boolean test;
	AdSearchResult result;
	boolean houseAd;

	final AdRequest setCount(int count) {
		this.count = count;
		return this;
	}

	final AdRequest setTimestamp(long timestamp) {
		this.timestamp = timestamp;
		return this;
	}

	final AdRequest setTracker(Tracker tracker) {
		this.tracker = tracker;
		return this;
	}

	// A null item is a not-found result and is never a house ad
	final AdSearchResult select(AdItem item, boolean house) {
		result = new AdSearchResult(item);
		houseAd = house && item != null;
		return result;
	}
}
