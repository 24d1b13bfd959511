/*
 * Counts rows in five tables with a single query run through the shared DBDAO. The query
 * cross-joins five single-row count subqueries, so it always yields exactly one row with one
 * column per count. getEntitiesCount reads those columns into a list, and logEntitiesCount runs
 * the same query without reading any values. Both methods close their cursor in a finally block.
 */
package com.garlarex.sihapps.dao;

import android.database.Cursor;

import java.util.ArrayList;

public class GeneralLogDAO {

    public static final String LOGTAG = "GeneralLogDAO";

    public DBDAO dbDAO;

    public static final String DATA_COUNT =
            "select * from (" +
                    "select count(*) total_user from user ) " +
                    "\n" +
                    "," +
                    "\n" +
                    "(select count(*) total_notifications from notification) " +
                    "\n" +
                    "," +
                    "\n" +
                    "(select count(*) total_notification_types from notification_type) " +
                    "\n" +
                    "," +
                    "\n" +
                    "(select count(*) total_notification_groups from notification_group) " +
                    "\n" +
                    "," +
                    "\n" +
                    "(select count(*) total_user_groups from user_role) " +
                    "\n";


    public GeneralLogDAO() {

        dbDAO = DBDAO.getInstance();

    }

    /**
     * The list holds five counts in this order: users, notifications, notification types,
     * notification groups and user roles.
     */
    public ArrayList<Integer> getEntitiesCount() {

        ArrayList<Integer> dataCountArray = new ArrayList<>(5);

        Cursor c;
        c = dbDAO.getDatabase().rawQuery(DATA_COUNT, null);

        try {

            // A count subquery always returns one row, so moveToFirst finds a row here even when
            // every table is empty. In that case every count is 0.
            c.moveToFirst();
            dataCountArray.add(c.getInt(c.getColumnIndex("total_user")));
            dataCountArray.add(c.getInt(c.getColumnIndex("total_notifications")));
            dataCountArray.add(c.getInt(c.getColumnIndex("total_notification_types")));
            dataCountArray.add(c.getInt(c.getColumnIndex("total_notification_groups")));
            dataCountArray.add(c.getInt(c.getColumnIndex("total_user_groups")));

        } finally {

            if (!c.isClosed()) {
                c.close();
            }

            // DBDAO.close has an empty body, so the readable database stays open after this call.
            dbDAO.close();

        }

        return dataCountArray;
    }


    public void logEntitiesCount() {
        Cursor c;
        c = dbDAO.getDatabase().rawQuery(DATA_COUNT, null);

        try {

            c.moveToFirst();

        } finally {

            if (!c.isClosed()) {
                c.close();
            }

            dbDAO.close();

        }
    }


}
