/*
 * Stand-in for the vendor SDK's ad: its advertisement id and whether it may be shown.
 */
package jp.co.a.adview;

final class AdItem {
	final int id;
	private final boolean valid;

	AdItem(int id, boolean valid) {
		this.id = id;
		this.valid = valid;
	}

	final boolean isValid() {
		return valid;
	}
}
