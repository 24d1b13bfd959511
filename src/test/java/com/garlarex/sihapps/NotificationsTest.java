/*
 * Tests the notification screens against the test backend. push sends a notification to a role
 * group, and a newly registered user logs in through logInSynced, so the local database holds the
 * synced rows. The list fragment, its detail dialog, NotificationDAO and the backend are then
 * checked against each other. tap lays the recycler out on a tall virtual screen before clicking a
 * row, and text returns null for hidden dialog fields, so a test can tell a shown value from an
 * absent one. Read marks, replies and calendar inserts are checked after waits or looper runs,
 * because they complete asynchronously.
 */
package com.garlarex.sihapps;

import android.Manifest;
import android.app.Dialog;
import android.os.Looper;
import android.provider.CalendarContract;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.garlarex.sihapps.dao.NotificationDAO;
import com.garlarex.sihapps.models.NotificationDTO;
import com.garlarex.sihapps.utils.SharedPreferenceUtil;
import com.garlarex.sihapps.viewcontrollers.HomeActivity;
import com.garlarex.sihapps.viewcontrollers.fragments.NotificationFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The notification lists, opening a row (read), answering a confirmation, adding an event to the calendar. */
public class NotificationsTest extends AppTestBase {

    /** The admin's notification of the type to one group, sent through the backend as the admin's device would; returns its title. */
    static String push(String group, int typeId, String type, Object... more) throws Exception {
        // The nanoTime suffix keeps titles unique across tests that share the backend, so a lookup
        // by title finds only this push's row.
        String title = type + " " + System.nanoTime();
        JSONObject in = new JSONObject().put("user_id", 1).put("notification_to", group).put("title", title)
                .put("body", "Body of " + title).put("icon", type).put("notification_type_id", typeId);
        // The extra arguments come in key/value pairs: push("3", 2, "EVENT", "event_time", t) adds
        // event_time=t. Each even index must be a String key, and an odd count throws at more[i +
        // 1].
        for (int i = 0; i < more.length; i += 2) {
            in.put((String) more[i], more[i + 1]);
        }
        post("notification/pushNotification", in.toString());
        return title;
    }

    /** Logs in and waits until the notification sync has stored its rows. */
    static HomeActivity logInSynced(String email) throws Exception {
        // Only the admin uses the backend's own password; every account registered by the tests
        // uses "secret1".
        HomeActivity home = logIn(email, email.equals(BackendServer.ADMIN_EMAIL) ? BackendServer.ADMIN_PASSWORD : "secret1");
        // A stored notification time above 0 marks the first sync as finished.
        waitUntil(() -> SharedPreferenceUtil.getInstance().getPrefNotificationTime() > 0);
        home.invalidateOptionsMenu();
        // Runs the work posted to the main thread by the menu rebuild and the sync, before the
        // test reads counts or lists.
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    static List<String> titles(NotificationFragment list) {
        List<String> titles = new ArrayList<>();
        // The titles come in adapter order, which is the position tap relies on.
        for (int i = 0; i < list.listAdaptor.getItemCount(); i++) {
            titles.add(list.listAdaptor.getItem(i).getNotification_title());
        }
        return titles;
    }

    /** Lays the list out on a tall screen, so that every row has its view. */
    static RecyclerView layOut(RecyclerView rows) {
        // An EXACTLY 1080x20000 measure makes the recycler create a holder for every row; on a
        // short screen, findViewHolderForAdapterPosition returns null for rows off screen.
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 20000);
        return rows;
    }

    /** Taps the row titled {@code title} and returns the detail dialog it opens. */
    static Dialog tap(NotificationFragment list, String title) {
        // A title that is not in the list gives index -1, then no holder, then a
        // NullPointerException.
        layOut(list.rv_notification).findViewHolderForAdapterPosition(titles(list).indexOf(title)).itemView.performClick();
        // Lets the click handler show the dialog before it is fetched.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    static NotificationDTO stored(String title) {
        // Returns the first stored row with that title, or null when there is none.
        for (NotificationDTO row : new NotificationDAO().getAllNotifications()) {
            if (row.getNotification_title().equals(title)) {
                return row;
            }
        }
        return null;
    }

    static String text(Dialog dialog, int id) {
        TextView view = dialog.findViewById(id);
        // Returns null when the field is GONE or INVISIBLE, so callers can assert a hidden field
        // with assertNull.
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }

    @Test
    public void openingAnUnreadNotificationMarksItRead() throws Exception {
        // Group "3" matches the role id 3 the student registers with, so this push reaches that
        // student.
        String title = push("3", 1, "INFO");
        HomeActivity home = logInSynced(registerOnBackend("Student", 3, "Goa"));
        int unread = home.notificationCount;
        NotificationFragment list = (NotificationFragment) openTile(home, R.string.notifications_label);
        assertTrue(titles(list).contains(title));

        Dialog detail = tap(list, title);
        assertEquals(title, text(detail, R.id.tv_title));
        assertTrue(stored(title).isNotification_read_status());
        // Opening the row must mark it read locally and lower the home screen's unread count by
        // exactly one.
        assertEquals(unread - 1, home.notificationCount);
        int id = stored(title).getNotifications_id();
        int user = SharedPreferenceUtil.getInstance().getPrefUserId();
        // Polls until the backend row with this id reports read; a missing row counts as not yet
        // read.
        waitUntil(() -> {
            try {
                JSONArray rows = post("notification/getAllNotifications", "{\"user_id\":" + user + ",\"user_role_id\":3}").getJSONArray("data");
                for (int i = 0; i < rows.length(); i++) {
                    if (rows.getJSONObject(i).getInt("notifications_id") == id) {
                        return rows.getJSONObject(i).getBoolean("notification_read_status");
                    }
                }
                return false;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }

    @Test
    public void listsShowTheStoredRowsOfTheirTypeOrNotAvailable() throws Exception {
        // No test sends events to the admin's groups (1 All, 2 Admin).
        HomeActivity admin = logInSynced(BackendServer.ADMIN_EMAIL);
        // With no stored events, the list must show the not-available text and hide the recycler.
        NotificationFragment empty = (NotificationFragment) openTile(admin, R.string.events);
        assertEquals(0, empty.listAdaptor.getItemCount());
        assertEquals(View.VISIBLE, empty.tv_notification_not_available.getVisibility());
        assertEquals(View.GONE, empty.rv_notification.getVisibility());

        String info = push("3", 1, "INFO");
        // 86400000 ms is one day, so this event lies one day ahead.
        String event = push("3", 2, "EVENT", "event_time", System.currentTimeMillis() + 86400000L);
        String confirm = push("3", 3, "CONFIRMATION", "confirmation_1", "Yes");
        HomeActivity home = logInSynced(registerOnBackend("Student", 3, "Goa"));
        List<String> all = titles((NotificationFragment) openTile(home, R.string.notifications_label));
        assertTrue(all.contains(info) && all.contains(event) && all.contains(confirm));
        int[] tiles = {R.string.events, R.string.confirmations};
        String[] mine = {event, confirm};
        for (int i = 0; i < tiles.length; i++) {
            NotificationFragment list = (NotificationFragment) openTile(home, tiles[i]);
            assertTrue(titles(list).contains(mine[i]));
            for (int row = 0; row < list.listAdaptor.getItemCount(); row++) {
                // Events is tile 0 and expects type 2, and Confirmations is tile 1 and expects
                // type 3, matching the pushed type ids; a row of any other type fails the check.
                assertEquals(i + 2, list.listAdaptor.getItem(row).getNotification_type_id());
            }
        }
    }

    @Test
    public void confirmationReplyIsSentStoredAndShown() throws Exception {
        String title = push("3", 3, "CONFIRMATION", "confirmation_1", "Yes", "confirmation_2", "No");
        HomeActivity home = logInSynced(registerOnBackend("Student", 3, "Goa"));
        NotificationFragment list = (NotificationFragment) openTile(home, R.string.confirmations);
        Dialog detail = tap(list, title);
        assertEquals("No", text(detail, R.id.tv_confirm2));
        // Only two options were pushed, so the third option's field must be hidden.
        assertNull(text(detail, R.id.tv_confirm3));

        // Tapping the second option sends "No" as the reply.
        detail.findViewById(R.id.tv_confirm2).performClick();
        waitUntil(() -> "Reply successfully".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("No", stored(title).getConfirmation_replay());
        assertTrue(stored(title).isConfirm_status());
        // Reopening the row must show the stored reply.
        assertEquals("Your Reply : No", text(tap(list, title), R.id.tv_confirm_reply));
    }

    @Test
    public void aFutureEventIsAddedToTheCalendarOnce() throws Exception {
        // The future event lies two days ahead; the past one lies one day back and must offer no
        // calendar button.
        long when = System.currentTimeMillis() + 2 * 86400000L;
        String future = push("3", 2, "EVENT", "event_time", when);
        String past = push("3", 2, "EVENT", "event_time", System.currentTimeMillis() - 86400000L);
        HomeActivity home = logInSynced(registerOnBackend("Student", 3, "Goa"));
        NotificationFragment list = (NotificationFragment) openTile(home, R.string.events);
        assertEquals(View.INVISIBLE, tap(list, past).findViewById(R.id.tv_add_to_calendar).getVisibility());

        Dialog detail = tap(list, future);
        assertEquals("Add reminder to calendar", text(detail, R.id.tv_add_to_calendar));
        ShadowContentResolver calendar = shadowOf(RuntimeEnvironment.getApplication().getContentResolver());
        // Without WRITE_CALENDAR, the click must insert nothing and leave the row unmarked.
        detail.findViewById(R.id.tv_add_to_calendar).performClick();
        assertTrue(calendar.getInsertStatements().isEmpty());
        assertFalse(stored(future).isEventAddedCalender());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_CALENDAR);
        detail.findViewById(R.id.tv_add_to_calendar).performClick();
        // The button is clicked twice after the grant, and the single insert shows that the repeat
        // adds nothing.
        detail.findViewById(R.id.tv_add_to_calendar).performClick();
        assertEquals(1, calendar.getInsertStatements().size());
        assertEquals(CalendarContract.Events.CONTENT_URI, calendar.getInsertStatements().get(0).getUri());
        assertEquals(future, calendar.getInsertStatements().get(0).getContentValues().getAsString(CalendarContract.Events.TITLE));
        // DTSTART must equal the pushed event_time, in milliseconds.
        assertEquals(when, (long) calendar.getInsertStatements().get(0).getContentValues().getAsLong(CalendarContract.Events.DTSTART));
        assertTrue(stored(future).isEventAddedCalender());
        assertEquals("Reminder added to calendar", text(detail, R.id.tv_add_to_calendar));
    }
}
