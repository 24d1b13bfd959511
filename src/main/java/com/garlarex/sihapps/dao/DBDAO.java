/*
 * Wraps one DBHelper, built from the application context, in a lazily created singleton. Every
 * getter asks the helper for the database again before returning it. The transaction methods all
 * go through getWriteableDB, so beginTransaction, setTransactionSuccessful and endTransaction act
 * on the same writable database. Under SQLite's transaction rules, endTransaction commits only if
 * setTransactionSuccessful was called since beginTransaction.
 */
package com.garlarex.sihapps.dao;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.garlarex.sihapps.SIHApp;
import com.garlarex.sihapps.utils.DBHelper;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DBDAO {

    public static DBDAO sInstance;
    public final DBHelper dbHelper;
    public SQLiteDatabase database;
    public SQLiteDatabase writeableDatabase;

    public DBDAO() {
        this.dbHelper = DBHelper.getInstance(SIHApp.getAppContext());
    }


    /**
     * Synchronized so that two threads calling at the same moment cannot each create a DBDAO.
     */
    public static synchronized DBDAO getInstance() {
        if (sInstance == null) {
            sInstance = new DBDAO();
        }

        return sInstance;
    }

    private void open() {
        database = this.dbHelper.getReadableDatabase();
    }

    private synchronized void openWriteable() {
        writeableDatabase = this.dbHelper.getWritableDatabase();
    }

    public void beginTransaction() {
        getWriteableDB().beginTransaction();
    }

    public void close() {
        //nothing to be done here
    }

    public synchronized void closeWriteableDB() {
    }

    public SQLiteStatement compileStatement(String sql) {
        return getWriteableDB().compileStatement(sql);
    }

    public void endTransaction() {
        getWriteableDB().endTransaction();
        // closeWriteableDB has an empty body, so the writable database stays open after a
        // transaction ends.
        closeWriteableDB();
    }

    public SQLiteDatabase getDatabase() {

        open();
        return database;
    }

    public synchronized SQLiteDatabase getWriteableDB() {
        openWriteable();
        return writeableDatabase;
    }

    public boolean inCallerInTransaction() {
        return getWriteableDB().inTransaction();
    }



    /**
     * Hashes the bytes of input in the platform default charset and formats each digest byte as
     * two lowercase hex digits. The 16-byte digest therefore gives a 32-character string. For Byte
     * arguments, %02x formats negative values as unsigned, so -1 becomes "ff" and 10 becomes "0a".
     * A null input throws NullPointerException. An empty string is returned only if MD5 is
     * unavailable.
     */
    public String md5(String input) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(input.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuffer hexString = new StringBuffer();

            for (int i = 0; i < digest.getDigestLength(); i++) {
                hexString.append(String.format("%02x", messageDigest[i]));
            }

            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();

            return "";

        }
    }


    public void setTransactionSuccessful() {
        getWriteableDB().setTransactionSuccessful();
    }
}
