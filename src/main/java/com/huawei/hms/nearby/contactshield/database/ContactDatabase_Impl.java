/*
 * Implements the Room database over nine SQLite tables of advertising, scan, key, contact and
 * request records, and hands out eight DAOs bound to it. Room calls createOpenHelper once; the
 * anonymous RoomOpenHelper.Delegate inside it creates the tables on a new file, drops them when
 * the old schema is discarded, switches foreign keys on at each open, and checks every table's
 * columns, keys and indexes after migration. createInvalidationTracker registers the same nine
 * table names, so writes to any of them can reach observers. clearAllTables empties all nine
 * tables in one transaction and then compacts the file. Each DAO getter builds its DAO on first
 * use under this instance's lock and caches it in a volatile field, so later callers get that same
 * object.
 */
package com.huawei.hms.nearby.contactshield.database;

import android.os.Build;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.huawei.hms.contactshield.AdvDataDao;
import com.huawei.hms.contactshield.AdvDataDaoImpl;
import com.huawei.hms.contactshield.ScanDataDao;
import com.huawei.hms.contactshield.ScanDataDaoImpl;
import com.huawei.hms.contactshield.PdkDataDao;
import com.huawei.hms.contactshield.PdkDataDaoImpl;
import com.huawei.hms.contactshield.AppIdDataDao;
import com.huawei.hms.contactshield.AppIdDataDaoImpl;
import com.huawei.hms.contactshield.ContactDetailDataDao;
import com.huawei.hms.contactshield.ContactDetailDataDaoImpl;
import com.huawei.hms.contactshield.ContactSketchDataDao;
import com.huawei.hms.contactshield.ContactSketchDataDaoImpl;
import com.huawei.hms.contactshield.PutRequestDataDao;
import com.huawei.hms.contactshield.PutRequestDataDaoImpl;
import com.huawei.hms.contactshield.ContactWindowDataDao;
import com.huawei.hms.contactshield.ContactWindowDataDaoImpl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Overrides the DAO accessors of ContactDatabase and the RoomDatabase hooks for schema creation,
 * validation, invalidation tracking and table clearing.
 */
public final class ContactDatabase_Impl extends ContactDatabase {
    /**
     * Cached PutRequestDataDao returned by getRequestDao; it stays null until the first call, then
     * keeps the same instance.
     */
    public volatile PutRequestDataDao putRequestDataDao;

    /**
     * Cached ContactSketchDataDao; getScanInfoDao is the getter that fills and returns it.
     */
    public volatile ContactSketchDataDao contactSketchDataDao;

    /**
     * Cached AppIdDataDao; getSketchDao is the getter that fills and returns it.
     */
    public volatile AppIdDataDao appIdDataDao;

    /**
     * Cached PdkDataDao returned by getPdkDao.
     */
    public volatile PdkDataDao pdkDataDao;

    /**
     * Cached ContactDetailDataDao returned by getDetailDao.
     */
    public volatile ContactDetailDataDao contactDetailDataDao;

    /**
     * Cached ScanDataDao returned by getScanDao.
     */
    public volatile ScanDataDao scanDataDao;

    /**
     * Cached AdvDataDao returned by getAdvDao.
     */
    public volatile AdvDataDao advDataDao;

    /**
     * Cached ContactWindowDataDao returned by getWindowDao.
     */
    public volatile ContactWindowDataDao contactWindowDataDao;

    /**
     * Lists all nine tables, ScanInfoData included, so a write to any of them marks that table
     * changed for Room's observers; both maps are empty, so no extra table aliases or views are
     * registered.
     */
    @Override
    public InvalidationTracker createInvalidationTracker() {
        HashMap<String, String> hashMap = new HashMap<String, String>(0);
        HashMap<String, Set<String>> hashMap1 = new HashMap<String, Set<String>>(0);
        return new InvalidationTracker(this, hashMap, hashMap1, "AdvData", "ScanData", "PdkData", "AppIdData",
            "ContactDetailData", "ContactSketchData", "PutRequestData", "ContactWindowData",
            "ScanInfoData");
    }

    /**
     * Deletes every row from the nine tables as one transaction, then checkpoints and vacuums the
     * file. assertNotMainThread throws on the main thread unless the configuration allows
     * main-thread queries, so callers should run this on a worker thread.
     */
    @Override
    public void clearAllTables() {
        super.assertNotMainThread();
        SupportSQLiteDatabase readableDatabase = super.getOpenHelper().a();
        // Deferred foreign keys are used from API 21 on, older versions switch foreign keys off instead
        boolean supportsDeferForeignKeys = Build.VERSION.SDK_INT >= 21;
        try {
            // SQLite ignores a foreign_keys change while a transaction is open, so on older
            // platforms enforcement is turned off before beginTransaction and turned back on only
            // after endTransaction.
            if (!supportsDeferForeignKeys) {
                readableDatabase.execSQL("PRAGMA foreign_keys = FALSE");
            }
            super.beginTransaction();
            // defer_foreign_keys postpones constraint checks to commit and resets itself when the
            // transaction ends, so nothing has to restore it afterwards.
            if (supportsDeferForeignKeys) {
                readableDatabase.execSQL("PRAGMA defer_foreign_keys = TRUE");
            }
            // ContactDetailData is emptied before its parent ContactSketchData, while
            // ContactWindowData goes before ScanInfoData; its ON DELETE CASCADE can remove the
            // child rows first, and the explicit DELETE on ScanInfoData still empties that table
            // when foreign keys are off and no cascade runs.
            readableDatabase.execSQL("DELETE FROM `AdvData`");
            readableDatabase.execSQL("DELETE FROM `ScanData`");
            readableDatabase.execSQL("DELETE FROM `PdkData`");
            readableDatabase.execSQL("DELETE FROM `AppIdData`");
            readableDatabase.execSQL("DELETE FROM `ContactDetailData`");
            readableDatabase.execSQL("DELETE FROM `ContactSketchData`");
            readableDatabase.execSQL("DELETE FROM `PutRequestData`");
            readableDatabase.execSQL("DELETE FROM `ContactWindowData`");
            readableDatabase.execSQL("DELETE FROM `ScanInfoData`");
            // Marking success is what lets endTransaction commit; if any DELETE above throws, this
            // is skipped and all nine deletes are rolled back together.
            super.setTransactionSuccessful();
        } finally {
            // Runs even when a delete fails, so the transaction is closed and, before API 21,
            // foreign-key enforcement comes back on for later work.
            super.endTransaction();
            if (!supportsDeferForeignKeys) {
                readableDatabase.execSQL("PRAGMA foreign_keys = TRUE");
            }
            readableDatabase.b("PRAGMA wal_checkpoint(FULL)").close();
            // VACUUM fails inside a transaction, so it is skipped when this method was called
            // within an outer transaction that endTransaction above does not close; the rows are
            // still gone, only the compaction is skipped.
            if (!readableDatabase.inTransaction()) {
                readableDatabase.execSQL("VACUUM");
            }
        }
    }

    /**
     * Builds the RoomOpenHelper that drives creation, migration checks and open callbacks for
     * schema version 4, places it in a SupportSQLiteOpenHelper.Configuration, and returns the
     * helper obtained from configuration for it.
     */
    @Override
    public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // 4 is the schema version. The first hash passed after the delegate is the same identity
        // hash createAllTables stores, and Room compares the stored one against it on open.
        RoomOpenHelper openHelper = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(4) {
            @Override
            public void createAllTables(SupportSQLiteDatabase db) {
                db.execSQL("CREATE TABLE IF NOT EXISTS `AdvData` (`id` INTEGER PRIMARY KEY"
                    + " AUTOINCREMENT NOT NULL, `intervalNum` INTEGER NOT NULL, `dsc` BLOB, `pdk`"
                    + " BLOB, `txpower` INTEGER NOT NULL, `appId` TEXT)");
                db.execSQL("CREATE TABLE IF NOT EXISTS `ScanData` (`id` INTEGER PRIMARY KEY"
                    + " AUTOINCREMENT NOT NULL, `intervalNum` INTEGER NOT NULL, `dsc` BLOB, `sd`"
                    + " BLOB, `rssi` INTEGER NOT NULL, `averageRssi` INTEGER NOT NULL, "
                    + "`secondsSinceLastScan` INTEGER NOT NULL)");
                db.execSQL("CREATE TABLE IF NOT EXISTS `PdkData` (`id` INTEGER PRIMARY KEY "
                    + "AUTOINCREMENT NOT NULL, `appId` TEXT, `pdk` BLOB, `intervalNum` INTEGER "
                    + "NOT NULL)");
                db.execSQL("CREATE TABLE IF NOT EXISTS `AppIdData` (`id` INTEGER PRIMARY KEY "
                    + "AUTOINCREMENT NOT NULL, `appId` TEXT)");
                db.execSQL("CREATE TABLE IF NOT EXISTS `ContactDetailData` (`id` INTEGER PRIMARY"
                    + " KEY AUTOINCREMENT NOT NULL, `pkgName` TEXT NOT NULL, `token` TEXT NOT NULL"
                    + ", `dayNumber` INTEGER NOT NULL, `durationMinutes` INTEGER NOT NULL, "
                    + "`attenuationRiskValue` INTEGER NOT NULL, `initialRiskLevel` INTEGER NOT "
                    + "NULL, `totalRiskValue` INTEGER NOT NULL, `attenuationDurations` TEXT, "
                    + "FOREIGN KEY(`pkgName`, `token`) REFERENCES `ContactSketchData`(`pkgName`, "
                    + "`token`) ON UPDATE CASCADE ON DELETE CASCADE )");
                // Indexing the child key columns lets an update or delete cascading from
                // ContactSketchData find matching detail rows without scanning the whole table.
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_ContactDetailData_pkgName_token`"
                    + " ON `ContactDetailData` (`pkgName`, `token`)");
                // The composite key (pkgName, token) is the parent key that ContactDetailData
                // references, so each pair occurs at most once here.
                db.execSQL("CREATE TABLE IF NOT EXISTS `ContactSketchData` (`pkgName` TEXT"
                    + " NOT NULL, `token` TEXT NOT NULL, `lastUpdateTimestamp` INTEGER NOT NULL, "
                    + "`daysSinceLastHit` INTEGER NOT NULL, `numberOfHits` INTEGER NOT NULL, "
                    + "`maxRiskValue` INTEGER NOT NULL, `summationRiskValue` INTEGER NOT NULL, "
                    + "`attenuationDurations` TEXT, PRIMARY KEY(`pkgName`, `token`))");
                // Keyed by pkgName alone, so each package has at most one row holding its two
                // timestamp/count pairs.
                db.execSQL("CREATE TABLE IF NOT EXISTS `PutRequestData` (`pkgName` TEXT NOT "
                    + "NULL, `putTokenATimestamp` INTEGER NOT NULL, `putTokenACount` INTEGER NOT"
                    + " NULL, `putNormalTokenTimestamp` INTEGER NOT NULL, `putNormalTokenCount` "
                    + "INTEGER NOT NULL, PRIMARY KEY(`pkgName`))");
                // Its auto-increment id is the parent key that ScanInfoData.windowId points to.
                db.execSQL("CREATE TABLE IF NOT EXISTS `ContactWindowData` (`id` INTEGER PRIMARY"
                    + " KEY AUTOINCREMENT NOT NULL, `pkgName` TEXT NOT NULL, `lastUpdateTimestamp`"
                    + " INTEGER NOT NULL, `dateMillis` INTEGER NOT NULL, `reportType` INTEGER NOT"
                    + " NULL)");
                // Each row belongs to the ContactWindowData row whose id equals windowId; updating
                // or deleting that window row cascades here once onOpen has switched foreign keys
                // on.
                db.execSQL("CREATE TABLE IF NOT EXISTS `ScanInfoData` (`id` INTEGER PRIMARY KEY "
                    + "AUTOINCREMENT NOT NULL, `windowId` INTEGER NOT NULL, "
                    + "`mAverageAttenuation` INTEGER NOT NULL, `mMinimumAttenuation` INTEGER NOT "
                    + "NULL, `mSecondsSinceLastScan` INTEGER NOT NULL, FOREIGN KEY(`windowId`) "
                    + "REFERENCES `ContactWindowData`(`id`) ON UPDATE CASCADE ON DELETE CASCADE )");
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_ScanInfoData_windowId` ON "
                    + "`ScanInfoData` (`windowId`)");
                // Room reads this single row (id 42) to tell whether the stored schema matches
                // this code; the value must stay identical to the identity hash given to
                // RoomOpenHelper.
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,"
                    + "identity_hash TEXT)");
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42,"
                    + " 'b7d03ec101c55832d4bbbdbc5abcac54')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase db) {
                db.execSQL("DROP TABLE IF EXISTS `AdvData`");
                db.execSQL("DROP TABLE IF EXISTS `ScanData`");
                db.execSQL("DROP TABLE IF EXISTS `PdkData`");
                db.execSQL("DROP TABLE IF EXISTS `AppIdData`");
                db.execSQL("DROP TABLE IF EXISTS `ContactDetailData`");
                db.execSQL("DROP TABLE IF EXISTS `ContactSketchData`");
                db.execSQL("DROP TABLE IF EXISTS `PutRequestData`");
                db.execSQL("DROP TABLE IF EXISTS `ContactWindowData`");
                db.execSQL("DROP TABLE IF EXISTS `ScanInfoData`");
                if (ContactDatabase_Impl.this.mCallbacks != null) {
                    int size = ContactDatabase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        ((RoomDatabase.Callback) ContactDatabase_Impl.this.mCallbacks.get(i))
                            .b(db);
                    }
                }
            }

            @Override
            public void onCreate(SupportSQLiteDatabase db) {
                if (ContactDatabase_Impl.this.mCallbacks != null) {
                    int size = ContactDatabase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        ((RoomDatabase.Callback) ContactDatabase_Impl.this.mCallbacks.get(i))
                            .a(db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase db) {
                ContactDatabase_Impl.this.mDatabase = db;
                db.execSQL("PRAGMA foreign_keys = ON");
                ContactDatabase_Impl.this.internalInitInvalidationTracker(db);
                if (ContactDatabase_Impl.this.mCallbacks != null) {
                    int size = ContactDatabase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        ((RoomDatabase.Callback) ContactDatabase_Impl.this.mCallbacks.get(i))
                            .c(db);
                    }
                }
            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase db) {
                DBUtil.a(db);
            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase db) {
            }

            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
                HashMap<String, TableInfo.Column> hashMap = new HashMap<String, TableInfo.Column>(6);
                // Column arguments are name, SQL type, whether it is NOT NULL, and position in the
                // primary key, with 0 for non-key columns; id is NOT NULL and key column 1, like
                // INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL.
                hashMap.put("id",
                    new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                hashMap.put("intervalNum",
                    new TableInfo.Column("intervalNum", "INTEGER", true, 0, null, 1));
                // dsc, pdk and appId are passed false because createAllTables declares them
                // without NOT NULL.
                hashMap.put("dsc",
                    new TableInfo.Column("dsc", "BLOB", false, 0, null, 1));
                hashMap.put("pdk",
                    new TableInfo.Column("pdk", "BLOB", false, 0, null, 1));
                hashMap.put("txpower",
                    new TableInfo.Column("txpower", "INTEGER", true, 0, null, 1));
                hashMap.put("appId",
                    new TableInfo.Column("appId", "TEXT", false, 0, null, 1));
                // Empty sets state that AdvData has neither foreign keys nor indexes.
                HashSet<TableInfo.ForeignKey> hashSet = new HashSet<TableInfo.ForeignKey>(0);
                HashSet<TableInfo.Index> hashSet2 = new HashSet<TableInfo.Index>(0);
                TableInfo advDataExpected = new TableInfo("AdvData", hashMap, hashSet, hashSet2);
                TableInfo advDataFound = TableInfo.a(db, "AdvData");
                if (!advDataExpected.equals(advDataFound)) {
                    return new RoomOpenHelper.ValidationResult(false,
                        "AdvData(com.huawei.hms.nearby.contactshield.database.entity.AdvData).\n" +
                            " Expected:\n" + advDataExpected + "\n Found:\n" + advDataFound);
                }
                // Map capacity equals the column count, seven for ScanData.
                HashMap<String, TableInfo.Column> hashMap2 =
                    new HashMap<String, TableInfo.Column>(7);
                hashMap2.put("id",
                    new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                hashMap2.put("intervalNum",
                    new TableInfo.Column("intervalNum", "INTEGER", true, 0, null, 1));
                hashMap2.put("dsc",
                    new TableInfo.Column("dsc", "BLOB", false, 0, null, 1));
                hashMap2.put("sd",
                    new TableInfo.Column("sd", "BLOB", false, 0, null, 1));
                hashMap2.put("rssi",
                    new TableInfo.Column("rssi", "INTEGER", true, 0, null, 1));
                hashMap2.put("averageRssi",
                    new TableInfo.Column("averageRssi", "INTEGER", true, 0, null, 1));
                hashMap2.put("secondsSinceLastScan",
                    new TableInfo.Column("secondsSinceLastScan", "INTEGER", true, 0, null, 1));
                HashSet<TableInfo.ForeignKey> hashSet3 = new HashSet<TableInfo.ForeignKey>(0);
                HashSet<TableInfo.Index> hashSet4 = new HashSet<TableInfo.Index>(0);
                TableInfo scanDataExpected = new TableInfo("ScanData", hashMap2, hashSet3, hashSet4);
                TableInfo scanDataFound = TableInfo.a(db, "ScanData");
                if (!scanDataExpected.equals(scanDataFound)) {
                    return new RoomOpenHelper.ValidationResult(false,
                        "ScanData(com.huawei.hms.nearby.contactshield.database.entity.ScanData).\n" +
                            " Expected:\n" + scanDataExpected + "\n Found:\n" + scanDataFound);
                }
                // PdkData repeats the appId, pdk and intervalNum shapes used in AdvData, with the
                // same nullability.
                HashMap<String, TableInfo.Column> hashMap3 =
                    new HashMap<String, TableInfo.Column>(4);
                hashMap3.put("id", new TableInfo.Column("id",
                    "INTEGER", true, 1, null, 1));
                hashMap3.put("appId", new TableInfo.Column("appId",
                    "TEXT", false, 0, null, 1));
                hashMap3.put("pdk", new TableInfo.Column("pdk", "BLOB",
                    false, 0, null, 1));
                hashMap3.put("intervalNum",
                    new TableInfo.Column("intervalNum", "INTEGER", true, 0, null, 1));
                HashSet<TableInfo.ForeignKey> hashSet5 = new HashSet<TableInfo.ForeignKey>(0);
                HashSet<TableInfo.Index> hashSet6 = new HashSet<TableInfo.Index>(0);
                TableInfo pdkDataExpected = new TableInfo("PdkData", hashMap3, hashSet5, hashSet6);
                TableInfo pdkDataFound = TableInfo.a(db, "PdkData");
                if (!pdkDataExpected.equals(pdkDataFound)) {
                    return new RoomOpenHelper.ValidationResult(false,
                        "PdkData(com.huawei.hms.nearby.contactshield.database.entity.PdkData).\n" +
                            " Expected:\n" + pdkDataExpected + "\n Found:\n" + pdkDataFound);
                }
                // AppIdData has only the key id and a nullable appId.
                HashMap<String, TableInfo.Column> hashMap4 =
                    new HashMap<String, TableInfo.Column>(2);
                hashMap4.put("id", new TableInfo.Column("id",
                    "INTEGER", true, 1, null, 1));
                hashMap4.put("appId", new TableInfo.Column("appId",
                    "TEXT", false, 0, null, 1));
                HashSet<TableInfo.ForeignKey> hashSet7 = new HashSet<TableInfo.ForeignKey>(0);
                HashSet<TableInfo.Index> hashSet8 = new HashSet<TableInfo.Index>(0);
                TableInfo appIdDataExpected = new TableInfo("AppIdData", hashMap4, hashSet7, hashSet8);
                TableInfo appIdDataFound = TableInfo.a(db, "AppIdData");
                if (!appIdDataExpected.equals(appIdDataFound)) {
                    return new RoomOpenHelper.ValidationResult(false,
                        "AppIdData(com.huawei.hms.nearby.contactshield.database.entity.AppIdData).\n" +
                            " Expected:\n" + appIdDataExpected + "\n Found:\n" + appIdDataFound);
                }
                // Nine columns; only attenuationDurations may be null, as in its CREATE statement.
                HashMap<String, TableInfo.Column> hashMap5 =
                    new HashMap<String, TableInfo.Column>(9);
                hashMap5.put("id", new TableInfo.Column("id",
                    "INTEGER", true, 1, null, 1));
                hashMap5.put("pkgName",
                    new TableInfo.Column("pkgName", "TEXT", true, 0, null, 1));
                hashMap5.put("token", new TableInfo.Column("token",
                    "TEXT", true, 0, null, 1));
                hashMap5.put("dayNumber", new TableInfo.Column("dayNumber",
                    "INTEGER", true, 0, null, 1));
                hashMap5.put("durationMinutes",
                    new TableInfo.Column("durationMinutes", "INTEGER", true, 0, null, 1));
                hashMap5.put("attenuationRiskValue",
                    new TableInfo.Column("attenuationRiskValue", "INTEGER", true, 0, null, 1));
                hashMap5.put("initialRiskLevel",
                    new TableInfo.Column("initialRiskLevel", "INTEGER", true, 0, null, 1));
                hashMap5.put("totalRiskValue",
                    new TableInfo.Column("totalRiskValue", "INTEGER", true, 0, null, 1));
                hashMap5.put("attenuationDurations",
                    new TableInfo.Column("attenuationDurations", "TEXT", false, 0, null, 1));
                // ForeignKey arguments are the referenced table, the ON DELETE and ON UPDATE
                // actions, and the local and referenced columns in matching order, mirroring the
                // FOREIGN KEY clause in createAllTables.
                HashSet<TableInfo.ForeignKey> hashSet9 = new HashSet<TableInfo.ForeignKey>(1);
                hashSet9.add(
                    new TableInfo.ForeignKey("ContactSketchData", "CASCADE", "CASCADE",
                        Arrays.asList("pkgName", "token"), Arrays.asList(
                        "pkgName", "token")));
                // false marks the index as non-unique, since it was created without UNIQUE.
                HashSet<TableInfo.Index> hashSet10 = new HashSet<TableInfo.Index>(1);
                hashSet10.add(
                    new TableInfo.Index("index_ContactDetailData_pkgName_token",
                        false, Arrays.asList("pkgName", "token")));
                TableInfo contactDetailDataExpected =
                    new TableInfo("ContactDetailData", hashMap5, hashSet9, hashSet10);
                TableInfo contactDetailDataFound = TableInfo.a(db, "ContactDetailData");
                if (!contactDetailDataExpected.equals(contactDetailDataFound)) {
                    return new RoomOpenHelper.ValidationResult(false,
                        "ContactDetailData(com.huawei.hms.nearby.contactshield.database.entity.ContactDetailData).\n" +
                            " Expected:\n" + contactDetailDataExpected + "\n Found:\n" + contactDetailDataFound);
                }
                HashMap<String, TableInfo.Column> hashMap6 =
                    new HashMap<String, TableInfo.Column>(8);
                // pkgName is key position 1 and token position 2, matching the order in PRIMARY
                // KEY(pkgName, token).
                hashMap6.put("pkgName",
                    new TableInfo.Column("pkgName", "TEXT", true, 1, null, 1));
                hashMap6.put("token", new TableInfo.Column("token",
                    "TEXT", true, 2, null, 1));
                hashMap6.put("lastUpdateTimestamp",
                    new TableInfo.Column("lastUpdateTimestamp", "INTEGER", true, 0, null, 1));
                hashMap6.put("daysSinceLastHit",
                    new TableInfo.Column("daysSinceLastHit", "INTEGER", true, 0, null, 1));
                hashMap6.put("numberOfHits",
                    new TableInfo.Column("numberOfHits", "INTEGER", true, 0, null, 1));
                hashMap6.put("maxRiskValue",
                    new TableInfo.Column("maxRiskValue", "INTEGER", true, 0, null, 1));
                hashMap6.put("summationRiskValue",
                    new TableInfo.Column("summationRiskValue", "INTEGER", true, 0, null, 1));
                hashMap6.put("attenuationDurations",
                    new TableInfo.Column("attenuationDurations", "TEXT", false, 0, null, 1));
                HashSet<TableInfo.ForeignKey> hashSet11 = new HashSet<TableInfo.ForeignKey>(0);
                HashSet<TableInfo.Index> hashSet12 = new HashSet<TableInfo.Index>(0);
                TableInfo contactSketchDataExpected =
                    new TableInfo("ContactSketchData", hashMap6, hashSet11, hashSet12);
                TableInfo contactSketchDataFound = TableInfo.a(db, "ContactSketchData");
                if (!contactSketchDataExpected.equals(contactSketchDataFound)) {
                    return new RoomOpenHelper.ValidationResult(false,
                        "ContactSketchData(com.huawei.hms.nearby.contactshield.database.entity.ContactSketchData).\n" +
                            " Expected:\n" + contactSketchDataExpected + "\n Found:\n" + contactSketchDataFound);
                }
                // pkgName at key position 1 is the whole primary key of PutRequestData.
                HashMap<String, TableInfo.Column> hashMap7 =
                    new HashMap<String, TableInfo.Column>(5);
                hashMap7.put("pkgName",
                    new TableInfo.Column("pkgName", "TEXT", true, 1, null, 1));
                hashMap7.put("putTokenATimestamp",
                    new TableInfo.Column("putTokenATimestamp", "INTEGER", true, 0, null, 1));
                hashMap7.put("putTokenACount",
                    new TableInfo.Column("putTokenACount", "INTEGER", true, 0, null, 1));
                hashMap7.put("putNormalTokenTimestamp",
                    new TableInfo.Column("putNormalTokenTimestamp", "INTEGER", true, 0, null, 1));
                hashMap7.put("putNormalTokenCount",
                    new TableInfo.Column("putNormalTokenCount", "INTEGER", true, 0, null, 1));
                HashSet<TableInfo.ForeignKey> hashSet13 = new HashSet<TableInfo.ForeignKey>(0);
                HashSet<TableInfo.Index> hashSet14 = new HashSet<TableInfo.Index>(0);
                TableInfo putRequestDataExpected =
                    new TableInfo("PutRequestData", hashMap7, hashSet13, hashSet14);
                TableInfo putRequestDataFound = TableInfo.a(db, "PutRequestData");
                if (!putRequestDataExpected.equals(putRequestDataFound)) {
                    return new RoomOpenHelper.ValidationResult(false,
                        "PutRequestData(com.huawei.hms.nearby.contactshield.database.entity.PutRequestData).\n" +
                            " Expected:\n" + putRequestDataExpected + "\n Found:\n" + putRequestDataFound);
                }
                // ContactWindowData expects no foreign keys or indexes of its own, even though
                // ScanInfoData points at its id.
                HashMap<String, TableInfo.Column> hashMap8 =
                    new HashMap<String, TableInfo.Column>(5);
                hashMap8.put("id", new TableInfo.Column("id",
                    "INTEGER", true, 1, null, 1));
                hashMap8.put("pkgName",
                    new TableInfo.Column("pkgName", "TEXT", true, 0, null, 1));
                hashMap8.put("lastUpdateTimestamp",
                    new TableInfo.Column("lastUpdateTimestamp", "INTEGER", true, 0, null, 1));
                hashMap8.put("dateMillis",
                    new TableInfo.Column("dateMillis", "INTEGER", true, 0, null, 1));
                hashMap8.put("reportType",
                    new TableInfo.Column("reportType", "INTEGER", true, 0, null, 1));
                HashSet<TableInfo.ForeignKey> hashSet15 = new HashSet<TableInfo.ForeignKey>(0);
                HashSet<TableInfo.Index> hashSet16 = new HashSet<TableInfo.Index>(0);
                TableInfo contactWindowDataExpected =
                    new TableInfo("ContactWindowData", hashMap8, hashSet15, hashSet16);
                TableInfo contactWindowDataFound = TableInfo.a(db, "ContactWindowData");
                if (!contactWindowDataExpected.equals(contactWindowDataFound)) {
                    return new RoomOpenHelper.ValidationResult(false,
                        "ContactWindowData(com.huawei.hms.nearby.contactshield.database.entity.ContactWindowEntity).\n" +
                            " Expected:\n" + contactWindowDataExpected + "\n Found:\n" + contactWindowDataFound);
                }
                HashMap<String, TableInfo.Column> hashMap9 =
                    new HashMap<String, TableInfo.Column>(5);
                hashMap9.put("id", new TableInfo.Column("id",
                    "INTEGER", true, 1, null, 1));
                hashMap9.put("windowId", new TableInfo.Column("windowId",
                    "INTEGER", true, 0, null, 1));
                hashMap9.put("mAverageAttenuation",
                    new TableInfo.Column("mAverageAttenuation", "INTEGER", true, 0, null, 1));
                hashMap9.put("mMinimumAttenuation",
                    new TableInfo.Column("mMinimumAttenuation", "INTEGER", true, 0, null, 1));
                hashMap9.put("mSecondsSinceLastScan",
                    new TableInfo.Column("mSecondsSinceLastScan", "INTEGER", true, 0, null, 1));
                // windowId maps to ContactWindowData.id with CASCADE for both delete and update,
                // matching the clause in createAllTables.
                HashSet<TableInfo.ForeignKey> hashSet17 = new HashSet<TableInfo.ForeignKey>(1);
                hashSet17.add(
                    new TableInfo.ForeignKey("ContactWindowData", "CASCADE", "CASCADE",
                        Arrays.asList("windowId"), Arrays.asList("id")));
                HashSet<TableInfo.Index> hashSet18 = new HashSet<TableInfo.Index>(1);
                hashSet18.add(
                    new TableInfo.Index("index_ScanInfoData_windowId", false,
                        Arrays.asList("windowId")));
                TableInfo scanInfoDataExpected = new TableInfo("ScanInfoData", hashMap9, hashSet17, hashSet18);
                TableInfo scanInfoDataFound = TableInfo.a(db, "ScanInfoData");
                if (!scanInfoDataExpected.equals(scanInfoDataFound)) {
                    return new RoomOpenHelper.ValidationResult(false,
                        "ScanInfoData(com.huawei.hms.nearby.contactshield.database.entity.ScanInfoData).\n" +
                            " Expected:\n" + scanInfoDataExpected + "\n Found:\n" + scanInfoDataFound);
                }
                // Reached only when all nine tables matched, so no message is needed.
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "b7d03ec101c55832d4bbbdbc5abcac54", "f77eeddcb96ab3280afb862f1fd09c5b");
        // The RoomOpenHelper built above goes into this configuration together with two values
        // taken from configuration; the helper returned at the end is what this database opens its
        // connections through.
        SupportSQLiteOpenHelper.Configuration.Builder builder =
            SupportSQLiteOpenHelper.Configuration.a(configuration.b);
        builder.a(configuration.c);
        builder.a(openHelper);
        SupportSQLiteOpenHelper.Configuration build = builder.a();
        SupportSQLiteOpenHelper database = configuration.a.a(build);
        return database;
    }

    /**
     * Lazy creation with a double check: once the field is set, the unlocked read returns it with
     * no lock; the second check under the lock stops two racing threads from each building a DAO;
     * volatile makes the assigned DAO visible to other threads.
     */
    @Override
    public ScanDataDao getScanDao() {
        if (this.scanDataDao != null) {
            return this.scanDataDao;
        }
        synchronized (this) {
            if (this.scanDataDao == null) {
                this.scanDataDao = new ScanDataDaoImpl(this);
            }
            return this.scanDataDao;
        }
    }

    /**
     * Same lazy pattern as getScanDao, returning the cached ContactWindowDataDao.
     */
    @Override
    public ContactWindowDataDao getWindowDao() {
        if (this.contactWindowDataDao != null) {
            return this.contactWindowDataDao;
        }
        synchronized (this) {
            if (this.contactWindowDataDao == null) {
                this.contactWindowDataDao = new ContactWindowDataDaoImpl(this);
            }
            return this.contactWindowDataDao;
        }
    }

    /**
     * Returns the AppIdDataDao, built once and cached like the other DAOs.
     */
    @Override
    public AppIdDataDao getSketchDao() {
        if (this.appIdDataDao != null) {
            return this.appIdDataDao;
        }
        synchronized (this) {
            if (this.appIdDataDao == null) {
                this.appIdDataDao = new AppIdDataDaoImpl(this);
            }
            return this.appIdDataDao;
        }
    }

    /**
     * Same lazy pattern, returning the PutRequestDataDao. The lock is the database instance,
     * shared by all eight getters, so first-time creations wait for each other.
     */
    @Override
    public PutRequestDataDao getRequestDao() {
        if (this.putRequestDataDao != null) {
            return this.putRequestDataDao;
        }
        synchronized (this) {
            if (this.putRequestDataDao == null) {
                this.putRequestDataDao = new PutRequestDataDaoImpl(this);
            }
            return this.putRequestDataDao;
        }
    }

    /**
     * Same lazy pattern, returning the ContactDetailDataDao built on this database.
     */
    @Override
    public ContactDetailDataDao getDetailDao() {
        if (this.contactDetailDataDao != null) {
            return this.contactDetailDataDao;
        }
        synchronized (this) {
            if (this.contactDetailDataDao == null) {
                this.contactDetailDataDao = new ContactDetailDataDaoImpl(this);
            }
            return this.contactDetailDataDao;
        }
    }

    /**
     * Same lazy pattern, returning the PdkDataDao.
     */
    @Override
    public PdkDataDao getPdkDao() {
        if (this.pdkDataDao != null) {
            return this.pdkDataDao;
        }
        synchronized (this) {
            if (this.pdkDataDao == null) {
                this.pdkDataDao = new PdkDataDaoImpl(this);
            }
            return this.pdkDataDao;
        }
    }

    /**
     * Returns the ContactSketchDataDao, built once and cached in contactSketchDataDao.
     */
    @Override
    public ContactSketchDataDao getScanInfoDao() {
        if (this.contactSketchDataDao != null) {
            return this.contactSketchDataDao;
        }
        synchronized (this) {
            if (this.contactSketchDataDao == null) {
                this.contactSketchDataDao = new ContactSketchDataDaoImpl(this);
            }
            return this.contactSketchDataDao;
        }
    }

    /**
     * Same lazy pattern, returning the AdvDataDao; like every DAO here, it is constructed with
     * this database instance.
     */
    @Override
    public AdvDataDao getAdvDao() {
        if (this.advDataDao != null) {
            return this.advDataDao;
        }
        synchronized (this) {
            if (this.advDataDao == null) {
                this.advDataDao = new AdvDataDaoImpl(this);
            }
            return this.advDataDao;
        }
    }
}
