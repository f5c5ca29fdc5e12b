/*
 * Adapts the AppLovin incentivized interstitial to the AdNetworkAdapter contract so rewarded video
 * can be loaded and shown through one interface. The constructor builds the AppLovin SDK instance
 * from params and wraps it. load either reports an already-ready ad at once or starts a preload,
 * and show plays a ready ad or reports a show failure. One inner listener object receives every
 * AppLovin callback and translates it into mListener events, keeping mAdnetworkStatus in step for
 * loadStatus.
 */
package jp.lorlevik.mediation;

import android.app.Activity;

import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkSettings;

import java.util.Map;

import jp.lorlevik.ads.AdError;
import jp.lorlevik.ads.AdNetworkAdapter;

public class LorlevikRewardedVideoAppLovin extends AdNetworkAdapter {
    private static final String NAME = "AppLovin";
    private static final String SDK_KEY = "sdk_key";
    private static final String PLACEMENT_KEY = "placement";

    private final AppLovinIncentivizedInterstitial mAppLovinRewardedVideo;
    /**
     * A single instance serves as the load, display, playback, click and reward listener, so all
     * SDK events for this adapter go through one object.
     */
    private final AppLovinRewardedVideoListener mAppLovinListener = new AppLovinRewardedVideoListener();
    private final String mPlacement;

    public LorlevikRewardedVideoAppLovin(Map<String, String> params,
                                      Activity activity,
                                      Boolean isTest,
                                      Boolean verboseLogging,
                                      AdNetworkListener listener) {
        super(params, isTest, verboseLogging, listener);

        // Both values are looked up in the mediation params by key; the key selects the AppLovin
        // SDK instance, and the placement is passed to every show call.
        String key = params.get(SDK_KEY);
        mPlacement = params.get(PLACEMENT_KEY);

        AppLovinSdkSettings settings = new AppLovinSdkSettings();
        settings.setTestAdsEnabled(isTest);
        settings.setVerboseLogging(verboseLogging);
        // The application context is passed rather than the Activity, so the SDK instance does not
        // hold on to the Activity.
        AppLovinSdk appLovinSdk = AppLovinSdk.getInstance(key, settings, activity.getApplicationContext());
        mAppLovinRewardedVideo = new AppLovinIncentivizedInterstitial(appLovinSdk);
    }

    @Override
    public void load(Map<String, String> params, Activity activity) {
        // If an ad is already ready, onLoaded is called synchronously inside load(); otherwise the
        // result arrives later through adReceived or failedToReceiveAd.
        if (!mAppLovinRewardedVideo.isAdReadyToDisplay()) {
            mAdnetworkStatus = LoadStatus.LOADING;
            mAppLovinRewardedVideo.preload(mAppLovinListener);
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
        // show asks the SDK directly instead of relying on mAdnetworkStatus. When no ad is ready,
        // it reports VIDEO_PLAY_FAILED with the string -300, the same code failedToReceiveAd
        // treats as a show failure.
        if(mAppLovinRewardedVideo.isAdReadyToDisplay()) {
            mAppLovinRewardedVideo.show(activity, mPlacement, mAppLovinListener, mAppLovinListener, mAppLovinListener, mAppLovinListener);
        } else {
            mListener.onShowFailed(this, AdError.VIDEO_PLAY_FAILED, String.valueOf(-300));
        }
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public String getSdkVersion() {
        // A fixed string, not read from the SDK at runtime.
        return "7.8.5";
    }

    class AppLovinRewardedVideoListener implements AppLovinAdClickListener,
            AppLovinAdDisplayListener,
            AppLovinAdLoadListener,
            AppLovinAdRewardListener,
            AppLovinAdVideoPlaybackListener {
        @Override
        public void adReceived(final AppLovinAd ad) {
            // The status is set before notifying, so a listener that calls loadStatus() from
            // onLoaded already sees LOADED.
            mAdnetworkStatus = LoadStatus.LOADED;
            mListener.onLoaded(LorlevikRewardedVideoAppLovin.this);
        }

        @Override
        public void failedToReceiveAd(final int errorCode) {
            // Every load failure marks the adapter NOT_DISPLAYABLE. Codes -6 and -300 are reported
            // as show failures with VIDEO_PLAY_FAILED, 204 as NO_ADS, and all others as
            // LOAD_FAILED. The code is passed on as a string; for example, errorCode 500 gives
            // LOAD_FAILED with "500".
            mAdnetworkStatus = LoadStatus.NOT_DISPLAYABLE;
            if (errorCode == -6
                    || errorCode == -300) {
                mListener.onShowFailed(LorlevikRewardedVideoAppLovin.this, AdError.VIDEO_PLAY_FAILED, String.valueOf(errorCode));
            } else if (errorCode == 204) {
                mListener.onLoadFailed(LorlevikRewardedVideoAppLovin.this, AdError.NO_ADS, String.valueOf(errorCode));
            } else {
                mListener.onLoadFailed(LorlevikRewardedVideoAppLovin.this, AdError.LOAD_FAILED, String.valueOf(errorCode));
            }
        }

        @Override
        public void userDeclinedToViewAd(final AppLovinAd ad) {
        }

        /**
         * Display callbacks map one to one: adDisplayed to onShown and adHidden to onClosed.
         */
        @Override
        public void adDisplayed(final AppLovinAd ad) {
            mListener.onShown(LorlevikRewardedVideoAppLovin.this);
        }

        @Override
        public void adHidden(final AppLovinAd ad) {
            mListener.onClosed(LorlevikRewardedVideoAppLovin.this);
        }

        @Override
        public void videoPlaybackBegan(final AppLovinAd ad) {
            mListener.onStarted(LorlevikRewardedVideoAppLovin.this);
        }

        @Override
        public void videoPlaybackEnded(final AppLovinAd ad, final double percentViewed, final boolean fullyWatched) {
            // Only fullyWatched decides; percentViewed is not used, so a video watched to 95%
            // without fullyWatched set yields no onCompleted.
            if (fullyWatched) {
                mListener.onCompleted(LorlevikRewardedVideoAppLovin.this);
            }
        }

        @Override
        public void adClicked(final AppLovinAd appLovinAd) {
            mListener.onClicked(LorlevikRewardedVideoAppLovin.this);
        }

        @Override
        public void userRewardVerified(final AppLovinAd ad, final Map<String, String> response) {
        }

        @Override
        public void userOverQuota(final AppLovinAd ad, final Map<String, String> response) {
        }

        @Override
        public void userRewardRejected(final AppLovinAd ad, final Map<String, String> response) {
        }

        @Override
        public void validationRequestFailed(final AppLovinAd ad, final int responseCode) {
        }
    }
}
