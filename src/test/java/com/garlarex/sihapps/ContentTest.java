/*
 * Robolectric tests that log in a newly registered student, open dashboard tiles through the base
 * class's openTile, and check what each content screen renders, saves or starts. The helpers read
 * string resources, web views and bitmap widths, and build paths of images saved in the app's
 * private "Images" directory. Image downloads and the backend's counters finish asynchronously, so
 * several checks poll with waitUntil.
 */
package com.garlarex.sihapps;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlarex.sihapps.viewcontrollers.HomeActivity;
import com.garlarex.sihapps.viewcontrollers.fragments.CommitteeFragment;
import com.garlarex.sihapps.viewcontrollers.fragments.OrganizersFragment;
import com.garlarex.sihapps.viewcontrollers.fragments.SocialMediaFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The content screens reached from the dashboard, and the splash's welcome image. */
public class ContentTest extends AppTestBase {

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /**
     * About Us, Training and FAQ all use the about_Webview id, so one lookup serves all three
     * tiles.
     */
    private static WebView webOf(HomeActivity home, int tile) {
        return openTile(home, tile).getView().findViewById(R.id.about_Webview);
    }

    /**
     * Each call registers a new student account (role id 3, state Goa), so every test starts from
     * its own user.
     */
    private static HomeActivity student() throws Exception {
        return logIn(registerOnBackend("Student", 3, "Goa"), "secret1");
    }

    /**
     * Yields 0 until the view holds a decoded bitmap, including when it has no drawable, so
     * waitUntil can poll for a width above 0.
     */
    private static int imageWidth(ImageView view) {
        return view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() : 0;
    }

    /**
     * For example, stored("partners") resolves to JPEG_partners.png inside the directory that
     * getDir("Images") creates.
     */
    private static File stored(String name) {
        return new File(RuntimeEnvironment.getApplication().getDir("Images", Context.MODE_PRIVATE), "JPEG_" + name + ".png");
    }

    @Test
    public void textScreensShowTheirContent() throws Exception {
        HomeActivity home = student();
        // About Us and FAQ load through loadDataWithBaseURL and Training through loadData, so each
        // assertion reads the matching shadow record.
        assertEquals(string(R.string.about_us_content), shadowOf(webOf(home, R.string.about_us)).getLastLoadDataWithBaseURL().data);
        assertEquals(string(R.string.training_links), shadowOf(webOf(home, R.string.training)).getLastLoadData().data);
        assertEquals(string(R.string.faqs_content), shadowOf(webOf(home, R.string.faq)).getLastLoadDataWithBaseURL().data);
        assertEquals(string(R.string.quick_links_content), ((TextView) openTile(home, R.string.quick_links).getView()).getText().toString());

        RecyclerView committee = ((CommitteeFragment) openTile(home, R.string.committee)).rv_committee;
        // The recycler is measured with unspecified sizes and then laid out on a 1080x4000 area so
        // that it binds a child for every member; without layout it has no children to count.
        committee.measure(0, 0);
        committee.layout(0, 0, 1080, 4000);
        String[] members = home.getResources().getStringArray(R.array.committee_list);
        assertEquals(members.length, committee.getChildCount());
        for (int i = 0; i < members.length; i++) {
            assertEquals(members[i], ((TextView) committee.getChildAt(i)).getText().toString());
        }
    }

    /** xxhdpi screens get the xxhdpi images (1080 px wide), kept in app storage. */
    @Test
    @Config(qualifiers = "xxhdpi")
    public void organizersShowTheServersImages() throws Exception {
        OrganizersFragment organizers = (OrganizersFragment) openTile(student(), R.string.organizers_partners);
        // A zero width means that image has not been decoded yet, so the wait lasts until all
        // three are shown.
        waitUntil(() -> imageWidth(organizers.imageOrganizers) > 0 && imageWidth(organizers.imagePartners) > 0
                && imageWidth(organizers.imageCommPartners) > 0);
        assertEquals(1080, imageWidth(organizers.imageOrganizers));
        assertEquals(1080, imageWidth(organizers.imagePartners));
        assertEquals(1080, imageWidth(organizers.imageCommPartners));
        // The three downloads must also be saved to app storage under their JPEG_ names.
        assertTrue(stored("organizers").exists() && stored("partners").exists() && stored("comm_partners").exists());
    }

    @Test
    public void ciscoRegisterOpensTheLinkAndIsCounted() throws Exception {
        HomeActivity home = student();
        // The counter is read before the click so that the poll can expect exactly one more.
        int before = post("metadata/getstatistics", "{}").getJSONObject("data").getInt("registercount");
        openTile(home, R.string.cisco_challenge).getView().findViewById(R.id.Cisco_RegisterBtn).performClick();
        Intent link = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("http://cs.co/sih202002", link.getDataString());
        waitUntil(() -> {
            try {
                return post("metadata/getstatistics", "{}").getJSONObject("data").getInt("registercount") == before + 1;
            } catch (Exception e) {
                // The error is rethrown unchecked so that a failing request ends the wait with an
                // error instead of counting as not yet.
                throw new RuntimeException(e);
            }
        });
    }

    @Test
    public void socialMediaButtonsStartTheirPickActions() throws Exception {
        HomeActivity home = student();
        SocialMediaFragment social = (SocialMediaFragment) openTile(home, R.string.social_media);
        int[] buttons = {R.id.img_facebook_photos, R.id.img_twitter_photos, R.id.img_facebook_videos, R.id.img_twitter_videos, R.id.img_youtube_videos};
        // Each entry matches the button at the same index, and each expected action is
        // "sih2018.ACTION_PICK_" plus this word.
        String[] actions = {"PHOTOS", "PHOTOS", "VIDEOS", "VIDEOS", "VIDEOS"};
        for (int i = 0; i < buttons.length; i++) {
            social.getView().findViewById(buttons[i]).performClick();
            ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
            assertEquals("sih2018.ACTION_PICK_" + actions[i], started.intent.getAction());
            // Request codes rise by position: 100, 200, up to 500. The mask keeps the low 16 bits,
            // where a support fragment's startActivityForResult puts its own code.
            assertEquals((i + 1) * 100, started.requestCode & 0xffff);
        }
    }

    @Test
    public void splashShowsTheWelcomeImage() throws Exception {
        Activity splash = launch().get();
        ImageView welcome = splash.findViewById(R.id.imageOrganizers);
        // The wait lasts until the splash has decoded the welcome image, and only then is its
        // saved copy checked.
        waitUntil(() -> imageWidth(welcome) > 0);
        assertTrue(stored("welcomeOrganizers").exists());
    }
}
