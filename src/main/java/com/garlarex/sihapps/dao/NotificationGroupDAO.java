/*
 * Stores notification groups in the "notification_group" table and reads them back for display.
 * Group titles map to numeric group IDs in both directions. getAllNotificationGroupsMap builds a
 * filtered, title-ordered map, and getNotificationGroupIdByNotificationGroup finds one ID from an
 * exact title. Every method opens and closes the database from the shared DBDAO itself.
 */
package com.garlarex.sihapps.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteException;

import com.garlarex.sihapps.models.NotificationGroupDTO;

import java.util.LinkedHashMap;

public class NotificationGroupDAO {
    /**
     * Each instance gets the same shared DBDAO, so separate NotificationGroupDAO objects use one
     * database helper.
     */
    public final DBDAO dbDAO = DBDAO.getInstance();

    /**
     * A constraint violation on insert is dropped without printing, while other SQLite errors are
     * printed; neither reaches the caller.
     */
    public void addNotificationGroup(NotificationGroupDTO notificationGroupDTO) {
        ContentValues values = null;
        try {
            values = notificationGroupToContentValues(notificationGroupDTO);

            values.remove("_id");

            dbDAO.getWriteableDB().insertOrThrow("notification_group", null, values);
        } catch (SQLiteConstraintException e) {
           
        } catch (SQLiteException e) {

            e.printStackTrace();
        } finally {
            dbDAO.closeWriteableDB();
        }
    }

    /**
     * Reads the group ID as an int, while the notification table's group column is read as a
     * string.
     */
    public NotificationGroupDTO cursorToNotificationGroup(Cursor cursor) {
        NotificationGroupDTO notificationGroupDTO = new NotificationGroupDTO();
        notificationGroupDTO.set_id(cursor.getInt(cursor.getColumnIndex("_id")));
        notificationGroupDTO.setNotification_group_id(cursor.getInt(cursor.getColumnIndex("notification_group_id")));
        notificationGroupDTO.setNotification_group_description(cursor.getString(cursor.getColumnIndex("notification_group_description")));
        notificationGroupDTO.setNotification_group_title(cursor.getString(cursor
                .getColumnIndex("notification_group_title")));
        return notificationGroupDTO;
    }

    public boolean deleteNotificationGroup(int notification_group_id) {

        boolean returnValue = false;
        try {
            int count = dbDAO.getWriteableDB().delete("notification_group", "notification_group_id = " + notification_group_id, null);

            if (0 < count) {
                returnValue = true;
            }
        } catch (SQLiteConstraintException e) {

            e.printStackTrace();

        } catch (SQLiteException e) {

            e.printStackTrace();
        } finally {
            dbDAO.closeWriteableDB();
        }
        return returnValue;
    }

    /**
     * Titles are sorted. "Student-2017" and "Guest" are left out, ignoring case. Any title
     * containing "SPOC", case-sensitive, shares the key "College SPOCs". For example, "A SPOC"
     * with ID 3 and "B SPOC" with ID 9 become one entry, "College SPOCs" = 9: the later put
     * replaces the value but keeps the first key's position. A null title throws from
     * equalsIgnoreCase and is not caught.
     */
    public LinkedHashMap<String, Integer> getAllNotificationGroupsMap() {

        Cursor cursor = null;
        LinkedHashMap<String, Integer> notificationGroups = new LinkedHashMap<>();

        try {
            cursor = dbDAO.getDatabase()
                    .query("notification_group",
                            new String[]{
                                    "notification_group_title",
                                    "notification_group_id",
                            }, null,
                            null, null, null, "notification_group_title");
            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    do {
                        String key = cursor.getString(0);
                        if (!key.equalsIgnoreCase("Student-2017") &&
                                !key.equalsIgnoreCase("Guest")) {
                            Integer value = cursor.getInt(1);
                            if (key.contains("SPOC")) {
                                key = "College SPOCs";
                            }

                            notificationGroups.put(key, value);
                        }
                    } while (cursor.moveToNext());
                }
            }
        } catch (SQLException e) {

            e.printStackTrace();
        } finally {
            if (null != cursor && !cursor.isClosed()) {
                cursor.close();
            }
            dbDAO.close();
        }
        return notificationGroups;
    }

    /**
     * Returns -1 when no exact title matches or the query fails. A merged key such as "College
     * SPOCs" finds a row only if a group is titled exactly that.
     */
    public int getNotificationGroupIdByNotificationGroup(String notification_group_title) {

        int notificationGroupId = -1;
        Cursor cursor = null;
        try {
            cursor = dbDAO.getDatabase()
                    .query("notification_group",
                            new String[]{
                                    "notification_group_id",
                            }, "notification_group_title = ?", new String[]{
                                    notification_group_title,
                            },
                            null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    notificationGroupId = cursor.getInt(0);
                }
            }
        } catch (SQLException e) {

            e.printStackTrace();
        } finally {
            if (null != cursor && !cursor.isClosed()) {
                cursor.close();
            }
            dbDAO.close();
        }
        return notificationGroupId;
    }

    /**
     * Public so callers can build values; _id is included and removed again before writes.
     */
    public ContentValues notificationGroupToContentValues(NotificationGroupDTO notificationGroupDTO) {
        ContentValues values = new ContentValues();
        if (notificationGroupDTO == null) {
            throw new NullPointerException("notificationGroupDTO null.");
        }
        values.put("_id", notificationGroupDTO.get_id());
        values.put("notification_group_id", notificationGroupDTO.getNotification_group_id());
        values.put("notification_group_description", notificationGroupDTO.getNotification_group_description());
        values.put("notification_group_title", notificationGroupDTO.getNotification_group_title());
        return values;
    }


    /**
     * Overwrites the row whose notification_group_id matches the DTO. It returns false when none
     * matches, leaving the insert to addNotificationGroup.
     */
    public boolean updateNotificationGroup(NotificationGroupDTO notificationGroupDTO) {
        boolean returnValue = false;
        try {
            ContentValues values = notificationGroupToContentValues(notificationGroupDTO);

            values.remove("_id");
                //update if already present
                int updateCount = dbDAO.getWriteableDB().update("notification_group", values, "notification_group_id = " + notificationGroupDTO.getNotification_group_id(), null);

                if (updateCount > 0) {
                    returnValue = true;
                }
           
        } catch (SQLiteException e) {

            e.printStackTrace();
        } finally {
            dbDAO.closeWriteableDB();
        }
        return returnValue;
    }

}
