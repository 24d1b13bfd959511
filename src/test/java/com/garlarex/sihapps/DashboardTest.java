/*
 * Tests that the dashboard lists the tiles of the logged-in user's role and that each tile opens
 * the expected fragment. The tiles helper reads title resource ids straight from the dashboard's
 * recycler adapter, so lists are compared by id and by order, not by rendered text. A third test
 * recreates HomeActivity with per-activity contexts and then checks which context each broadcast
 * receiver was registered on.
 */
package com.garlarex.sihapps;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;

import com.garlarex.sihapps.adaptors.DashboardListAdapter;
import com.garlarex.sihapps.viewcontrollers.HomeActivity;
import com.garlarex.sihapps.viewcontrollers.fragments.*;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

/** The dashboard shows the tiles of the stored role, and each tile opens the screen its case names. */
public class DashboardTest extends AppTestBase {

    /**
     * Returns the title string id of each adapter item in adapter order; reading the adapter needs
     * no layout pass.
     */
    static List<Integer> tiles(HomeActivity home) {
        DashboardListAdapter adapter = (DashboardListAdapter) ((RecyclerView) home.findViewById(R.id.rv_dashbord)).getAdapter();
        List<Integer> titles = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            titles.add(adapter.getItem(i).getTitle());
        }
        return titles;
    }

    @Test
    public void adminTilesOpenTheirScreens() throws Exception {
        HomeActivity home = logIn(BackendServer.ADMIN_EMAIL, BackendServer.ADMIN_PASSWORD);
        // The admin sees all 16 tiles, and screens gives the expected fragment for the tile at the
        // same index.
        int[] titles = {R.string.notifications_label, R.string.events, R.string.confirmations, R.string.training,
                R.string.send_notification, R.string.reply_query, R.string.statistics, R.string.ask_query,
                R.string.about_us, R.string.committee, R.string.faq, R.string.quick_links,
                R.string.organizers_partners, R.string.cisco_challenge, R.string.social_media, R.string.forms};
        // The three notification tiles share NotificationFragment, Training opens the same class
        // as About Us, and Forms leaves the dashboard in place.
        Class<?>[] screens = {NotificationFragment.class, NotificationFragment.class, NotificationFragment.class,
                AboutUsFragment.class, SendNotificationFragment.class, ReplyAskQuesFragment.class,
                StatisticsFragment.class, AskQuesFragment.class, AboutUsFragment.class, CommitteeFragment.class,
                FAQFragment.class, QuickLinkFragment.class, OrganizersFragment.class, CiscoFragment.class,
                SocialMediaFragment.class, DashboardFragment.class};
        assertEquals(Arrays.stream(titles).boxed().collect(Collectors.toList()), tiles(home));
        for (int i = 0; i < titles.length; i++) {
            // The toasts are cleared on each pass so that the check below sees only this tile's
            // toast.
            ShadowToast.reset();
            Fragment shown = openTile(home, titles[i]);
            // The tile's text is the failure message, naming the tile that opened the wrong
            // screen.
            assertSame(home.getString(titles[i]), screens[i], shown.getClass());
            // Only Forms may show the "Coming soon" toast, and every other tile must show none.
            assertEquals(titles[i] == R.string.forms ? "Coming soon" : null, ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void studentsLoseTheAdminTilesAndOtherRolesAlsoTheParticipantTiles() throws Exception {
        // A student (role id 3) gets the admin list without Send Notification, Reply Query and
        // Statistics, which leaves 13 tiles.
        List<Integer> student = tiles(logIn(registerOnBackend("Student", 3, "Goa"), "secret1"));
        assertEquals(Arrays.asList(R.string.notifications_label, R.string.events, R.string.confirmations,
                R.string.training, R.string.ask_query, R.string.about_us, R.string.committee, R.string.faq,
                R.string.quick_links, R.string.organizers_partners, R.string.cisco_challenge,
                R.string.social_media, R.string.forms), student);
        // An evaluator (role id 8) also loses Events, Confirmations, Training and Forms, which
        // leaves 9.
        List<Integer> evaluator = tiles(logIn(registerOnBackend("Evaluator", 8, "Goa"), "secret1"));
        assertEquals(Arrays.asList(R.string.notifications_label, R.string.ask_query, R.string.about_us,
                R.string.committee, R.string.faq, R.string.quick_links, R.string.organizers_partners,
                R.string.cisco_challenge, R.string.social_media), evaluator);
    }

    /** The dashboard's receiver outlives a rotation: it is registered on the application, not on an activity the rotation destroys. */
    @Test
    public void rotationLeavesNoReceiverOnAnActivity() throws Exception {
        logIn(BackendServer.ADMIN_EMAIL, BackendServer.ADMIN_PASSWORD);
        // The property is set only while the activity is built and is cleared in finally, even on
        // failure, so later tests keep Robolectric's shared application context.
        System.setProperty("robolectric.createActivityContexts", "true"); // each activity its own context, as on a device
        try {
            Robolectric.buildActivity(HomeActivity.class).setup().recreate();
        } finally {
            System.clearProperty("robolectric.createActivityContexts");
        }
        // Every receiver must be registered on the application's base context; a receiver
        // registered on the recreated activity's own context fails this check.
        for (ShadowApplication.Wrapper registered : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            assertSame(RuntimeEnvironment.getApplication().getBaseContext(), registered.context);
        }
    }
}
