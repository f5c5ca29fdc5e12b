/*
 * Stand-in for the nend SDK's internal status codes (net.nend.android.internal.utilities.f).
 */
package net.nend.android.internal.utilities;

public enum f {
    ERR_VALIDATION_BINDER_SETTING
}
