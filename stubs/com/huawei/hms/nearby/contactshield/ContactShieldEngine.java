// Stand-in for the contact-shield SDK's persist engine (the radio/matching engine served by
// CSPersistService): keeps the running state, the result PendingIntent and the periodic keys in
// memory, and rotates the key on the period-timeout alarm handled by CSPersistMonitor.
package com.huawei.hms.nearby.contactshield;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;

import com.huawei.hms.contactshield.ContextHolder;
import com.huawei.hms.contactshield.ErrorListener;
import com.huawei.hms.contactshield.Logger;
import com.huawei.hms.contactshield.PackageRegistry;
import com.huawei.hms.contactshield.PeriodicKey;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class ContactShieldEngine {
    private static final String TAG = "ContactShieldEngine";
    private static final String ACTION_PERIOD_TIMEOUT = "android.intent.action.nearby.CONTACT_SHIELD_PERIOD_TIMEOUT";
    private static final String MONITOR_CLASS = "com.huawei.hms.nearby.contactshield.persistence.CSPersistMonitor";
    private static final int ERROR_BLUETOOTH_DISABLED = 8;
    private static final long PERIOD_MILLIS = 10 * 60 * 1000L;
    private static final long PERIODS_PER_DAY = 144;
    private static final long KEEP_PERIODS = 14 * PERIODS_PER_DAY;
    private static final int KEY_LENGTH = 16;
    private static final int RISK_LEVEL = 0;

    private static ContactShieldEngine instance;

    private final SecureRandom random = new SecureRandom();
    private final List<PeriodicKey> keys = new ArrayList<>();
    private boolean running;
    private PendingIntent intent;

    private ContactShieldEngine() {
    }

    public static synchronized ContactShieldEngine getInstance() {
        if (instance == null) {
            instance = new ContactShieldEngine();
        }
        return instance;
    }

    /**
     * Starts the engine for pkg. Without an enabled Bluetooth adapter the listener gets error 8
     * and the engine stays stopped.
     */
    public void startEngine(String pkg, ErrorListener listener) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !adapter.isEnabled()) {
            Logger.error(TAG, "start failed for " + pkg + ": bluetooth is not enabled");
            if (listener != null) {
                listener.onError(ERROR_BLUETOOTH_DISABLED, "bluetooth is not enabled");
            }
            return;
        }
        synchronized (this) {
            running = true;
            PackageRegistry.getInstance().add(pkg);
            long period = currentPeriod();
            if (!hasKeyFor(period)) {
                keys.add(newKey(period));
            }
            scheduleTimeout();
        }
        Logger.info(TAG, "engine started for " + pkg);
    }

    public synchronized void stopEngine() {
        running = false;
        Context context = ContextHolder.getContext();
        if (context != null) {
            context.getSystemService(AlarmManager.class).cancel(timeoutIntent(context));
        }
        Logger.info(TAG, "engine stopped");
    }

    public synchronized boolean isRunning() {
        return running;
    }

    public synchronized void setIntent(PendingIntent intent) {
        this.intent = intent;
    }

    public synchronized PendingIntent getIntent() {
        return intent;
    }

    /**
     * When running, closes the current key, adds a new one for the next period, drops keys older
     * than 14 days and schedules the next alarm.
     */
    public synchronized void onPeriodTimeout() {
        if (!running) {
            return;
        }
        long period = currentPeriod();
        if (!keys.isEmpty()) {
            PeriodicKey last = keys.remove(keys.size() - 1);
            // The alarm may fire before the clock reaches the next period; the new key then
            // starts right after the current one.
            period = Math.max(period, last.getPeriodicKeyValidTime() + 1);
            keys.add(new PeriodicKey(last.getContent(), last.getInitialRiskLevel(),
                    last.getPeriodicKeyValidTime(), period - last.getPeriodicKeyValidTime()));
        }
        keys.add(newKey(period));
        Iterator<PeriodicKey> iterator = keys.iterator();
        while (iterator.hasNext()) {
            PeriodicKey key = iterator.next();
            if (key.getPeriodicKeyValidTime() + key.getPeriodicKeyLifeTime() <= period - KEEP_PERIODS) {
                iterator.remove();
            }
        }
        scheduleTimeout();
        Logger.debug(TAG, "periodic key rotated, period " + period);
    }

    public synchronized List<PeriodicKey> getPeriodicKeys() {
        return new ArrayList<>(keys);
    }

    public synchronized void clearKeys() {
        keys.clear();
    }

    private boolean hasKeyFor(long period) {
        for (PeriodicKey key : keys) {
            long start = key.getPeriodicKeyValidTime();
            if (start <= period && period < start + key.getPeriodicKeyLifeTime()) {
                return true;
            }
        }
        return false;
    }

    private PeriodicKey newKey(long period) {
        byte[] content = new byte[KEY_LENGTH];
        random.nextBytes(content);
        return new PeriodicKey(content, RISK_LEVEL, period, PERIODS_PER_DAY);
    }

    private void scheduleTimeout() {
        Context context = ContextHolder.getContext();
        if (context == null) {
            Logger.error(TAG, "no context, period timeout not scheduled");
            return;
        }
        long nextPeriodStart = (currentPeriod() + 1) * PERIOD_MILLIS;
        context.getSystemService(AlarmManager.class)
                .set(AlarmManager.RTC_WAKEUP, nextPeriodStart, timeoutIntent(context));
    }

    private static PendingIntent timeoutIntent(Context context) {
        Intent timeout = new Intent(ACTION_PERIOD_TIMEOUT).setClassName(context, MONITOR_CLASS);
        return PendingIntent.getBroadcast(context, 0, timeout,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    private static long currentPeriod() {
        return System.currentTimeMillis() / PERIOD_MILLIS;
    }
}
