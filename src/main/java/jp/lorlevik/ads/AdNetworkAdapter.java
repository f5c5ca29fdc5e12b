/*
 * Base class for ad network integrations: the constructor stores the test and debug flags and the
 * listener and starts the status at NOT_LOADED, while subclasses supply the name, SDK version,
 * loading, showing and status reporting.
 */
package jp.lorlevik.ads;

import android.app.Activity;

import java.util.Map;

public abstract class AdNetworkAdapter {

    public enum LoadStatus {
        NOT_LOADED,
        LOADING,
        LOADED,
        NOT_DISPLAYABLE,
    }

    /**
     * Every callback passes the adapter itself, so a single listener can tell which network raised
     * the event.
     */
    public interface AdNetworkListener {

        void onLoaded(final AdNetworkAdapter adapter);

        void onLoadFailed(final AdNetworkAdapter adapter, final AdError error, final String message);

        void onShown(final AdNetworkAdapter adapter);

        void onStarted(final AdNetworkAdapter adapter);

        void onShowFailed(final AdNetworkAdapter adapter, final AdError error, final String message);

        void onClicked(final AdNetworkAdapter adapter);

        void onClosed(final AdNetworkAdapter adapter);

        void onRewarded(final AdNetworkAdapter adapter);

        void onCompleted(final AdNetworkAdapter adapter);
    }

    protected final Boolean mTestMode;

    protected final Boolean mDebugMode;

    protected final AdNetworkListener mListener;

    /**
     * Only the constructor sets this in the class itself; being protected, subclasses may move it
     * through LOADING, LOADED or NOT_DISPLAYABLE.
     */
    protected LoadStatus mAdnetworkStatus;

    public AdNetworkAdapter(final Map<String, String> extra,
                            final Boolean testMode, final Boolean debugMode,
                            final AdNetworkListener listener) {
        this.mTestMode = testMode;
        this.mDebugMode = debugMode;
        this.mListener = listener;

        mAdnetworkStatus = LoadStatus.NOT_LOADED;


    }

    public abstract String getName();

    public abstract String getSdkVersion();

    public abstract void load(final Map<String, String> extra, final Activity activity);

    public abstract void show(final Activity activity);

    public abstract LoadStatus loadStatus();
}
