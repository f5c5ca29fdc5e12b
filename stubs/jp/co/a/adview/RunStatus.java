/*
 * Stand-in for the vendor SDK's run status of an ad view.
 */
package jp.co.a.adview;

public enum RunStatus {
	RUNNING,
	PAUSED,
	STOPPED;

	final boolean isStopped() {
		return this == STOPPED;
	}

	final boolean isPaused() {
		return this == PAUSED;
	}
}
