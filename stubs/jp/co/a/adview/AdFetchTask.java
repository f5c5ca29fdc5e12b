/*
 * Stand-in for the vendor SDK's background fetch: builds the session's results and hands them to
 * the callback.
 */
package jp.co.a.adview;

final class AdFetchTask implements Runnable {
	private final AdSession session;
	private final LoadCallback callback;

	AdFetchTask(AdSession session, LoadCallback callback) {
		this.session = session;
		this.callback = callback;
	}

	@Override
	public final void run() {
		callback.onResults(session.buildResults());
	}
}
