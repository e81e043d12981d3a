// Stand-in for the contact-shield SDK's nearby monitor: tracks the services attached to it.
package com.huawei.hms.nearby.contactshield.util;

import android.app.Service;

import java.util.HashSet;
import java.util.Set;

public final class NearbyMonitor {
    private static NearbyMonitor instance;

    private final Set<Service> services = new HashSet<>();

    private NearbyMonitor() {
    }

    public static synchronized NearbyMonitor getInstance() {
        if (instance == null) {
            instance = new NearbyMonitor();
        }
        return instance;
    }

    public synchronized void attach(Service service) {
        services.add(service);
    }

    public synchronized void detach(Service service) {
        services.remove(service);
    }

    public synchronized boolean isAttached(Service service) {
        return services.contains(service);
    }
}
