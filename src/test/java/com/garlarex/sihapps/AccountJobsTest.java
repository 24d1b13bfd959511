/*
 * Runs each account job end to end under Robolectric against the local backend server: login,
 * registration, forgot password, email verification, metadata and notification sync, the FCM token
 * refresh, the app version fetch, and Home's drawer, badge and dialogs. Each test creates its
 * users on the backend with registerOnBackend, so every run gets a fresh email. The tests then
 * work the real activities and dialogs and read the results from the app's DAOs and
 * SharedPreferenceUtil. Waits idle the main looper until a condition holds, because Volley
 * delivers answers there. AccountErrorsTest reuses the static helpers.
 */
package com.garlarex.sihapps;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.garlarex.sihapps.api.VollyServices;
import com.garlarex.sihapps.constants.Constants;
import com.garlarex.sihapps.dao.GeneralLogDAO;
import com.garlarex.sihapps.dao.NotificationDAO;
import com.garlarex.sihapps.dao.UserDAO;
import com.garlarex.sihapps.dao.UserRoleDAO;
import com.garlarex.sihapps.models.UserDTO;
import com.garlarex.sihapps.models.VolleyRequest;
import com.garlarex.sihapps.service.GetAppVersionService;
import com.garlarex.sihapps.service.SIHFirebaseInstanceIDService;
import com.garlarex.sihapps.service.StartUpAPISyncService;
import com.garlarex.sihapps.utils.SharedPreferenceUtil;
import com.garlarex.sihapps.viewcontrollers.HomeActivity;
import com.garlarex.sihapps.viewcontrollers.LoginActivity;
import com.garlarex.sihapps.viewcontrollers.RegisterActivity;
import com.google.firebase.iid.FirebaseInstanceId;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The account jobs, run as a new user runs them against the backend replacement. */
public class AccountJobsTest extends AppTestBase {

    /**
     * registerOnBackend gives every backend user this same password, so logIn(email, PASSWORD)
     * works for them.
     */
    static final String PASSWORD = "secret1";

    static SharedPreferenceUtil prefs() { return SharedPreferenceUtil.getInstance(); }

    /**
     * Looks up the signed-in user through the id the app saved in preferences, so it reflects what
     * login or register stored locally.
     */
    static UserDTO storedUser() { return new UserDAO().getUserByUserId(prefs().getPrefUserId()); }

    static LoginActivity openLogin() { return Robolectric.buildActivity(LoginActivity.class).setup().get(); }

    /** The last start of {@code type} the app asked for (Robolectric only records service starts). */
    static Intent startedService(Class<?> type) {
        Intent found = null;
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices()) {
            if (intent.getComponent().getClassName().equals(type.getName())) {
                // Keeps overwriting so that the last matching start wins; the result is null when
                // the app never started that service.
                found = intent;
            }
        }
        return found;
    }

    static void runMetadataSync() {
        // Only create is called, not startCommand, so the sync has to begin from onCreate. The
        // wait ends once index 4 of the entity counts reaches 7.
        Robolectric.buildService(StartUpAPISyncService.class, startedService(StartUpAPISyncService.class)).create();
        waitUntil(() -> new GeneralLogDAO().getEntitiesCount().get(4) >= 7);
    }

    /** The dialog on top once it holds view {@code id} (the app opens it when the server answers). */
    static Dialog dialogWith(int id) {
        // A one-element array lets the lambda keep the dialog it found. The dialog must be showing
        // and already hold the view, because until the server answers, the latest dialog may be an
        // older one.
        Dialog[] top = new Dialog[1];
        waitUntil(() -> (top[0] = ShadowDialog.getLatestDialog()) != null && top[0].isShowing()
                && top[0].findViewById(id) != null);
        return top[0];
    }

    static EditText type(Dialog dialog, int id, String text) {
        EditText field = dialog.findViewById(id);
        field.setText(text);
        return field;
    }

    /**
     * The code dialog refuses a short code and stays open, then takes the code mailed to {@code email}
     * or another 4-digit one: only the server checks it.
     */
    static void enterCodeAfterAWrongOne(String email, boolean mailed) {
        Dialog code = dialogWith(R.id.edt_enter_code);
        // "abc" is refused on the device, so the dialog must stay open with the error on the
        // field.
        EditText field = type(code, R.id.edt_enter_code, "abc");
        code.findViewById(R.id.btn_forgt_continue).performClick();
        assertTrue(code.isShowing());
        assertEquals("Please enter valid code", field.getError().toString());
        // Reads the code the backend recorded as mailed to this address, so no real mail is
        // needed.
        String otp = backend.mailedOtp(email);
        // For the wrong-code path it picks a 4-digit code that cannot equal the mailed one:
        // "1234", or "4321" when the mailed code is "1234".
        type(code, R.id.edt_enter_code, mailed ? otp : otp.equals("1234") ? "4321" : "1234");
        code.findViewById(R.id.btn_forgt_continue).performClick();
    }

    /**
     * Advances the main looper 100 ms and runs whatever falls due, covering work that is posted
     * with a short delay rather than run at once.
     */
    static void settle() { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); }

    /**
     * Compares only the latest toast, so an older toast with the same text does not count once a
     * newer one has shown.
     */
    static void waitForToast(String text) { waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast())); }

    /** Taps Register, the button under the college field. */
    static void submit(RegisterActivity register) {
        // Finds the button by position, as the child after the college field in the same parent,
        // so the layout must keep that order.
        ViewGroup form = (ViewGroup) register.edt_college_name.getParent();
        form.getChildAt(form.indexOfChild(register.edt_college_name) + 1).performClick();
    }

    /** Pushes an INFO notification to one group, as the admin's device would; returns its id. */
    static int pushToGroup(String group, String title) throws Exception {
        // Goes straight to the backend over HTTP rather than through the app, so the app only sees
        // the notification at its next sync; the first entry of data.id is the new row's id.
        JSONObject out = post("notification/pushNotification", new JSONObject().put("user_id", 1)
                .put("notification_to", group).put("title", title).put("body", title)
                .put("icon", "INFO").put("notification_type_id", 1).toString());
        return out.getJSONObject("data").getJSONArray("id").getInt(0);
    }

    /**
     * True once the local notification table holds a row with that id.
     */
    static boolean stored(int id) { return NotificationDAO.getInstance().getNotificationByNotificationId(id) != null; }

    static List<String> items(Spinner spinner) {
        List<String> items = new ArrayList<>();
        // A missing adapter gives an empty list, so callers waiting on the role spinner keep
        // polling until the roles arrive.
        for (int i = 0; spinner.getAdapter() != null && i < spinner.getAdapter().getCount(); i++) {
            items.add(spinner.getAdapter().getItem(i).toString());
        }
        return items;
    }

    /** Opens Register from Login and waits for the role spinner. */
    static RegisterActivity openRegister() throws Exception {
        LoginActivity login = openLogin();
        // Register is reached through Login's own navigation, and the returned activity is built
        // from the intent Login started.
        login.registerNow(null);
        RegisterActivity register = (RegisterActivity) followNext(login).get();
        // The roles come from the server, so the spinner starts empty; settle then lets posted
        // work finish before the form is filled.
        waitUntil(() -> !items(register.spn_user_role).isEmpty());
        settle();
        return register;
    }

    /** Fills the whole form as a Student would. */
    static void fillForm(RegisterActivity register, String email) {
        register.edt_first_name.setText("Asha");
        register.edt_last_name.setText("Rao");
        register.edt_email_id.setText(email);
        register.edt_mobile.setText("9876543210");
        register.edt_password.setText(PASSWORD);
        register.edt_confirm_password.setText(PASSWORD);
        register.edt_college_name.setText("Goa College");
        // Selects by label rather than index because the server decides the role order; if Student
        // were missing, indexOf would give -1.
        register.spn_user_role.setSelection(items(register.spn_user_role).indexOf("Student"));
        // Running the selection's posted work before typing the city keeps the city text from
        // being touched by anything the role change does.
        settle();
        register.ed_city.setText("Panaji");
    }

    @Test
    public void logInStoresTheUserAndOpensHome() throws Exception {
        String email = registerOnBackend("Login", 3, "Goa");
        HomeActivity home = logIn(email, PASSWORD);
        // Login opens Home with CALL_LOGIN_AND_REGISTER, not with the value the splash path uses
        // in AccountErrorsTest.
        assertEquals(HomeActivity.CALL_LOGIN_AND_REGISTER, home.getIntent().getIntExtra(HomeActivity.CALL_PROFILE_KEY, 0));
        assertEquals(email, storedUser().getUser_email_id());
        assertEquals("Goa", storedUser().getUser_state());
        // The role id 3 given to registerOnBackend comes back as Student in preferences.
        assertEquals("Student", prefs().getPrefUserRole());
        assertEquals(3, prefs().getPrefUserRoleId());
        assertTrue(prefs().getPreferenceIsUserRegistered());
    }

    @Test
    public void registerFillsRolesFromTheServerAndOpensHome() throws Exception {
        RegisterActivity register = openRegister();
        List<String> roles = items(register.spn_user_role);
        assertTrue(roles.contains("Student"));
        // Only roles meant for sign-up are offered, taken from the server's list.
        assertFalse(roles.contains("Admin") || roles.contains("All") || roles.contains("Guest"));
        String email = "reg" + System.nanoTime() + "@test.local";
        prefs().setPrefUserId(99999); // another user was signed in and synced a notification
        prefs().setFirstTimeFlushNotificationDB(false);
        storeNotification(99999, "Old");
        fillForm(register, email);
        submit(register);
        HomeActivity home = (HomeActivity) followNext(register).get();
        // Registering drops the earlier user's row even though the flush flag had been set to
        // false.
        assertFalse(stored(99999));
        assertEquals("Thank you for registering with Smart India Hackathon", ShadowToast.getTextOfLatestToast());
        assertEquals(email, storedUser().getUser_email_id());
        // The app stores the ten typed digits with a +91 prefix.
        assertEquals("+919876543210", storedUser().getUser_contact_no());
        // The form types only the city, so these country and state values come from the app or the
        // server, not from input.
        assertEquals("India/Maharashtra", storedUser().getUser_country() + "/" + storedUser().getUser_state());
        assertEquals("Student", prefs().getPrefUserRole());
        assertEquals(3, prefs().getPrefUserRoleId());
        assertEquals(HomeActivity.CALL_LOGIN_AND_REGISTER, home.getIntent().getIntExtra(HomeActivity.CALL_PROFILE_KEY, 0));
    }

    @Test
    public void forgotPasswordSetsANewPasswordThatLogsIn() throws Exception {
        String email = registerOnBackend("Forgot", 3, "Goa");
        LoginActivity login = openLogin();
        login.findViewById(R.id.btn_forgot_password).performClick();
        Dialog ask = dialogWith(R.id.edt_forgot_psd_email);
        type(ask, R.id.edt_forgot_psd_email, email);
        ask.findViewById(R.id.btn_forgt_continue).performClick();
        // The first pass sends a wrong code; after the server refuses it, the whole flow has to
        // start again from the forgot button.
        enterCodeAfterAWrongOne(email, false);
        waitForToast("Invalid OTP, please try again");
        login.findViewById(R.id.btn_forgot_password).performClick();
        ask = dialogWith(R.id.edt_forgot_psd_email);
        type(ask, R.id.edt_forgot_psd_email, email);
        ask.findViewById(R.id.btn_forgt_continue).performClick();
        // The second pass uses the mailed code, which leads on to the new-password dialog.
        enterCodeAfterAWrongOne(email, true);
        Dialog password = dialogWith(R.id.edt_enter_password);
        type(password, R.id.edt_enter_password, "newpass9");
        type(password, R.id.edt_enter_confirm_password, "newpass9");
        password.findViewById(R.id.btn_generate_password).performClick();
        waitForToast("Password updated successfully");
        // logIn fails on timeout if Home never opens, so getting past it proves the new password
        // works.
        logIn(email, "newpass9");
        assertEquals(email, storedUser().getUser_email_id());
    }

    @Test
    public void loginSyncsMetadataWhileTablesAreShort() throws Exception {
        // On this fresh database, opening Login starts the metadata sync service.
        openLogin();
        runMetadataSync();
        List<Integer> counts = new GeneralLogDAO().getEntitiesCount();
        assertEquals(5, (int) counts.get(2)); // six types less TRAINING
        assertTrue(counts.get(3) >= 8);
        assertEquals("Admin", new UserRoleDAO().getUserRoleByRoleId(2));
        assertNull(new UserRoleDAO().getUserRoleByRoleId(4)); // Guest is left out
        // Clearing the recorded starts makes the next check see only what the second Login asks
        // for.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        openLogin();
        // With the tables filled, a second Login starts no sync.
        assertNull(startedService(StartUpAPISyncService.class));
        // Register then takes its roles from the stored ones at once.
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // Register built straight away, with no server wait, already offers roles from the local
        // table.
        assertTrue(items(register.spn_user_role).contains("Mentor"));
    }

    @Test
    public void loginSyncsTheUsersNotifications() throws Exception {
        // A mentor, role 7, is created first, and three notifications for different groups are
        // pushed before login so the login sync can fetch them.
        String email = registerOnBackend("Sync", 7, "Goa");
        int mine = pushToGroup("7", "For mentors");
        int everyone = pushToGroup("1", "For all");
        int others = pushToGroup("5", "For SPOCs");
        logIn(email, PASSWORD);
        waitUntil(() -> stored(mine));
        assertTrue(stored(everyone));
        // Group "1" reaches every user, while group "5" is not sent to a mentor.
        assertFalse(stored(others));
        assertFalse(prefs().isFirstTimeFlushNotificationDB());
        // The sync records a positive time in preferences.
        assertTrue(prefs().getPrefNotificationTime() > 0);
    }

    /**
     * Draws the badge layer onto a Canvas that only records drawText calls.
     * NotificationBadgeDrawable draws its count with drawText and draws nothing while the count is
     * 0, so the result is either the shown count or an empty string.
     */
    static String badgeText(HomeActivity home) {
        Menu menu = ((Toolbar) home.findViewById(R.id.toolbar)).getMenu();
        LayerDrawable bell = (LayerDrawable) menu.findItem(R.id.action_notifications).getIcon();
        StringBuilder drawn = new StringBuilder();
        bell.findDrawableByLayerId(R.id.ic_badge).draw(new Canvas() {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                drawn.append(text);
            }
        });
        return drawn.toString();
    }

    /**
     * Reads the standard message view that an AlertDialog uses for its text.
     */
    static String message(Dialog dialog) { return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString(); }

    @Test
    public void homeShowsTheAdminDrawerBadgeExitAndLogout() throws Exception {
        int news = pushToGroup("1", "News");
        // The backend's predefined admin account is the only login here whose drawer includes
        // sending notifications.
        HomeActivity home = logIn(BackendServer.ADMIN_EMAIL, BackendServer.ADMIN_PASSWORD);
        assertNotNull(home.navigationView.getMenu().findItem(R.id.nav_send_notifications));
        assertNotNull(home.navigationView.getMenu().findItem(R.id.nav_events));
        waitUntil(() -> stored(news));
        settle();
        // The badge must show exactly the number of unread rows stored for "all".
        int unread = new NotificationDAO().getUnreadNotificationsCount("all");
        assertTrue(unread > 0);
        assertEquals(String.valueOf(unread), badgeText(home));

        // Back on Home asks for confirmation instead of closing; dismissing the dialog keeps Home
        // open for the logout check.
        home.onBackPressed();
        assertEquals("Are you sure you want to exit?", message(ShadowDialog.getLatestDialog()));
        ShadowDialog.getLatestDialog().dismiss();

        openDrawerItem(home, R.id.nav_logout);
        Dialog logout = ShadowDialog.getLatestDialog();
        assertEquals("Are you sure you want to Logout?", message(logout));
        ((android.support.v7.app.AlertDialog) logout).getButton(Dialog.BUTTON_POSITIVE).performClick();
        // Lets the activity switch that the positive button posts run before followNext looks for
        // it.
        settle();
        assertTrue(followNext(home).get() instanceof LoginActivity);
        // A fresh launch also lands on Login, which shows the signed-in state was cleared and not
        // only left behind.
        assertTrue(followNext(launch().get()).get() instanceof LoginActivity);
    }

    @Test
    public void drawerHidesGroupsByRole() throws Exception {
        Menu student = logIn(registerOnBackend("Student", 3, "Goa"), PASSWORD).navigationView.getMenu();
        assertNull(student.findItem(R.id.nav_send_notifications));
        // A student keeps the events item but not sending, while a mentor below has neither.
        assertNotNull(student.findItem(R.id.nav_events));
        Menu mentor = logIn(registerOnBackend("Mentor", 7, "Goa"), PASSWORD).navigationView.getMenu();
        assertNull(mentor.findItem(R.id.nav_send_notifications));
        assertNull(mentor.findItem(R.id.nav_events));
        assertNotNull(mentor.findItem(R.id.nav_logout));
    }

    @Test
    public void verifyEmailFromHomeMarksTheUserVerified() throws Exception {
        String email = registerOnBackend("Verify", 3, "Goa");
        HomeActivity home = logIn(email, PASSWORD);
        // The creation time is saved here to check later that verification does not overwrite it.
        String created = storedUser().getUser_created_at();
        View header = home.navigationView.getHeaderView(0);
        header.findViewById(R.id.ll_email_verification).performClick();
        enterCodeAfterAWrongOne(email, false);
        waitForToast("Invalid OTP, please try again");
        // A refused code leaves the local user row unverified.
        assertEquals("FALSE", storedUser().get_user_everified());
        header.findViewById(R.id.ll_email_verification).performClick();
        enterCodeAfterAWrongOne(email, true);
        // The flag only changes once the server's answer is delivered on the main looper, hence
        // the wait.
        waitUntil(() -> "TRUE".equals(storedUser().get_user_everified()));
        assertEquals(created, storedUser().getUser_created_at());
        GradientDrawable mark = (GradientDrawable) ((ImageView) header.findViewById(R.id.img_verification)).getDrawable();
        // Once verified, the header mark turns verified_green and the menu item takes the verified
        // title.
        assertEquals(home.getColor(R.color.verified_green), mark.getColor().getDefaultColor());
        assertEquals(home.getString(R.string.verify_email_user),
                home.navigationView.getMenu().findItem(R.id.nav_verifyProfile).getTitle().toString());
    }

    @Test
    public void firstFcmTokenIsStoredSentAndUsedByLogin() throws Exception {
        String email = registerOnBackend("Token", 3, "Goa");
        LoginActivity login = openLogin();
        runMetadataSync();
        Intent refresh = startedService(SIHFirebaseInstanceIDService.class); // by the stand-in's first token
        // The refresh intent recorded during the metadata sync is reused for every service
        // instance below.
        Robolectric.buildService(SIHFirebaseInstanceIDService.class, refresh).create().startCommand(0, 1);
        String token = FirebaseInstanceId.getInstance().getToken();
        assertEquals(token, prefs().getPreferenceUserFcmToken());
        ((EditText) login.findViewById(R.id.edt_username)).setText(email);
        ((EditText) login.findViewById(R.id.edt_password)).setText(PASSWORD);
        login.loginNow(null);
        followNext(login);
        // Login sends the token saved in preferences, and the stored user row carries it.
        assertEquals(token, storedUser().getUser_fcm_id());
        // A refresh once logged in sends the token with the user's id; the server's "done" resets the count.
        SIHFirebaseInstanceIDService service = Robolectric.buildService(SIHFirebaseInstanceIDService.class, refresh)
                .create().startCommand(0, 1).get();
        // The service answers through Volley on the main looper, so waitUntil has to idle it
        // before retryCount can change.
        waitUntil(() -> service.retryCount == 0);
        // A server that keeps answering done=false gets the token three times in all.
        backend.fcmTokenNotDone = true;
        SIHFirebaseInstanceIDService refused = Robolectric.buildService(SIHFirebaseInstanceIDService.class, refresh)
                .create().startCommand(0, 1).get();
        waitUntil(() -> refused.retryCount >= 3);
        // The sleep and settle give a fourth attempt time to show up; the exact count of 3 then
        // proves that sends stop there.
        Thread.sleep(300);
        settle();
        // The shared static backend outlives this test, so the flag is reset before the assert,
        // where a failure would otherwise leave it refusing tokens in later tests.
        backend.fcmTokenNotDone = false;
        assertEquals(3, refused.retryCount);
    }

    @Test
    public void twoPendingRequestsEachCloseTheirOwnDialog() throws Exception {
        LoginActivity login = openLogin();
        // The request is aimed straight at the roles URL, so both calls go to a real endpoint.
        VolleyRequest roles = new VolleyRequest(0);
        roles.setRequestUrl(Constants.API.BASE_URL + Constants.API.GET_USER_ROLES);
        int[] answers = {0};
        VollyServices.getInstance().execAsyncMethod(login, response -> answers[0]++, roles, true);
        // The second call replaces m_dialogProgress, so the first dialog is kept here to check it
        // on its own.
        ProgressDialog first = VollyServices.getInstance().m_dialogProgress;
        VollyServices.getInstance().execAsyncMethod(login, response -> answers[0]++, roles, true);
        waitUntil(() -> answers[0] == 2);
        // Each answer must close its own dialog, leaving neither showing.
        assertFalse(first.isShowing() || VollyServices.getInstance().m_dialogProgress.isShowing());
    }

    @Test
    public void appVersionServiceStoresTheServersVersionCode() throws Exception {
        // Reuses the last intent the app used to start the version service.
        Intent intent = startedService(GetAppVersionService.class);
        Robolectric.buildService(GetAppVersionService.class, intent).create().startCommand(0, 1);
        waitUntil(() -> prefs().getAppVersion() == 1); // the replacement's version code
        // The fetch time is also recorded as a positive value.
        assertTrue(prefs().getPrefAppversionFecthTime() > 0);
    }
}
