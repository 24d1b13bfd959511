/*
 * Tests the profile fragment opened from the navigation drawer. The backend is changed directly
 * through post, so the app's refresh and save paths have server data to reconcile. storedUser
 * reads the local UserDAO row for the user id kept in SharedPreferenceUtil, so each test can
 * compare the screen, the local database and the server after a save. edit opens the edit form and
 * runs the main looper for 100 ms, so the work the click posts is done before any field is read. A
 * system property switched on around each test makes spinners report selections as on a device,
 * and the role change depends on that.
 */
package com.garlarex.sihapps;

import android.view.View;

import com.garlarex.sihapps.dao.UserDAO;
import com.garlarex.sihapps.dao.UserRoleDAO;
import com.garlarex.sihapps.models.UserDTO;
import com.garlarex.sihapps.utils.SharedPreferenceUtil;
import com.garlarex.sihapps.viewcontrollers.HomeActivity;
import com.garlarex.sihapps.viewcontrollers.LoginActivity;
import com.garlarex.sihapps.viewcontrollers.ProfileFragment;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The profile screen shows the stored user, refreshes it through getProfile and saves edits through updateProfile. */
public class ProfileTest extends AppTestBase {

    /** Host fix: spinners report selections as a device does (after layout, never position -1). */
    @Before
    public void realSpinnerSelection() {
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @After
    public void shadowSpinnerSelection() {
        // Cleared after each test so the setting does not carry over to other test classes in the
        // same JVM.
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    private static UserDTO storedUser() {
        // Looks up the local row by the user id saved at login, which is the row that the app's
        // refresh and save write.
        return new UserDAO().getUserByUserId(SharedPreferenceUtil.getInstance().getPrefUserId());
    }

    private static void edit(ProfileFragment profile) {
        profile.editImageView.performClick();
        // Advances the main looper's clock by 100 ms, so delayed tasks from the click run as well
        // as immediate ones.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    @Test
    public void profileShowsRefreshesAndSaves() throws Exception {
        String email = registerOnBackend("Mentor", 7, "Goa");
        HomeActivity home = logIn(email, "secret1");
        // Changes the college on the server after login, so the local copy stays stale until the
        // profile refreshes it.
        post("profile/updateProfile", new JSONObject().put("user_email_id", email).put("user_college_name", "New College").toString());
        post("authentication/validateEmailOTP", new JSONObject().put("user_email_id", email).toString());
        // Confirms the email with the OTP the test backend mailed, so the refreshed user should
        // carry user_everified "TRUE".
        post("authentication/verifyOTP", new JSONObject().put("user_email_id", email).put("user_otp", backend.mailedOtp(email)).toString());

        ProfileFragment profile = (ProfileFragment) openDrawerItem(home, R.id.nav_profile);
        // These fields show the stored user at once; the college changes only after the refresh,
        // hence the wait below.
        assertEquals("Mentor Tester", profile.nameTextView.getText().toString());
        assertEquals("+919876543210", profile.phoneTextView.getText().toString());
        assertEquals("Pune, Goa, India", profile.addressTextView.getText().toString());
        assertEquals("Mentor\n* Your role is not verified", profile.roleTextView.getText().toString());
        waitUntil(() -> profile.collegeTextView.getText().toString().equals("New College"));
        assertEquals(email, profile.emailTextView.getText().toString());
        assertEquals("New College", storedUser().getUser_college_name());
        assertEquals("TRUE", storedUser().get_user_everified());

        edit(profile);
        // A Mentor's role row is hidden in the edit form, unlike a Guest's.
        assertEquals(View.GONE, profile.rowRole.getVisibility());
        // The edit field holds the number without the +91 shown on screen, and saving 9123456789
        // is expected back as +919123456789.
        assertEquals("9876543210", profile.edt_mobile.getText().toString());
        profile.edt_first_name.setText("Renamed");
        profile.edt_mobile.setText("9123456789");
        profile.saveButton.performClick();
        waitUntil(() -> "Profile updated successfully".equals(ShadowToast.getTextOfLatestToast()));
        UserDTO stored = storedUser();
        assertEquals("Renamed", stored.getUser_first_name());
        assertEquals("+919123456789", stored.getUser_contact_no());
        // Fields left alone, such as state and role, must survive the save.
        assertEquals("Goa", stored.getUser_state());
        assertEquals("Mentor", stored.getUser_role_title());
        assertEquals("Renamed Tester", profile.nameTextView.getText().toString());
        // A successful save closes the edit form, and the server's copy must also hold the new
        // first name.
        assertEquals(View.GONE, profile.editProfileLayout.getVisibility());
        JSONObject server = post("profile/getProfile", new JSONObject().put("user_email_id", email).toString()).getJSONObject("data");
        assertEquals("Renamed", server.getString("user_first_name"));
    }

    /** The red notes (role note for College SPOC's too); a fetch under 5 hours old is not repeated; the form checks stop the save. */
    @Test
    public void notesRefreshRuleAndFormChecks() throws Exception {
        HomeActivity home = logIn(registerOnBackend("Spoc", 5, "Kerala"), "secret1");
        // The last profile fetch is marked as 5 hours old, and after the reset any toast from
        // opening the screen would make the null check below fail.
        SharedPreferenceUtil.getInstance().setPrefProfileTime(System.currentTimeMillis() - TimeUnit.HOURS.toMillis(5));
        ShadowToast.reset();
        ProfileFragment profile = (ProfileFragment) openDrawerItem(home, R.id.nav_profile);
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals("College SPOC's\n* Your role is not verified", profile.roleTextView.getText().toString());
        // The email carries its not-verified note because this account never confirmed an OTP.
        assertTrue(profile.emailTextView.getText().toString().endsWith("@test.local\n* Your Email is not verified"));

        edit(profile);
        // A name of a single space must be rejected. Each later step fixes the previous field so
        // the next check is reached.
        profile.edt_first_name.setText(" ");
        profile.saveButton.performClick();
        assertEquals("Please enter First Name", String.valueOf(profile.edt_first_name.getError()));
        profile.edt_first_name.setText("Spoc");
        profile.edt_mobile.setText("98765x");
        profile.saveButton.performClick();
        assertEquals("Please enter valid Mobile No", String.valueOf(profile.edt_mobile.getError()));
        profile.edt_mobile.setText("9876543210");
        profile.ed_city.setText("");
        profile.saveButton.performClick();
        assertEquals("Please enter city name", String.valueOf(profile.ed_city.getError()));
        // The rejected saves leave the edit form open.
        assertEquals(View.VISIBLE, profile.editProfileLayout.getVisibility());
    }

    /** A Guest (roles stored by Register's getUserRoles sync) picks a role; the app and the server then hold it. */
    @Test
    public void onlyAGuestMayChangeRole() throws Exception {
        String email = registerOnBackend("Guest", 4, "Goa");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Opening registration (registerNow takes a View, null here) and moving to the next screen
        // fills the local role table; the wait confirms that role 4 is stored as "Guest".
        login.registerNow(null);
        followNext(login);
        waitUntil(() -> "Guest".equals(new UserRoleDAO().getUserRoleByRoleId(4)));
        ProfileFragment profile = (ProfileFragment) openDrawerItem(logIn(email, "secret1"), R.id.nav_profile);

        edit(profile);
        assertEquals(View.VISIBLE, profile.rowRole.getVisibility());
        // A Guest sees the role row, and the spinner offers every role except Guest.
        assertFalse(profile.rolesList.contains("Guest"));
        profile.roleSpinner.setSelection(profile.rolesList.indexOf("Evaluator"));
        // Lets the spinner's selection listener run before the save.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        profile.saveButton.performClick();
        waitUntil(() -> "Profile updated successfully".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Evaluator", storedUser().getUser_role_title());
        // The Evaluator choice must appear with role id 8 in the local row, in preferences and,
        // after a fresh login, on the server.
        assertEquals(8, storedUser().getUser_role_id());
        assertEquals("Evaluator", SharedPreferenceUtil.getInstance().getPrefUserRole());
        JSONObject server = post("authentication/userLogin", new JSONObject().put("user_email_id", email).put("password", "secret1").toString());
        assertEquals(8, server.getJSONObject("data").getInt("user_role_id"));
    }

    @Test
    public void profileTakesTheNewActivityAfterRotation() throws Exception {
        HomeActivity home = logIn(registerOnBackend("Rotate", 3, "Goa"), "secret1");
        ProfileFragment profile = (ProfileFragment) openDrawerItem(home, R.id.nav_profile);
        // Recreates the activity held in lastStarted, as a rotation does, and takes the new
        // instance; the retained fragment must then point to it.
        HomeActivity rotated = (HomeActivity) lastStarted.recreate().get();
        // Restoring the retained fragment builds its spinner adapters with its context before Home shows the dashboard.
        assertTrue(profile.context == rotated);
    }
}
