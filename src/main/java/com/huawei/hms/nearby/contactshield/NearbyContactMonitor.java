/*
 * Reacts to boot and package add, remove and replace broadcasts. After boot it logs the persist
 * status. When a package is removed, it clears that package's registration, tasks, records and
 * stats. The intent's data string is stored in the shared pkgName field in handleIntent, and
 * processRemovedPackage later reads that field from a TaskExecutor task. If another intent arrives
 * before that task runs, the task sees the newer value.
 */
package com.huawei.hms.nearby.contactshield;

import android.content.Context;
import android.content.Intent;

import com.huawei.hms.contactshield.ContactTaskManager;
import com.huawei.hms.contactshield.PackageRegistry;
import com.huawei.hms.contactshield.PersistStatus;
import com.huawei.hms.contactshield.Logger;
import com.huawei.hms.contactshield.TaskStore;
import com.huawei.hms.contactshield.TaskExecutor;
import com.huawei.hms.nearby.common.internal.SuperSafeBroadcastReceiver;

import java.util.List;
import java.util.regex.Pattern;

public class NearbyContactMonitor extends SuperSafeBroadcastReceiver {
    /**
     * Because handleIntent uses find rather than matches, a string passes if any part of it looks
     * like a dotted identifier, so "package:com.example" passes through its "package" prefix.
     */
    public static final Pattern packageNamePattern = Pattern.compile("[a-zA-Z]+[0-9a-zA-Z_]*(\\.[a-zA-Z]+[0-9a-zA-Z_]*)*");

    /**
     * Holds the package from the latest intent, which may still carry the "package:" prefix unless
     * it is a removal that passed the checks.
     */
    public String pkgName;

    /**
     * Does nothing unless the package is in the registry's list. If it is, the package is taken
     * out of the list, then its task, record, stats and stored task are deleted. When no packages
     * remain afterwards, the registry is cleared as a whole.
     */
    private void processRemovedPackage() {
        Logger.info("NearbyContactMonitor", "remove app, start to process...");
        List<String> packageNames = PackageRegistry.getInstance().getPackageNames();
        if (packageNames != null && packageNames.contains(this.pkgName)) {
            PackageRegistry.getInstance().removeFromList(this.pkgName);
            ContactTaskManager.getInstance().removeTask(this.pkgName);
            PackageRegistry.getInstance().removeRecord(this.pkgName);
            PackageRegistry.getInstance().removeStats(this.pkgName);
            TaskStore.deleteTask(this.pkgName);
            List<String> remainingPackageNames = PackageRegistry.getInstance().getPackageNames();
            // A null list counts as empty here, so the registry is cleared in that case as well.
            if (remainingPackageNames == null || remainingPackageNames.size() == 0) {
                PackageRegistry.getInstance().clear();
            }
        }
    }

    /**
     * Falls back to this app's own package name when no intent has set pkgName yet, for example
     * right after boot.
     */
    private void checkPersistService(Context context) {
        String name = this.pkgName;
        Logger.debug("NearbyContactMonitor", "try to check persist service running, " + PersistStatus.forPackage(name == null ? context.getPackageName() : name).describe());
    }

    @Override
    public void handleIntent(Context context, Intent intent) {
        // A boot intent is fully handled here and returns early, so pkgName is left as it was.
        if (intent.getAction().equals("android.intent.action.BOOT_COMPLETED")) {
            TaskExecutor.execute("NearbyContactMonitor", new Runnable() {
                public final void run() {
                    NearbyContactMonitor.this.checkPersistService(context);
                }
            });
            return;
        }
        this.pkgName = intent.getDataString();
        if (intent.getAction().equals("android.intent.action.PACKAGE_ADDED")) {
            Logger.info("NearbyContactMonitor", "add app: " + this.pkgName);
        }
        if (intent.getAction().equals("android.intent.action.PACKAGE_REMOVED")) {
            Logger.info("NearbyContactMonitor", "remove app: " + this.pkgName);
            if (this.pkgName == null) {
                Logger.info("NearbyContactMonitor", "pkgName is null.");
                return;
            } else if (intent.getBooleanExtra("android.intent.extra.REPLACING", false)) {
                return;
            } else if (!packageNamePattern.matcher(this.pkgName).find()) {
                Logger.info("NearbyContactMonitor", "pkgName not match:" + this.pkgName);
                return;
            } else {
                // Strips the URI scheme: "package:com.example.app" splits into "" and
                // "com.example.app", and index 1 keeps the package name.
                if (this.pkgName.contains("package:")) {
                    this.pkgName = this.pkgName.split("package:")[1];
                    Logger.info("NearbyContactMonitor", "after process, pkgName is " + this.pkgName);
                }
                TaskExecutor.execute("NearbyContactMonitor", new Runnable() {
                    public final void run() {
                        NearbyContactMonitor.this.processRemovedPackage();
                    }
                });
            }
        }
        if (intent.getAction().equals("android.intent.action.PACKAGE_REPLACED")) {
            Logger.info("NearbyContactMonitor", "replace app: " + this.pkgName);
        }
    }
}
