/*
 * Stand-in for the vendor SDK's view logger, writing to android.util.Log.
 */
package jp.co.a.adview;

import android.util.Log;

final class AdLogger {
	static final String TAG = "AdView";

	static void debug(String message, BaseAdView view) {
		Log.d(TAG, message + view.getLogContents());
	}

	static void info(String message, BaseAdView view) {
		Log.i(TAG, message + view.getLogContents());
	}

	static void error(String message, Exception exception) {
		Log.e(TAG, message, exception);
	}

	final void error(String tag, String message, Throwable throwable) {
		Log.e(tag, message, throwable);
	}
}
