/*
 * Stand-in for the AppLovin SDK's entry point com.applovin.sdk.AppLovinSdk: an instance per SDK
 * key, holding the key it was made with.
 */
package com.applovin.sdk;

import android.content.Context;

public class AppLovinSdk {
    private final String sdkKey;

    private AppLovinSdk(String sdkKey) {
        this.sdkKey = sdkKey;
    }

    public static AppLovinSdk getInstance(String sdkKey, AppLovinSdkSettings settings, Context context) {
        // Ignores settings, which AppLovin applies.
        return new AppLovinSdk(sdkKey);
    }

    /** The key this instance was made with; the stand-in's ads load only when it is present. */
    public String getSdkKey() {
        return sdkKey;
    }
}
