/*
 * Robolectric tests of where the launcher's SplashActivity goes next, built on AppTestBase's
 * launch, followNext and waitUntil helpers. The splash goes to Login when no user is registered,
 * and to Home with CALLING_FROM 22 once SharedPreferenceUtil marks the user registered. It starts
 * nothing after a back press, and shows the notification list when started with notification
 * extras. A last test hand-builds a version 3 database file and checks that UserDAO can still
 * write its user's social fields.
 */
package com.garlarex.sihapps;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import com.garlarex.sihapps.constants.Constants;
import com.garlarex.sihapps.dao.UserDAO;
import com.garlarex.sihapps.utils.DBConstants;
import com.garlarex.sihapps.utils.SharedPreferenceUtil;
import com.garlarex.sihapps.viewcontrollers.HomeActivity;
import com.garlarex.sihapps.viewcontrollers.LoginActivity;
import com.garlarex.sihapps.viewcontrollers.SplashActivity;
import com.garlarex.sihapps.viewcontrollers.fragments.NotificationFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The launcher's splash routes to Login or, for a registered user, to Home with CALLING_FROM 22. */
public class StartTest extends AppTestBase {

    @Test
    public void splashOpensLoginForANewUser() throws Exception {
        Activity splash = launch().get();
        Activity next = followNext(splash).get();
        // With no registered flag set, the splash must start Login and must itself be finishing.
        assertTrue(next instanceof LoginActivity);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void splashLeftWithBackOpensNothing() throws Exception {
        Activity splash = launch().get();
        splash.onBackPressed();
        // After the back press the splash gets 6.5 s of wall-clock time, and no activity may be
        // started from it in that window.
        Thread.sleep(6500);
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void splashFromANotificationShowsTheMessage() throws Exception {
        storeNotification(7, "Pushed");
        // Mimics a notification tap: the notification flag is true and the message is ALL_NOTI,
        // aimed directly at SplashActivity.
        Intent tapped = new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class)
                .putExtra(Constants.NOTI_BUNDLE_PARAM, true).putExtra(Constants.MESSAGE_BUNDLE_PARAM, Constants.ALL_NOTI);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, tapped).setup().get();
        // In this case the splash stays open and hosts the NotificationFragment in its own
        // layout_home_container.
        assertFalse(splash.isFinishing());
        NotificationFragment list = (NotificationFragment) splash.getSupportFragmentManager().findFragmentById(R.id.layout_home_container);
        assertTrue(list.isResumed());
        // Tapping the stored "Pushed" row must leave the returned window showing.
        assertTrue(NotificationsTest.tap(list, "Pushed").isShowing());
    }

    @Test
    public void splashOpensHomeForARegisteredUser() throws Exception {
        SharedPreferenceUtil.getInstance().setIsUserRegistered(true);
        Activity splash = launch().get();
        Intent[] next = new Intent[1];
        // The one-slot array lets the lambda keep the intent it polled, and waitUntil retries
        // until the splash has started something.
        waitUntil(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        assertEquals(HomeActivity.class.getName(), next[0].getComponent().getClassName());
        // With a default of 0, a missing CALLING_FROM extra fails too.
        assertEquals(22, next[0].getIntExtra("CALLING_FROM", 0));
    }

    @Test
    public void aVersion3DatabaseKeepsItsUserAndGetsTheSocialColumns() throws Exception {
        File file = RuntimeEnvironment.getApplication().getDatabasePath(DBConstants.DATABASE_NAME);
        // The databases folder may not exist before the app opens a database, so it is created for
        // openOrCreateDatabase.
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        old.execSQL("CREATE TABLE user(_id INTEGER PRIMARY KEY AUTOINCREMENT, user_id INTEGER UNIQUE,"
                + " user_facebook_email_id TEXT, user_twitter_email_id TEXT)");
        old.execSQL("CREATE TABLE notification(_id INTEGER PRIMARY KEY AUTOINCREMENT)");
        old.execSQL("INSERT INTO user(user_id) VALUES (1)");
        // Marks the file as version 3 through SQLite's user_version.
        old.setVersion(3);
        old.close();
        // The first DAO call opens this old file. Each update must report success for user_id 1,
        // the row inserted above, so opening has to keep that row and leave the table writable
        // with the id and email values.
        assertTrue(new UserDAO().updateUserFacebookID("fb1", "fb@test.local", 1));
        assertTrue(new UserDAO().updateUserTwitterID("tw1", "tw@test.local", 1));
    }
}
