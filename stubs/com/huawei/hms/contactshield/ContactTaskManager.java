// Stand-in for the contact-shield SDK's contact task manager: the result PendingIntent of each
// package that started contact shield.
package com.huawei.hms.contactshield;

import android.app.PendingIntent;

import java.util.HashMap;
import java.util.Map;

public final class ContactTaskManager {
    private static ContactTaskManager instance;

    private final Map<String, PendingIntent> tasks = new HashMap<>();

    private ContactTaskManager() {
    }

    public static synchronized ContactTaskManager getInstance() {
        if (instance == null) {
            instance = new ContactTaskManager();
        }
        return instance;
    }

    public synchronized void addTask(String pkg, PendingIntent intent) {
        tasks.put(pkg, intent);
    }

    public synchronized void removeTask(String pkg) {
        tasks.remove(pkg);
    }

    public synchronized PendingIntent getTask(String pkg) {
        return tasks.get(pkg);
    }
}
