/*
 * Converts rows of the notification_type table to and from NotificationTypeDTO objects, and runs
 * the inserts, updates, deletes and lookups on that table through the shared DBDAO singleton.
 * Writes take the database from getWriteableDB and release it with closeWriteableDB in a finally
 * block. Reads use getDatabase, close their cursor and then call close.
 * notificationTypeToContentValues and cursorToNotificationType are the conversion pair that add,
 * update and getAllNotificationTypes build on. SQLite failures are printed rather than thrown, so
 * callers only see a default result such as null, false, -1 or an empty map.
 */
package com.garlarex.sihapps.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.garlarex.sihapps.models.NotificationTypeDTO;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class NotificationTypeDAO {

    /**
     * Every query and write in this class goes through this one shared instance, so the open and
     * close calls below act on the handles it manages.
     */
    public final DBDAO dbDAO = DBDAO.getInstance();

    public NotificationTypeDAO() {
    }

    /**
     * Adds the NotificationTypeDTO to the database, updating the existing row
     * when the insert violates a constraint.
     */
    public void addNotificationType(NotificationTypeDTO notificationTypeDTO) {

        try {
            // A null DTO throws NullPointerException in the conversion, and neither catch handles
            // it, so it reaches the caller after the finally block runs.
            ContentValues values = notificationTypeToContentValues(notificationTypeDTO);
            // Dropping _id lets the database assign the key. Any constraint violation then falls
            // back to updateNotificationType, which overwrites the row whose notification_type_id
            // matches the DTO.
            values.remove("_id");
            SQLiteDatabase db = dbDAO.getWriteableDB();
            db.insertOrThrow("notification_type", null, values);
        } catch (SQLiteConstraintException sce) {
            sce.printStackTrace();
            updateNotificationType(notificationTypeDTO);
        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            dbDAO.closeWriteableDB();
        }
    }

    /**
     * Converts the NotificationTypeDTO to ContentValues and returns
     */
    public ContentValues notificationTypeToContentValues(NotificationTypeDTO nDTO) {

        ContentValues cv = new ContentValues();
        // The builder rejects null outright and copies all four columns, including _id. Both write
        // methods strip _id again before using the values.
        if (nDTO == null) {
            throw new NullPointerException("notificationTypeDTO null.");
        }
        cv.put("_id", nDTO.get_id());
        cv.put("notification_type_id", nDTO.getNotification_type_id());
        cv.put("notification_type_description", nDTO.getNotification_type_description());
        cv.put("notification_type_title", nDTO.getNotification_type_title());
        return cv;
    }

    /**
     * Returns the NotificationTypeDTO processing the cursor returned from the DB.
     */
    public NotificationTypeDTO cursorToNotificationType(Cursor cursor) {

        NotificationTypeDTO nDTO = new NotificationTypeDTO();
        // Columns are looked up by name, so the cursor must include all four of them, as the null
        // projection in getAllNotificationTypes does. For a column that is not selected,
        // getColumnIndex returns -1.
        nDTO.set_id(cursor.getInt(cursor.getColumnIndex("_id")));
        nDTO.setNotification_type_id(cursor.getInt(cursor
                .getColumnIndex("notification_type_id")));
        nDTO.setNotification_type_description(cursor
                .getString(cursor
                        .getColumnIndex("notification_type_description")));
        nDTO.setNotification_type_title(cursor.getString(cursor
                .getColumnIndex("notification_type_title")));

        return nDTO;
    }

    /**
     * Delete the notification type from the db with the notification type ID
     * passed
     */
    public boolean deleteNotificationType(int notificationTypeID) {
        boolean deleted = false;
        try {
            SQLiteDatabase db = dbDAO.getWriteableDB();
            // delete returns the number of rows removed. The result is true only when at least one
            // row with this notification_type_id was deleted, and false when none matched or an
            // exception was caught.
            deleted = db.delete("notification_type",
                    "notification_type_id = " + notificationTypeID, null) > 0;
        } catch (SQLiteConstraintException sce) {
            sce.printStackTrace();
        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            dbDAO.closeWriteableDB();
        }
        return deleted;
    }

    /**
     * Returns the Map<notification_type_title, notification_type_id> from the notification_type table,
     * ordered by title.
     */
    public LinkedHashMap<String, Integer> getAllNotificationTypesMap() {
        Cursor cursor = null;
        LinkedHashMap<String, Integer> notificationTypes = new LinkedHashMap<>();
        try {
            // SQLite sorts the rows by title, and the LinkedHashMap keeps insertion order, so
            // iterating the map follows that sort. If two rows share a title, the later row's id
            // replaces the earlier one, and the key keeps its first position.
            cursor = dbDAO.getDatabase().query("notification_type", new String[]{"notification_type_title", "notification_type_id"}, null, null, null, null, "notification_type_title");

            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                do {
                    String notification_type = cursor.getString(0);

                    // Skip the training type
                    if (!notification_type.equalsIgnoreCase("TRAINING")) {
                        notificationTypes.put(notification_type, cursor.getInt(1));
                    }
                } while (cursor.moveToNext());
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            dbDAO.close();
        }
        return notificationTypes;
    }

    /**
     * Returns all of the NotificationTypeDTOs from the DB in an ArrayList with the
     * data in NotificationTypeDTO.
     */
    public ArrayList<NotificationTypeDTO> getAllNotificationTypes() {
        Cursor cursor = null;
        ArrayList<NotificationTypeDTO> notificationTypeDTOs = null;
        try {
            cursor = dbDAO.getDatabase().query("notification_type", null, null,
                    null, null, null, null);
            // The method returns null, not an empty list, when the table is empty or the query
            // fails. The query has no orderBy, so rows come in whatever order SQLite returns them.
            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    // The list is sized to the row count, since every row becomes exactly one DTO.
                    notificationTypeDTOs = new ArrayList<NotificationTypeDTO>(cursor.getCount());
                    do {
                        notificationTypeDTOs.add(cursorToNotificationType(cursor));
                    } while (cursor.moveToNext());
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            dbDAO.close();
        }
        return notificationTypeDTOs;
    }

    /**
     * Returns the titles of all notification types from the DB in an ArrayList.
     */
    public ArrayList<String> getAllNotificationTypesList() {
        Cursor cursor = null;
        ArrayList<String> notificationTypes = null;
        try {
            // Unlike getAllNotificationTypesMap, this list is neither sorted nor filtered, so a
            // TRAINING title is included. It is null when there are no rows.
            cursor = dbDAO.getDatabase().query("notification_type", new String[] {"notification_type_title"}, null,
                    null, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    notificationTypes = new ArrayList<String>(cursor.getCount());
                    do {
                        String notificationTitle = cursor.getString(0);
                        notificationTypes.add(notificationTitle);
                    } while (cursor.moveToNext());
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            dbDAO.close();
        }
        return notificationTypes;
    }

    /**
     * Updates the notification Types to the DB.
     */
    public boolean updateNotificationType(NotificationTypeDTO notificationTypeDTO) {
        boolean updated = false;
        try {
            ContentValues contentValues = notificationTypeToContentValues(notificationTypeDTO);
            // Removing _id keeps the update from rewriting the key column. The target row is
            // chosen only by the DTO's notification_type_id.
            contentValues.remove("_id");
            SQLiteDatabase db = dbDAO.getWriteableDB();
            int rowsAffected = db.update("notification_type", contentValues,
                    "notification_type_id = " + notificationTypeDTO.getNotification_type_id(), null);
            // Returns false both when no row has that notification_type_id and when a
            // SQLiteException is caught.
            updated = rowsAffected > 0;
        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            dbDAO.closeWriteableDB();
        }
        return updated;
    }

    /**
     * Returns the notification type title for the id passed.
     */
    public String getNotificationTypeByNotificationTypeId(int notification_type_id) {
        Cursor cursor = null;
        String notification_type = null;
        try {
            // Only the first matching row's title is returned. The result is null when no row has
            // this id or an exception was caught.
            cursor = dbDAO.getDatabase().query("notification_type", new String[] {"notification_type_title"},
                    "notification_type_id = " + notification_type_id, null, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    notification_type = cursor.getString(0);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            dbDAO.close();
        }
        return notification_type;
    }

    /**
     * Get the notification type id for the notification type title passed.
     */
    public int getNotificationTypeIdByNotificationType(String notification_type) {
        Cursor cursor = null;
        int notification_type_id = -1;
        try {
            // The title is bound as an argument, so it is compared exactly, and case-sensitively
            // under SQLite's default BINARY collation. For example, "training" does not find a row
            // titled "TRAINING". The result stays -1 when nothing matches. When several rows share
            // the title, the id of the first row returned is used.
            cursor = dbDAO.getDatabase().query("notification_type", new String[] {"notification_type_id"},
                    "notification_type_title = ?", new String[] {notification_type}, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    notification_type_id = cursor.getInt(0);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            dbDAO.close();
        }
        return notification_type_id;
    }
}
