/*
 * Stand-in for the Unity Ads SDK's entry point com.unity3d.ads.UnityAds. As with a new Unity Ads
 * game, an initialized game serves the default placements "video" and "rewardedVideo": initialize
 * reports each ready on the main looper. show plays start and finish (completed) in order on the
 * main looper.
 */
package com.unity3d.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;
import java.util.List;

public class UnityAds {
    private static final List<String> PLACEMENTS = Arrays.asList("video", "rewardedVideo");

    private static boolean initialized;
    private static IUnityAdsListener listener;

    public enum FinishState {
        ERROR,
        SKIPPED,
        COMPLETED
    }

    public enum UnityAdsError {
        NOT_INITIALIZED,
        INITIALIZE_FAILED,
        INVALID_ARGUMENT,
        VIDEO_PLAYER_ERROR,
        INIT_SANITY_CHECK_FAIL,
        AD_BLOCKER_DETECTED,
        FILE_IO_ERROR,
        DEVICE_ID_ERROR,
        SHOW_ERROR,
        INTERNAL_ERROR
    }

    public enum PlacementState {
        READY,
        NOT_AVAILABLE,
        DISABLED,
        WAITING,
        NO_FILL
    }

    /**
     * The gameId and testMode are ignored, and readiness is reported without any request to the ad
     * service.
     */
    public static void initialize(Activity activity, String gameId, final IUnityAdsListener unityAdsListener,
                                  boolean testMode) {
        listener = unityAdsListener;
        initialized = true;
        for (final String placementId : PLACEMENTS) {
            post(new Runnable() {
                @Override
                public void run() {
                    unityAdsListener.onUnityAdsReady(placementId);
                }
            });
        }
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static boolean isReady(String placementId) {
        return initialized && PLACEMENTS.contains(placementId);
    }

    public static void show(Activity activity, final String placementId) {
        post(new Runnable() {
            @Override
            public void run() {
                listener.onUnityAdsStart(placementId);
            }
        });
        post(new Runnable() {
            @Override
            public void run() {
                // The finish is always COMPLETED here; the SDK reports SKIPPED or ERROR when the
                // user skips or playback fails.
                listener.onUnityAdsFinish(placementId, FinishState.COMPLETED);
            }
        });
    }

    /**
     * This is ignored here; in the SDK it turns debug logging on or off.
     */
    public static void setDebugMode(boolean debugMode) {
    }

    public static String getVersion() {
        return "2.3.0";
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
