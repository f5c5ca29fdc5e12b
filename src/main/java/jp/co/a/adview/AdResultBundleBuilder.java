/*
 * Chainable setters collect the key and item list that the AdResultBundle constructor copies;
 * results may stay null.
 */
package jp.co.a.adview;

import java.util.List;

final class AdResultBundleBuilder {
	String key;
	List results;

	final AdResultBundleBuilder setKey(String key) {
		this.key = key;
		return this;
	}

	final AdResultBundleBuilder setResults(List results) {
		this.results = results;
		return this;
	}
}
