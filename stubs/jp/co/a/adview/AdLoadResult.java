/*
 * Stand-in for the vendor SDK's load result handed to request listeners.
 */
package jp.co.a.adview;

public final class AdLoadResult {
	final ResultType type;

	private AdLoadResult(ResultType type) {
		this.type = type;
	}

	static AdLoadResult create(AdStatus status, AdFilter filter, ResultType type) {
		return new AdLoadResult(type);
	}
}
