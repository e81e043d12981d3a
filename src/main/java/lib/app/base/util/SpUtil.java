/*
 * Every call opens the same named preferences file through the application object, so
 * MyApplication.onCreate must have run first. put picks the typed setter from the value's runtime
 * class, and writes are asynchronous through apply.
 */
package lib.app.base.util;

import android.content.SharedPreferences;

import com.lorbenia.xingchengka.application.MyApplication;

/**
 * The app's stored preferences. getBoolean answers true for a key never stored, so first-start
 * flags hold until the app clears them.
 */
public class SpUtil {
    private static SharedPreferences preferences() {
        // Mode 0 is MODE_PRIVATE.
        return MyApplication.getInstance().getSharedPreferences("xingchengka", 0);
    }

    public static void put(String key, Object value) {
        SharedPreferences.Editor editor = preferences().edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            // Every other type falls here, so the Integer 5 is stored as the string "5" and null
            // as "null"; read them back with getString.
            editor.putString(key, String.valueOf(value));
        }
        editor.apply();
    }

    public static boolean getBoolean(String key) {
        return preferences().getBoolean(key, true);
    }

    public static String getString(String key, String defValue) {
        return preferences().getString(key, defValue);
    }

    public static long getLong(String key) {
        // 0 when the key was never stored.
        return preferences().getLong(key, 0L);
    }

    public static void remove(String key) {
        preferences().edit().remove(key).apply();
    }
}
