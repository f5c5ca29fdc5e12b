package net.oblelio.piyokiller.host;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

/**
 * The host's main loop: runs the main looper while the app's worker threads and the network
 * catch up.
 */
public class Host {

	/**
	 * Each pass idles the main looper, then sleeps 20 ms so worker threads and the network can
	 * post more work.
	 */
	public static void runLoopers(long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		// A last idle runs whatever was posted during the final sleep, after the deadline had
		// passed.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
