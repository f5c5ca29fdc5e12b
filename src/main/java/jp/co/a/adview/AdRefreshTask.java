/*
 * Runs a session refresh as a Runnable; JSONException and AdException are logged with the session
 * and the exception text instead of escaping run, while other exceptions are not caught.
 */
package jp.co.a.adview;

import org.json.JSONException;

final class AdRefreshTask
	implements Runnable {
	final AdSession session;
	AdRefreshTask(AdSession session) {
		this.session = session;
	}

	@Override
	public final void run() {
		try {
			session.refresh();
		} catch (JSONException ex) {
			AdLog.log("Unknown error", session, new Object[] {
				"ex:", ex.toString()
			});
		} catch (AdException ex) {
			AdLog.log("Unknown error", session, new Object[] {
				"ex:", ex.toString()
			});
		}
	}
}
