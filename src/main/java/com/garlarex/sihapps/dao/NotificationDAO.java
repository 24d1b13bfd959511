/*
 * Stores notification rows in the local SQLite "notification" table and reads them back as
 * NotificationDTO objects. notificationToContentValues and cursorToNotification use the same
 * column names, so inserts, updates and reads stay in step. Each public method borrows a database
 * from the shared DBDAO and closes it in its finally block: writes pair getWriteableDB with
 * closeWriteableDB, reads pair getDatabase with close. SQLite errors are printed and turned into a
 * null, zero or false result rather than thrown.
 */
package com.garlarex.sihapps.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import com.garlarex.sihapps.R;
import com.garlarex.sihapps.constants.Constants;
import com.garlarex.sihapps.models.NotificationDTO;

import java.util.ArrayList;

public class NotificationDAO {

    /**
     * Single shared instance; the fields hold no per-call state, and every method opens and closes
     * the database itself.
     */
    public static final NotificationDAO ourInstance = new NotificationDAO();
    public final DBDAO dbDAO = DBDAO.getInstance();

    public static NotificationDAO getInstance() {
        return ourInstance;
    }

    /**
     * Maps the stored icon name, ignoring case, to a drawable resource; for example "EVENT" gives
     * icon_event. Null or any unlisted name falls back to app_icon.
     */
    private int getNotificationIcon(String icon) {
        int iconId = R.mipmap.app_icon;
        if (icon != null) {
            if (icon.equalsIgnoreCase("info")) {
                iconId = R.mipmap.icon_information;
            } else if (icon.equalsIgnoreCase("event")) {
                iconId = R.mipmap.icon_event;
            } else if (icon.equalsIgnoreCase(Constants.CONFIRMATION_NOTI)) {
                iconId = R.mipmap.icon_confirmation;
            } else if (icon.equalsIgnoreCase("training")) {
                iconId = R.mipmap.icon_traning;
            } else if (icon.equalsIgnoreCase("forms")) {
                iconId = R.mipmap.icon_forms;
            }
        }

        return iconId;
    }

    /**
     * Builds the full column map for one notification, including _id; callers that insert or
     * update remove _id so the table's own row key is left alone. A null DTO throws
     * NullPointerException before any value is read.
     */
    private ContentValues notificationToContentValues(NotificationDTO notificationDTO) {
        ContentValues values = new ContentValues();
        if (notificationDTO == null) {
            throw new NullPointerException(
                    "notificationDTO null.");
        }
        values.put("_id", notificationDTO.get_id());
        values.put("notification_id",
                notificationDTO.getNotifications_id());
        values.put("notification_type_id",
                notificationDTO.getNotification_type_id());
        values.put("notification_group_id",
                notificationDTO.getNotification_group_id());
        values.put("title",
                notificationDTO.getNotification_title());
        values.put("description",
                notificationDTO.getNotification_description());
        values.put("icon",
                notificationDTO.getNotification_icon());
        values.put("data",
                notificationDTO.getNotification_data());
        values.put("link",
                notificationDTO.getNotification_link());
        values.put("event_time", notificationDTO.getEvent_notification_time());
        values.put("created_date",
                notificationDTO.getNotification_created_date());
        values.put("read_status",
                notificationDTO.isNotification_read_status());
        values.put("reply_status",
                notificationDTO.isNotification_reply_status());
        values.put("event_add_status",
                notificationDTO.isEventAddedCalender());
        values.put("confirmation_reply",
                notificationDTO.getConfirmation_replay());
        values.put("confirmation_status",
                notificationDTO.isConfirm_status());
        values.put("confirmation_1",
                notificationDTO.getConfirmation_1());
        values.put("confirmation_2",
                notificationDTO.getConfirmation_2());
        values.put("confirmation_3",
                notificationDTO.getConfirmation_3());
        values.put("confirmation_4",
                notificationDTO.getConfirmation_4());
        values.put("confirmation_5",
                notificationDTO.getConfirmation_5());
        values.put("image_url",
                notificationDTO.getImage_url());

        return values;
    }

    /**
     * Inserts one notification with no duplicate check. Constraint and other SQLite failures are
     * printed and swallowed, so callers cannot tell whether the row was added.
     */
    public void addNotification(NotificationDTO notificationDTO) {
        ContentValues values = null;
        try {
            values = notificationToContentValues(notificationDTO);

            values.remove("_id");

            dbDAO.getWriteableDB().insertOrThrow("notification", null, values);
        } catch (SQLiteConstraintException e) {

            e.printStackTrace();
        } catch (SQLiteException e) {

            e.printStackTrace();
        } finally {
            dbDAO.closeWriteableDB();
        }
    }

    /**
     * The cursor must already sit on a row. Columns read before the try block must exist, because
     * a missing column gives index -1 and the read throws out of this method.
     */
    public NotificationDTO cursorToNotification(Cursor cursor) {
        NotificationDTO notificationDTO = new NotificationDTO();
        notificationDTO.set_id(cursor.getInt(cursor.getColumnIndex("_id")));
        notificationDTO.setNotifications_id(cursor.getInt(cursor
                .getColumnIndex("notification_id")));
        notificationDTO.setNotification_type_id(cursor.getInt(cursor
                .getColumnIndex("notification_type_id")));
        notificationDTO.setNotification_group_id(cursor.getString(cursor
                .getColumnIndex("notification_group_id")));
        notificationDTO.setNotification_title(cursor.getString(cursor
                .getColumnIndex("title")));
        notificationDTO.setNotification_description(cursor.getString(cursor
                .getColumnIndex("description")));
        notificationDTO.setNotification_icon(cursor.getString(cursor
                .getColumnIndex("icon")));
        notificationDTO.setNotification_data(cursor.getString(cursor
                .getColumnIndex("data")));
        notificationDTO.setNotification_link(cursor.getString(cursor
                .getColumnIndex("link")));
        notificationDTO.setEvent_notification_time(cursor.getLong(cursor
                .getColumnIndex("event_time")));
        notificationDTO.setNotification_created_date(cursor.getString(cursor
                .getColumnIndex("created_date")));
        // Flags are read back as integers, and only the value 1 counts as true.
        notificationDTO.setNotification_read_status(cursor.getInt(cursor
                .getColumnIndex("read_status")) == 1);
        notificationDTO.setNotification_reply_status(cursor.getInt(cursor
                .getColumnIndex("reply_status")) == 1);
        // Any failure in this block stops the remaining setters but still returns the partly
        // filled DTO. The icon resource ID is set only if every confirmation column before it was
        // read.
        try {
            notificationDTO.set_AddEventCalender(cursor.getInt(cursor
                    .getColumnIndex("event_add_status")) == 1);
            notificationDTO.setConfirm_status(cursor.getInt(cursor
                    .getColumnIndex("confirmation_status")) == 1);
            notificationDTO.setConfirmation_1(cursor.getString(cursor
                    .getColumnIndex("confirmation_1")));
            notificationDTO.setConfirmation_2(cursor.getString(cursor
                    .getColumnIndex("confirmation_2")));
            notificationDTO.setConfirmation_3(cursor.getString(cursor
                    .getColumnIndex("confirmation_3")));
            notificationDTO.setConfirmation_4(cursor.getString(cursor
                    .getColumnIndex("confirmation_4")));
            notificationDTO.setConfirmation_5(cursor.getString(cursor
                    .getColumnIndex("confirmation_5")));
            notificationDTO.setConfirmation_replay(cursor.getString(cursor
                    .getColumnIndex("confirmation_reply")));
            notificationDTO.setIconResourceID(getNotificationIcon(notificationDTO.getNotification_icon()));

            // When the cursor has no image_url column, getColumnIndex returns -1 and the DTO's
            // image URL stays unset.
            int imageUrlIndex = cursor.getColumnIndex("image_url");
            if (imageUrlIndex > 0) {
                notificationDTO.setImage_url(cursor.getString(imageUrlIndex));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return notificationDTO;
    }

    /**
     * Deletes every row and returns true even when the table was already empty; false means an
     * SQLite exception was caught.
     */
    public boolean deleteAllNotification() {

        try {
            dbDAO.getWriteableDB().delete("notification",
                    null, null);
            return true;

        } catch (SQLiteConstraintException e) {

            e.printStackTrace();
        } catch (SQLiteException e) {

            e.printStackTrace();
        } finally {
            dbDAO.closeWriteableDB();
        }
        return false;
    }

    /**
     * Returns true only when at least one row with this notification_id was removed; zero matches
     * and caught exceptions both give false.
     */
    public boolean deleteNotification(int notification_id) {

        boolean returnValue = false;
        try {
            int count = dbDAO.getWriteableDB().delete("notification",
                    "notification_id = " + notification_id, null);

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
     * Returns rows newest first by notification_id and skips rows whose notification_id is 0.
     * Returns null, not an empty list, when no row matches or the query fails, so callers must
     * check for null.
     */
    public ArrayList<NotificationDTO> getAllNotifications() {

        Cursor cursor = null;
        ArrayList<NotificationDTO> notificationsArrayList = null;


        try {
            cursor = dbDAO.getDatabase().query(
                    "notification", null,
                    "notification_id !=  0", null, null, null,
                    "notification_id DESC");

            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    notificationsArrayList = new ArrayList<NotificationDTO>(
                            cursor.getCount());

                    do {
                        notificationsArrayList.add(cursorToNotification(cursor));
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

        return notificationsArrayList;
    }

    /**
     * Same as getAllNotifications, with the extra filter of one type ID; it also returns null on
     * no match.
     */
    public ArrayList<NotificationDTO> getAllNotificationsByTypeId(int notificationTypeId) {

        Cursor cursor = null;
        ArrayList<NotificationDTO> notificationsArrayList = null;

        try {
            cursor = dbDAO.getDatabase().query(
                    "notification", null,
                    "notification_type_id = " + notificationTypeId + " AND notification_id !=  0", null, null, null,
                    "notification_id DESC");

            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    notificationsArrayList = new ArrayList<NotificationDTO>(
                            cursor.getCount());

                    do {
                        notificationsArrayList.add(cursorToNotification(cursor));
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

        return notificationsArrayList;
    }

    /**
     * Counts every row, including those with notification_id 0 that the list queries leave out.
     * All rows are fetched and the cursor size is used as the count.
     */
    public int getAllNotificationsCount() {

        Cursor cursor = null;
        int notificationsCount = 0;

        try {
            cursor = dbDAO.getDatabase().query(
                    "notification", null,
                    null, null, null, null, null);

            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    notificationsCount = cursor.getCount();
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

        return notificationsCount;
    }

    /**
     * Returns the first matching row or null. If several rows share the ID, no ORDER BY is given,
     * so which row is returned is not defined.
     */
    public NotificationDTO getNotificationByNotificationId(int notification_id) {

        Cursor cursor = null;
        NotificationDTO notification = null;

        try {
            cursor = dbDAO.getDatabase().query(
                    "notification", null,
                    "notification_id = " + notification_id, null, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    notification = cursorToNotification(cursor);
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


        return notification;
    }

    /**
     * "all", in any case, counts unread rows with non-zero notification_id. Any other value is
     * bound as an exact icon match, and that branch does not skip notification_id 0. A null type
     * throws NullPointerException, which is not an SQLException and so is not caught.
     */
    public int getUnreadNotificationsCount(String type) {

        Cursor cursor = null;
        int notificationsCount = 0;

        try {
            if (type.equalsIgnoreCase("all")) {

                cursor = dbDAO.getDatabase().query("notification", null,
                        "read_status = 0 AND notification_id !=  0", null, null, null, null);

            } else {

                cursor = dbDAO.getDatabase().query("notification", null,
                        "read_status = 0 AND icon = ?", new String[]{type}, null, null, null);
            }

            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    notificationsCount = cursor.getCount();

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

        return notificationsCount;
    }

    public int getUnreadNotificationsCountICon(String icon) {

        Cursor cursor = null;

        try {
            cursor = dbDAO.getDatabase().rawQuery("select count(*) total_notifications, icon from notification group by icon ", null);
            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    do {
                        String strMessage = ":: " + cursor.getString(0) + " Type :: " + cursor.getString(cursor.getColumnIndex("icon"));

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

        return 0;
    }

    /**
     * Inserts unless a row with the same notification_id and the same group ID already exists. For
     * example, stored id 7 in group "A" and incoming id 7 in group "B" adds a second row for id 7.
     * Only the first row found by the lookup is compared.
     */
    public void inserIfNotExitsNotification(NotificationDTO notificationDTO) {
        NotificationDTO dto = getNotificationByNotificationId(
                notificationDTO.getNotifications_id());
        // TextUtils.equals treats two null group IDs as equal, so a repeat with no group is not
        // inserted again.
        if (dto == null ||
                !TextUtils.equals(dto.getNotification_group_id(), notificationDTO.getNotification_group_id()) ||
                dto.getNotifications_id() != notificationDTO.getNotifications_id()) {
            ContentValues values;
            try {
                values = notificationToContentValues(notificationDTO);

                values.remove("_id");

                dbDAO.getWriteableDB().insertOrThrow("notification", null, values);
            } catch (SQLiteConstraintException e) {

                e.printStackTrace();
            } catch (SQLiteException e) {

                e.printStackTrace();
            } finally {
                dbDAO.closeWriteableDB();
            }
        }

    }

    /**
     * Sets the confirmation flag and reply text on every row with this notification_id. Writing
     * notification_id with its own value leaves it unchanged. Returns true only if at least one
     * row changed.
     */
    public boolean updateConfirmStatusByNotificationId(
            boolean confirmStatus, int notificationId, String confirmReply) {
        ContentValues values = new ContentValues();
        values.put("notification_id", notificationId);
        values.put("confirmation_status", confirmStatus);
        values.put("confirmation_reply", confirmReply);
        int updateCount = 0;
        boolean returnValue = false;
        try {
            updateCount = dbDAO.getWriteableDB().update("notification",
                    values, "notification_id = ?",
                    new String[]{String.valueOf(notificationId)});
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

    /**
     * Records whether the event was added to the calendar, for all rows with this notification_id;
     * false means no row matched or an error was caught.
     */
    public boolean updateEventStatusByNotificationId(
            boolean eventAddStatus, int notificationId) {
        boolean returnValue = false;
        ContentValues values = new ContentValues();
        values.put("notification_id", notificationId);
        values.put("event_add_status", eventAddStatus);
        int updateCount = 0;
        try {
            updateCount = dbDAO.getWriteableDB().update("notification",
                    values, "notification_id = ?",
                    new String[]{String.valueOf(notificationId)});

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

    /**
     * Overwrites every column except _id on all rows matching the DTO's notification_id. A DTO
     * whose ID has no row updates nothing and returns false; it does not insert.
     */
    public boolean updateNotification(
            NotificationDTO notificationDTO) {
        boolean returnValue = false;
        ContentValues values;
        int updateCount = 0;
        try {
            values = notificationToContentValues(notificationDTO);
            values.remove("_id");
            updateCount = dbDAO.getWriteableDB().update("notification",
                    values, "notification_id = "
                            + notificationDTO.getNotifications_id(), null);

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

    /**
     * Marks matching rows read or unread. The unread counts above depend on read_status being 0.
     */
    public boolean updateNotificationReadStatusByNotificationId(
            boolean notificationReadStatus, int notificationId) {
        ContentValues values = new ContentValues();
        values.put("notification_id", notificationId);
        values.put("read_status", notificationReadStatus);
        int updateCount = 0;
        boolean returnValue = false;
        try {
            updateCount = dbDAO.getWriteableDB().update("notification",
                    values, "notification_id = ?",
                    new String[]{String.valueOf(notificationId)});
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
