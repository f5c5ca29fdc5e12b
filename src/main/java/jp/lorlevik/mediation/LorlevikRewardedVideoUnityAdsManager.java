/*
 * Keeps one SDK-wide Unity Ads listener and routes its callbacks to adapter listeners by placement
 * id. load initializes the SDK only while UnityAds.isInitialized is false, and commits mediation
 * metadata first. On later loads it reports ready or NOT_LOADED at once. A finish, a routed error,
 * a NOT_LOADED load or a not-ready show removes that placement's entry. Errors carry no placement
 * id, so mCurrentPlacementId decides which listener receives them.
 */
package jp.lorlevik.mediation;

import android.app.Activity;

import com.unity3d.ads.UnityAds;
import com.unity3d.ads.mediation.IUnityAdsExtendedListener;
import com.unity3d.ads.metadata.MediationMetaData;

import java.util.HashMap;
import java.util.Map;

import jp.lorlevik.ads.LorlevikSdk;

class LorlevikRewardedVideoUnityAdsManager {
    private static final LorlevikRewardedVideoUnityAdsManager sInstance = new LorlevikRewardedVideoUnityAdsManager();
    /**
     * Holds one listener per placement id; put replaces any earlier listener for the same id.
     */
    private Map<String, LorlevikRewardedVideoUnityAds.UnityAdsListenerExtend> mUnityAdsListeners;
    private final UnityAdsListener mUnityAdsListener;

    /**
     * Unity error callbacks carry no placement id, so the placement that started initialization,
     * or the one last passed to show, is used to route them.
     */
    private String mCurrentPlacementId;


    static LorlevikRewardedVideoUnityAdsManager getInstance() {
        return sInstance;
    }

    private LorlevikRewardedVideoUnityAdsManager() {
        mUnityAdsListener = new UnityAdsListener();
        mUnityAdsListeners = new HashMap<>();
    }

    void addListener(String placementId, LorlevikRewardedVideoUnityAds.UnityAdsListenerExtend listener) {
        mUnityAdsListeners.put(placementId, listener);

    }

    void load(final String gameId, final String placementId, final Boolean testMode, final Boolean debuggable, final Activity activity) {
        // An invalid game id fails this placement's listener.
        if (gameId == null || gameId.isEmpty()) {
            // The INVALID_ARGUMENT error is sent, but the listener is kept registered.
            LorlevikRewardedVideoUnityAds.UnityAdsListenerExtend listener = mUnityAdsListeners.get(placementId);
            if (listener != null) {
                listener.onUnityAdsError(LorlevikRewardedVideoUnityAds.UnityAdsErrorExtend.INVALID_ARGUMENT, "game id is invalid");
            }
            return;
        }

        // Already initialized
        if (UnityAds.isInitialized()) {
            LorlevikRewardedVideoUnityAds.UnityAdsListenerExtend listener = mUnityAdsListeners.get(placementId);
            if (listener != null) {
                // A ready placement is reported through the adapter's ready path, which ignores it
                // if a load outcome was already sent.
                if (UnityAds.isReady(placementId)) {
                    listener.onUnityAdsReady(placementId);
                } else {
                    listener.onUnityAdsError(LorlevikRewardedVideoUnityAds.UnityAdsErrorExtend.NOT_LOADED, "load failed");
                    mUnityAdsListeners.remove(placementId);
                }
            }
            return;
        }

        // Recorded before initialize so that errors raised during initialization reach this
        // placement.
        mCurrentPlacementId = placementId;
        UnityAds.setDebugMode(debuggable);
        // Tags the SDK with the mediation name and this SDK's version, committed before initialize
        // is called.
        MediationMetaData mediationMetaData = new MediationMetaData(activity);
        mediationMetaData.setName("lorlevik");
        mediationMetaData.setVersion(LorlevikSdk.getVersion());
        mediationMetaData.commit();
        // testMode goes to initialize, while debuggable was applied separately through
        // setDebugMode.
        UnityAds.initialize(activity, gameId, mUnityAdsListener, testMode);
    }

    void show(String placementId, Activity activity) {
        if (UnityAds.isReady(placementId)) {
            // Recorded when a show actually starts, so errors are routed to the placement
            // most recently shown.
            mCurrentPlacementId = placementId;
            UnityAds.show(activity, placementId);
        } else {
            // A not-ready show sends SHOW_ERROR and drops the entry, and leaves
            // mCurrentPlacementId unchanged.
            if (mUnityAdsListeners.get(placementId) != null) {
                mUnityAdsListeners.get(placementId).onUnityAdsError(LorlevikRewardedVideoUnityAds.UnityAdsErrorExtend.SHOW_ERROR, "not ready");
                mUnityAdsListeners.remove(placementId);
            }
        }
    }

    String getSdkVersion() {
        return UnityAds.getVersion();
    }

    /**
     * Static nested class, so all shared state is reached through getInstance().
     */
    static class UnityAdsListener implements IUnityAdsExtendedListener {
        @Override
        public void onUnityAdsReady(String placementId) {
            LorlevikRewardedVideoUnityAds.UnityAdsListenerExtend listener = getInstance().mUnityAdsListeners.get(placementId);
            if (listener != null) {
                listener.onUnityAdsReady(placementId);
            }
        }

        @Override
        public void onUnityAdsStart(String placementId) {
            LorlevikRewardedVideoUnityAds.UnityAdsListenerExtend listener = getInstance().mUnityAdsListeners.get(placementId);
            if (listener != null) {
                listener.onUnityAdsStart(placementId);
            }
        }

        @Override
        public void onUnityAdsFinish(String placementId, UnityAds.FinishState result) {
            LorlevikRewardedVideoUnityAds.UnityAdsListenerExtend listener = getInstance().mUnityAdsListeners.get(placementId);
            if (listener != null) {
                listener.onUnityAdsFinish(placementId, result);
                // The entry is removed after every finish, so the next show or load for this
                // placement needs a newly registered listener.
                getInstance().mUnityAdsListeners.remove(placementId);
            }
        }

        @Override
        public void onUnityAdsError(UnityAds.UnityAdsError error, String message) {
            // Before any show this is the placement whose load initialized the SDK.
            String placementId = getInstance().mCurrentPlacementId;
            Map<String, LorlevikRewardedVideoUnityAds.UnityAdsListenerExtend> listeners = getInstance().mUnityAdsListeners;
            // Enum.valueOf throws IllegalArgumentException if UnityAdsErrorExtend lacks a constant
            // with the SDK error's name.
            LorlevikRewardedVideoUnityAds.UnityAdsErrorExtend errorExtend = LorlevikRewardedVideoUnityAds.UnityAdsErrorExtend.valueOf(error.toString());

            // While mCurrentPlacementId is still null, only an entry stored under a null key could
            // receive the error.
            LorlevikRewardedVideoUnityAds.UnityAdsListenerExtend listener = listeners.get(placementId);
            if (listener != null) {
                listener.onUnityAdsError(errorExtend, message);
                listeners.remove(placementId);
            }
        }

        @Override
        public void onUnityAdsClick(String placementId) {
            LorlevikRewardedVideoUnityAds.UnityAdsListenerExtend listener = getInstance().mUnityAdsListeners.get(placementId);
            if (listener != null) {
                listener.onUnityAdsClick(placementId);
            }
        }

        /**
         * Placement state changes are not forwarded; readiness reaches adapters only through
         * onUnityAdsReady.
         */
        @Override
        public void onUnityAdsPlacementStateChanged(String placementId, UnityAds.PlacementState oldState, UnityAds.PlacementState newState) {

        }
    }

    public interface UnityAdsManagerListener {
        void onUnityAdsReady(String placementId);

        void onUnityAdsStart(String placementId);

        void onUnityAdsFinish(String placementId, UnityAds.FinishState result);

        /**
         * Unlike the other callbacks it has no placement id; the manager picks the recipient from
         * mCurrentPlacementId.
         */
        void onUnityAdsError(LorlevikRewardedVideoUnityAds.UnityAdsErrorExtend error, String message);

        void onUnityAdsClick(String placementId);
    }
}
