/*
 * Stand-in for the vendor SDK's public listener of an ad view's state.
 */
package jp.co.a.adview;

public interface ViewStateListener {
	void onViewStateChanged(BaseAdView view);
}
