/*
 * Wraps a session and a load result so that whichever thread runs this Runnable calls the
 * session's handleResult with that result.
 */
package jp.co.a.adview;

final class AdLoadRunnable
	implements Runnable {
	final AdSession session;
	private final AdLoadResult result;
	AdLoadRunnable(AdSession session, AdLoadResult result) {
		this.session = session;
		this.result = result;
	}

	@Override
	public final void run() {
		session.handleResult(result);
	}
}
