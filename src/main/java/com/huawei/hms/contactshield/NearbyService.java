/*
 * Started service that allows no binding (onBind returns null) and reports its lifetime to the
 * NearbyMonitor singleton, attaching itself on create and detaching on destroy.
 */
package com.huawei.hms.contactshield;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.huawei.hms.nearby.contactshield.util.NearbyMonitor;

public class NearbyService extends Service {
    @Override
    public void onCreate() {
        Logger.info("NearbyService", "onCreate");

        NearbyMonitor.getInstance().attach(this);
    }

    @Override
    public void onDestroy() {
        Logger.info("NearbyService", "onDestroy");

        NearbyMonitor.getInstance().detach(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
