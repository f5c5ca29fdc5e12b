/*
 * Stand-in for Google Play services' ads class com.google.android.gms.ads.i, a value that a
 * mediated ad (com.google.android.gms.ads.mediation.f) holds.
 */
package com.google.android.gms.ads;

public final class i {
}
