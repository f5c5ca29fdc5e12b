/*
 * Stand-in for Google Play services' internal ads logger com.google.android.gms.internal.jm: it
 * writes to the Android log.
 */
package com.google.android.gms.internal;

import android.util.Log;

public final class jm {

    public static void b(String message, Throwable throwable) {
        Log.w("Ads", message, throwable);
    }
}
