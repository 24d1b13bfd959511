/*
 * Stateless static helpers with no shared fields; each call works only on its arguments. Several
 * of them (the network check, the calendar entry and the image save without a context) fetch
 * SIHApp.getAppContext, so they work only after the application's onCreate has run. Date text is
 * always formatted and parsed with Locale.ENGLISH and the default time zone.
 */
package com.garlarex.sihapps.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.CalendarContract;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.garlarex.sihapps.R;
import com.garlarex.sihapps.SIHApp;
import com.garlarex.sihapps.constants.Constants;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;

/**
 * Static helpers shared by the screens: network check, input checks, toasts, dates, images,
 * fragment switching and calendar entries.
 */
public class GeneralUtils {

    public static boolean haveNetworkConnection() {
        ConnectivityManager connectivityManager = (ConnectivityManager) SIHApp.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager is treated as offline. isConnected is false while a
        // network is still connecting.
        NetworkInfo networkInfo = connectivityManager != null ? connectivityManager.getActiveNetworkInfo() : null;
        return networkInfo != null && networkInfo.isConnected();
    }

    public static boolean isValidEmail(String email) {
        // Null or empty input returns false before the pattern is tried.
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    // Digits only, without the country code: 7 to 13 of them.
    public static boolean isValidMobile(String mobile) {
        // matches() must cover the whole string. "9876543210" passes, while "98765 43210" fails on
        // the space and "+919876543210" fails on the "+".
        return mobile != null && mobile.matches("[0-9]{7,13}");
    }

    public static boolean isValidUrl(String url) {
        // Null or empty input returns false. Patterns.WEB_URL also accepts a host without a
        // scheme.
        return !TextUtils.isEmpty(url) && Patterns.WEB_URL.matcher(url).matches();
    }

    public static void showWarningToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Same as showWarningToast apart from the longer duration.
     */
    public static void showWarningToastLong(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    public static void hideKeyboard(Context context) {
        // Only an Activity has a window to hide the keyboard from; other contexts are ignored.
        if (!(context instanceof Activity)) {
            return;
        }
        Activity activity = (Activity) context;
        // When nothing has focus, the decor view's window token is used so the keyboard can still
        // be hidden.
        View view = activity.getCurrentFocus() != null ? activity.getCurrentFocus() : activity.getWindow().getDecorView();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    // Replaces the fragment shown in the home container, keeping it on the back stack if asked.
    public static void initFragment(FragmentActivity activity, Fragment fragment, String tag, boolean addToBackStack) {
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        // Replace removes whatever fragment the container holds. The tag lets findFragmentByTag
        // find the new one, and it also names the back-stack entry.
        transaction.replace(R.id.layout_home_container, fragment, tag);
        if (addToBackStack) {
            transaction.addToBackStack(tag);
        }
        // commit is asynchronous, and it throws IllegalStateException if the activity has already
        // saved its state.
        transaction.commit();
    }

    public static String getCurrentDateTimeString() {
        return getMillisecondsToDateTimeString(System.currentTimeMillis(), Constants.DD_MMM_YYYY_HH_MM_A_FORMAT);
    }

    public static String getMillisecondsToDateTimeString(long milliseconds, String format) {
        // A new formatter is made on each call because SimpleDateFormat keeps internal state
        // between uses. Locale.ENGLISH keeps month names and AM/PM in English on any device
        // language.
        return new SimpleDateFormat(format, Locale.ENGLISH).format(new Date(milliseconds));
    }

    // 0 when the text does not match the format.
    public static long getDateTimeStringToMilliseconds(String dateTime, String format) {
        try {
            // parse(String) needs only a leading match, so any text after the matched part is
            // ignored.
            return new SimpleDateFormat(format, Locale.ENGLISH).parse(dateTime).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            return 0;
        }
    }

    // A code of the given number of random digits.
    public static String getRandomOTP(int length) {
        // Each position is an independent digit from 0 to 9, so leading zeros are kept. For
        // example, length 4 can give "0371", and length 0 gives "".
        Random random = new Random();
        StringBuilder otp = new StringBuilder();
        for (int i = 0; i < length; i++) {
            otp.append(random.nextInt(10));
        }
        return otp.toString();
    }

    // The drawable as JPEG bytes, for the multipart upload.
    public static byte[] getFileDataFromDrawable(Context context, Drawable drawable) {
        Bitmap bitmap;
        // A BitmapDrawable's own bitmap is used as it is. Any other drawable is drawn into a new
        // ARGB_8888 bitmap.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        } else {
            // Drawables with no intrinsic size report -1, and createBitmap rejects sizes below 1,
            // so each side is clamped to at least 1.
            bitmap = Bitmap.createBitmap(Math.max(drawable.getIntrinsicWidth(), 1), Math.max(drawable.getIntrinsicHeight(), 1), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        }
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        // Quality 80 of 100. JPEG has no alpha channel, so transparent areas do not survive.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, outputStream);
        return outputStream.toByteArray();
    }

    /**
     * Saves the bitmap as app_Images/JPEG_<name>.png in the app's private files (the path the
     * image screens check before downloading) and returns its file Uri, or null on failure.
     */
    public static Uri saveImageToInternalStorage(Bitmap bitmap, String name, Context context) {
        // A null context falls back to the application context.
        Context ctx = context != null ? context : SIHApp.getAppContext();
        File directory = new ContextWrapper(ctx).getDir("Images", Context.MODE_PRIVATE);
        // Saving again under the same name overwrites the earlier file.
        File file = new File(directory, "JPEG_" + name + ".png");
        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(file);
            // PNG is lossless, so the quality value 100 has no effect on it.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                // The stream is closed on both the success and the failure path.
                if (outputStream != null) outputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return Uri.fromFile(file);
    }

    /**
     * Inserts a one-hour event starting at date into the first calendar on the device (id 1 when
     * none can be read). Needs the WRITE_CALENDAR permission; a failure is only logged.
     */
    public static void addEntryInCalendar(Date date, String title, String description) {
        ContentResolver contentResolver = SIHApp.getAppContext().getContentResolver();
        try {
            long calendarId = 1;
            // No selection or sort order is given, so the calendar used is the provider's first
            // row.
            Cursor cursor = contentResolver.query(CalendarContract.Calendars.CONTENT_URI,
                    new String[]{CalendarContract.Calendars._ID}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    calendarId = cursor.getLong(0);
                }
                // The cursor is closed as soon as the id has been read.
                cursor.close();
            }
            ContentValues values = new ContentValues();
            values.put(CalendarContract.Events.CALENDAR_ID, calendarId);
            values.put(CalendarContract.Events.TITLE, title);
            values.put(CalendarContract.Events.DESCRIPTION, description);
            values.put(CalendarContract.Events.DTSTART, date.getTime());
            // 60 * 60 * 1000 = 3600000 ms, so every entry is one hour long.
            values.put(CalendarContract.Events.DTEND, date.getTime() + 60 * 60 * 1000L);
            // The calendar provider requires a time zone for events that are not all-day.
            values.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
            contentResolver.insert(CalendarContract.Events.CONTENT_URI, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
