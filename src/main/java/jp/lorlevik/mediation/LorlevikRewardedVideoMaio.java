/*
 * Adapts a Maio zone to the AdNetworkAdapter contract by delegating load, show and the SDK version
 * to the shared LorlevikRewardedVideoMaioManager singleton. The constructor registers a
 * MaioAdsListenerExtend for this adapter's zone, and the manager's callbacks then drive
 * mAdnetworkStatus and mListener. Load outcomes are reported once per adapter instance, guarded by
 * mIsInitialNotificationForAdapter. Click, open, start, finish and close events are forwarded
 * every time they arrive.
 */
package jp.lorlevik.mediation;

import android.app.Activity;

import java.util.Map;

import jp.lorlevik.ads.AdError;
import jp.lorlevik.ads.AdNetworkAdapter;

public class LorlevikRewardedVideoMaio extends AdNetworkAdapter {
    private static final String NAME = "Maio";
    private static final String MEDIA_ID = "media_id";
    private static final String ZONE_ID = "zone_id";

    private final String mMediaId;
    private final String mZoneId;
    /**
     * True until the first load outcome is reported. It is set true only in the constructor, so
     * later can-show changes and non-video failures are not reported as load results.
     */
    private Boolean mIsInitialNotificationForAdapter;

    public LorlevikRewardedVideoMaio(Map<String, String> params,
                                  Activity activity,
                                  Boolean isTest,
                                  Boolean verboseLogging,
                                  AdNetworkListener listener) {
        super(params, isTest, verboseLogging, listener);
        mMediaId = params.get(MEDIA_ID);
        mZoneId = params.get(ZONE_ID);
        mIsInitialNotificationForAdapter = true;
        LorlevikRewardedVideoMaioManager.getInstance().addListener(mZoneId, new MaioAdsListenerExtend());
    }

    @Override
    public void load(Map<String, String> params, Activity activity) {
        mAdnetworkStatus = LoadStatus.LOADING;
        // The status moves to LOADING right away; LOADED or NOT_DISPLAYABLE is set later by the
        // listener, and mTestMode is passed through to the manager.
        LorlevikRewardedVideoMaioManager.getInstance().load(mMediaId, mZoneId, mTestMode, activity);
    }

    @Override
    public LoadStatus loadStatus() {
        return mAdnetworkStatus;
    }

    @Override
    public void show(Activity activity) {
        // No readiness check is made here; a VIDEO failure reported through onFailed becomes
        // onShowFailed.
        LorlevikRewardedVideoMaioManager.getInstance().show(mZoneId);
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public String getSdkVersion() {
        return LorlevikRewardedVideoMaioManager.getInstance().getSdkVersion();
    }

    /**
     * Reasons passed to onFailed. Only VIDEO and AD_STOCK_OUT are treated specially, and the
     * default toString() sends the constant's name as the error detail string.
     */
    enum FailNotificationReasonExtend {
        RESPONSE,
        NETWORK_NOT_READY,
        NETWORK,
        UNKNOWN,
        AD_STOCK_OUT,
        VIDEO,
        INVALID_ARGUMENT,
        NO_ACTIVITY,
        NOT_LOADED
    }

    class MaioAdsListenerExtend implements LorlevikRewardedVideoMaioManager.MaioManagerListener {
        @Override
        public void onChangedCanShow(String zoneId, boolean newValue) {
            // Ignores repeats, other zones and false values. Example: the first true for this zone
            // is reported as onLoaded, and a later true, even after a false, produces nothing.
            if (!mIsInitialNotificationForAdapter) return;
            if (!zoneId.equals(mZoneId)) return;
            if (!newValue) return;
            mIsInitialNotificationForAdapter = false;
            mAdnetworkStatus = LoadStatus.LOADED;
            mListener.onLoaded(LorlevikRewardedVideoMaio.this);
        }

        @Override
        public void onClickedAd(String zoneId) {
            mListener.onClicked(LorlevikRewardedVideoMaio.this);
        }

        @Override
        public void onOpenAd(String zoneId) {
            mListener.onShown(LorlevikRewardedVideoMaio.this);
        }

        @Override
        public void onStartedAd(String zoneId) {
            mListener.onStarted(LorlevikRewardedVideoMaio.this);
        }

        /**
         * playtime and duration are not used; only skipped decides, so a video finished without
         * skipping yields onCompleted.
         */
        @Override
        public void onFinishedAd(int playtime, boolean skipped, int duration, String zoneId) {
            if (!skipped) {
                mListener.onCompleted(LorlevikRewardedVideoMaio.this);
            }
        }

        @Override
        public void onClosedAd(String zoneId) {
            mListener.onClosed(LorlevikRewardedVideoMaio.this);
        }

        @Override
        public void onFailed(FailNotificationReasonExtend reason, String zoneId) {
            // The status becomes NOT_DISPLAYABLE on every failure, even when nothing is reported.
            // VIDEO is always sent as a show failure. Other reasons reach onLoadFailed only as the
            // first outcome: AD_STOCK_OUT as NO_ADS and the rest as LOAD_FAILED; for example,
            // NETWORK gives LOAD_FAILED with "NETWORK".
            mAdnetworkStatus = LoadStatus.NOT_DISPLAYABLE;
            if (reason == FailNotificationReasonExtend.VIDEO) {
                mListener.onShowFailed(LorlevikRewardedVideoMaio.this, AdError.VIDEO_PLAY_FAILED, reason.toString());
            } else if (mIsInitialNotificationForAdapter) {
                mIsInitialNotificationForAdapter = false;
                if (reason == FailNotificationReasonExtend.AD_STOCK_OUT) {
                    mListener.onLoadFailed(LorlevikRewardedVideoMaio.this, AdError.NO_ADS, reason.toString());
                } else {
                    mListener.onLoadFailed(LorlevikRewardedVideoMaio.this, AdError.LOAD_FAILED, reason.toString());
                }
            }
        }
    }
}
