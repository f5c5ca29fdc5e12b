/*
 * Stand-in for the vendor SDK's request listener that also says whether the view may load or
 * show an ad now.
 */
package jp.co.a.adview;

interface RequestStateListener extends RequestListener {
	boolean canShowAd();

	boolean canLoadAd();
}
