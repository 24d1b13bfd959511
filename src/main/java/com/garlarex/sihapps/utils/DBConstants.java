/*
 * Holds the database file name and version, SQL keyword fragments and, for each table, its table
 * name, column names and a CREATE TABLE statement joined from them. The fragments carry their own
 * padding spaces, so statements are built with plain + and the doubled spaces that result are
 * ignored by SQLite. Each nested class covers one table, and its CREATE constant reads that
 * class's column constants. Renaming a column constant therefore changes the DDL and any query
 * built from the same name together.
 */
package com.garlarex.sihapps.utils;

/**
 * Only static members are declared, so the class serves as a namespace and needs no instance.
 */
public final class DBConstants {

    /**
     * The trailing space lets the table name follow directly. Because of IF NOT EXISTS, running
     * one of these statements on a database that already has the table leaves that table
     * unchanged, so adding a column here does not by itself alter an existing table.
     */
    public static final String CREATE_TABLE_IF_NOT_EXISTS = "CREATE TABLE IF NOT EXISTS ";

    public static final String DATABASE_NAME = "sih_2018_v1.db";
    public static final int DATABASE_VERSION = 6;

    /**
     * Not final, and null until some code assigns it; every reader shares the one static value.
     */
    public static String databasePath;

    //Column types
    public static final String TEXT = "TEXT ";
    /**
     * Type fragments have spaces on both sides, except TEXT, which has only a trailing one; that
     * is why the statements put " " between a column name and TEXT. SQLite assigns affinity by
     * substring of the declared type: INTEGER gets integer affinity, DOUBLE gets real, and LONG
     * and BOOLEAN fall to numeric affinity.
     */
    public static final String INTEGER = " INTEGER ";
    public static final String LONG = " LONG ";
    public static final String BOOLEAN = " BOOLEAN ";
    public static final String FOREIGN_KEY = "FOREIGN KEY ";
    public static final String REFERENCES = "REFERENCES ";
    /**
     * Declared with INTEGER, PRIMARY KEY makes _id an alias of the SQLite rowid; AUTOINCREMENT
     * also stops the ids of deleted rows from being reused.
     */
    public static final String PRIMARY_KEY = " PRIMARY KEY ";
    public static final String AUTOINCREMENT = " AUTOINCREMENT ";
    /**
     * UNIQUE rejects a second row with the same non-null value, while SQLite still lets several
     * rows hold NULL in that column.
     */
    public static final String UNIQUE = " UNIQUE ";
    public static final String DEFAULT = " DEFAULT ";
    public static final String DOUBLE = " DOUBLE ";
    public static final String NOT_NULL = " NOT NULL ";

    /**
     * Used as the default of is_user_self_enrolled, while the other boolean columns write FALSE
     * inline.
     */
    public static final String TRUE = " TRUE ";

    /**
     * Lookup table of roles, where role_id is the unique key and _id is only a local
     * auto-increment counter.
     */
    public static final class UserRole {
        public static final String USER_ROLE_TABLE_NAME = "user_role";

        public static final String ID = "_id";
        public static final String ROLE_ID = "role_id";
        public static final String ROLE_NAME = "role_name";
        public static final String ROLE_DESCRIPTION = "role_description";
        public static final String ROLE_PRIVILEGES = "role_privileges";

        /**
         * Expands to CREATE TABLE IF NOT EXISTS user_role(_id INTEGER  PRIMARY KEY  AUTOINCREMENT
         * ,role_id  INTEGER  UNIQUE ,role_description TEXT ,role_name TEXT ,role_privileges TEXT
         * ). No column other than _id is NOT NULL, so a role can be stored without a name.
         */
        public static final String CREATE_TABLE_USER_ROLE =
                CREATE_TABLE_IF_NOT_EXISTS + USER_ROLE_TABLE_NAME + "("
                        + ID + INTEGER + PRIMARY_KEY + AUTOINCREMENT + ","
                        + ROLE_ID + " " + INTEGER + UNIQUE + ","
                        + ROLE_DESCRIPTION + " " + TEXT + ","
                        + ROLE_NAME + " " + TEXT + ","
                        + ROLE_PRIVILEGES + " " + TEXT
                        + ")";

    }

    /**
     * Same layout as user_role: notification_group_id is unique, and the title and description are
     * optional text.
     */
    public static final class NotificationGroup {

        public static final String NOTIFICATION_GROUP_TABLE_NAME = "notification_group";

        public static final String ID = "_id";
        public static final String NOTIFICATION_GROUP_ID = "notification_group_id";
        public static final String NOTIFICATION_GROUP_TITLE = "notification_group_title";
        public static final String NOTIFICATION_GROUP_DESCRIPTION = "notification_group_description";

        /**
         * Built like the role table; e.g. the id column becomes "notification_group_id  INTEGER
         * UNIQUE ".
         */
        public static final String CREATE_TABLE_NOTIFICATION_GROUP =
                CREATE_TABLE_IF_NOT_EXISTS + NOTIFICATION_GROUP_TABLE_NAME + "("
                        + ID + INTEGER + PRIMARY_KEY + AUTOINCREMENT + ","
                        + NOTIFICATION_GROUP_ID + " " + INTEGER + UNIQUE + ","
                        + NOTIFICATION_GROUP_TITLE + " " + TEXT + ","
                        + NOTIFICATION_GROUP_DESCRIPTION + " " + TEXT
                        + ")";

    }

    /**
     * Same layout again, keyed by a unique notification_type_id with optional title and
     * description.
     */
    public static final class NotificationType {

        public static final String NOTIFICATION_TYPE_TABLE_NAME = "notification_type";

        public static final String ID = "_id";
        public static final String NOTIFICATION_TYPE_ID = "notification_type_id";
        public static final String NOTIFICATION_TYPE_TITLE = "notification_type_title";
        public static final String NOTIFICATION_TYPE_DESCRIPTION = "notification_type_description";

        public static final String CREATE_TABLE_NOTIFICATION_TYPE =
                CREATE_TABLE_IF_NOT_EXISTS + NOTIFICATION_TYPE_TABLE_NAME + "("
                        + ID + INTEGER + PRIMARY_KEY + AUTOINCREMENT + ","
                        + NOTIFICATION_TYPE_ID + " " + INTEGER + UNIQUE + ","
                        + NOTIFICATION_TYPE_TITLE + " " + TEXT + ","
                        + NOTIFICATION_TYPE_DESCRIPTION + " " + TEXT
                        + ")";
    }

    /**
     * Notification rows point at a type and a group only through plain integer columns. No FOREIGN
     * KEY clause is added, so SQLite does not check that those ids exist in the lookup tables.
     */
    public static final class Notification {

        public static final String NOTIFICATION_TABLE_NAME = "notification";

        public static final String ID = "_id";
        /**
         * Unlike the lookup tables, notification_id has no UNIQUE constraint, so the same id can
         * be stored twice.
         */
        public static final String NOTIFICATION_ID = "notification_id";
        public static final String NOTIFICATION_TYPE_ID = "notification_type_id";
        public static final String NOTIFICATION_GROUP_ID = "notification_group_id";
        public static final String TITLE = "title";
        public static final String DESCRIPTION = "description";
        public static final String ICON = "icon";
        public static final String DATA = "data";
        public static final String LINK = "link";
        /**
         * event_time is declared LONG and so gets numeric affinity, while created_date is kept as
         * TEXT.
         */
        public static final String EVENT_TIME = "event_time";
        public static final String CREATED_DATE = "created_date";
        public static final String READ_STATUS = "read_status";
        public static final String CONFIRMATION = "confirmation";
        public static final String CONFIRMATION1 = "confirmation_1";
        public static final String CONFIRMATION2 = "confirmation_2";
        public static final String CONFIRMATION3 = "confirmation_3";
        public static final String CONFIRMATION4 = "confirmation_4";
        public static final String CONFIRMATION5 = "confirmation_5";
        public static final String EVENT_ADDED_STATUS = "event_add_status";
        public static final String REPLY_STATUS = "reply_status";
        public static final String CONFIRMATION_STATUS = "confirmation_status";
        public static final String CONFIRMATION_REPLY = "confirmation_reply";
        public static final String IMAGE_URL = "image_url";

        /**
         * title, description and created_date are NOT NULL, so an insert that leaves any of them
         * out fails. The four status columns declare FALSE as their default, and the five numbered
         * confirmation columns are optional text.
         */
        public static final String CREATE_TABLE_NOTIFICATION =
                CREATE_TABLE_IF_NOT_EXISTS + NOTIFICATION_TABLE_NAME + "("
                        + ID + INTEGER + PRIMARY_KEY + AUTOINCREMENT + ","
                        + NOTIFICATION_ID + " " + INTEGER + ","
                        + NOTIFICATION_TYPE_ID + " " + INTEGER + ","
                        + NOTIFICATION_GROUP_ID + " " + INTEGER + ","
                        + TITLE + " " + TEXT + NOT_NULL + ","
                        + DESCRIPTION + " " + TEXT + NOT_NULL + ","
                        + ICON + " " + TEXT + ","
                        + DATA + " " + TEXT + ","
                        + LINK + " " + TEXT + ","
                        + EVENT_TIME + " " + LONG + ","
                        + CREATED_DATE + " " + TEXT + NOT_NULL + ","
                        + READ_STATUS + BOOLEAN + DEFAULT + " FALSE " + ","
                        + CONFIRMATION1 + " " + TEXT + ","
                        + CONFIRMATION2 + " " + TEXT + ","
                        + CONFIRMATION3 + " " + TEXT + ","
                        + CONFIRMATION4 + " " + TEXT + ","
                        + CONFIRMATION5 + " " + TEXT + ","
                        + EVENT_ADDED_STATUS + BOOLEAN + DEFAULT + " FALSE " + ","
                        + REPLY_STATUS + BOOLEAN + DEFAULT + " FALSE " + ","
                        + CONFIRMATION_STATUS + BOOLEAN + DEFAULT + " FALSE " + ","
                        + CONFIRMATION_REPLY + " " + TEXT + ","
                        + IMAGE_URL + " " + TEXT
                        + ")";
    }

    /**
     * One row per user, keyed by the unique user_id. user_role_id is a plain integer and is not
     * tied to user_role by any constraint.
     */
    public static final class User {


        public static final String USER_TABLE_NAME = "user";

        public static final String ID = "_id";
        public static final String USER_ID = "user_id";
        public static final String USER_ROLE_ID = "user_role_id";
        public static final String USER_FIRST_NAME = "user_first_name";
        public static final String USER_MIDDLE_NAME = "user_middle_name";
        public static final String USER_LAST_NAME = "user_last_name";
        public static final String USER_DOB = "user_dob";
        public static final String USER_ADDRESS = "user_address";
        public static final String USER_CITY = "user_city";
        public static final String USER_STATE = "user_state";
        public static final String USER_ZIPCODE = "user_zipcode";
        public static final String USER_CONTACT_NO = "user_contact_no";
        public static final String USER_GENDER = "user_gender";
        public static final String USER_EMAIL_ID = "user_email_id";
        public static final String USER_PASSWORD = "user_password";
        public static final String USER_FACEBOOK_EMAIL_ID = "user_facebook_email_id";
        public static final String USER_TWITTER_EMAIL_ID = "user_twitter_email_id";
        public static final String USER_ROLE_TITLE = "user_role_title";
        public static final String IS_USER_SELF_ENROLLED = "is_user_self_enrolled";
        public static final String USER_TEAM_ID = "user_team_id";
        public static final String USER_COLLEGE_ID = "user_college_id";
        public static final String USER_MINISTRY_ID = "user_ministry_id";
        public static final String USER_FCM_ID = "user_fcm_id";
        public static final String USER_CREATED_AT = "user_created_at";
        public static final String USER_MODIFIED_AT = "user_modified_at";
        public static final String USER_EVERIFIED = "user_everified";
        public static final String USER_BACK_EVERIFIED = "user_backverified";
        public static final String USER_COUNTRY = "user_country";
        public static final String LATITUDE = "latitude";
        public static final String LONGITUDE = "longitude";
        public static final String DEVICE_OS_VERSION = "user_osversion";
        public static final String DEVICE_MODEL = "user_devicemodel";
        public static final String FACEBOOK_ID = "facebook_id";
        public static final String TWITTER_USER_NAME = "twitter_username";

        /**
         * Here user_id and user_role_id take their type fragment with no separating " " (e.g.
         * "user_id INTEGER  UNIQUE "), which works because INTEGER starts with a space. latitude
         * and longitude are declared DOUBLE and so get real affinity. _id stays the only primary
         * key, and all other columns may be NULL.
         */
        public static final String CREATE_TABLE_USER =
                CREATE_TABLE_IF_NOT_EXISTS + USER_TABLE_NAME + "("
                        + ID + INTEGER + PRIMARY_KEY + AUTOINCREMENT + ","
                        + USER_ID + INTEGER + UNIQUE + ","
                        + USER_ROLE_ID + INTEGER + ","
                        + USER_FIRST_NAME + " " + TEXT + ","
                        + USER_MIDDLE_NAME + " " + TEXT + ","
                        + USER_LAST_NAME + " " + TEXT + ","
                        + USER_DOB + " " + TEXT + ","
                        + USER_ADDRESS + " " + TEXT + ","
                        + USER_CITY + " " + TEXT + ","
                        + USER_STATE + " " + TEXT + ","
                        + USER_ZIPCODE + " " + TEXT + ","
                        + USER_CONTACT_NO + " " + TEXT + ","
                        + USER_GENDER + " " + TEXT + ","
                        + USER_EMAIL_ID + " " + TEXT + ","
                        + USER_PASSWORD + " " + TEXT + ","
                        + USER_FACEBOOK_EMAIL_ID + " " + TEXT + ","
                        + USER_TWITTER_EMAIL_ID + " " + TEXT + ","
                        + USER_ROLE_TITLE + " " + TEXT + ","
                        + IS_USER_SELF_ENROLLED + BOOLEAN + DEFAULT + TRUE + ","
                        + USER_TEAM_ID + " " + TEXT + ","
                        + USER_COLLEGE_ID + " " + TEXT + ","
                        + USER_MINISTRY_ID + " " + TEXT + ","
                        + USER_FCM_ID + " " + TEXT + ","
                        + USER_CREATED_AT + " " + TEXT + ","
                        + USER_MODIFIED_AT + " " + TEXT + ","
                        + USER_EVERIFIED + " " + TEXT + ","
                        + USER_BACK_EVERIFIED + " " + BOOLEAN + DEFAULT + " FALSE " + ","
                        + USER_COUNTRY + " " + TEXT + DEFAULT + "India" + ","
                        + LATITUDE + " " + DOUBLE + ","
                        + LONGITUDE + " " + DOUBLE + ","
                        + DEVICE_OS_VERSION + " " + TEXT + ","
                        + DEVICE_MODEL + " " + TEXT + ","
                        + FACEBOOK_ID + " " + TEXT + ","
                        + TWITTER_USER_NAME + " " + TEXT
                        + ")";
    }
}
