/*
 * Stand-in for Google Play services' internal video controller type com.google.android.gms.internal.aoy.
 */
package com.google.android.gms.internal;

public class aoy {
}
