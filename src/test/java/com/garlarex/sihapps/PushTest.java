/*
 * Drives the push path end to end under Robolectric: a test posts a notification to the test
 * backend, hands the returned group and id arrays to the messaging service as an FCM intent
 * through deliver, then checks the local NotificationDAO row, the shown system notification, the
 * home screen's bell count and events badge, and where a tap leads. tapTarget and eventsBadge read
 * results back through Robolectric shadows. waitUntil is polled because storing and showing happen
 * asynchronously. The second test feeds hand-built group and id arrays to see which id is kept
 * once the role and registration flag are set.
 */
package com.garlarex.sihapps;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.garlarex.sihapps.dao.NotificationDAO;
import com.garlarex.sihapps.models.NotificationDTO;
import com.garlarex.sihapps.service.FirebaseMessagingNotificationService;
import com.garlarex.sihapps.utils.SharedPreferenceUtil;
import com.garlarex.sihapps.viewcontrollers.HomeActivity;
import com.garlarex.sihapps.viewcontrollers.LoginActivity;
import com.garlarex.sihapps.viewcontrollers.fragments.NotificationFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A push message is stored for group 1 or the user's role, shown, refreshes the dashboard, and its tap opens the list (Login until registered); the next sync does not store it again. */
public class PushTest extends AppTestBase {

    /** Delivers an FCM message with these extras as Firebase does, and returns the system notification it shows. */
    static Notification deliver(String groups, String ids, String icon, String title, String... more) {
        // group_id and id hold JSON array strings whose entries pair up by position (in the second
        // test group 1 goes with id 17), and google.sent_time carries the current time.
        Intent fcm = new Intent().putExtra("title", title).putExtra("body", "Body of " + title).putExtra("icon", icon)
                .putExtra("group_id", groups).putExtra("id", ids).putExtra("link", "")
                .putExtra("google.sent_time", System.currentTimeMillis());
        // more holds flattened key/value pairs and must have even length, since the loop reads
        // more[i + 1]; e.g. ("image", url, "event_time", ms) adds two extras.
        for (int i = 0; i < more.length; i += 2) {
            fcm.putExtra(more[i], more[i + 1]);
        }
        // Builds and creates the service with the intent, then delivers it through startCommand
        // with flags 0 and start id 1.
        Robolectric.buildService(FirebaseMessagingNotificationService.class, fcm).create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // One-element array lets the lambda store the found notification, because captured locals
        // must be effectively final.
        Notification[] shown = new Notification[1];
        // Polls notification id 0 until it carries this title, so a notification left at id 0 by
        // an earlier delivery cannot satisfy the wait.
        waitUntil(() -> (shown[0] = shadowOf(manager).getNotification(0)) != null
                && title.equals(shown[0].extras.getString(Notification.EXTRA_TITLE)));
        return shown[0];
    }

    static String tapTarget(Notification shown) {
        // Robolectric keeps the Intent behind the PendingIntent, so the tap target is read as its
        // component class without firing it.
        return shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName();
    }

    static String eventsBadge(HomeActivity home) {
        // layOut runs before view holders are asked for; adapter position 1 of the dashboard grid
        // is read as the events tile.
        RecyclerView grid = NotificationsTest.layOut(home.findViewById(R.id.rv_dashbord));
        TextView badge = grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.txt_badge);
        // A hidden badge counts as "0", so callers can parse the result for the before/after
        // comparison.
        return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : "0";
    }

    @Test
    public void pushIsStoredShownRefreshesTheDashboardAndOpensTheList() throws Exception {
        // Baselines are read after the initial sync, so the push's effect shows as exactly +1.
        HomeActivity home = NotificationsTest.logInSynced(registerOnBackend("Student", 3, "Goa"));
        int bell = home.notificationCount;
        int events = Integer.parseInt(eventsBadge(home));
        String image = backend.baseUrl() + "notification/images/hdpi/organizers.png";
        // nanoTime keeps the title unique on the shared backend, so the title matches below find
        // only this push.
        String title = "Hackathon starts " + System.nanoTime();
        // The backend's reply supplies the group_id and id arrays that deliver forwards, so the
        // stored row carries the server's id; "3" is the same id used as this user's role.
        JSONObject sent = post("notification/pushNotification", new JSONObject().put("user_id", 1).put("notification_to", "3")
                .put("title", title).put("body", "Body of " + title).put("icon", "EVENT").put("notification_type_id", 2).toString()).getJSONObject("data");
        // event_time is set one day (86400000 ms) ahead.
        Notification shown = deliver(sent.getJSONArray("group_id").toString(), sent.getJSONArray("id").toString(), "EVENT", title,
                "image", image, "event_time", String.valueOf(System.currentTimeMillis() + 86400000L));

        // Looks the row up by the first id in the returned array.
        NotificationDTO row = new NotificationDAO().getNotificationByNotificationId(sent.getJSONArray("id").getInt(0));
        assertEquals(title, row.getNotification_title());
        assertEquals(2, row.getNotification_type_id());
        assertEquals(image, row.getImage_url());
        assertEquals("Body of " + title, shown.extras.getString(Notification.EXTRA_TEXT));
        // The bell count changes asynchronously, so it is awaited, not asserted.
        waitUntil(() -> home.notificationCount == bell + 1);
        assertEquals(String.valueOf(events + 1), eventsBadge(home));

        assertEquals(HomeActivity.class.getName(), tapTarget(shown));
        // The saved tap intent is launched as a new HomeActivity, and the main looper is idled so
        // it can place its fragment in layout_home_container.
        HomeActivity opened = (HomeActivity) Robolectric.buildActivity(HomeActivity.class, shadowOf(shown.contentIntent).getSavedIntent()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        NotificationFragment list = (NotificationFragment) opened.getSupportFragmentManager().findFragmentById(R.id.layout_home_container);
        assertTrue(NotificationsTest.titles(list).contains(title));

        // The next sync brings the same notification, which stays one row.
        long pushed = SharedPreferenceUtil.getInstance().getPrefNotificationTime();
        // Runs a full sync for role 3; a change in the stored notification time marks that sync as
        // finished.
        SIHApp.getInstance().getAllNotificationsWRTUser(home, SharedPreferenceUtil.getInstance().getPrefUserId(), 3);
        waitUntil(() -> SharedPreferenceUtil.getInstance().getPrefNotificationTime() != pushed);
        // Counting rows by title shows the synced copy merged with the pushed row rather than
        // adding a second one.
        int rows = 0;
        for (NotificationDTO stored : new NotificationDAO().getAllNotifications()) {
            rows += title.equals(stored.getNotification_title()) ? 1 : 0;
        }
        assertEquals(1, rows);
    }

    @Test
    public void pushKeepsTheIdOfGroupOneOrTheUsersRoleAndOpensLoginUntilRegistered() {
        // Before any role or registration is set, groups [1,4] keep id 17 of group 1, and the tap
        // leads to LoginActivity.
        Notification shown = deliver("[\"1\",\"4\"]", "[\"17\",\"23\"]", "INFO", "For all");
        assertEquals("For all", new NotificationDAO().getNotificationByNotificationId(17).getNotification_title());
        assertEquals(LoginActivity.class.getName(), tapTarget(shown));

        // With role 3 and registered set, groups [5,3] keep id 31, paired with group 3, and drop
        // 30; the tap now leads to HomeActivity.
        SharedPreferenceUtil.getInstance().setPrefUserRoleId(3);
        SharedPreferenceUtil.getInstance().setIsUserRegistered(true);
        shown = deliver("[\"5\",\"3\"]", "[\"30\",\"31\"]", "CONFIRMATION", "For students", "confirmation_1", "Yes");
        assertEquals("Yes", new NotificationDAO().getNotificationByNotificationId(31).getConfirmation_1());
        assertNull(new NotificationDAO().getNotificationByNotificationId(30));
        assertEquals(HomeActivity.class.getName(), tapTarget(shown));

        // Group 5 alone is neither group 1 nor role 3, so id 40 is not stored, though deliver
        // still sees the notification shown.
        deliver("[\"5\"]", "[\"40\"]", "INFO", "For SPOCs");
        assertNull(new NotificationDAO().getNotificationByNotificationId(40));
    }
}
