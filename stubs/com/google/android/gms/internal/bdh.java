/*
 * Stand-in for Google Play services' internal marker annotation com.google.android.gms.internal.bdh.
 */
package com.google.android.gms.internal;

public @interface bdh {
}
