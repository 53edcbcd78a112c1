package com.garvelor.bollywoodadda.utils;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * The app's values in its default shared preferences. Putting null removes the value.
 */
public class AppSharedPrefrence {

    public enum PREF_KEY {
        OTP_SESSION_ID,
        DEVICE_TOKEN
    }

    public static String getString(Context context, PREF_KEY key) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key.name(), null);
    }

    public static void putString(Context context, PREF_KEY key, String value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key.name(), value).apply();
    }
}
