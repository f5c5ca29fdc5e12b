/*
 * Stand-in for the maio SDK's entry point jp.maio.sdk.android.MaioAds. In this stand-in a media
 * serves one zone, "<media id>-zone": init reports it showable on the main looper, and only it can
 * show. show plays open, start, finish (not skipped) and close in order on the main looper.
 */
package jp.maio.sdk.android;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class MaioAds {
    private static String mediaId;
    private static MaioAdsListenerInterface listener;

    /**
     * This stub ignores the flag, while the maio SDK uses it to turn test ads on or off.
     */
    public static void setAdTestMode(boolean testMode) {
    }

    public static void init(Activity activity, String media, final MaioAdsListenerInterface maioListener) {
        mediaId = media;
        listener = maioListener;
        post(new Runnable() {
            @Override
            public void run() {
                maioListener.onInitialized();
                maioListener.onChangedCanShow(zoneOf(mediaId), true);
            }
        });
    }

    public static boolean canShow(String zoneId) {
        return mediaId != null && zoneOf(mediaId).equals(zoneId);
    }

    public static void show(final String zoneId) {
        post(new Runnable() {
            @Override
            public void run() {
                listener.onOpenAd(zoneId);
            }
        });
        post(new Runnable() {
            @Override
            public void run() {
                listener.onStartedAd(zoneId);
            }
        });
        post(new Runnable() {
            @Override
            public void run() {
                listener.onFinishedAd(0, false, 0, zoneId);
            }
        });
        post(new Runnable() {
            @Override
            public void run() {
                listener.onClosedAd(zoneId);
            }
        });
    }

    public static String getSdkVersion() {
        return "1.1.0";
    }

    private static String zoneOf(String media) {
        return media + "-zone";
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
