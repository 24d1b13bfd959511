package com.garlarex.sihapps;

import android.app.Activity;
import android.content.Intent;

import com.garlarex.sihapps.utils.SharedPreferenceUtil;
import com.garlarex.sihapps.viewcontrollers.HomeActivity;
import com.garlarex.sihapps.viewcontrollers.LoginActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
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
    public void splashOpensHomeForARegisteredUser() throws Exception {
        SharedPreferenceUtil.getInstance().setIsUserRegistered(true);
        Activity splash = launch().get();
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        assertEquals(HomeActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals(22, next[0].getIntExtra("CALLING_FROM", 0));
    }
}
