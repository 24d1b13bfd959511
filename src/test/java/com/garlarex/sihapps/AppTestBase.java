package com.garlarex.sihapps;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.garlarex.sihapps.R;
import com.garlarex.sihapps.adaptors.DashboardListAdapter;
import com.garlarex.sihapps.constants.Constants;
import com.garlarex.sihapps.dao.UserRoleDAO;
import com.garlarex.sihapps.service.StartUpAPISyncService;
import com.garlarex.sihapps.viewcontrollers.HomeActivity;
import com.garlarex.sihapps.viewcontrollers.LoginActivity;
import com.garlarex.sihapps.dao.DBDAO;
import com.garlarex.sihapps.utils.DBHelper;
import com.garlarex.sihapps.utils.SharedPreferenceUtil;

import org.junit.After;
import org.junit.Before;
import org.json.JSONObject;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Scanner;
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
        // NotificationDAO's static singleton keeps the DBDAO of the test that first loaded it: point it at this test's database.
        java.lang.reflect.Field dao = com.garlarex.sihapps.dao.NotificationDAO.class.getField("dbDAO");
        dao.setAccessible(true);
        dao.set(com.garlarex.sihapps.dao.NotificationDAO.getInstance(), DBDAO.getInstance());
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

    /** The controller of the activity that followNext built last (to recreate it as a rotation does). */
    public static ActivityController<Activity> lastStarted;

    /** Waits for the activity that {@code from} starts next and builds it with that intent. */
    @SuppressWarnings("unchecked")
    public static ActivityController<Activity> followNext(Activity from) throws ClassNotFoundException {
        final Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        Class<Activity> type = (Class<Activity>) Class.forName(next[0].getComponent().getClassName());
        return lastStarted = Robolectric.buildActivity(type, next[0]).setup();
    }

    /** POSTs a JSON body straight to the backend replacement (as another device would) and returns its answer. */
    public static JSONObject post(String path, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(backend.baseUrl() + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(json.getBytes("UTF-8"));
        }
        try (Scanner in = new Scanner(c.getInputStream(), "UTF-8")) {
            return new JSONObject(in.useDelimiter("\\A").next());
        }
    }

    /** A user registered on the backend (password "secret1"); returns the email. */
    public static String registerOnBackend(String name, int roleId, String state) throws Exception {
        String email = name + System.nanoTime() + "@test.local";
        post("registration/registerUser", new JSONObject().put("user_id", -1).put("user_role_id", roleId)
                .put("user_email_id", email).put("user_password", "secret1").put("user_first_name", name)
                .put("user_last_name", "Tester").put("user_contact_no", "+919876543210").put("user_college_name", "Old College")
                .put("user_gender", "Male").put("user_city", "Pune").put("user_state", state).put("user_country", "India").toString());
        return email;
    }

    /** Opens Login, lets the metadata sync it starts run, logs in through loginNow and returns the Home it opens. */
    public static HomeActivity logIn(String email, String password) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Intent sync = shadowOf(login).getNextStartedService();
        if (sync != null) {
            Robolectric.buildService(StartUpAPISyncService.class, sync).create().startCommand(0, 1);
            waitUntil(() -> new UserRoleDAO().getUserRoleByRoleId(2) != null);
        }
        ((EditText) login.findViewById(R.id.edt_username)).setText(email);
        ((EditText) login.findViewById(R.id.edt_password)).setText(password);
        login.loginNow(null);
        return (HomeActivity) followNext(login).get();
    }

    /** Stores a notification row as a sync would. */
    public static void storeNotification(int id, String title) {
        com.garlarex.sihapps.models.NotificationDTO row = new com.garlarex.sihapps.models.NotificationDTO();
        row.setNotifications_id(id);
        row.setNotification_title(title);
        row.setNotification_description(title);
        row.setNotification_created_date("01 Jan, 2026 10:00 AM");
        com.garlarex.sihapps.dao.NotificationDAO.getInstance().addNotification(row);
    }

    /** The fragment Home shows after the drawer item is picked, as NavigationView picks it. */
    public static Fragment openDrawerItem(HomeActivity home, int itemId) {
        NavigationView nav = home.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(itemId, 0);
        shadowOf(Looper.getMainLooper()).idle();
        return home.getSupportFragmentManager().findFragmentById(R.id.layout_home_container);
    }

    /** Taps the dashboard tile titled {@code title} (going Home through the drawer first) and returns the fragment it opens. */
    public static Fragment openTile(HomeActivity home, int title) {
        openDrawerItem(home, R.id.nav_home);
        RecyclerView grid = home.findViewById(R.id.rv_dashbord);
        DashboardListAdapter adapter = (DashboardListAdapter) grid.getAdapter();
        int position = 0;
        while (adapter.getItem(position).getTitle() != title) {
            position++;
        }
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 8000);
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return home.getSupportFragmentManager().findFragmentById(R.id.layout_home_container);
    }
}
