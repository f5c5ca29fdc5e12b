/*
 * Stand-in for the vendor SDK's abstract ad view. AdIconView is built without a context or a
 * session and nothing here gives it one, so View gets no context: it compiles against this, but
 * constructing it throws.
 */
package jp.co.a.adview;

import android.content.Context;
import android.view.View;

public abstract class BaseAdView extends View {
	protected BaseAdView() {
		super((Context) null);
	}

	public abstract boolean start();

	public abstract boolean stop();

	abstract void loadAd();

	abstract void registerListener();

	public abstract String getLogContents();

	public abstract RunState getRunState();

	public abstract void setOnRequestListener(OnRequestListener listener);

	public abstract void setOnViewStateListener(ViewStateListener listener);

	public abstract void setRunState(RunState state);

	public abstract void setTest(boolean test);
}
