/*
 * Stand-in for Google Mobile Ads' AdListener, the callbacks of an ad view.
 */
package com.google.android.gms.ads;

/**
 * Declares none of AdListener's callbacks, such as onAdLoaded.
 */
public abstract class AdListener {
}
