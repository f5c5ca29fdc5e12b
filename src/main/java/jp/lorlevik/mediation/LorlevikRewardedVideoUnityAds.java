/*
 * Adapts Unity Ads rewarded video to AdNetworkAdapter through the shared
 * LorlevikRewardedVideoUnityAdsManager. Each instance registers its own listener with the manager
 * under its placement id, and load and show only delegate to the manager. Callbacks come back
 * through UnityAdsListenerExtend, which sets mAdnetworkStatus and relays events to mListener.
 * mIsInitialNotificationForAdapter ensures at most one load outcome, loaded or load-failed, is
 * reported per instance.
 */
package jp.lorlevik.mediation;

import android.app.Activity;

import com.unity3d.ads.UnityAds;

import java.util.Map;

import jp.lorlevik.ads.AdNetworkAdapter;
import jp.lorlevik.ads.AdError;

public class LorlevikRewardedVideoUnityAds extends AdNetworkAdapter {
    static private final String NAME = "Unity Ads";
    static private final String GAME_ID_KEY = "game_id";
    static private final String PLACEMENT_ID_KEY = "placement_id";

    private final String mGameId;
    private final String mPlacementId;

    private Boolean mIsInitialNotificationForAdapter;

    /**
     * The manager converts SDK errors by name with valueOf, so every SDK error name needs a
     * matching constant here; the manager also raises INVALID_ARGUMENT, NOT_LOADED and SHOW_ERROR
     * itself.
     */
    enum UnityAdsErrorExtend {
        NOT_INITIALIZED,
        INITIALIZE_FAILED,
        INVALID_ARGUMENT,
        VIDEO_PLAYER_ERROR,
        INIT_SANITY_CHECK_FAIL,
        AD_BLOCKER_DETECTED,
        FILE_IO_ERROR,
        DEVICE_ID_ERROR,
        SHOW_ERROR,
        INTERNAL_ERROR,
        NOT_LOADED,
        NO_ACTIVITY,
    }

    public LorlevikRewardedVideoUnityAds(
            Map<String, String> optionInfo,
            Activity activity,
            Boolean testMode,
            Boolean debuggable,
            AdNetworkListener listener) {
        super(optionInfo, testMode, debuggable, listener);
        mGameId = optionInfo.get(GAME_ID_KEY);
        mPlacementId = optionInfo.get(PLACEMENT_ID_KEY);

        mIsInitialNotificationForAdapter = true;

        // Registration happens only here and a later adapter with the same placement id replaces
        // this one; once the manager removes the entry after a finish or error, this instance gets
        // no further callbacks.
        LorlevikRewardedVideoUnityAdsManager.getInstance().addListener(mPlacementId, new UnityAdsListenerExtend());
    }

    @Override
    public void load(Map<String, String> paramMap, Activity activity) {
        mAdnetworkStatus = LoadStatus.LOADING;
        LorlevikRewardedVideoUnityAdsManager.getInstance().load(mGameId, mPlacementId, mTestMode, mDebugMode, activity);
    }

    @Override
    public LoadStatus loadStatus() {
        return mAdnetworkStatus;
    }

    @Override
    public void show(Activity activity) {
        LorlevikRewardedVideoUnityAdsManager.getInstance().show(mPlacementId, activity);
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public String getSdkVersion() {
        return LorlevikRewardedVideoUnityAdsManager.getInstance().getSdkVersion();
    }

    Boolean getIsInitialNotificationForAdapter() {
        return mIsInitialNotificationForAdapter;
    }

    class UnityAdsListenerExtend implements LorlevikRewardedVideoUnityAdsManager.UnityAdsManagerListener {
        @Override
        public void onUnityAdsReady(String placementId) {
            // Ready events for other placements, and every ready event after the first load
            // outcome, are ignored.
            if (mIsInitialNotificationForAdapter && placementId.equals(mPlacementId)) {
                mIsInitialNotificationForAdapter = false;
                mAdnetworkStatus = LoadStatus.LOADED;
                mListener.onLoaded(LorlevikRewardedVideoUnityAds.this);
            }
        }

        @Override
        public void onUnityAdsStart(String placementId) {
            // One start event is reported as both shown and started.
            mListener.onShown(LorlevikRewardedVideoUnityAds.this);
            mListener.onStarted(LorlevikRewardedVideoUnityAds.this);
        }

        @Override
        public void onUnityAdsFinish(String placementId, UnityAds.FinishState result) {
            // Only a video watched to the end is reported as completed; every finish is then closed.
            if (result == UnityAds.FinishState.COMPLETED) {
                mListener.onCompleted(LorlevikRewardedVideoUnityAds.this);
            }
            mListener.onClosed(LorlevikRewardedVideoUnityAds.this);
        }

        @Override
        public void onUnityAdsError(UnityAdsErrorExtend error, String message) {
            mAdnetworkStatus = LoadStatus.NOT_DISPLAYABLE;
            // Player and show errors are always reported as show failures; any other error counts
            // as a load failure once only, so a second NOT_LOADED just leaves the status
            // NOT_DISPLAYABLE with no notification.
            if (error == UnityAdsErrorExtend.VIDEO_PLAYER_ERROR || error == UnityAdsErrorExtend.SHOW_ERROR) {
                mListener.onShowFailed(LorlevikRewardedVideoUnityAds.this, AdError.VIDEO_PLAY_FAILED, error.toString());
            } else {
                if (mIsInitialNotificationForAdapter) {
                    mIsInitialNotificationForAdapter = false;
                    mListener.onLoadFailed(LorlevikRewardedVideoUnityAds.this, AdError.LOAD_FAILED, error.toString());
                }
            }
        }

        @Override
        public void onUnityAdsClick(String placementId) {
            mListener.onClicked(LorlevikRewardedVideoUnityAds.this);
        }
    }
}
