/*
 * Stand-in for the vendor SDK's run state of an ad view: a mode saying what may start or stop it,
 * and its status, both as the caller set them.
 */
package jp.co.a.adview;

public final class RunState {
	private final Mode mode;
	private final RunStatus status;

	public RunState(Mode mode, RunStatus status) {
		this.mode = mode;
		this.status = status;
	}

	final Mode getMode() {
		return mode;
	}

	final RunStatus getStatus() {
		return status;
	}

	// AUTO follows the view's lifecycle; MANUAL starts only when the client asks
	public enum Mode {
		AUTO(true),
		MANUAL(false);

		private final boolean lifecycle;

		private Mode(boolean lifecycle) {
			this.lifecycle = lifecycle;
		}

		final boolean canStart(BaseAdView view) {
			return lifecycle;
		}

		final boolean canStartByClient(BaseAdView view) {
			return true;
		}

		final boolean canStop() {
			return lifecycle;
		}

		final boolean isResumable() {
			return lifecycle;
		}
	}
}
