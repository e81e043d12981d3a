/*
 * Drives the SDK's service side under Robolectric, inside the app's test setup. Each test starts
 * from a stopped engine, an empty package registry, no saved task and Bluetooth on, and the engine
 * is stopped again afterwards. The service is reached through its binder, broadcasts are delivered
 * by calling a receiver's onReceive directly, and idle() runs the main looper so work those
 * receivers posted has finished before the assertions.
 */
package com.huawei.hms;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.*;
import android.net.Uri;
import android.os.Looper;

import com.huawei.hms.contactshield.*;
import com.huawei.hms.contactshield.framework.internal.NearbyInstaller;
import com.huawei.hms.nearby.contactshield.ContactShieldEngine;
import com.huawei.hms.nearby.contactshield.NearbyContactMonitor;
import com.huawei.hms.nearby.contactshield.persistence.*;
import com.huawei.hms.nearby.contactshield.util.NearbyMonitor;
import com.lorbenia.xingchengka.AppTestCase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

import java.util.*;

/** The contact-shield SDK's service side: persist service, monitors, installer. */
public class ContactShieldServiceTest extends AppTestCase {
    private static final String PKG = "com.example.app";
    /**
     * A singleton shared by every test, which is why reset and leave both stop it.
     */
    private final ContactShieldEngine engine = ContactShieldEngine.getInstance();

    @Before
    public void reset() {
        // The SDK's context is set first, before the engine and the stores are touched.
        ContextHolder.setApplication(app);
        engine.stopEngine();
        PackageRegistry.getInstance().clear();
        TaskStore.clearTask();
        // Tests begin with Bluetooth on; engineErrorReachesTheCallback turns it off to force the
        // error.
        bluetooth(true);
    }

    @After
    public void leave() {
        engine.stopEngine();
        ContextHolder.setApplication(null);
    }

    private static void bluetooth(boolean on) {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(on);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Builds a new service on every call; create runs its onCreate, and the binder is cast to the
     * service interface.
     */
    private static IContactShieldService bind() {
        return (IContactShieldService) Robolectric.buildService(CSPersistService.class).create().get().onBind(new Intent());
    }

    private void removed(String data, boolean replacing) {
        Intent intent = new Intent(Intent.ACTION_PACKAGE_REMOVED).putExtra(Intent.EXTRA_REPLACING, replacing);
        // With null data the intent carries no package URI, which is how a malformed removal is
        // tested.
        new NearbyContactMonitor().onReceive(app, data == null ? intent : intent.setData(Uri.parse(data)));
        idle();
    }

    private static List<String> registered() {
        return PackageRegistry.getInstance().getPackageNames();
    }

    @Test
    public void boundServiceStartsAndStopsTheEngine() throws Exception {
        IContactShieldService service = bind();
        PendingIntent result = PendingIntent.getBroadcast(app, 0, new Intent("result"), PendingIntent.FLAG_IMMUTABLE);
        service.startContact(PKG, null, result);
        // Starting saves the package as the persisted task, which a newly created service can
        // restore.
        assertEquals(PKG, TaskStore.loadTask().getPackageName());
        assertTrue(service.isRunning());
        assertSame(result, service.getContactIntent());

        // Stopping clears the saved task and the result intent together with the running state.
        service.stopContact();
        assertNull(TaskStore.loadTask());
        assertFalse(service.isRunning());
        assertNull(service.getContactIntent());
    }

    @Test
    public void engineErrorReachesTheCallback() throws Exception {
        // With Bluetooth off the start is refused: the callback gets code 8 and the reason, and
        // the engine stays stopped.
        bluetooth(false);
        List<String> errors = new ArrayList<>();
        IContactShieldService service = bind();
        service.startContact(PKG, (code, reason) -> errors.add(code + " " + reason), null);
        assertEquals(List.of("8 bluetooth is not enabled"), errors);
        assertFalse(service.isRunning());
        // Passes as long as nothing is thrown.
        service.startContact(PKG, null, null); // no callback: the error is only logged
    }

    @Test
    public void createdServiceRestoresTheSavedTask() {
        // Without a saved task a new service leaves the engine stopped; after saveTask a new
        // service starts the engine and registers the package.
        Robolectric.buildService(CSPersistService.class).create();
        idle();
        assertFalse(engine.isRunning());

        TaskStore.saveTask(PKG);
        Robolectric.buildService(CSPersistService.class).create();
        idle();
        assertTrue(engine.isRunning());
        assertEquals(List.of(PKG), registered());
    }

    @Test
    public void periodAlarmReachesMonitorAndRotatesTheKey() throws Exception {
        engine.startEngine(PKG, null);
        List<PeriodicKey> keys = engine.getPeriodicKeys();
        // An unrelated action must not rotate the keys.
        new CSPersistMonitor().onReceive(app, new Intent("other"));
        idle();
        assertEquals(keys.size(), engine.getPeriodicKeys().size());

        // Takes the alarm the engine scheduled, checks that it targets CSPersistMonitor, then
        // fires it.
        PendingIntent alarm = shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm().operation;
        Intent timeout = shadowOf(alarm).getSavedIntent();
        assertEquals(CSPersistMonitor.class.getName(), timeout.getComponent().getClassName());
        alarm.send();
        idle();
        List<PeriodicKey> rotated = engine.getPeriodicKeys();
        // Firing adds exactly one key, and the newest key's bytes differ from the previous newest
        // key's.
        assertEquals(keys.size() + 1, rotated.size());
        assertFalse(Arrays.equals(keys.get(keys.size() - 1).getContent(), rotated.get(rotated.size() - 1).getContent()));
    }

    @Test
    public void removedPackageIsCleared() throws Exception {
        // The wrapper reports another package name, so the SDK registers PKG rather than the app's
        // own package.
        Context other = new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return PKG;
            }
        };
        ContactShield.getContactShieldEngine(other).startContactShield(
                PendingIntent.getBroadcast(app, 0, new Intent("result"), PendingIntent.FLAG_IMMUTABLE), ContactShieldSetting.DEFAULT);
        engine.startEngine("com.other.app", null);
        // EXTRA_REPLACING false means an uninstall: the package leaves the registry, the task
        // manager and the saved task, while other packages stay.
        removed("package:" + PKG, false);
        assertEquals(List.of("com.other.app"), registered());
        assertNull(ContactTaskManager.getInstance().getTask(PKG));
        assertNull(TaskStore.loadTask());

        removed("package:com.other.app", false);
        assertTrue(registered().isEmpty());
    }

    @Test
    public void replacedNullOrMalformedRemovalKeepsTheRegistry() {
        engine.startEngine(PKG, null);
        engine.startEngine("123", null);
        // A replacement, an intent with no data, and data without the package scheme all leave
        // both entries in place.
        removed("package:" + PKG, true);
        removed(null, false);
        removed("123", false);
        assertEquals(List.of(PKG, "123"), registered());
    }

    @Test
    public void bootCompletedChecksThePersistService() {
        new NearbyContactMonitor().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        // The log line is the only visible sign that the check ran.
        assertTrue(ShadowLog.getLogsForTag("NearbyContactMonitor").stream()
                .anyMatch(log -> log.msg.contains("try to check persist service running")));
    }

    @Test
    public void nearbyServiceAndInstallerJoinTheSdk() {
        ServiceController<NearbyService> controller = Robolectric.buildService(NearbyService.class).create();
        // The monitor holds the service only between create and destroy.
        assertTrue(NearbyMonitor.getInstance().isAttached(controller.get()));
        controller.destroy();
        assertFalse(NearbyMonitor.getInstance().isAttached(controller.get()));

        // Swaps in another application; setting up the NearbyInstaller provider then puts the test
        // application back.
        ContextHolder.setApplication(new android.app.Application());
        Robolectric.setupContentProvider(NearbyInstaller.class);
        assertSame(app, ContextHolder.getContext());
    }
}
