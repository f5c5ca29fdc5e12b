/*
 * Stand-in for the vendor SDK's public listener of an ad view's load results.
 */
package jp.co.a.adview;

public interface OnRequestListener {
	void onSuccess(AdLoadResult result, BaseAdView view);

	void onFailure(AdLoadResult result, BaseAdView view);
}
