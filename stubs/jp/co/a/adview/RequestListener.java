/*
 * Stand-in for the vendor SDK's listener of a session's load results.
 */
package jp.co.a.adview;

interface RequestListener {
	void onSuccess(AdLoadResult result);

	void onFailure(AdLoadResult result);
}
