/*
 * Exercises SendNotificationFragment as the admin against the test backend: filling title,
 * message, type, date, time, groups, confirmations and photo through the fragment's fields, then
 * checking field errors, toasts and the row the backend stored. Photos come either from the
 * camera, whose output file the test writes before answering the intent, or from the gallery
 * through the MediaStore provider registered under the real media authority. openForm must run
 * first in each test, since it registers that provider and grants permissions before logging in.
 * The first test also follows delivery: a mentor who syncs sees the event, its time and the
 * downloaded photo.
 */
package com.garlarex.sihapps;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import com.garlarex.sihapps.models.NotificationDTO;
import com.garlarex.sihapps.viewcontrollers.HomeActivity;
import com.garlarex.sihapps.viewcontrollers.fragments.NotificationFragment;
import com.garlarex.sihapps.viewcontrollers.fragments.SendNotificationFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;

import javax.imageio.ImageIO;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The admin sends a notification (with a photo by multipart, without by JSON); validateData's refusals. */
public class SendNotificationTest extends AppTestBase {

    /**
     * Host stand-in for the device's media store, which Robolectric lacks: Android scans the camera's
     * output file (file Uris of apps targeting below R) and the gallery answers with one picture.
     */
    public static class MediaStore extends ContentProvider {
        /**
         * Set by the gallery test before the pick; query hands out its path as the picked image's
         * data.
         */
        static File picture;

        /**
         * Ignores method and extras and wraps path as a file Uri under EXTRA_STREAM.
         */
        public Bundle call(String method, String path, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
            return out;
        }

        public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
            // The six values fill whatever columns were asked for, in order; MatrixCursor.addRow
            // throws if the requested column count differs from six.
            MatrixCursor row = new MatrixCursor(columns);
            row.addRow(new Object[]{7, picture.getPath(), "image/png", "0", "Poster.png", "Pictures"});
            return row;
        }

        public boolean onCreate() {
            // Returning true marks the provider as loaded.
            return true;
        }

        public String getType(Uri uri) {
            return null;
        }

        /**
         * Writes are not served: insert returns null, and delete and update report zero rows.
         */
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String where, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String where, String[] args) {
            return 0;
        }
    }

    static SendNotificationFragment openForm() throws Exception {
        // Registered under the platform media authority, so the app's media queries and calls
        // reach this class.
        Robolectric.setupContentProvider(MediaStore.class, android.provider.MediaStore.AUTHORITY);
        // Granted before login so the photo options run as if the user had already allowed them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        HomeActivity home = logIn(BackendServer.ADMIN_EMAIL, BackendServer.ADMIN_PASSWORD);
        return (SendNotificationFragment) openTile(home, R.string.send_notification);
    }

    static void type(SendNotificationFragment send, String type) {
        // Selects by index in the fragment's notificationTypeList, which relies on that list
        // matching the spinner's order.
        send.spn_notification_type.setSelection(send.notificationTypeList.indexOf(type));
    }

    static void pickDate(SendNotificationFragment send, Calendar when) {
        send.edt_date.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar months are 0-based on both sides, so MONTH passes through unchanged.
        picker.updateDate(when.get(Calendar.YEAR), when.get(Calendar.MONTH), when.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the dialog's listener write the field before the next step reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void pickTime(SendNotificationFragment send, int hour, int minute) {
        send.edt_time.performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        // E.g. (12, 5) is shown as "12:05 PM", as the first test asserts.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static CheckBox group(SendNotificationFragment send, String name) {
        return box(send.layout_notification_groups, name);
    }

    static CheckBox box(ViewGroup layout, String name) {
        // Groups are laid out as rows of CheckBoxes, so both levels are searched; a name missing
        // from every row fails the test.
        for (int row = 0; row < layout.getChildCount(); row++) {
            ViewGroup boxes = (ViewGroup) layout.getChildAt(row);
            for (int i = 0; i < boxes.getChildCount(); i++) {
                CheckBox box = (CheckBox) boxes.getChildAt(i);
                if (box.getText().toString().equals(name)) {
                    return box;
                }
            }
        }
        throw new AssertionError("no box " + name);
    }

    /** Taps Send and returns what the form answers: the first field error, else the latest toast. */
    static String send(SendNotificationFragment send) {
        // Toast and errors are cleared first so a message left from an earlier tap cannot be
        // returned.
        ShadowToast.reset();
        send.edt_title.setError(null);
        send.edt_message.setError(null);
        send.edt_date.setError(null);
        send.edt_time.setError(null);
        send.btnSendNotification.performClick();
        // Errors are read in the fixed order title, date, time, message, and only the first
        // non-null one is returned.
        for (CharSequence error : new CharSequence[]{send.edt_title.getError(), send.edt_date.getError(),
                send.edt_time.getError(), send.edt_message.getError()}) {
            if (error != null) {
                return error.toString();
            }
        }
        return ShadowToast.getTextOfLatestToast();
    }

    /** Picks "Take Photo" and answers the camera intent with a picture written to the file it asked for. */
    static void takePhoto(SendNotificationFragment send) throws Exception {
        send.addPhotoButton.performClick();
        // Item 0 of the photo chooser takes a picture; item 1, used in the gallery test, picks an
        // existing one.
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowActivity home = shadowOf(send.getActivity());
        ShadowActivity.IntentForResult camera = home.getNextStartedActivityForResult();
        // The target file comes from the camera intent's EXTRA_OUTPUT; its folder may not exist
        // yet, so it is created.
        File file = new File(((Uri) camera.intent.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT)).getPath());
        file.getParentFile().mkdirs();
        // A 40x30 JPEG, wider than tall, which the mentor test later looks for in the displayed
        // bitmap.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", file);
        // Null data: the photo is reported through the output file, not the result intent.
        home.receiveResult(camera.intent, Activity.RESULT_OK, null);
        // Clearing the started activities lets a second takePhoto find its own camera intent.
        home.clearNextStartedActivities();
    }

    /** Picks "Take Photo" and answers the camera intent with the given result. */
    static void answerCamera(SendNotificationFragment send, int resultCode, Intent data) {
        send.addPhotoButton.performClick();
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowActivity home = shadowOf(send.getActivity());
        // Only the next started activity is answered; data is passed as given, e.g. null for a
        // cancel.
        home.receiveResult(home.getNextStartedActivityForResult().intent, resultCode, data);
    }

    /** Sends the form to the College SPOCs under a new title and returns the row the backend stored. */
    static JSONObject sendToSpocs(SendNotificationFragment send) throws Exception {
        String title = "Notice " + System.nanoTime();
        send.edt_title.setText(title);
        send.edt_message.setText("Will you come?");
        group(send, "College SPOCs").performClick();
        send.btnSendNotification.performClick();
        waitUntil(() -> "Notification sent successfully".equals(ShadowToast.getTextOfLatestToast()));
        // Reads back the rows for role 5 with user -1 and keeps the last one with this title, or
        // null if none matches.
        JSONArray rows = post("notification/getAllNotifications", "{\"user_id\":-1,\"user_role_id\":5}").getJSONArray("data");
        JSONObject sent = null;
        for (int i = 0; i < rows.length(); i++) {
            if (rows.getJSONObject(i).getString("notification_title").equals(title)) {
                sent = rows.getJSONObject(i);
            }
        }
        return sent;
    }

    @Test
    public void adminSendsAnEventWithAPhotoAndAMentorGetsIt() throws Exception {
        SendNotificationFragment send = openForm();
        String title = "Demo day " + System.nanoTime();
        type(send, "EVENT");
        send.edt_title.setText(title);
        send.edt_message.setText("Bring your laptops");
        Calendar when = Calendar.getInstance();
        when.add(Calendar.DAY_OF_MONTH, 7);
        pickDate(send, when);
        pickTime(send, 12, 5);
        // The picked 12:05 is shown in 12-hour form.
        assertEquals("12:05 PM", send.edt_time.getText().toString());
        group(send, "Mentor").performClick();
        takePhoto(send);
        // A second photo replaces the first, and the preview must still hold a bitmap.
        takePhoto(send);
        assertTrue(send.photoImageView.getDrawable() instanceof BitmapDrawable);
        send.btnSendNotification.performClick();
        waitUntil(() -> "Notification sent successfully".equals(ShadowToast.getTextOfLatestToast()));

        // Role 7 receives what was sent to the Mentor group.
        HomeActivity mentor = NotificationsTest.logInSynced(registerOnBackend("Mentor", 7, "Goa"));
        NotificationFragment list = (NotificationFragment) openTile(mentor, R.string.notifications_label);
        int row = NotificationsTest.titles(list).indexOf(title);
        NotificationDTO got = list.listAdaptor.getItem(row);
        // The stored URL ends with _img_, today's date as yyyyMMdd, and .jpg.
        assertTrue(got.getImage_url(), got.getImage_url().endsWith("_img_" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + ".jpg"));
        // Event time is compared to the minute: the picked day at 12:05, both sides divided by
        // 60000 so seconds and milliseconds drop out.
        when.set(Calendar.HOUR_OF_DAY, 12);
        when.set(Calendar.MINUTE, 5);
        assertEquals(when.getTimeInMillis() / 60000, got.getEvent_notification_time() / 60000);
        ImageView photo = NotificationsTest.layOut(list.rv_notification).findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.iv_photo);
        waitUntil(() -> {
            // Volley's ImageLoader hands its responses over 100 ms later.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Bitmap shown = ((BitmapDrawable) photo.getDrawable()).getBitmap();
            // Width greater than height shows the 40x30 camera photo has been loaded into the row.
            return shown.getWidth() > shown.getHeight();
        });
    }

    @Test
    public void validateDataRefusesWhatTheFormLacks() throws Exception {
        SendNotificationFragment send = openForm();
        // Each send returns the first refusal: title, then the event's date and time, then
        // message, then groups.
        assertEquals("Please enter Title", send(send));
        send.edt_title.setText("Meet");
        // "Meet" has 4 characters, one below the minimum of 5.
        assertEquals("Invalid Title, Min. 5 chars required", send(send));
        send.edt_title.setText("Meetup at noon");
        type(send, "EVENT");
        assertEquals("Please Select Event Date", send(send));
        Calendar today = Calendar.getInstance();
        pickDate(send, today);
        assertEquals("Please Select Event Time", send(send));
        // Midnight today has passed, so the time is refused; moving the date a week ahead below
        // makes the same time valid.
        pickTime(send, 0, 0);
        assertEquals("Please select future time only.", send(send));
        today.add(Calendar.DAY_OF_MONTH, 7);
        pickDate(send, today);
        assertEquals("Please enter Message", send(send));
        send.edt_message.setText("Hi");
        // "Hi" has 2 characters.
        assertEquals("Invalid Message, Min. 5 chars required", send(send));
        send.edt_message.setText("See you at the venue");
        assertEquals("Please select User Groups", send(send));

        // With INFO picked, checking All unchecks and disables Mentor, so Mentor is chosen again
        // only after All is cleared.
        type(send, "INFO");
        group(send, "Mentor").performClick();
        group(send, "All").performClick();
        assertFalse(group(send, "Mentor").isChecked() || group(send, "Mentor").isEnabled());
        group(send, "All").performClick();
        group(send, "Mentor").performClick();
        send.btnSendNotification.performClick();
        waitUntil(() -> "Notification sent successfully".equals(ShadowToast.getTextOfLatestToast()));
        // A cleared title shows the form reset after success.
        assertEquals("", send.edt_title.getText().toString());
    }

    @Test
    public void aGalleryPictureAndTheCheckedConfirmationsAreSent() throws Exception {
        SendNotificationFragment send = openForm();
        // Five options reach the limit, so the sixth tap is refused with a toast.
        for (String option : new String[]{"Yes", "No", "Maybe", "Later", "Never"}) {
            send.btnAdd_Confirm.performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            ((EditText) dialog.findViewById(R.id.edt_confirm_message)).setText(option);
            dialog.findViewById(R.id.btn_done).performClick();
        }
        send.btnAdd_Confirm.performClick();
        assertEquals("Max five confirmation message can be added.", ShadowToast.getTextOfLatestToast());
        // Added options start checked here: tapping Yes unchecks it, so confirmation_1 is sent
        // empty while No and Never are sent.
        box(send.layout_confirmation_groups, "Yes").performClick();

        // A 30x40 PNG is written into app files and published through MediaStore.picture.
        MediaStore.picture = new File(RuntimeEnvironment.getApplication().getFilesDir(), "poster.png");
        ImageIO.write(new BufferedImage(30, 40, BufferedImage.TYPE_INT_RGB), "png", MediaStore.picture);
        send.addPhotoButton.performClick();
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowActivity home = shadowOf(send.getActivity());
        // The gallery result points at media id 7, the id the provider's row carries.
        home.receiveResult(home.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        JSONObject sent = sendToSpocs(send);
        // The lowercase suffix matches the written file's name, not the display name Poster.png.
        assertTrue(sent.getString("image_url").endsWith("_poster.png"));
        // Type id 3 is sent although no type was picked in this test.
        assertEquals(3, sent.getInt("notification_type_id"));
        assertEquals("", sent.getString("confirmation_1"));
        assertEquals("No", sent.getString("confirmation_2"));
        assertEquals("Never", sent.getString("confirmation_5"));
    }

    /** A cancelled camera leaves no photo to send, so the notification goes without one. */
    @Test
    public void aCancelledCameraSendsNoPhoto() throws Exception {
        SendNotificationFragment send = openForm();
        answerCamera(send, Activity.RESULT_CANCELED, null);
        // An empty image_url shows no photo was attached.
        assertEquals("", sendToSpocs(send).getString("image_url"));
    }

    /** A camera that returns its photo inline (1024 px wide, so no scaling): the photo stays drawable and is sent. */
    @Test
    public void anInlineCameraPhotoIsShownAndSent() throws Exception {
        SendNotificationFragment send = openForm();
        // The bitmap arrives inline in the "data" extra instead of through an output file.
        answerCamera(send, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(1024, 768, Bitmap.Config.ARGB_8888)));
        // The preview's bitmap must still be usable after the fragment has handled it.
        assertFalse(((BitmapDrawable) send.photoImageView.getDrawable()).getBitmap().isRecycled());
        assertTrue(sendToSpocs(send).getString("image_url").endsWith(".jpg"));
    }

    /** TRAINING, a type the server offers, shows the link field its validation asks for and sends the link. */
    @Test
    public void aTrainingNotificationTakesItsLink() throws Exception {
        SendNotificationFragment send = openForm();
        // The type is added to both the list and the id map, so type() can find it and the form
        // can send id 4.
        send.notificationTypeList.add("TRAINING");
        send.notificationTypeIdMap.put("TRAINING", 4);
        type(send, "TRAINING");
        // Idling lets the spinner's selection listener run before the link field's visibility is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, send.edt_training_link.getVisibility());
        send.edt_training_link.setText("https://example.org/training");
        assertEquals("https://example.org/training", sendToSpocs(send).getString("notification_link"));
    }
}
