/*
 * Checks Bluetooth trace recording through the card screens. scan() fakes one BLE result through
 * the shadow scanner, records() reads the store back as JSON through d_4.a, and insert() writes
 * aged rows straight into opentrace.db. After the 0003 login (red card), starting either card
 * screen must upload the scanned rows and empty the store. Other logins must prune rows older than
 * 30 days. The data-viewer menu entry appears only once AppConfig.debug is set.
 */
package com.lorbenia.xingchengka;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.view.WindowManagerGlobal;

import com.lorbenia.xingchengka.activity.NoResultActivity;
import com.lorbenia.xingchengka.activity.ResultActivity;
import com.lorbenia.xingchengka.application.MyApplication;

import io.elnonor.opentrace.a_2.d_4;
import io.elnonor.opentrace.ui.PeekActivity;

import lib.app.base.config.AppConfig;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;

/** Bluetooth tracing from the card screens: scan records, diagnosis upload or purge, data viewer. */
public class TracingTest extends AppTestCase {
    /**
     * Milliseconds in a day, 86,400,000. Being long, it makes daysAgo * DAY long arithmetic, so 31
     * days (2,678,400,000 ms) does not overflow int.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;
    /**
     * One peer address serves both the faked scan and the rows written directly, so every record
     * compares against it.
     */
    private static final String PEER = "AA:BB:CC:DD:EE:FF";

    @Test
    public void diagnosedUserUploadsScannedRecordsFromBothScreens() throws Exception {
        Activity card = follow(smsLogin("13800000003"));
        assertEquals(ResultActivity.class, card.getClass());
        waitFor(() -> logged("确诊请求结果"));
        // Half a second of wall time gives an upload that must not happen the chance to log before
        // its absence is asserted.
        pause();
        assertFalse("nothing to upload", logged("数据上传接口返回"));

        scan();
        JSONObject record = records().getJSONObject(0);
        assertEquals(PEER, record.getString("peer"));
        assertEquals(MyApplication.getInstance().getUuidResponse().getUuid(), record.getString("uuid"));
        // A new card screen triggers the upload once a scanned record exists; the wait needs both
        // the upload log line and an emptied store.
        Robolectric.buildActivity(ResultActivity.class).setup();
        waitFor(() -> logged("数据上传接口返回") && records().length() == 0);

        scan();
        Robolectric.buildActivity(NoResultActivity.class).setup();
        waitFor(() -> records().length() == 0);
    }

    @Test
    public void undiagnosedUsersKeepOnlyTheLast30DaysOfRecords() throws Exception {
        // 29 and 31 days straddle the 30-day limit, so only the 29-day row may survive each login.
        long recent = insert(29);
        insert(31);
        assertEquals(ResultActivity.class, follow(smsLogin("13800000001")).getClass());
        waitFor(() -> records().length() == 1);
        // A fresh 31-day row gives the second login, which lands on the no-result page, something
        // to prune too; the survivor is then identified by its time.
        insert(31);
        assertEquals(NoResultActivity.class, follow(smsLogin("13800000004")).getClass());
        waitFor(() -> records().length() == 1);
        assertEquals(recent, records().getJSONObject(0).getLong("time"));
    }

    @Test
    public void dataViewerEntryShowsOnlyInDebugAndListsTheRecords() {
        storeResponse("{\"uuid\":\"u1\",\"phone\":\"138****0001\",\"color\":\"green\",\"time\":\"t\",\"message\":\"北京\"}");
        NoResultActivity empty = Robolectric.buildActivity(NoResultActivity.class).setup().get();
        empty.findViewById(R.id.ivMenu).performClick();
        // AppConfig.debug has not been set to true yet, so the data-viewer entry must be hidden.
        assertEquals(View.GONE, popup().findViewById(R.id.llayout_data).getVisibility());

        AppConfig.debug = true;
        ResultActivity card = Robolectric.buildActivity(ResultActivity.class).setup().get();
        scan();
        card.findViewById(R.id.ivMenu).performClick();
        popup().findViewById(R.id.llayout_data).performClick();
        PeekActivity peek = follow(card, PeekActivity.class);
        // Idling the main looper lets PeekActivity fill its views before their text is read;
        // -60dBm is the rssi that scan() reports.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(texts(peek.getWindow().getDecorView()).startsWith("共 1 条记录\n" + PEER + "  -60dBm  "));
    }

    private long insert(int daysAgo) {
        // The returned array is discarded; the call only makes the tracing code open its store
        // before this method writes to it directly.
        records();
        long time = System.currentTimeMillis() - daysAgo * DAY;
        ContentValues values = new ContentValues();
        values.put("peer", PEER);
        values.put("rssi", -70);
        values.put("time", time);
        values.put("uuid", "old");
        // Mode 0 is Context.MODE_PRIVATE. Rssi -70 and uuid old set these rows apart from scanned
        // ones, which have -60 and the current uuid.
        SQLiteDatabase db = app.openOrCreateDatabase("opentrace.db", 0, null);
        db.insert("records", null, values);
        db.close();
        return time;
    }

    private void scan() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Exactly one scan callback must be registered, so tracing has to be scanning already when
        // this is called.
        ArrayList<ScanCallback> callbacks = new ArrayList<>(shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks());
        assertEquals(1, callbacks.size());
        // Callback type 1 is ScanSettings.CALLBACK_TYPE_ALL_MATCHES; the scan record is null and
        // the timestamp 0.
        callbacks.get(0).onScanResult(1, new ScanResult(adapter.getRemoteDevice(PEER), null, -60, 0));
    }

    private static View popup() {
        // The last window view is the one added most recently, which is the menu popup just
        // opened.
        ArrayList<View> views = WindowManagerGlobal.getInstance().getWindowViews();
        return views.get(views.size() - 1);
    }

    private static boolean logged(String prefix) {
        return ShadowLog.getLogsForTag("xingchengka").stream().anyMatch(l -> l.msg.startsWith(prefix));
    }

    private static JSONArray records() {
        // A one-slot array lets the lambda hand back its result. It is read right after d_4.a
        // returns, so the callback must already have run or null comes back.
        JSONArray[] out = new JSONArray[1];
        d_4.a(json -> {
            try {
                out[0] = new JSONObject(json).getJSONArray("records");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        return out[0];
    }

    private static void pause() {
        // Waits through waitFor until 500 ms of wall-clock time have passed.
        long end = System.currentTimeMillis() + 500;
        waitFor(() -> System.currentTimeMillis() > end);
    }
}
