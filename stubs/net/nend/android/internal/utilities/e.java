/*
 * Stand-in for the nend SDK's internal log utility (net.nend.android.internal.utilities.e): it
 * writes a status and its detail to the Android log.
 */
package net.nend.android.internal.utilities;

import android.util.Log;

public class e {

    public static void a(f status, String message) {
        Log.w("nend_SDK", status.name() + ": " + message);
    }
}
