/*
 * Drives the login and register screens with wrong input and with requests the backend refuses,
 * and checks what each screen reports. Errors caught on the device are read from the EditText
 * error the activity sets, after checking that no next activity was started. Server refusals are
 * read from the latest toast through waitForToast. Form filling and submitting come from
 * AccountJobsTest's static helpers, so each case breaks one field of an otherwise valid form. The
 * last test starts Home directly and checks what a refused notification sync leaves behind.
 */
package com.garlarex.sihapps;

import android.content.Intent;
import android.widget.EditText;

import com.garlarex.sihapps.constants.Constants;
import com.garlarex.sihapps.viewcontrollers.HomeActivity;
import com.garlarex.sihapps.viewcontrollers.LoginActivity;
import com.garlarex.sihapps.viewcontrollers.RegisterActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static com.garlarex.sihapps.AccountJobsTest.PASSWORD;
import static com.garlarex.sihapps.AccountJobsTest.submit;
import static com.garlarex.sihapps.AccountJobsTest.fillForm;
import static com.garlarex.sihapps.AccountJobsTest.openLogin;
import static com.garlarex.sihapps.AccountJobsTest.openRegister;
import static com.garlarex.sihapps.AccountJobsTest.pushToGroup;
import static com.garlarex.sihapps.AccountJobsTest.stored;
import static com.garlarex.sihapps.AccountJobsTest.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The mistakes the account screens check and the server refusals they report. */
public class AccountErrorsTest extends AppTestBase {

    /**
     * Puts both values into the login fields, calls loginNow and returns the error the activity
     * set, checking the email field first. When neither field has an error, as with a server
     * refusal shown only as a toast, it returns the text "null". Both errors are cleared
     * afterwards so the next call on the same activity does not read a stale one.
     */
    static String loginError(LoginActivity login, String email, String password) {
        EditText emailField = login.findViewById(R.id.edt_username);
        EditText passwordField = login.findViewById(R.id.edt_password);
        emailField.setText(email);
        passwordField.setText(password);
        login.loginNow(null);
        // A refused login must not move on; reading the next started activity also takes it off
        // Robolectric's queue.
        assertNull(shadowOf(login).getNextStartedActivity());
        CharSequence error = emailField.getError() != null ? emailField.getError() : passwordField.getError();
        emailField.setError(null);
        passwordField.setError(null);
        return String.valueOf(error);
    }

    @Test
    public void loginRefusesBadInputAndReportsServerRefusals() throws Exception {
        // The account exists on the backend, so the wrong-password case below fails on the
        // password alone.
        String email = registerOnBackend("Refused", 3, "Goa");
        LoginActivity login = openLogin();
        assertEquals("Please Enter E-mail ID!", loginError(login, "", PASSWORD));
        assertEquals("Please enter valid E-mail ID!", loginError(login, "not-an-email", PASSWORD));
        assertEquals("Please Enter Password!", loginError(login, email, ""));
        assertEquals("Please enter valid Password!", loginError(login, email, "abc"));
        // An address built from nanoTime was never registered, so the server answers that the user
        // does not exist.
        loginError(login, "nobody" + System.nanoTime() + "@test.local", PASSWORD);
        waitForToast(Constants.API.ERROR_USER_NOT_EXIST); // 401
        loginError(login, email, "wrong-password");
        waitForToast(Constants.API.ERROR_INVALID_CREDENTIALS); // 409
    }

    /**
     * Taps Register, checks that no activity was started, and returns the error on the one field
     * under test as text. It then clears that error so the next case starts with no error showing.
     */
    static String registerError(RegisterActivity register, EditText field) {
        submit(register);
        assertNull(shadowOf(register).getNextStartedActivity());
        String error = String.valueOf(field.getError());
        field.setError(null);
        return error;
    }

    @Test
    public void registerRefusesBadInputAndATakenEmail() throws Exception {
        RegisterActivity register = openRegister();
        // Starts from a fully valid form whose email is already taken on the backend, so each
        // later case breaks a single field and the final submit reaches the server.
        fillForm(register, registerOnBackend("Taken", 3, "Goa"));
        register.edt_first_name.setText("");
        assertEquals("Please enter First Name", registerError(register, register.edt_first_name));
        register.edt_first_name.setText("Asha");
        register.edt_confirm_password.setText("other1");
        assertEquals("Confirm password is not matching with Password", registerError(register, register.edt_confirm_password));
        register.edt_confirm_password.setText(PASSWORD);
        // Dashes make the mobile number fail the device-side check.
        register.edt_mobile.setText("98-76");
        assertEquals("Please enter valid Mobile No", registerError(register, register.edt_mobile));
        register.edt_mobile.setText("9876543210");
        // With every field valid again, the form goes to the server, which refuses the taken
        // email.
        submit(register);
        waitForToast("Email id already exists"); // 409
        assertNull(shadowOf(register).getNextStartedActivity());
    }

    @Test
    public void registeringAnotherUserDropsThePreviousUsersNotifications() throws Exception {
        // Group "7" matches the role id of the mentor registered next, so the login sync stores
        // this notification for that user.
        int mentorsOnly = pushToGroup("7", "Mentors only");
        HomeActivity home = logIn(registerOnBackend("Mentor", 7, "Goa"), PASSWORD);
        waitUntil(() -> stored(mentorsOnly));
        // Finishing Home and registering a different address afterwards should drop the mentor's
        // stored row; followNext waits until Register has opened its next screen before the row is
        // checked.
        home.finish();
        RegisterActivity register = openRegister();
        fillForm(register, "next" + System.nanoTime() + "@test.local");
        submit(register);
        followNext(register);
        assertFalse(stored(mentorsOnly));
    }

    @Test
    public void failedNotificationSyncIsReported() throws Exception {
        // A returning user the server does not know: Home (as the splash opens it) syncs and is refused.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)
                .putExtra(HomeActivity.CALL_PROFILE_KEY, HomeActivity.CALL_WELCOME_AND_OTHER);
        // setup takes the activity through create, start and resume, which is where Home's sync is
        // expected to start.
        Robolectric.buildActivity(HomeActivity.class, intent).setup();
        waitForToast(Constants.API.ERROR_ALL_NOTIFICATIONS);
        // After the refusal the first-time flush flag is still set, unlike the successful sync in
        // AccountJobsTest, which clears it.
        assertTrue(AccountJobsTest.prefs().isFirstTimeFlushNotificationDB());
    }
}
