/*
 * Stand-in for the nend SDK's rewarded video net.nend.android.NendAdRewardedVideo. loadAd succeeds
 * when the spot id and api key are present and fails with nend's no-fill code (204) when not;
 * showAd plays shown, started, completed, rewarded and closed in order on the main looper, and
 * uses the ad up.
 */
package net.nend.android;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class NendAdRewardedVideo extends NendAdVideo {
    private static final int NO_FILL = 204;

    private final int spotId;
    private final String apiKey;
    private final Handler main = new Handler(Looper.getMainLooper());
    private NendAdRewardedListener listener;
    private boolean loaded;

    public NendAdRewardedVideo(Context context, int spotId, String apiKey) {
        this.spotId = spotId;
        this.apiKey = apiKey;
    }

    public void setAdListener(NendAdRewardedListener listener) {
        this.listener = listener;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * This stub decides fill from the spot id and api key alone, while the nend SDK requests an ad
     * from its server.
     */
    public void loadAd() {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (spotId <= 0 || apiKey == null || apiKey.isEmpty()) {
                    listener.onFailedToLoad(NendAdRewardedVideo.this, NO_FILL);
                    return;
                }
                loaded = true;
                listener.onLoaded(NendAdRewardedVideo.this);
            }
        });
    }

    public void showAd(Activity activity) {
        loaded = false;
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onShown(NendAdRewardedVideo.this);
            }
        });
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onStarted(NendAdRewardedVideo.this);
            }
        });
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onCompleted(NendAdRewardedVideo.this);
            }
        });
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onRewarded(NendAdRewardedVideo.this, new NendAdRewardItem());
            }
        });
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onClosed(NendAdRewardedVideo.this);
            }
        });
    }
}
