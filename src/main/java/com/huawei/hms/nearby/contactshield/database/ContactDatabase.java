/*
 * Gives one Room database, stored in the file contact.db, that holds the contact-tracing tables
 * and exposes a DAO for each of them. getInstance builds the database lazily through
 * buildDatabase. That build registers three migrations, and Room chains them to bring an older
 * file up to version 4. Each migration catches SQLException and logs it, so a failed statement
 * ends that step early instead of stopping the upgrade.
 */
package com.huawei.hms.nearby.contactshield.database;

import android.content.Context;
import android.database.SQLException;

import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.huawei.hms.contactshield.AdvDataDao;
import com.huawei.hms.contactshield.Logger;
import com.huawei.hms.contactshield.ScanDataDao;
import com.huawei.hms.contactshield.PdkDataDao;
import com.huawei.hms.contactshield.AppIdDataDao;
import com.huawei.hms.contactshield.ContactDetailDataDao;
import com.huawei.hms.contactshield.ContactSketchDataDao;
import com.huawei.hms.contactshield.PutRequestDataDao;
import com.huawei.hms.contactshield.ContactWindowDataDao;

public abstract class ContactDatabase extends RoomDatabase {
    private static final String DATA_BASE_NAME = "contact.db";
    /**
     * Declared volatile so that the double-checked read in getInstance sees a fully built instance
     * from another thread.
     */
    public static volatile ContactDatabase instance = null;
    /**
     * Drops AdvData and PdkData and creates them again with the new columns, so any rows in these
     * two tables are lost during the upgrade.
     */
    public static Migration migration1To2 = new Migration(1, 2) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            try {
                database.execSQL("DROP TABLE AdvData");
                database.execSQL("DROP TABLE PdkData");
                // If a DROP fails, the CREATE statements below it are skipped, because the
                // exception leaves the try block.
                database.execSQL("CREATE TABLE `AdvData` (`intervalNum` INTEGER NOT NULL, `id` INTEGER NOT NULL, `dsc` BLOB, `pdk` BLOB, `txpower` INTEGER NOT NULL, `appId` TEXT, PRIMARY KEY(`id`))");
                database.execSQL("CREATE TABLE `PdkData` (`intervalNum` INTEGER NOT NULL, `id` INTEGER NOT NULL, `pdk` BLOB, `appId` TEXT, PRIMARY KEY(`id`))");
            } catch (SQLException e) {
                Logger.error("ContactDatabase", "DataBase migration from ver_1 to ver_2 error: " + e.getMessage());
            }
        }
    };
    /**
     * Adds two columns to ScanData. The DEFAULT 0 clause is required by NOT NULL, and it gives
     * every existing row the value 0.
     */
    public static Migration migration2To3 = new Migration(2, 3) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            try {
                database.execSQL("ALTER TABLE ScanData ADD COLUMN averageRssi INTEGER DEFAULT 0 NOT NULL");
                database.execSQL("ALTER TABLE ScanData ADD COLUMN secondsSinceLastScan INTEGER DEFAULT 0 NOT NULL");
            } catch (SQLException e) {
                Logger.error("ContactDatabase", "DataBase migration from ver_2 to ver_3 error: " + e.getMessage());
            }
        }
    };
    /**
     * Creates five new tables. Each child table has a cascading foreign key, so deleting or
     * rekeying a ContactSketchData row affects its ContactDetailData rows, and the same holds for
     * a ContactWindowData row and its ScanInfoData rows. The indexes cover those foreign key
     * columns.
     */
    public static Migration migration3To4 = new Migration(3, 4) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            try {
                // The composite key (pkgName, token) is the parent key that ContactDetailData
                // references below, so this table must be created before that one.
                database.execSQL("CREATE TABLE `ContactSketchData` (`pkgName` TEXT NOT NULL, " + " `token` TEXT NOT NULL," + " `lastUpdateTimestamp` INTEGER NOT NULL," + " `daysSinceLastHit` INTEGER NOT NULL," + " `numberOfHits` INTEGER NOT NULL," + " `maxRiskValue` INTEGER NOT NULL," + " `summationRiskValue` INTEGER NOT NULL," + " `attenuationDurations` TEXT, PRIMARY KEY(`pkgName`, `token`))");
                database.execSQL("CREATE TABLE `ContactDetailData` (`id` INTEGER NOT NULL, " + "`pkgName` TEXT NOT NULL, " + "`token` TEXT NOT NULL, " + "`dayNumber` INTEGER NOT NULL, " + "`durationMinutes` INTEGER NOT NULL, " + "`attenuationRiskValue` INTEGER NOT NULL, " + "`initialRiskLevel` INTEGER NOT NULL, " + "`totalRiskValue` INTEGER NOT NULL, " + "`attenuationDurations` TEXT, " + "PRIMARY KEY(`id`), FOREIGN KEY(`pkgName`, `token`) " + "REFERENCES `ContactSketchData`(`pkgName`, `token`) " + "ON UPDATE CASCADE ON DELETE CASCADE)");
                database.execSQL("CREATE INDEX index_ContactDetailData_pkgName_token ON `ContactDetailData` (`pkgName`, `token`)");
                database.execSQL("CREATE TABLE `PutRequestData` (`pkgName` TEXT NOT NULL, " + "`putTokenATimestamp` INTEGER NOT NULL, " + "`putTokenACount` INTEGER NOT NULL, " + "`putNormalTokenTimestamp` INTEGER NOT NULL, " + "`putNormalTokenCount` INTEGER NOT NULL, " + "PRIMARY KEY(`pkgName`))");
                database.execSQL("CREATE TABLE `ContactWindowData` (`id` INTEGER NOT NULL, " + "`pkgName` TEXT NOT NULL, " + "`lastUpdateTimestamp` INTEGER NOT NULL, " + "`dateMillis` INTEGER NOT NULL, " + "`reportType` INTEGER NOT NULL, " + "PRIMARY KEY(`id`))");
                database.execSQL("CREATE TABLE `ScanInfoData` (`id` INTEGER NOT NULL, " + "`windowId` INTEGER NOT NULL, " + "`mAverageAttenuation` INTEGER NOT NULL, " + "`mMinimumAttenuation` INTEGER NOT NULL, " + "`mSecondsSinceLastScan` INTEGER NOT NULL, " + "PRIMARY KEY(`id`)," + "FOREIGN KEY(`windowId`) REFERENCES `ContactWindowData`(`id`) ON UPDATE CASCADE ON DELETE CASCADE)");
                database.execSQL("CREATE INDEX index_ScanInfoData_windowId ON `ScanInfoData` (`windowId`)");
            } catch (SQLException e) {
                Logger.error("ContactDatabase", "DataBase migration from ver_3 to ver_4 error: " + e.getMessage());
            }
        }
    };

    public static ContactDatabase buildDatabase(Context context) {
        RoomDatabase.Builder<ContactDatabase> builder = Room.databaseBuilder(context, ContactDatabase.class, DATA_BASE_NAME);
        // Room finds a path through these steps, so a version 1 file is upgraded by running 1→2,
        // 2→3 and 3→4 in order.
        builder.addMigrations(migration1To2, migration2To3, migration3To4);
        return (ContactDatabase) builder.build();
    }

    /**
     * The context is used only on the call that builds the instance; later calls return the cached
     * database whatever context they pass. The synchronized block with a second null check ensures
     * that only one build can happen.
     */
    public static ContactDatabase getInstance(Context context) {
        if (instance == null) {
            synchronized (ContactDatabase.class) {
                if (instance == null) {
                    instance = buildDatabase(context);
                }
            }
        }
        return instance;
    }

    public abstract AdvDataDao getAdvDao();

    public abstract ContactDetailDataDao getDetailDao();

    public abstract PdkDataDao getPdkDao();

    public abstract PutRequestDataDao getRequestDao();

    public abstract ScanDataDao getScanDao();

    public abstract AppIdDataDao getScanInfoDao();

    public abstract ContactSketchDataDao getSketchDao();

    public abstract ContactWindowDataDao getWindowDao();
}
