/*
 * Keeps one shared Maio SDK setup and hands its callbacks to per-zone listeners that were
 * registered with addListener. The first load with a media id sets test mode and initializes the
 * SDK with the single MaioAdsListener. Every later load only checks whether the zone can already
 * be shown. That listener looks up the zone id of each callback in the map and forwards the event.
 * A NOT_LOADED result from load, a show that cannot play, or an SDK failure removes that zone's
 * entry, so register a listener again before the next load.
 */
package jp.lorlevik.mediation;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

import jp.maio.sdk.android.FailNotificationReason;
import jp.maio.sdk.android.MaioAds;
import jp.maio.sdk.android.MaioAdsListenerInterface;

class LorlevikRewardedVideoMaioManager {
    /**
     * Created eagerly and the constructor is private, so this is the only instance; the callback
     * class reaches the map through it.
     */
    private static final LorlevikRewardedVideoMaioManager sInstance = new LorlevikRewardedVideoMaioManager();
    /**
     * Keyed by zone id; load, show and the callbacks look up by that same id.
     */
    private Map<String, LorlevikRewardedVideoMaio.MaioAdsListenerExtend> mMaioAdsListenerExtends;
    /**
     * Set to true before MaioAds.init runs, so any load made after that, even one made while
     * initialization is still in progress, takes the canShow branch.
     */
    private Boolean mIsInitialized;
    /**
     * One listener handles every zone, because it is passed to the SDK once in init.
     */
    private final MaioAdsListener mMaioListener;

    static LorlevikRewardedVideoMaioManager getInstance() {
        return sInstance;
    }

    private LorlevikRewardedVideoMaioManager() {
        mMaioListener = new MaioAdsListener();
        mMaioAdsListenerExtends = new HashMap<>();
        mIsInitialized = false;

    }

    void addListener(String zoneId, LorlevikRewardedVideoMaio.MaioAdsListenerExtend listener) {
        mMaioAdsListenerExtends.put(zoneId, listener);
    }

    /**
     * Only the first call with a non-empty mediaId initializes the SDK; later calls just report the
     * current canShow state for zoneId. testMode and activity are ignored after that first call.
     */
    void load(final String mediaId, final String zoneId, final Boolean testMode, final Activity activity) {
        // With no media id, the listener for zoneId is failed.
        if (mediaId == null || mediaId.isEmpty()) {
            // The listener is told INVALID_ARGUMENT but stays registered, so it still receives
            // later callbacks for this zone.
            LorlevikRewardedVideoMaio.MaioAdsListenerExtend listener = mMaioAdsListenerExtends.get(zoneId);
            if (listener != null) {
                listener.onFailed(LorlevikRewardedVideoMaio.FailNotificationReasonExtend.INVALID_ARGUMENT, zoneId);
            }
            return;
        }

        // Already initialized
        if (mIsInitialized) {
            LorlevikRewardedVideoMaio.MaioAdsListenerExtend listener = mMaioAdsListenerExtends.get(zoneId);
            if (listener != null) {
                if (MaioAds.canShow(zoneId)) {
                    listener.onChangedCanShow(zoneId, true);
                } else {
                    // The zone's listener is removed right after the failure, so SDK events for
                    // this zone are dropped until addListener is called again.
                    listener.onFailed(LorlevikRewardedVideoMaio.FailNotificationReasonExtend.NOT_LOADED, zoneId);
                    mMaioAdsListenerExtends.remove(zoneId);
                }
            }
            return;
        }

        mIsInitialized = true;
        // Test mode is applied before init, and only on this first call.
        MaioAds.setAdTestMode(testMode);
        MaioAds.init(activity, mediaId, mMaioListener);
    }

    void show(String zoneId) {
        if (MaioAds.canShow(zoneId)) {
            MaioAds.show(zoneId);
        } else {
            // A zone that cannot be shown fails with VIDEO, and its entry is removed just as a
            // load failure removes it.
            if (mMaioAdsListenerExtends.get(zoneId) != null) {
                mMaioAdsListenerExtends.get(zoneId).onFailed(LorlevikRewardedVideoMaio.FailNotificationReasonExtend.VIDEO, zoneId);
                mMaioAdsListenerExtends.remove(zoneId);
            }
        }
    }

    String getSdkVersion() {
        return MaioAds.getSdkVersion();
    }

    /**
     * Forwards each SDK event to the listener stored under its zone id; events for unregistered
     * zones are dropped.
     */
    class MaioAdsListener implements MaioAdsListenerInterface {
        /**
         * Nothing is forwarded here; adapters learn that a zone is ready through onChangedCanShow.
         */
        @Override
        public void onInitialized() {

        }

        @Override
        public void onChangedCanShow(String zoneId, boolean newValue) {
            LorlevikRewardedVideoMaio.MaioAdsListenerExtend listener = getInstance().mMaioAdsListenerExtends.get(zoneId);
            if (listener != null) {
                listener.onChangedCanShow(zoneId, newValue);
            }
        }

        @Override
        public void onOpenAd(String zoneId) {
            LorlevikRewardedVideoMaio.MaioAdsListenerExtend listener = getInstance().mMaioAdsListenerExtends.get(zoneId);
            if (listener != null) {
                listener.onOpenAd(zoneId);
            }
        }

        @Override
        public void onStartedAd(String zoneId) {
            LorlevikRewardedVideoMaio.MaioAdsListenerExtend listener = getInstance().mMaioAdsListenerExtends.get(zoneId);
            if (listener != null) {
                listener.onStartedAd(zoneId);
            }
        }

        @Override
        public void onFinishedAd(int playTime, boolean skipped, int duration, String zoneId) {
            LorlevikRewardedVideoMaio.MaioAdsListenerExtend listener = getInstance().mMaioAdsListenerExtends.get(zoneId);
            if (listener != null) {
                listener.onFinishedAd(playTime, skipped, duration, zoneId);
            }
        }

        @Override
        public void onClickedAd(String zoneId) {
            LorlevikRewardedVideoMaio.MaioAdsListenerExtend listener = getInstance().mMaioAdsListenerExtends.get(zoneId);
            if (listener != null) {
                listener.onClickedAd(zoneId);
            }
        }

        @Override
        public void onClosedAd(String zoneId) {
            LorlevikRewardedVideoMaio.MaioAdsListenerExtend listener = getInstance().mMaioAdsListenerExtends.get(zoneId);
            if (listener != null) {
                listener.onClosedAd(zoneId);
            }
        }

        @Override
        public void onFailed(FailNotificationReason reason, String zoneId) {
            LorlevikRewardedVideoMaio.MaioAdsListenerExtend listener = getInstance().mMaioAdsListenerExtends.get(zoneId);
            if (listener != null) {
                // The reason is converted by name, so FailNotificationReasonExtend needs a
                // constant matching every SDK reason; otherwise Enum.valueOf throws
                // IllegalArgumentException.
                listener.onFailed(LorlevikRewardedVideoMaio.FailNotificationReasonExtend.valueOf(reason.toString()), zoneId);
                // This is the same map that getInstance() returns, because only one instance
                // exists.
                mMaioAdsListenerExtends.remove(zoneId);
            }
        }
    }


    public interface MaioManagerListener {
        void onOpenAd(String zoneId);

        void onStartedAd(String zoneId);

        void onFinishedAd(int playTime, boolean skipped, int duration, String zoneId);

        void onClickedAd(String zoneId);

        void onClosedAd(String zoneId);

        void onFailed(LorlevikRewardedVideoMaio.FailNotificationReasonExtend reason, String zoneId);

        void onChangedCanShow(String zoneId, boolean newValue);

    }
}
