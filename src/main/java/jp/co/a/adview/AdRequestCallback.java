/*
 * Adapts an OnRequestListener to RequestStateListener for one AdIconView: success and failure
 * results are forwarded together with the view, and the two gate methods read the view's current
 * run status.
 */
package jp.co.a.adview;

final class AdRequestCallback
	implements RequestStateListener {
	private final OnRequestListener listener;
	final AdIconView controller;

	AdRequestCallback(AdIconView controller, OnRequestListener requestListener) {
		this.controller = controller;
		this.listener = requestListener;
	}

	@Override
	public final void onSuccess(AdLoadResult result) {
		listener.onSuccess(result, controller);
	}

	@Override
	public final boolean canShowAd() {
		// Showing is refused only when the status reports stopped; loading, below, is refused only
		// when it reports paused.
		RunStatus status = controller.runState.getStatus();
		return !status.isStopped();
	}

	@Override
	public final void onFailure(AdLoadResult result) {
		listener.onFailure(result, controller);
	}

	@Override
	public final boolean canLoadAd() {
		RunStatus status = controller.runState.getStatus();
		return !status.isPaused();
	}
}
