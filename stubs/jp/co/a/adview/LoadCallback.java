/*
 * Stand-in for the vendor SDK's fetch callback: posts each slot's response and load result to the
 * main looper, unless the listener says it cannot load now.
 */
package jp.co.a.adview;

import android.os.Handler;
import android.os.Looper;

import java.util.List;

final class LoadCallback {
	private final AdSession session;
	private final RequestListener listener;

	LoadCallback(AdSession session, RequestListener listener) {
		this.session = session;
		this.listener = listener;
	}

	final void onResults(List<AdResultEntry> entries) {
		if (entries == null || (listener instanceof RequestStateListener && !((RequestStateListener) listener).canLoadAd())) {
			return;
		}
		Handler handler = new Handler(Looper.getMainLooper());
		for (AdResultEntry entry : entries) {
			handler.post(new ResponseUpdater(session, entry.response));
			handler.post(new AdLoadRunnable(session, entry.result));
		}
	}
}
