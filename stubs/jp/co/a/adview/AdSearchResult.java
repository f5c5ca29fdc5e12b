/*
 * Stand-in for the vendor SDK's ad lookup result: the ad found, or none.
 */
package jp.co.a.adview;

final class AdSearchResult {
	private final AdItem item;

	AdSearchResult(AdItem item) {
		this.item = item;
	}

	final boolean isNotFound() {
		return item == null;
	}

	final int getAdvertisementId() {
		return item == null ? 0 : item.id;
	}
}
