/*
 * Stand-in for Google Play services' internal ad view state com.google.android.gms.internal.api:
 * it keeps the listener, the ad sizes and the ad unit id it is given.
 */
package com.google.android.gms.internal;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;

public class api {

    private AdListener listener;
    private AdSize[] sizes;
    private String adUnitId;

    public final void a(AdListener adListener) {
        listener = adListener;
    }

    public final void a(AdSize[] adSizes) {
        sizes = adSizes;
    }

    public final void a(String unitId) {
        adUnitId = unitId;
    }

    public final AdListener b() {
        return listener;
    }

    public final AdSize c() {
        return sizes != null && sizes.length > 0 ? sizes[0] : null;
    }

    public final String e() {
        return adUnitId;
    }
}
