/*
 * Stand-in for the AppLovin SDK's rewarded ad com.applovin.adview.AppLovinIncentivizedInterstitial.
 * preload succeeds when the SDK has its key and fails with AppLovin's no-fill code (204) when not;
 * show plays display, playback start, playback end (fully watched), reward and hide in order on
 * the main looper, and uses the ad up.
 */
package com.applovin.adview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;

import java.util.HashMap;

public class AppLovinIncentivizedInterstitial {
    private static final int NO_FILL = 204;

    private final AppLovinSdk sdk;
    private final Handler main = new Handler(Looper.getMainLooper());
    private AppLovinAd ad;

    public AppLovinIncentivizedInterstitial(AppLovinSdk sdk) {
        this.sdk = sdk;
    }

    public boolean isAdReadyToDisplay() {
        return ad != null;
    }

    public void preload(final AppLovinAdLoadListener listener) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (sdk.getSdkKey() == null || sdk.getSdkKey().isEmpty()) {
                    listener.failedToReceiveAd(NO_FILL);
                    return;
                }
                ad = new AppLovinAd() {
                };
                listener.adReceived(ad);
            }
        });
    }

    /**
     * The context, placement and click listener are ignored here, so adClicked never fires; the
     * SDK shows the ad in that context and reports taps to the listener.
     */
    public void show(Context context, String placement, final AppLovinAdRewardListener rewardListener,
                     final AppLovinAdVideoPlaybackListener playbackListener,
                     final AppLovinAdDisplayListener displayListener,
                     AppLovinAdClickListener clickListener) {
        final AppLovinAd shown = ad;
        ad = null;
        main.post(new Runnable() {
            @Override
            public void run() {
                displayListener.adDisplayed(shown);
            }
        });
        main.post(new Runnable() {
            @Override
            public void run() {
                playbackListener.videoPlaybackBegan(shown);
            }
        });
        main.post(new Runnable() {
            @Override
            public void run() {
                // The view is always 100 percent and fully watched here; the SDK reports how much
                // the user actually watched.
                playbackListener.videoPlaybackEnded(shown, 100, true);
            }
        });
        main.post(new Runnable() {
            @Override
            public void run() {
                rewardListener.userRewardVerified(shown, new HashMap<String, String>());
            }
        });
        main.post(new Runnable() {
            @Override
            public void run() {
                displayListener.adHidden(shown);
            }
        });
    }
}
