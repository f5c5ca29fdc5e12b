/*
 * Stand-in for the vendor SDK's per-slot result: a response and its load result.
 */
package jp.co.a.adview;

final class AdResultEntry {
	final AdResponse response;
	final AdLoadResult result;

	AdResultEntry(AdResponse response, AdLoadResult result) {
		this.response = response;
		this.result = result;
	}
}
