package com.garlarex.sihapps;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.garlarex.sihapps.constants.Constants;
import com.garlarex.sihapps.dao.DBDAO;
import com.garlarex.sihapps.utils.DBHelper;
import com.garlarex.sihapps.utils.SharedPreferenceUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against the backend replacement on 127.0.0.1. The app's
 * singletons outlive one test in Robolectric's class loader, so they are dropped after each test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FileImageDecoderShadow.class)
public abstract class AppTestBase {

    protected static BackendServer backend;

    @Before
    public void pointAppAtBackend() throws Exception {
        if (backend == null) {
            backend = BackendServer.start(0);
        }
        Constants.API.BASE_URL = backend.baseUrl();
    }

    @After
    public void dropSingletons() {
        if (DBDAO.sInstance != null) {
            DBHelper.getInstance(RuntimeEnvironment.getApplication()).close();
        }
        DBDAO.sInstance = null;
        DBHelper.sInstance = null;
        SharedPreferenceUtil.instance = null;
    }

    /** Idles the main looper (where Volley delivers) until the condition holds, 20 s at most. */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** The activity the manifest names as MAIN/LAUNCHER, started as the launcher starts it. */
    @SuppressWarnings("unchecked")
    public static ActivityController<Activity> launch() throws ClassNotFoundException {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
        String name = found.get(0).activityInfo.name;
        main.setClassName(RuntimeEnvironment.getApplication(), name);
        return Robolectric.buildActivity((Class<Activity>) Class.forName(name), main).setup();
    }

    /** Waits for the activity that {@code from} starts next and builds it with that intent. */
    @SuppressWarnings("unchecked")
    public static ActivityController<Activity> followNext(Activity from) throws ClassNotFoundException {
        final Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        Class<Activity> type = (Class<Activity>) Class.forName(next[0].getComponent().getClassName());
        return Robolectric.buildActivity(type, next[0]).setup();
    }
}
