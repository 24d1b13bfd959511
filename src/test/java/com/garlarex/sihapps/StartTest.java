package com.garlarex.sihapps;

import android.app.Activity;
import android.content.Intent;

import com.garlarex.sihapps.constants.Constants;
import com.garlarex.sihapps.utils.SharedPreferenceUtil;
import com.garlarex.sihapps.viewcontrollers.HomeActivity;
import com.garlarex.sihapps.viewcontrollers.LoginActivity;
import com.garlarex.sihapps.viewcontrollers.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J1: the launcher's splash routes to Login or, for a registered user, to Home with CALLING_FROM 22. */
public class StartTest extends AppTestBase {

    @Test
    public void splashOpensLoginForANewUser() throws Exception {
        Activity splash = launch().get();
        Activity next = followNext(splash).get();
        assertTrue(next instanceof LoginActivity);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void splashLeftWithBackOpensNothing() throws Exception {
        Activity splash = launch().get();
        splash.onBackPressed();
        Thread.sleep(6500);
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void splashFromANotificationShowsTheMessage() throws Exception {
        Intent tapped = new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class)
                .putExtra(Constants.NOTI_BUNDLE_PARAM, true).putExtra(Constants.MESSAGE_BUNDLE_PARAM, Constants.ALL_NOTI);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, tapped).setup().get();
        assertFalse(splash.isFinishing());
        assertTrue(splash.getSupportFragmentManager().findFragmentById(R.id.layout_home_container).isResumed());
    }

    @Test
    public void splashOpensHomeForARegisteredUser() throws Exception {
        SharedPreferenceUtil.getInstance().setIsUserRegistered(true);
        Activity splash = launch().get();
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        assertEquals(HomeActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals(22, next[0].getIntExtra("CALLING_FROM", 0));
    }
}
