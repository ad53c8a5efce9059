/*
 * Wraps the private "dingguang" preferences file with string and boolean getters and setters plus
 * removal, and every write is committed at once.
 */
package com.pelvario.dingguang.base.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes the app's settings, all kept in one preferences file.
 */
public class SharedPrefsUtil {

    private static final String NAME = "dingguang";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static String getValue(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    public static void putValue(Context context, String key, String value) {
        // commit writes to disk before it returns, so calling it on the main thread blocks that
        // thread. Its success flag is ignored.
        prefs(context).edit().putString(key, value).commit();
    }

    /**
     * String and boolean values share one key space, so reading a key with the getter for the
     * other type throws ClassCastException.
     */
    public static boolean getValue(Context context, String key, boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }

    public static void putValue(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).commit();
    }

    public static void removeValue(Context context, String key) {
        prefs(context).edit().remove(key).commit();
    }
}
