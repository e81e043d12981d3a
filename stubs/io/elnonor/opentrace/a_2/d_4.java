// Stands in for the OpenTrace Bluetooth tracing module (io.elnonor.opentrace), which can't be had:
// it is not served by any registry. Written from the callers in ResultActivity/NoResultActivity only.
package io.elnonor.opentrace.a_2;

import android.app.ActivityThread;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * Scans Bluetooth LE under an id, stores each sighting in SQLite, hands the records out as JSON
 * {"records":[{"peer":"AA:BB:..","rssi":-60,"time":1600000000000,"uuid":"..."}],"timestamp":newest or 0}
 * and deletes old or uploaded ones.
 */
public final class d_4 {
    private static final String TAG = "opentrace";
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    /** Receives the stored records as JSON text. */
    public interface Callback {
        void onRecords(String json);
    }

    private static volatile String uuid;
    private static ScanCallback scanCallback;
    private static Context scanApp; // the application the running scan belongs to
    private static Db db;

    /** Starts scanning under {@code id}; when already scanning only the id is switched. */
    public static synchronized void a(String id) {
        uuid = id;
        if (scanCallback != null && scanApp == app()) {
            return;
        }
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothLeScanner scanner = adapter == null ? null : adapter.getBluetoothLeScanner();
        if (scanner == null) {
            Log.w(TAG, "no Bluetooth LE scanner, not scanning");
            return;
        }
        ScanCallback callback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                store(result);
            }

            @Override
            public void onBatchScanResults(List<ScanResult> results) {
                for (ScanResult result : results) {
                    store(result);
                }
            }

            @Override
            public void onScanFailed(int errorCode) {
                Log.w(TAG, "scan failed: " + errorCode);
                synchronized (d_4.class) {
                    scanCallback = null; // lets the next a(String) try again
                }
            }
        };
        try {
            scanner.startScan(callback);
            scanCallback = callback;
            scanApp = app();
        } catch (SecurityException e) {
            Log.w(TAG, "no permission to scan", e);
        }
    }

    /** Hands all stored records to {@code cb} as JSON text, on the calling thread. */
    public static void a(Callback cb) {
        JSONArray records = b();
        JSONObject json = new JSONObject();
        try {
            long newest = records.length() == 0 ? 0 : records.getJSONObject(0).getLong("time");
            json.put("records", records);
            json.put("timestamp", newest);
        } catch (JSONException e) {
            Log.w(TAG, "cannot build records JSON", e);
        }
        cb.onRecords(json.toString());
    }

    /** Deletes records older than {@code days} days. */
    public static void a(int days) {
        delete("time < ?", System.currentTimeMillis() - days * DAY_MILLIS);
    }

    /** Deletes records with time up to and including {@code timestamp} (the uploaded ones). */
    public static void a(long timestamp) {
        delete("time <= ?", timestamp);
    }

    /** All stored records, newest first, each {"peer","rssi","time","uuid"}. */
    public static JSONArray b() {
        JSONArray records = new JSONArray();
        SQLiteDatabase database = database();
        if (database == null) {
            return records;
        }
        try (Cursor c = database.query("records", new String[]{"peer", "rssi", "time", "uuid"},
                null, null, null, null, "time DESC, id DESC")) {
            while (c.moveToNext()) {
                records.put(new JSONObject().put("peer", c.getString(0)).put("rssi", c.getInt(1))
                        .put("time", c.getLong(2)).put("uuid", c.getString(3)));
            }
        } catch (JSONException e) {
            Log.w(TAG, "cannot read records", e);
        }
        return records;
    }

    private static void store(ScanResult result) {
        SQLiteDatabase database = database();
        if (database == null || result == null || result.getDevice() == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("peer", result.getDevice().getAddress());
        values.put("rssi", result.getRssi());
        values.put("time", System.currentTimeMillis());
        values.put("uuid", uuid);
        database.insert("records", null, values);
    }

    private static void delete(String where, long time) {
        SQLiteDatabase database = database();
        if (database != null) {
            database.delete("records", where, new String[]{String.valueOf(time)});
        }
    }

    private static Context app() {
        return ActivityThread.currentApplication();
    }

    /** The records database of the current application, or null when there is none. */
    private static synchronized SQLiteDatabase database() {
        Context app = app();
        if (app == null) {
            Log.w(TAG, "no application context");
            return null;
        }
        if (db == null || db.app != app) {
            if (db != null) {
                db.close(); // a new application (e.g. the next test) gets its own database
            }
            db = new Db(app);
        }
        return db.getWritableDatabase();
    }

    private static final class Db extends SQLiteOpenHelper {
        final Context app;

        Db(Context app) {
            super(app, "opentrace.db", null, 1);
            this.app = app;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE records (id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " peer TEXT, rssi INTEGER, time INTEGER, uuid TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) { }
    }
}
