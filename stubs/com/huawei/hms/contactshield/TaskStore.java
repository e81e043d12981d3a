// Stand-in for the contact-shield SDK's task store: keeps the started task in SharedPreferences
// so CSPersistService can restore it.
package com.huawei.hms.contactshield;

import android.content.Context;
import android.content.SharedPreferences;

public final class TaskStore {
    private static final String PREFS = "contact_shield_task";
    private static final String KEY_PACKAGE = "package";

    private TaskStore() {
    }

    public static void saveTask(String pkg) {
        prefs().edit().putString(KEY_PACKAGE, pkg).apply();
    }

    public static PersistTask loadTask() {
        String pkg = prefs().getString(KEY_PACKAGE, null);
        return pkg == null ? null : new PersistTask(pkg);
    }

    public static void clearTask() {
        prefs().edit().remove(KEY_PACKAGE).apply();
    }

    /**
     * Clears the saved task only if it belongs to pkg.
     */
    public static void deleteTask(String pkg) {
        PersistTask task = loadTask();
        if (task != null && task.getPackageName().equals(pkg)) {
            clearTask();
        }
    }

    private static SharedPreferences prefs() {
        return ContextHolder.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
