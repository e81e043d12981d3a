// Stand-in for the contact-shield SDK's persist-service status check: describes the saved task
// and the engine state for a package.
package com.huawei.hms.contactshield;

import com.huawei.hms.nearby.contactshield.ContactShieldEngine;

public class PersistStatus {
    private final String packageName;

    private PersistStatus(String packageName) {
        this.packageName = packageName;
    }

    public static PersistStatus forPackage(String pkg) {
        return new PersistStatus(pkg);
    }

    public String describe() {
        PersistTask task = TaskStore.loadTask();
        return "package=" + packageName
                + ", task=" + (task == null ? "none" : task.getPackageName())
                + ", running=" + ContactShieldEngine.getInstance().isRunning();
    }
}
