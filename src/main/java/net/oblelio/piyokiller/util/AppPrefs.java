/*
 * Static accessors for the default shared preferences: the kill level (default 2), a
 * review-request counter (default 0) and a targeting user id (default empty). The level and
 * counter are written with commit, which blocks until saved, while the id uses apply, which saves
 * asynchronously.
 */
package net.oblelio.piyokiller.util;

import android.content.Context;
import android.preference.PreferenceManager;

public class AppPrefs {
    public static void setLevel(Context context, int level) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("LEVEL", level).commit();
    }

    public static int getLevel(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("LEVEL", 2);
    }

    public static int getRecommendCount(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("RECOMMEND_COUNT", 0);
    }

    public static void setRecommendCount(Context context, int recommendCount) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("RECOMMEND_COUNT", recommendCount).commit();
    }

    public static void setTargetingUserId(Context context, String userId) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("TARGETING_USER_ID", userId).apply();
    }

    public static String getTargetingUserId(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("TARGETING_USER_ID", "");
    }

    public static boolean hasTargetingUserId(Context context) {
        // True only after a non-empty id has been stored.
        return 0 < getTargetingUserId(context).length();
    }
}
