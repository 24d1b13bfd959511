/*
 * Stores and reads user rows in the SQLite table "user", mapping between UserDTO objects and its
 * columns. Writes build ContentValues through one of two mappers: a full one for inserts and
 * whole-row updates, and a narrower profile one. Reads turn each cursor row back into a UserDTO
 * through a single cursor mapper. Each insert, delete, query and update method opens the database
 * through the shared DBDAO, runs one statement or query, and closes it in a finally block, so no
 * connection or transaction spans two calls. Rows are matched by user_id, not _id.
 */
package com.garlarex.sihapps.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.garlarex.sihapps.models.UserDTO;

import java.util.ArrayList;

public class UserDAO {

    /**
     * Shared database helper from DBDAO.getInstance(). Reads go through getDatabase() and close();
     * writes go through getWriteableDB() and closeWriteableDB().
     */
    public final DBDAO dbDAO;

    public UserDAO() {
        dbDAO = DBDAO.getInstance();
    }

    /**
     * Copies the row at the cursor's current position into a new UserDTO, looking up each column
     * by name. The cursor must already sit on a row, which the callers ensure with moveToFirst or
     * moveToNext. Columns before the try block are read unconditionally.
     */
    private UserDTO cursorToUser(Cursor cursor) {

        UserDTO userDTO = new UserDTO();
        userDTO.set_id(cursor.getInt(cursor.getColumnIndex("_id")));
        userDTO.setUser_id(cursor.getInt(cursor.getColumnIndex("user_id")));
        userDTO.setUser_role_id(cursor.getInt(cursor.getColumnIndex("user_role_id")));
        userDTO.setUser_first_name(cursor.getString(cursor.getColumnIndex("user_first_name")));
        userDTO.setUser_middle_name(cursor.getString(cursor.getColumnIndex("user_middle_name")));
        userDTO.setUser_last_name(cursor.getString(cursor.getColumnIndex("user_last_name")));
        userDTO.setUser_dob(cursor.getString(cursor.getColumnIndex("user_dob")));
        userDTO.setUser_address(cursor.getString(cursor.getColumnIndex("user_address")));
        userDTO.setUser_city(cursor.getString(cursor.getColumnIndex("user_city")));
        userDTO.setUser_state(cursor.getString(cursor.getColumnIndex("user_state")));
        userDTO.setUser_zipcode(cursor.getString(cursor.getColumnIndex("user_zipcode")));
        userDTO.setUser_contact_no(cursor.getString(cursor.getColumnIndex("user_contact_no")));
        userDTO.setUser_gender(cursor.getString(cursor.getColumnIndex("user_gender")));
        userDTO.setUser_email_id(cursor.getString(cursor.getColumnIndex("user_email_id")));
        userDTO.setUser_facebook_email_id(cursor.getString(cursor.getColumnIndex("user_facebook_email_id")));
        userDTO.setUser_twitter_email_id(cursor.getString(cursor.getColumnIndex("user_twitter_email_id")));
        userDTO.setUser_role_title(cursor.getString(cursor.getColumnIndex("user_role_title")));
        userDTO.setIs_user_self_enrolled(cursor.getString(cursor.getColumnIndex("is_user_self_enrolled")));
        userDTO.setUser_team_id(cursor.getString(cursor.getColumnIndex("user_team_id")));
        userDTO.setUser_college_id(cursor.getString(cursor.getColumnIndex("user_college_id")));
        userDTO.setUser_college_name(cursor.getString(cursor.getColumnIndex("user_college_id")));
        userDTO.setUser_ministry_id(cursor.getString(cursor.getColumnIndex("user_ministry_id")));
        userDTO.setUser_fcm_id(cursor.getString(cursor.getColumnIndex("user_fcm_id")));
        userDTO.setUser_created_at(cursor.getString(cursor.getColumnIndex("user_created_at")));
        userDTO.setUser_modified_at(cursor.getString(cursor.getColumnIndex("user_modified_at")));
        userDTO.set_user_everified(cursor.getString(cursor.getColumnIndex("user_everified")));

        // Any exception thrown by a lookup or read in this block is printed. Fields set before the
        // failure stay on the DTO, the rest keep their defaults, and the partly filled DTO is
        // still returned.
        try{

            userDTO.setUser_country(cursor.getString(cursor.getColumnIndex("user_country")));
            userDTO.setUser_devicemodel(cursor.getString(cursor.getColumnIndex("user_devicemodel")));
            userDTO.setUser_osversion(cursor.getString(cursor.getColumnIndex("user_osversion")));
            userDTO.setUser_latitude(cursor.getDouble(cursor.getColumnIndex("latitude")));
            userDTO.setUser_longitude(cursor.getDouble(cursor.getColumnIndex("longitude")));
            // user_backverified goes through getBoolean, so a NULL or 0 value becomes false and
            // any other number becomes true.
            userDTO.set_user_backverified(getBoolean(cursor, cursor.getColumnIndex("user_backverified")));

            int colFacebookID = cursor.getColumnIndex("facebook_id");
            int colTwitterUserName = cursor.getColumnIndex("twitter_username");

            // getColumnIndex returns -1 for a column that is not in the result set, so these two
            // columns are read only when the lookup gives a positive index.
            if(colFacebookID > 0)
            {
                userDTO.setUser_facebook_id(cursor.getString(colFacebookID));
            }

            if(colTwitterUserName > 0)
            {
                userDTO.setTwitter_UserName(cursor.getString(colTwitterUserName));
            }

        }catch(Exception e )
        {
            e.printStackTrace();
        }

        return userDTO;
    }

    /**
     * Builds values for a profile edit: names, city, state, contact number, gender, role title,
     * college id, FCM id, country and coordinates. user_modified_at is set to the current epoch
     * milliseconds rather than taken from the DTO. Dob, address, emails, verification flags and
     * similar columns are left out, so an update with these values leaves them untouched. A null
     * DTO throws NullPointerException.
     */
    private ContentValues userProfileToContentValues(UserDTO userDTO) {
        ContentValues contentValues = new ContentValues();
        if (userDTO != null) {
            contentValues.put("_id", userDTO.get_id());
            contentValues.put("user_id", userDTO.getUser_id());
            contentValues.put("user_role_id", userDTO.getUser_role_id());
            contentValues.put("user_first_name", userDTO.getUser_first_name());
            contentValues.put("user_middle_name", userDTO.getUser_middle_name());
            contentValues.put("user_last_name", userDTO.getUser_last_name());
            contentValues.put("user_city", userDTO.getUser_city());
            contentValues.put("user_state", userDTO.getUser_state());
            contentValues.put("user_contact_no", userDTO.getUser_contact_no());
            contentValues.put("user_gender", userDTO.getUser_gender());
            contentValues.put("user_role_title", userDTO.getUser_role_title());
            contentValues.put("user_college_id", userDTO.getUser_college_id());
            contentValues.put("user_fcm_id", userDTO.getUser_fcm_id());
            contentValues.put("user_modified_at", System.currentTimeMillis());
            contentValues.put("user_country", userDTO.getUser_country());
            contentValues.put("latitude", userDTO.getUser_latitude());
            contentValues.put("longitude", userDTO.getUser_longitude());
            return contentValues;
        }
        throw new NullPointerException("userDTO null.");
    }

    /**
     * Builds the full column set used for inserts and whole-row updates. _id is copied from the
     * DTO, and addUser, updateUser and updateUserEmailVerification all remove it before writing. A
     * null DTO throws NullPointerException.
     */
    private ContentValues userToContentValues(UserDTO userDTO) {
        ContentValues contentValues = new ContentValues();
        if (userDTO != null) {
            contentValues.put("_id", userDTO.get_id());
            contentValues.put("user_id", userDTO.getUser_id());
            contentValues.put("user_role_id", userDTO.getUser_role_id());
            contentValues.put("user_first_name", userDTO.getUser_first_name());
            contentValues.put("user_middle_name", userDTO.getUser_middle_name());
            contentValues.put("user_last_name", userDTO.getUser_last_name());
            contentValues.put("user_dob", userDTO.getUser_dob());
            contentValues.put("user_address", userDTO.getUser_address());
            contentValues.put("user_city", userDTO.getUser_city());
            contentValues.put("user_state", userDTO.getUser_state());
            contentValues.put("user_zipcode", userDTO.getUser_zipcode());
            contentValues.put("user_contact_no", userDTO.getUser_contact_no());
            contentValues.put("user_gender", userDTO.getUser_gender());
            contentValues.put("user_email_id", userDTO.getUser_email_id());
            contentValues.put("user_facebook_email_id", userDTO.getUser_facebook_email_id());
            contentValues.put("user_twitter_email_id", userDTO.getUser_twitter_email_id());
            contentValues.put("user_role_title", userDTO.getUser_role_title());
            contentValues.put("is_user_self_enrolled", userDTO.getIs_user_self_enrolled());
            contentValues.put("user_team_id", userDTO.getUser_team_id());
            contentValues.put("user_college_id", userDTO.getUser_college_name());
            contentValues.put("user_ministry_id", userDTO.getUser_ministry_id());
            contentValues.put("user_fcm_id", userDTO.getUser_fcm_id());
            // created_at is stamped with the current time on every build. updateUser and
            // updateUserEmailVerification remove it so an existing row keeps its creation time.
            contentValues.put("user_created_at", System.currentTimeMillis());
            contentValues.put("user_modified_at", System.currentTimeMillis());
            contentValues.put("user_everified", userDTO.get_user_everified());
            // The boolean is bound by SQLite as 1 or 0, which is what getBoolean later reads back.
            contentValues.put("user_backverified", userDTO.isUser_backverified());
            contentValues.put("user_country", userDTO.getUser_country());
            contentValues.put("latitude", userDTO.getUser_latitude());
            contentValues.put("longitude", userDTO.getUser_longitude());
            contentValues.put("facebook_id", userDTO.get_FacebookID());
            contentValues.put("twitter_username", userDTO.getUser_twitter_id());
            return contentValues;
        }
        throw new NullPointerException("userDTO null.");
    }

    /**
     * Inserts a new user row. If insertOrThrow reports a constraint violation, the same DTO is
     * written through updateUser instead, which matches on user_id. For a row the constraints
     * reject as already present, this call therefore behaves as an update.
     */
    public void addUser(UserDTO user) {
        try {
            ContentValues initialValues = userToContentValues(user);
            // Let the database assign the _id column.
            initialValues.remove("_id");
            this.dbDAO.getWriteableDB().insertOrThrow("user", null, initialValues);
        } catch (SQLiteConstraintException scex) {
            scex.printStackTrace();
            // updateUser opens and closes the writeable database itself. The finally block below
            // then calls closeWriteableDB once more.
            updateUser(user);
        } catch (SQLiteException sqlEx) {
            // Other SQLite errors are printed and the method returns normally, with no result for
            // the caller to inspect.
            sqlEx.printStackTrace();
        } finally {
            this.dbDAO.closeWriteableDB();
        }
    }

    /**
     * Deletes every row whose user_id equals the argument. Returns true when at least one row was
     * removed, and false when none matched or a SQLite error was caught.
     */
    public boolean deleteUser(int user_id) {
        boolean result = false;
        try {
            if (0 < this.dbDAO.getWriteableDB().delete("user", "user_id = " + user_id, null)) {
                result = true;
            }
        } catch (SQLiteConstraintException scex) {
            scex.printStackTrace();
        } catch (SQLiteException sqlEx) {
            sqlEx.printStackTrace();
        } finally {
            this.dbDAO.closeWriteableDB();
        }
        return result;
    }

    /**
     * Returns every row of the user table as a UserDTO, in the order SQLite yields them. The
     * result is null, not an empty list, when the table has no rows or the query throws a
     * SQLException, so callers must check for null.
     */
    public ArrayList<UserDTO> getAllUsers() {

        Cursor cursor = null;
        ArrayList<UserDTO> userList = null;
        try {
            SQLiteDatabase db = this.dbDAO.getDatabase();
            cursor = db.query("user", null, null, null, null, null, null);
            if (cursor != null) {

                if (cursor.getCount() > 0) {
                    if (cursor.moveToFirst()) {
                        // Sized to the row count so the list never has to grow during the loop.
                        userList = new ArrayList<>(cursor.getCount());

                        do {
                            UserDTO currentUser = cursorToUser(cursor);
                            userList.add(currentUser);

                        } while (cursor.moveToNext());

                    }
                }
            }
        } catch (SQLException sqlEx) {
            sqlEx.printStackTrace();
        } finally {

            if (cursor != null) {

                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }
            // Cursor and database are both closed on every path, including after a caught
            // SQLException.
            this.dbDAO.close();

        }
        return userList;
    }

    /**
     * Returns first and last name joined by one space for each row. Like getAllUsers, it gives
     * null when the table is empty or the query fails.
     */
    public ArrayList<String> getAllUsersNameList() {

        Cursor cursor = null;
        ArrayList<String> userList = null;
        try {
            SQLiteDatabase db = this.dbDAO.getDatabase();
            cursor = db.query("user", new String[] {"user_first_name","user_last_name"}, null, null, null, null, null);
            if (cursor != null) {

                if (cursor.getCount() > 0) {
                    if (cursor.moveToFirst()) {
                        userList = new ArrayList<>(cursor.getCount());

                        do {

                            // Columns 0 and 1 follow the projection order above. A NULL part is
                            // concatenated as the text null, so a row with first name Ana and no
                            // last name gives "Ana null".
                            String user_name = cursor.getString(0) +" "+cursor.getString(1) ;
                            userList.add(user_name);

                        } while (cursor.moveToNext());

                    }
                }
            }
        } catch (SQLException sqlEx) {
            sqlEx.printStackTrace();
        } finally {

            if (cursor != null) {

                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }
            this.dbDAO.close();

        }
        return userList;
    }

    /**
     * Reads an integer column as a boolean: NULL gives false, 0 gives false, and any other value,
     * such as 1 or 2, gives true. The index must be valid; cursorToUser supplies it from
     * getColumnIndex.
     */
    public boolean getBoolean(final Cursor cursor, final int columnIndex) {
        return !cursor.isNull(columnIndex) && cursor.getShort(columnIndex) != 0;
    }

    /**
     * Loads the user with this user_id, taking only the first row if several match. Returns null
     * when no row matches or the query throws a SQLException.
     */
    public UserDTO getUserByUserId(int userId) {

        UserDTO userDTO = null;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = this.dbDAO.getDatabase();
            cursor = db.query("user", null, "user_id = " + userId, null, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    userDTO = cursorToUser(cursor);
                }
            }
        } catch (SQLException sqlEx) {
            sqlEx.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            this.dbDAO.close();
        }
        return userDTO;
    }

    /**
     * Reads only the user_role_title column of the first row with this user_id. A null result
     * means there is no such row, the title is NULL, or a SQL error was caught.
     */
    public String getUserRoleByUserId(int userId) {

        String userRole = null;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = this.dbDAO.getDatabase();
            cursor = db.query("user", new String[]{"user_role_title"}, "user_id = " + userId, null, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    userRole = cursor.getString(0);
                }
            }
        } catch (SQLException sqlEx) {
            sqlEx.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            this.dbDAO.close();
        }
        return userRole;
    }


    /**
     * Overwrites the rows for user.getUser_id() with every column from userToContentValues except
     * _id and user_created_at. Returns true if at least one row changed. A null user makes
     * userToContentValues throw NullPointerException, which is not caught here and reaches the
     * caller after the finally block closes the database.
     */
    public boolean updateUser(UserDTO user) {
        int userUpdated = 0;
        boolean result = false;
        try {
            ContentValues initialValues = userToContentValues(user);
            initialValues.remove("_id");
            initialValues.remove("user_created_at");
            userUpdated = this.dbDAO.getWriteableDB().update("user", initialValues, "user_id = " + user.getUser_id(), null);
            if (userUpdated > 0) {
                result = true;
            }
        } catch (SQLiteException sqlEx) {
            sqlEx.printStackTrace();
        } finally {
            this.dbDAO.closeWriteableDB();
        }
        return result;
    }

    /**
     * Writes every column from userToContentValues except _id and user_created_at for rows with this
     * user_id, and reports true if any row changed.
     */
    public boolean updateUserEmailVerification(UserDTO user) {
        int userUpdated = 0;
        boolean result = false;
        try {
            ContentValues initialValues = userToContentValues(user);
            initialValues.remove("_id");
            initialValues.remove("user_created_at");
            initialValues.put("user_everified", user.get_user_everified());
            userUpdated = this.dbDAO.getWriteableDB().update("user", initialValues, "user_id = " + user.getUser_id(), null);
            if (userUpdated > 0) {
                result = true;
            }
        } catch (SQLiteException sqlEx) {
            sqlEx.printStackTrace();
        } finally {
            this.dbDAO.closeWriteableDB();
        }
        return result;
    }

    /**
     * Sets only the Facebook email and Facebook id columns on rows with this user_id, leaving
     * every other column as it is. The id is passed as a bound argument to the ? placeholder,
     * converted to its decimal string. Returns true when at least one row changed, and false when
     * none matched or a SQLite error was caught.
     */
    public boolean updateUserFacebookID(String faceBookID,String faceBookEmailID,int user_id) {
        int userUpdated = 0;
        boolean result = false;
        String[] args = new String[] { String.valueOf(user_id) };
        ContentValues values = new ContentValues();
        try {
            // A null argument is stored as NULL, clearing that column.
            values.put("user_facebook_email_id", faceBookEmailID);
            values.put("facebook_id", faceBookID);
            userUpdated = this.dbDAO.getWriteableDB().update("user", values, "user_id = ?", args);
            if (userUpdated > 0) {
                result = true;
            }
        } catch (SQLiteException sqlEx) {
            sqlEx.printStackTrace();
        } finally {
            this.dbDAO.closeWriteableDB();
        }
        return result;
    }

    /**
     * Applies the narrower values from userProfileToContentValues, so only those columns change,
     * including the fresh user_modified_at. Returns true when a row with this user_id was updated.
     * A null user throws NullPointerException from the mapper, which is not caught here.
     */
    public boolean updateUserProfile(UserDTO user) {
        int userUpdated = 0;
        boolean result = false;
        try {
            ContentValues initialValues = userProfileToContentValues(user);
            initialValues.remove("_id");
            initialValues.remove("user_created_at");
            userUpdated = this.dbDAO.getWriteableDB().update("user", initialValues, "user_id = " + user.getUser_id(), null);
            if (userUpdated > 0) {
                result = true;
            }
        } catch (SQLiteException sqlEx) {
            sqlEx.printStackTrace();
        } finally {
            this.dbDAO.closeWriteableDB();
        }
        return result;
    }

    /**
     * Works like updateUserFacebookID but for Twitter: writes user_twitter_email_id and
     * twitter_username for this user_id through a bound argument. Returns true when at least one
     * row changed.
     */
    public boolean updateUserTwitterID(String twitterID,String twitterEmailID,int user_id) {
        int userUpdated = 0;
        boolean result = false;
        String[] args = new String[] { String.valueOf(user_id) };
        ContentValues values = new ContentValues();
        try {
            values.put("user_twitter_email_id", twitterEmailID);
            values.put("twitter_username", twitterID);
            userUpdated = this.dbDAO.getWriteableDB().update("user", values, "user_id = ?", args);
            if (userUpdated > 0) {
                result = true;
            }
        } catch (SQLiteException sqlEx) {
            sqlEx.printStackTrace();
        } finally {
            this.dbDAO.closeWriteableDB();
        }
        return result;
    }
}
