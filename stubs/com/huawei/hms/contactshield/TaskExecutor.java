// Stand-in for the contact-shield SDK's task executor: posts work to the main looper.
package com.huawei.hms.contactshield;

import android.os.Handler;
import android.os.Looper;

public final class TaskExecutor {
    private static final String TAG = "TaskExecutor";

    private TaskExecutor() {
    }

    public static void execute(Runnable runnable) {
        execute(TAG, runnable);
    }

    public static void execute(String tag, Runnable runnable) {
        Logger.debug(TAG, "execute task from " + tag);
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
