package com.daltatra.fli.mmstraining.ui.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Values kept apart from the user's session ("PREF_NAME" is cleared at logout), such as the push token.
 */
public class PreferenceUtils {

    private static final String PREF_FILE = "MMSTRAINING_PREFS";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
    }

    public static void setPref(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static String getPref(Context context, String key) {
        return prefs(context).getString(key, null);
    }

    public static boolean prefContainsKey(Context context, String key) {
        return prefs(context).contains(key);
    }
}
