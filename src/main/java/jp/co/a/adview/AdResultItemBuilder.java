/*
 * Chainable setters for the AdResultItem constructor; id stays 0 and status and category stay null
 * if never set.
 */
package jp.co.a.adview;

final class AdResultItemBuilder {
	int id;
	InstallStatus status;
	AdCategory category;

	final AdResultItemBuilder setId(int id) {
		this.id = id;
		return this;
	}

	final AdResultItemBuilder setCategory(AdCategory category) {
		this.category = category;
		return this;
	}

	final AdResultItemBuilder setStatus(InstallStatus status) {
		this.status = status;
		return this;
	}
}
