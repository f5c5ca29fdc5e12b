/*
 * Stand-in for the vendor SDK's session log and shared state: the random source for house-ad
 * rolls, the executor its fetches run on, and the thread counter and handler of its threads.
 */
package jp.co.a.adview;

import android.util.Log;

import java.util.Arrays;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

final class AdLog {
	static Random random = new Random();
	static final AtomicInteger threadCounter = new AtomicInteger();
	static final Thread.UncaughtExceptionHandler uncaughtHandler = new UncaughtHandler();
	static final ExecutorService executor = Executors.newCachedThreadPool(new SdkThreadFactory());
	private static final AdLogger logger = new AdLogger();

	static AdLogger getLogger() {
		return logger;
	}

	static void log(String message, AdSession session, Object[] params) {
		Log.d(AdLogger.TAG, message + Arrays.toString(params) + " spotId:" + session.getSpotId());
	}

	static void info(String message, AdSession session, Object[] params) {
		Log.i(AdLogger.TAG, message + Arrays.toString(params) + " spotId:" + session.getSpotId());
	}

	static void info(String message, AdSession session) {
		info(message, session, new Object[0]);
	}
}
