/*
 * Creates and migrates the app's local SQLite database of users, roles and notifications through
 * Android's SQLiteOpenHelper. initDBPath fills DBConstants.databasePath, then getInstance builds
 * one shared helper with the application context, and Android calls onConfigure and then onCreate
 * or onUpgrade when the database is opened. onCreate builds all five tables via createDB, and
 * onUpgrade applies one version step chosen from oldVersion, then adds any user or notification
 * columns it finds missing. The add* methods only build ALTER TABLE text, and several of them are
 * run by onUpgrade.
 */
package com.garlarex.sihapps.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.garlarex.sihapps.SIHApp;
import com.garlarex.sihapps.dao.DBDAO;

/**
 * DBHelper class which is used to create, upgrade, open, get, create Database and Tables.
 *         i.e. Database Creation & upgrade helper.
 */


public class DBHelper extends SQLiteOpenHelper {
    public static final String LOGTAG = DBHelper.class.getSimpleName();
    /**
     * Set once by getInstance and kept for the life of the process; getInstance is synchronized so
     * two threads cannot each build a helper.
     */
    public static DBHelper      sInstance;

    public DBHelper(Context context) {
        // Reads databasePath at construction, so initDBPath must have run first. Raising
        // DATABASE_VERSION makes onUpgrade run on existing installs.
        super(context, DBConstants.databasePath + DBConstants.DATABASE_NAME, null, DBConstants.DATABASE_VERSION);
    }

    /**
     * Deletes rows, not tables, so the schema stays and AUTOINCREMENT counters in sqlite_sequence
     * keep counting from their old values. None of the tables created here declares REFERENCES, so
     * the delete order is not forced by constraints. The database comes from DBDAO, not from this
     * helper.
     */
    public static void clearUserData() {
        SQLiteDatabase db = DBDAO.getInstance().getWriteableDB();

        db.execSQL("delete from user");
        db.execSQL("delete from notification");
        db.execSQL("delete from notification_type");
        db.execSQL("delete from notification_group");
        db.execSQL("delete from user_role");
    }

    public static synchronized DBHelper getInstance(Context context) {
        // Use the application context, not the caller's context.
        if (sInstance == null) { sInstance = new DBHelper(context.getApplicationContext()); }

        return sInstance;
    }

    /**
     * Uses the app's private databases directory, which other apps cannot read. The result ends in
     * "/databases/", so the file name can be appended directly, e.g. ".../databases/sih_2018_v1.db".
     */
    public static void initDBPath() {
        Context ctxContext = SIHApp.getAppContext();

        // getParent drops the file name and returns the directory without a trailing slash, which
        // is why one is appended next.
        DBConstants.databasePath = ctxContext.getDatabasePath(DBConstants.DATABASE_NAME).getParent();
        DBConstants.databasePath += "/";
    }

    /**
     * Every CREATE uses IF NOT EXISTS, so running this on a database that already has the tables
     * leaves their data and columns as they are. A read-only database is only logged, and any SQL
     * error is caught and logged, so a failure part way can leave some tables missing without the
     * caller knowing.
     */
    private void createDB(SQLiteDatabase db) {
        try {
            if (!db.isReadOnly()) {
                // Enable foreign key constraints
                db.execSQL("PRAGMA foreign_keys=ON;");

                // Already contains latitude and twitter_username, so onUpgrade's later column
                // checks find them and skip the ALTERs after a full rebuild. user_id is UNIQUE, so
                // a second row with the same user_id is rejected while _id stays the local row
                // key.
                db.execSQL("CREATE TABLE IF NOT EXISTS "
                        + "user(" + "_id INTEGER  PRIMARY KEY  AUTOINCREMENT ,"

                        + "user_id INTEGER  UNIQUE ," + "user_role_id"
                        + " INTEGER ,"

                        + "user_first_name TEXT ," + "user_middle_name TEXT ,"
                        + "user_last_name TEXT ," + "user_dob TEXT ,"
                        + "user_address TEXT ," + "user_city TEXT ,"
                        + "user_state TEXT ," + "user_zipcode TEXT ,"
                        + "user_contact_no TEXT ," + "user_gender TEXT ,"
                        + "user_email_id TEXT ," + "user_password TEXT ,"
                        + "user_facebook_email_id TEXT ," + "user_twitter_email_id"
                        + " TEXT ," + "user_role_title TEXT ,"
                        + "is_user_self_enrolled BOOLEAN  DEFAULT  TRUE ,"
                        + "user_team_id TEXT ," + "user_college_id TEXT ,"
                        + "user_ministry_id TEXT ," + "user_fcm_id TEXT ,"
                        + "user_created_at TEXT ," + "user_modified_at TEXT ,"
                        + "user_everified TEXT ,"
                        + "user_backverified  BOOLEAN  DEFAULT  FALSE ,"
                        + "user_country TEXT  DEFAULT India,"
                        + "latitude  DOUBLE ," + "longitude  DOUBLE ,"
                        + "user_osversion TEXT ," + "user_devicemodel TEXT ,"
                        + "facebook_id TEXT ," + "twitter_username TEXT )");

                // title, description and created_date are NOT NULL, so an insert without them
                // fails. notification_type_id and notification_group_id are plain INTEGERs with no
                // REFERENCES, so links to the type and group tables are not enforced.
                db.execSQL("CREATE TABLE IF NOT EXISTS "
                        + "notification(" + "_id"
                        + " INTEGER  PRIMARY KEY  AUTOINCREMENT ," + "notification_id  INTEGER ,"
                        + "notification_type_id  INTEGER ,"
                        + "notification_group_id  INTEGER ,"
                        + "title TEXT  NOT NULL ,"
                        + "description TEXT  NOT NULL ,"
                        + "icon TEXT ,"
                        + "data TEXT ,"
                        + "link TEXT ,"
                        + "event_time  LONG ,"
                        + "created_date TEXT  NOT NULL ,"
                        + "read_status BOOLEAN  DEFAULT  FALSE ,"

                        + "confirmation_1 TEXT ,"
                        + "confirmation_2 TEXT ,"
                        + "confirmation_3 TEXT ,"
                        + "confirmation_4 TEXT ,"
                        + "confirmation_5 TEXT ,"
                        + "event_add_status BOOLEAN  DEFAULT  FALSE ,"
                        + "reply_status BOOLEAN  DEFAULT  FALSE ,"
                        + "confirmation_status BOOLEAN  DEFAULT  FALSE ,"
                        + "confirmation_reply TEXT ,"
                        + "image_url TEXT )");

                db.execSQL("CREATE TABLE IF NOT EXISTS "
                        + "notification_type("
                        + "_id INTEGER  PRIMARY KEY  AUTOINCREMENT ," + "notification_type_id  INTEGER  UNIQUE ,"
                        + "notification_type_title TEXT ," + "notification_type_description"
                        + " TEXT )");

                db.execSQL("CREATE TABLE IF NOT EXISTS "
                        + "notification_group(" + "_id"
                        + " INTEGER  PRIMARY KEY  AUTOINCREMENT ," + "notification_group_id  INTEGER  UNIQUE ,"
                        + "notification_group_title TEXT ," + "notification_group_description"
                        + " TEXT )");

                db.execSQL("CREATE TABLE IF NOT EXISTS "
                        + "user_role("
                        + "_id INTEGER  PRIMARY KEY  AUTOINCREMENT ," + "role_id  INTEGER  UNIQUE ," + "role_description"
                        + " TEXT ," + "role_name TEXT ," + "role_privileges"
                        + " TEXT )");
            } else { Log.e(LOGTAG, "onCreate() :: Error : db read only."); }
        } catch (Exception e) { Log.e(LOGTAG, e.getMessage(), e); }
    }

    /**
     * True when the query returns at least one row; the cursor is closed on both paths. onUpgrade
     * passes a LIKE over the table's CREATE text in sqlite_master, so any text containing the word
     * counts as a match, including one added later by ALTER TABLE.
     */
    private boolean field_exists(SQLiteDatabase db, String query) {
        boolean isExists = false;
        Cursor  c        = db.rawQuery(query, null);

        if ((null != c) && c.moveToFirst()) {
            isExists = true;
        }
        if (null != c) { c.close(); }
        return isExists;
    }

    /**
     * Recreates only the notification table with the same columns as createDB; if the two
     * definitions differ, a version-specific upgrade produces a different schema from a fresh
     * install.
     */
    private void updateTableDB(SQLiteDatabase db) {
        try {
            if (!db.isReadOnly()) {
                // Enable foreign key constraints
                db.execSQL("PRAGMA foreign_keys=ON;");

                db.execSQL("CREATE TABLE IF NOT EXISTS "
                        + "notification(" + "_id"
                        + " INTEGER  PRIMARY KEY  AUTOINCREMENT ," + "notification_id  INTEGER ,"
                        + "notification_type_id  INTEGER ,"
                        + "notification_group_id  INTEGER ,"
                        + "title TEXT  NOT NULL ,"
                        + "description TEXT  NOT NULL ,"
                        + "icon TEXT ,"
                        + "data TEXT ,"
                        + "link TEXT ,"
                        + "event_time  LONG ,"
                        + "created_date TEXT  NOT NULL ,"
                        + "read_status BOOLEAN  DEFAULT  FALSE ,"

                        + "confirmation_1 TEXT ,"
                        + "confirmation_2 TEXT ,"
                        + "confirmation_3 TEXT ,"
                        + "confirmation_4 TEXT ,"
                        + "confirmation_5 TEXT ,"
                        + "event_add_status BOOLEAN  DEFAULT  FALSE ,"
                        + "reply_status BOOLEAN  DEFAULT  FALSE ,"
                        + "confirmation_status BOOLEAN  DEFAULT  FALSE ,"
                        + "confirmation_reply TEXT ,"
                        + "image_url TEXT )");
            } else { Log.e(LOGTAG, "onCreate() :: Error : db read only."); }
        } catch (Exception e) { Log.e(LOGTAG, e.getMessage(), e); }
    }

    /**
     * Every local row in all five tables is lost, and the synced flag is cleared afterwards. If a
     * DROP or the flag write throws, the exception reaches onUpgrade, which rethrows it.
     */
    private void upgradeDB(SQLiteDatabase db) {
        String[] tableList = {
                "notification", "user",
                "notification_type", "notification_group", "user_role"
        };

        db.execSQL("PRAGMA foreign_keys = OFF ");

        // DROP TABLE has no IF EXISTS, so a missing table throws. onUpgrade then rethrows before
        // the column checks run.
        for (String table : tableList) { db.execSQL("DROP TABLE '" + table + "'"); }

        createDB(db);

        SharedPreferenceUtil.getInstance().writeBooleanToSharedPref(SharedPreferenceUtil.PREF_IS_APP_DATA_SYNCED, false);
    }

    /**
     * Only notification is dropped and rebuilt, so user, role, type and group rows survive.
     * newVersion does not change what runs here.
     */
    private void upgradeDBVersionSpecific(SQLiteDatabase db, int newVersion) {
        String[] tableList = {"notification"};

        db.execSQL("PRAGMA foreign_keys = OFF ");

        for (String table : tableList) { db.execSQL("DROP TABLE '" + table + "'"); }

        updateTableDB(db);

        SharedPreferenceUtil.getInstance().writeBooleanToSharedPref(SharedPreferenceUtil.PREF_IS_APP_DATA_SYNCED, false);
    }

    /**
     * Accepts only 1 to 5, matching confirmation_1 to confirmation_5; for example i = 3 gives the
     * statement for confirmation_3, while 0 or 6 give null, which the caller must check before
     * running it.
     */
    public String addConfirmationColumns(int i) {
        if (i > 0 && i < 6) {
            return " ALTER TABLE notification ADD COLUMN "
                    + "confirmation_" + i + " TEXT ";
        } else { return null; }
    }

    /**
     * Each of these builders returns one ADD COLUMN statement, and SQLite rejects it with a
     * duplicate column error if the column already exists, so callers check first.
     */
    public String addCountryColumns() {
        return " ALTER TABLE user ADD COLUMN user_country"
                + " TEXT  DEFAULT India";
    }

    public String addDeviceMOdelColumns() {
        return " ALTER TABLE user ADD COLUMN user_devicemodel TEXT ";
    }

    /**
     * With a DEFAULT on ADD COLUMN, existing rows read FALSE for the new column rather than NULL.
     */
    public String addEventStatusColumns() {
        return " ALTER TABLE notification ADD COLUMN "
                + "event_add_status  BOOLEAN  DEFAULT  FALSE ";
    }

    public String addFaceBookIDColumns() {
        return " ALTER TABLE user ADD COLUMN facebook_id"
                + " TEXT ";
    }

    public String addImageURLColumns() {
        return " ALTER TABLE notification ADD COLUMN "
                + "image_url TEXT ";
    }

    public String addLatitudeColumns() {
        return " ALTER TABLE user ADD COLUMN latitude"
                + "  DOUBLE ";
    }

    public String addLongitudeColumns() {
        return " ALTER TABLE user ADD COLUMN longitude"
                + "  DOUBLE ";
    }

    public String addOSverisonColumns() {
        return " ALTER TABLE user ADD COLUMN user_osversion"
                + " TEXT ";
    }

    public String addTwitterUsernameColumns() {
        return " ALTER TABLE user ADD COLUMN twitter_username"
                + " TEXT ";
    }

    public String addUSerBackVerified() {
        return " ALTER TABLE user ADD COLUMN user_backverified"
                + "  BOOLEAN  DEFAULT  FALSE ";
    }

    @Override
    public void onConfigure(SQLiteDatabase db) {
        try {
            // Runs on every open before onCreate or onUpgrade and outside their transaction, so
            // foreign key enforcement is set up here for each connection. A failure is printed and
            // the open goes on.
            db.setForeignKeyConstraintsEnabled(true);
        } catch (Exception e) { e.printStackTrace(); }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // createDB catches its own errors, so this catch only sees what escapes it.
        try {
            createDB(db);
        } catch (Exception e) {
            Log.e(LOGTAG, e.getMessage(), e);
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (newVersion > oldVersion) {
            // Only the single step after oldVersion runs. For example, 2 to 6 gives 3 and a full
            // rebuild; 4 to 6 gives 5 and rebuilds only notification; 5 to 6 gives 6 and adds
            // three columns. The column checks below then add whatever the chosen step left out,
            // such as latitude on the user table in the 4 to 6 case.
            int upgradeTo = oldVersion + 1;

            try {
                switch (upgradeTo) {
                    // The user is marked as not registered and the next launch as a first launch,
                    // matching the full rebuild that deletes the user table.
                    case 3:
                        SharedPreferenceUtil.getInstance().setIsUserRegistered(false);
                        SharedPreferenceUtil.getInstance().setFirstTimeLaunch(true);
                        upgradeDB(db);
                        break;
                    case 4:
                    case 5:
                        // The notification time preference is set to 1000L before notification is
                        // dropped and rebuilt, for both 4 and 5.
                        SharedPreferenceUtil.getInstance().setPrefNotificationTime(1000L);
                        upgradeDBVersionSpecific(db, newVersion);
                        break;
                    case 6:
                        // If any of these columns already exists, the ALTER fails and the
                        // exception goes to the rethrow below.
                        db.execSQL(addImageURLColumns());
                        db.execSQL(addFaceBookIDColumns());
                        db.execSQL(addTwitterUsernameColumns());
                        break;
                }

            } catch (Exception e) {
                Log.e(LOGTAG, e.getMessage(), e);
                e.printStackTrace();
                // Rethrown so the upgrade transaction rolls back and the old version stays recorded.
                throw e;
            }

            // Add any columns still missing from older schemas
            try {
                // One LIKE on latitude stands in for all six user columns, so they are added
                // together or not at all; if only some exist, the first duplicate ALTER throws and
                // is swallowed, leaving the rest unadded.
                if (!field_exists(db,
                        "select * from sqlite_master where name = 'user' and sql like '%latitude%' ")) {
                    db.execSQL(addUSerBackVerified());
                    db.execSQL(addCountryColumns());
                    db.execSQL(addLatitudeColumns());
                    db.execSQL(addLongitudeColumns());
                    db.execSQL(addOSverisonColumns());
                    db.execSQL(addDeviceMOdelColumns());
                }

                if (!field_exists(db,
                        "select * from sqlite_master where name = 'notification' and sql like '%image_url%' ")) {
                    // Covers paths where the chosen step did not rebuild notification and case 6
                    // did not run.
                    db.execSQL(addImageURLColumns());
                }
                if (!field_exists(db,
                        "select * from sqlite_master where name = 'user' and sql like '%twitter_username%' ")) {
                    // facebook_id is not checked on its own, only inferred from twitter_username
                    // being absent.
                    db.execSQL(addFaceBookIDColumns());
                    db.execSQL(addTwitterUsernameColumns());
                }
            } catch (Exception e) {
                // errors here are ignored
            }
        }
    }

}
