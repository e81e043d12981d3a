// Stand-in for the contact-shield SDK's registry of packages using the engine. The package list
// is kept in SharedPreferences; the per-package record (last start time) and stats (number of
// starts) are kept in memory.
package com.huawei.hms.contactshield;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class PackageRegistry {
    private static final String PREFS = "contact_shield_packages";
    private static final String KEY_PACKAGES = "packages";

    private static PackageRegistry instance;

    private final Map<String, Long> records = new HashMap<>();
    private final Map<String, Integer> stats = new HashMap<>();

    private PackageRegistry() {
    }

    public static synchronized PackageRegistry getInstance() {
        if (instance == null) {
            instance = new PackageRegistry();
        }
        return instance;
    }

    /**
     * Returns a copy of the registered package names.
     */
    public synchronized List<String> getPackageNames() {
        String joined = prefs().getString(KEY_PACKAGES, "");
        return TextUtils.isEmpty(joined) ? new ArrayList<>() : new ArrayList<>(Arrays.asList(joined.split(",")));
    }

    /**
     * Registers a package that started the engine and updates its record and stats.
     */
    public synchronized void add(String pkg) {
        List<String> names = getPackageNames();
        if (!names.contains(pkg)) {
            names.add(pkg);
            save(names);
        }
        records.put(pkg, System.currentTimeMillis());
        Integer count = stats.get(pkg);
        stats.put(pkg, count == null ? 1 : count + 1);
    }

    public synchronized void removeFromList(String pkg) {
        List<String> names = getPackageNames();
        if (names.remove(pkg)) {
            save(names);
        }
    }

    public synchronized void removeRecord(String pkg) {
        records.remove(pkg);
    }

    public synchronized void removeStats(String pkg) {
        stats.remove(pkg);
    }

    public synchronized void clear() {
        records.clear();
        stats.clear();
        prefs().edit().clear().apply();
    }

    private void save(List<String> names) {
        prefs().edit().putString(KEY_PACKAGES, TextUtils.join(",", names)).apply();
    }

    private static SharedPreferences prefs() {
        return ContextHolder.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
