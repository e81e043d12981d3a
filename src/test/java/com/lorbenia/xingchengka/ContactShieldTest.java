/*
 * Drives the contact-shield flow under Robolectric, from the guide screen's permission and
 * Bluetooth prompts, through HMS_Utils starting the engine and its notification, to key download,
 * key upload and the background contact check. The check posts a ContactResult on EventBus, and
 * this class records it while registered. resetShield runs before each test and drops the
 * HMS_Utils singleton, stops the shared engine and switches Bluetooth back on, so a test only
 * inherits state it sets up itself. Upload success is read back from log lines, and notification
 * state from the shadow NotificationManager.
 */
package com.lorbenia.xingchengka;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.util.Base64;

import androidx.viewpager.widget.ViewPager;

import com.huawei.hms.contactshield.BackgroundContackCheckingIntentService;
import com.huawei.hms.contactshield.ContactShieldEngine;
import com.huawei.hms.contactshield.HMS_Utils;
import com.huawei.hms.contactshield.PeriodicKey;
import com.huawei.hms.contactshield.j3;
import com.huawei.hms.contactshield.k3;
import com.huawei.hmf.tasks.Task;
import com.lorbenia.xingchengka.activity.GuidActivity;
import com.lorbenia.xingchengka.activity.LoginActivity;
import com.lorbenia.xingchengka.activity.OneKeyLoginActivity;
import com.lorbenia.xingchengka.application.MyApplication;

import lib.app.base.bean.ContactResult;
import lib.app.base.config.ConfigKeys;
import lib.app.base.receiver.BleListenerReceiver;
import lib.app.base.util.SpUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** The contact-shield screens and HMS_Utils: guide, engine control, key download and upload, contact check. */
public class ContactShieldTest extends AppTestCase {
    /**
     * hasContact values in arrival order, filled by onContactResult only while the test is
     * registered on EventBus; the last test expects exactly one entry per check it runs.
     */
    private final List<Boolean> contacts = new ArrayList<>();

    @Before
    public void resetShield() {
        // Nulling the static hmsUtils field discards the instance an earlier test configured; the
        // engine is a separate static instance and is stopped on its own below.
        ReflectionHelpers.setStaticField(HMS_Utils.class, "hmsUtils", null);
        com.huawei.hms.nearby.contactshield.ContactShieldEngine.getInstance().stopEngine();
        // Bluetooth starts enabled; tests that need it off switch it off after this runs.
        bluetooth(true);
    }

    @Test
    public void guideSkipGrantedBluetoothOnStartsShieldAndOneKeyLogin() {
        // A SIM that has a number, so once Bluetooth is on the flow can reach one-key login rather
        // than SMS login.
        sim("46000", "13800000001");
        bluetooth(false);
        GuidActivity guide = Robolectric.buildActivity(GuidActivity.class).setup().get();
        assertEquals(5, ((ViewPager) guide.findViewById(R.id.viewpage)).getAdapter().getCount());
        guide.findViewById(R.id.btn_skip).performClick();
        // Skip goes straight to the start-permission request with request code 10112.
        assertEquals(10112, shadowOf(guide).getLastRequestedPermission().requestCode);
        grantStartPermissions();
        // new int[4] is four zeros, which is PERMISSION_GRANTED for each of the four
        // START_PERMISSIONS.
        guide.onRequestPermissionsResult(10112, START_PERMISSIONS, new int[4]);
        assertFalse(SpUtil.getBoolean("First_In"));
        // Bluetooth is off, so the next started activity is the system request to enable it.
        Intent ask = nextStarted(guide);
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, ask.getAction());

        // The adapter is switched on before RESULT_OK arrives, so the shield finds Bluetooth
        // enabled when it starts.
        bluetooth(true);
        shadowOf(guide).receiveResult(ask, Activity.RESULT_OK, null);
        assertTrue(HMS_Utils.getInstance().isSdkRunning());
        follow(guide, OneKeyLoginActivity.class);
    }

    @Test
    public void guideStartDeniedBluetoothRefusedGoesToSmsLogin() {
        sim("46000", null);
        bluetooth(false);
        GuidActivity guide = Robolectric.buildActivity(GuidActivity.class).setup().get();
        ((ViewPager) guide.findViewById(R.id.viewpage)).setCurrentItem(4, false);
        shadowOf(Looper.getMainLooper()).idle();
        guide.findViewById(R.id.ll_start).performClick();
        shadowOf(app).grantPermissions(START_PERMISSIONS[0], START_PERMISSIONS[1], START_PERMISSIONS[3]);
        // The third permission is denied (-1 is PERMISSION_DENIED), so only the other three are
        // granted on the shadow app to match this array.
        guide.onRequestPermissionsResult(10112, START_PERMISSIONS, new int[]{0, 0, -1, 0});
        waitForToast("您关闭的权限将导致部分功能无法正常使用");
        // Cancelling the enable request leaves Bluetooth off, which must keep the engine stopped.
        shadowOf(guide).receiveResult(nextStarted(guide), Activity.RESULT_CANCELED, null);
        waitForToast("您未打开蓝牙，部分功能将无法正常使用");
        // No phone number on the SIM, so this toast comes before the switch to SMS login.
        waitForToast("您的手机未安装sim卡,为您跳转至手机查询界面");
        assertFalse(engine().isRunning());
        follow(guide, LoginActivity.class);
    }

    @Test
    public void guideWithoutBluetoothHardwareGoesOnToLogin() {
        // Without Bluetooth hardware there is no enable request, so the permission result leads
        // straight on to login.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        sim("46000", null);
        GuidActivity guide = Robolectric.buildActivity(GuidActivity.class).setup().get();
        guide.findViewById(R.id.btn_skip).performClick();
        grantStartPermissions();
        guide.onRequestPermissionsResult(10112, START_PERMISSIONS, new int[4]);
        assertFalse(engine().isRunning());
        follow(guide, LoginActivity.class);
    }

    @Test
    public void contactCtrlStartsEngineListensToBluetoothAndNotifies() {
        HMS_Utils.getInstance().startContactCtrl();
        assertTrue(engine().isRunning());
        // Engine results are delivered to BackgroundContackCheckingIntentService through the
        // intent the engine holds.
        assertEquals(BackgroundContackCheckingIntentService.class.getName(),
                shadowOf(engine().getIntent()).getSavedIntent().getComponent().getClassName());
        assertTrue(shadowOf(app).getRegisteredReceivers().stream().anyMatch(r -> r.getBroadcastReceiver() instanceof BleListenerReceiver));
        assertEquals("应用正在后台运行", notificationTitle());

        // Bluetooth off changes the notification title, and Bluetooth on restores it; idling the
        // main looper delivers each broadcast first.
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("服务异常", notificationTitle());
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("应用正在后台运行", notificationTitle());

        // For these brands no notification may appear; BRAND is saved and restored in finally so
        // later tests see the real value.
        String brand = Build.BRAND;
        try {
            for (String quiet : new String[]{"HUAWEI", "Meizu", "VIVO"}) {
                ReflectionHelpers.setStaticField(Build.class, "BRAND", quiet);
                // Cancelling first keeps a notification from an earlier round from hiding a wrong
                // result.
                HMS_Utils.getInstance().cancelNotification();
                HMS_Utils.getInstance().startContactCtrl();
                assertNull(quiet, notificationTitle());
            }
        } finally {
            ReflectionHelpers.setStaticField(Build.class, "BRAND", brand);
        }
    }

    @Test
    public void keyZipIsUnzippedAtMostOnceInFiveMinutes() throws Exception {
        HMS_Utils.getInstance().downloadContactKeys();
        // A stored LAST_DOWNLOAD_TIME above zero marks the end of the first download and unzip.
        waitFor(() -> SpUtil.getLong(ConfigKeys.LAST_DOWNLOAD_TIME) > 0);
        File key = new File(keyDir(), "key_1.json");
        // The unzipped key file holds a key string the test server is known to serve.
        assertTrue(Files.readString(key.toPath()).contains("/YB0UjlK1my59EJyksxwEw=="));

        // The file is deleted and a second download follows at once, well inside five minutes.
        assertTrue(key.delete());
        long stored = SpUtil.getLong(ConfigKeys.LAST_DOWNLOAD_TIME);
        HMS_Utils.getInstance().downloadContactKeys();
        // About 500 ms lets any background work run; the file stays gone and the time stays the
        // same, so the second call unzipped nothing.
        pause();
        assertFalse(key.exists());
        assertEquals(stored, SpUtil.getLong(ConfigKeys.LAST_DOWNLOAD_TIME));
    }

    @Test
    public void diagnosedUsersKeysAreUploadedAndDownloadedWithoutDuplicates() throws Exception {
        smsLogin("13800000003");
        waitFor(() -> MyApplication.getInstance().getUuidResponse() != null);
        HMS_Utils shield = HMS_Utils.getInstance();
        // Before startContactCtrl the upload is refused with this toast, although Bluetooth is on.
        shield.uploadContactKeysNew();
        waitForToast("如需上传数据请您先打开蓝牙开关后重新启动应用");

        shield.startContactCtrl();
        List<PeriodicKey> keys = engine().getPeriodicKeys();
        // The newest periodic key as Base64 without line breaks, the form compared with the
        // "content" field below.
        String content = Base64.encodeToString(keys.get(keys.size() - 1).getContent(), Base64.NO_WRAP);
        // One uploadContactKeys and two uploadContactKeysNew calls give three success log lines.
        shield.uploadContactKeys();
        shield.uploadContactKeysNew();
        shield.uploadContactKeysNew();
        waitFor(() -> uploads() == 3);
        shield.downloadContactKeysNew();
        waitFor(() -> SpUtil.getString(ConfigKeys.SHARED_KEYS, null) != null);
        JSONArray saved = new JSONArray(SpUtil.getString(ConfigKeys.SHARED_KEYS, null));
        Set<String> texts = new HashSet<>();
        Set<Long> mine = new HashSet<>();
        for (int i = 0; i < saved.length(); i++) {
            // No two saved entries may have the same JSON text.
            assertTrue("no duplicates", texts.add(saved.getJSONObject(i).toString()));
            if (content.equals(saved.getJSONObject(i).getString("content"))) {
                mine.add(saved.getJSONObject(i).getLong("periodKeyLifeTime"));
            }
        }
        // This device's key comes back under two lifetimes, 0 and 144, so the repeated
        // uploadContactKeysNew added no third entry.
        assertEquals(Set.of(0L, 144L), mine);
    }

    @Test
    public void aFailedKeyReadUploadsNothing() {
        HMS_Utils shield = HMS_Utils.getInstance();
        // The replacement engine's getPeriodicKey fails with a SecurityException, so both upload
        // paths must log no success.
        ReflectionHelpers.setStaticField(HMS_Utils.class, "mEngine", new j3(app, new k3()) {
            @Override
            public Task<List<PeriodicKey>> getPeriodicKey() {
                return Task.forException(new SecurityException("permission denied"));
            }
        });
        shield.startContactCtrl();
        shield.uploadContactKeys();
        shield.uploadContactKeysNew();
        assertEquals(0, uploads());
    }

    @Test
    public void keyFilesAreCheckedAndResultReachesTheService() throws Exception {
        File dir = keyDir();
        dir.mkdirs();
        File old = new File(dir, "old.json");
        File fresh = new File(dir, "fresh.json");
        Files.writeString(old.toPath(), "{}");
        Files.writeString(fresh.toPath(), "{}");
        // 31 days is 31 × 24 × 60 × 60 × 1000 = 2,678,400,000 ms, above the int limit of
        // 2,147,483,647; the L suffix keeps the product in long arithmetic.
        assertTrue(old.setLastModified(System.currentTimeMillis() - 31L * 24 * 60 * 60 * 1000));

        // With counting on, startContactCtrl checks the key files: the old one is deleted, the
        // fresh one kept and checked.
        HMS_Utils.getInstance().setShouldCountContact(true);
        HMS_Utils.getInstance().startContactCtrl();
        assertFalse(old.exists());
        assertTrue(fresh.exists());
        Intent result = shadowOf(app).getNextStartedService();
        // Files holding only {} give no contact, so the service is started with
        // ACTION_ON_NO_CONTACT.
        assertEquals(ContactShieldEngine.ACTION_ON_NO_CONTACT, result.getAction());
        HMS_Utils.getInstance().startContactCtrl();
        // A second start must not check again.
        assertNull("checked once", shadowOf(app).getNextStartedService());

        EventBus.getDefault().register(this);
        try {
            for (Intent intent : new Intent[]{result, new Intent(ContactShieldEngine.ACTION_ON_HAS_CONTACT)}) {
                // Clearing LAST_CHECK_TIME before each intent shows that this run of the service
                // wrote it.
                SpUtil.remove(ConfigKeys.LAST_CHECK_TIME);
                check(intent);
                assertTrue(SpUtil.getLong(ConfigKeys.LAST_CHECK_TIME) > 0);
            }
        } finally {
            EventBus.getDefault().unregister(this);
        }
        // The no-contact intent posts false, then the has-contact intent posts true.
        assertEquals(List.of(false, true), contacts);
    }

    @Subscribe
    public void onContactResult(ContactResult result) {
        contacts.add(result.hasContact);
    }

    private static void check(Intent intent) {
        // Creates the service with the intent and runs handleIntent on the test thread, so its
        // effects are visible as soon as the call returns.
        Robolectric.buildIntentService(BackgroundContackCheckingIntentService.class, intent).create().handleIntent();
    }

    /**
     * Fully qualified because the imported ContactShieldEngine, in another package, only supplies
     * the action constants.
     */
    private static com.huawei.hms.nearby.contactshield.ContactShieldEngine engine() {
        return com.huawei.hms.nearby.contactshield.ContactShieldEngine.getInstance();
    }

    private static void bluetooth(boolean on) {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(on);
    }

    private static File keyDir() {
        return new File(Environment.getExternalStorageDirectory(), "tripcard/Publickeys");
    }

    private String notificationTitle() {
        List<Notification> all = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
        // Title of the first posted notification, or null when none is posted.
        return all.isEmpty() ? null : all.get(0).extras.getString(Notification.EXTRA_TITLE);
    }

    private static long uploads() {
        // Counts log lines tagged "xingchengka" whose message equals the upload success text.
        return ShadowLog.getLogsForTag("xingchengka").stream().filter(l -> l.msg.equals("上传key成功")).count();
    }

    private static void pause() {
        // Waits about 500 ms by polling the clock through waitFor.
        long end = System.currentTimeMillis() + 500;
        waitFor(() -> System.currentTimeMillis() > end);
    }
}
