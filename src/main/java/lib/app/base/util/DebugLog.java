/*
 * Thin wrappers over Log.d, at debug level, under a fixed tag or the caller's own.
 */
package lib.app.base.util;

import android.util.Log;

/**
 * The app's log.
 */
public class DebugLog {
    private static final String TAG = "xingchengka";

    public static void log(String msg) {
        Log.d(TAG, msg);
    }

    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }
}
