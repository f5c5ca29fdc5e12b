/*
 * Adapts a nend rewarded video to AdNetworkAdapter. The constructor reads the spot id and API key
 * from the options, builds the video and attaches one listener. load starts a request, or reports
 * success at once if a video is already loaded. The listener's callbacks set mAdnetworkStatus and
 * relay each event to mListener. A load moves the status from LOADING to LOADED, or to
 * NOT_DISPLAYABLE on a load or play failure.
 */
package jp.lorlevik.mediation;

import android.app.Activity;

import java.util.Map;

import jp.lorlevik.ads.AdNetworkAdapter;
import jp.lorlevik.ads.AdError;

import net.nend.android.NendAdRewardItem;
import net.nend.android.NendAdRewardedListener;
import net.nend.android.NendAdRewardedVideo;
import net.nend.android.NendAdVideo;

public class LorlevikRewardedVideoNend extends AdNetworkAdapter {
    static private final String NAME = "nend";
    static private final String SPOT_ID_KEY = "spot_id";
    static private final String API_KEY = "api_key";

    private final NendAdRewardedVideo mNendAdRewardedVideo;
    private final NendRewardedVideoListener mNendListener;

    /**
     * Its name is used as the message for every show failure this adapter reports.
     */
    enum NendErrorCodeExtend {
        PLAY_FAILED,
    }

    public LorlevikRewardedVideoNend(
            Map<String, String> optionInfo,
            Activity activity,
            Boolean testMode,
            Boolean debuggable,
            AdNetworkListener listener
    ) {
        super(optionInfo, testMode, debuggable, listener);

        mNendListener = new NendRewardedVideoListener();
        // The spot id must be a decimal integer; a missing or non-numeric value makes parseInt
        // throw NumberFormatException and the adapter is not built.
        int spotId = Integer.parseInt(optionInfo.get(SPOT_ID_KEY));
        String apiKey = optionInfo.get(API_KEY);

        // The video holds only the application context; an activity is passed later, at show time.
        mNendAdRewardedVideo = new NendAdRewardedVideo(activity.getApplicationContext(), spotId, apiKey);
        mNendAdRewardedVideo.setAdListener(mNendListener);
    }

    @Override
    public void load(Map<String, String> paramMap, Activity activity) {
        // No new request is made while a video is loaded; onLoaded fires synchronously instead of
        // arriving through the nend listener.
        if (!mNendAdRewardedVideo.isLoaded()) {
            mAdnetworkStatus = LoadStatus.LOADING;
            mNendAdRewardedVideo.loadAd();
        } else {
            mAdnetworkStatus = LoadStatus.LOADED;
            mListener.onLoaded(this);
        }

    }

    @Override
    public LoadStatus loadStatus() {
        return mAdnetworkStatus;
    }

    @Override
    public void show(Activity activity) {
        if (mNendAdRewardedVideo.isLoaded()) {
            mNendAdRewardedVideo.showAd(activity);
        } else {
            // Showing without a loaded video fails synchronously and leaves mAdnetworkStatus
            // unchanged.
            mListener.onShowFailed(this, AdError.VIDEO_PLAY_FAILED, NendErrorCodeExtend.PLAY_FAILED.toString());
        }
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public String getSdkVersion() {
        return "";
    }


    class NendRewardedVideoListener implements NendAdRewardedListener {

        /**
         * This is the callback method call when a video ad read successfully.
         */
        @Override
        public void onLoaded(NendAdVideo nendAdVideo) {
            mAdnetworkStatus = LoadStatus.LOADED;
            mListener.onLoaded(LorlevikRewardedVideoNend.this);
        }

        @Override
        public void onFailedToLoad(NendAdVideo nendAdVideo, int errorCode) {
            mAdnetworkStatus = LoadStatus.NOT_DISPLAYABLE;
            // Error code 204 becomes NO_ADS and any other code becomes LOAD_FAILED; for example,
            // 204 is reported as NO_ADS with the message "204".
            if (errorCode == 204) {
                mListener.onLoadFailed(LorlevikRewardedVideoNend.this, AdError.NO_ADS, String.valueOf(errorCode));
            } else {
                mListener.onLoadFailed(LorlevikRewardedVideoNend.this, AdError.LOAD_FAILED, String.valueOf(errorCode));
            }
        }

        @Override
        public void onFailedToPlay(NendAdVideo nendAdVideo) {
            // A play failure also marks the adapter not displayable, so loadStatus tells callers
            // to load again.
            mAdnetworkStatus = LoadStatus.NOT_DISPLAYABLE;
            mListener.onShowFailed(LorlevikRewardedVideoNend.this, AdError.VIDEO_PLAY_FAILED, NendErrorCodeExtend.PLAY_FAILED.toString());
        }


        @Override
        public void onShown(final NendAdVideo nendAdVideo) {
            mListener.onShown(LorlevikRewardedVideoNend.this);
        }

        @Override
        public void onStarted(final NendAdVideo nendAdVideo) {
            mListener.onStarted(LorlevikRewardedVideoNend.this);
        }

        /**
         * Stop, information-click and reward events are not passed on; the only completion signal
         * sent to mListener comes from onCompleted.
         */
        @Override
        public void onStopped(final NendAdVideo nendAdVideo) {

        }

        /**
         * This is the callback method call when the user watched through the ad video.
         */
        @Override
        public void onCompleted(NendAdVideo nendAdVideo) {
            mListener.onCompleted(LorlevikRewardedVideoNend.this);
        }

        @Override
        public void onAdClicked(NendAdVideo video) {
            mListener.onClicked(LorlevikRewardedVideoNend.this);
        }

        @Override
        public void onInformationClicked(NendAdVideo nendAdVideo) {

        }

        @Override
        public void onClosed(NendAdVideo nendAdVideo) {
            mListener.onClosed(LorlevikRewardedVideoNend.this);
        }

        @Override
        public void onRewarded(NendAdVideo nendAdVideo, NendAdRewardItem nendAdRewardItem) {

        }
    }
}
