package net.oblelio.piyokiller.host;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/**
 * Plays the WebView renderer's part, which Robolectric leaves out: once a page is loaded from
 * data, its client hears on the main looper that the page started and finished.
 */
@Implements(WebView.class)
public class RenderingWebView extends ShadowWebView {

	@Implementation
	@Override
	protected void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
		// The client hears page started and finished before super records this load.
		performSuccessfulPageLoadClientCallbacks();
		super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
	}
}
