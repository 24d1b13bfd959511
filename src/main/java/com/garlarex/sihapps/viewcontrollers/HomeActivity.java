/*
 * Hosts the signed-in home screen: a navigation drawer whose items swap fragments in one
 * container, a toolbar with an unread-notification badge, and a header that shows the user's
 * photo, email and email-verification state. The drawer, the notification action and a
 * notification launch intent all go through setSelectedItem, which empties the back stack and
 * records lastSelectedMenuId, and then through navigateToFragment. onBackPressed and
 * isHomeLastSelectedFragment read lastSelectedMenuId, so it must be set before either decides
 * anything. Email verification is a chain: sendEmailVerificationOtp posts the email, a reply with
 * data opens the code dialog in verifyProcess, and verifyOTP posts the code. A confirmed reply
 * ends in updateUser, which writes the flag to preferences and the local user table and refreshes
 * the header and menu.
 */
package com.garlarex.sihapps.viewcontrollers;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.garlarex.sihapps.R;
import com.garlarex.sihapps.SIHApp;
import com.garlarex.sihapps.api.IVolleyCallback;
import com.garlarex.sihapps.api.VollyServices;
import com.garlarex.sihapps.constants.Constants;
import com.garlarex.sihapps.dao.NotificationDAO;
import com.garlarex.sihapps.dao.UserDAO;
import com.garlarex.sihapps.models.UserDTO;
import com.garlarex.sihapps.models.VolleyRequest;
import com.garlarex.sihapps.models.VolleyResponse;
import com.garlarex.sihapps.service.StartUpAPISyncService;
import com.garlarex.sihapps.utils.GeneralUtils;
import com.garlarex.sihapps.utils.SharedPreferenceUtil;
import com.garlarex.sihapps.viewcontrollers.fragments.AboutUsFragment;
import com.garlarex.sihapps.viewcontrollers.fragments.DashboardFragment;
import com.garlarex.sihapps.viewcontrollers.fragments.FAQFragment;
import com.garlarex.sihapps.viewcontrollers.fragments.NotificationFragment;
import com.garlarex.sihapps.viewcontrollers.fragments.SendNotificationFragment;
import com.garlarex.sihapps.viewcontrollers.fragments.StatisticsFragment;
import com.garlarex.sihapps.widgets.NotificationBadgeDrawable;

import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens for drawer item selections itself; onCreate calls onNavigationItemSelected directly for
 * the home item before this listener is registered.
 */
public class HomeActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    public String TAG = HomeActivity.class.getSimpleName();
    public ActionBarDrawerToggle toggle;
    public NavigationView navigationView;
    /**
     * Holds the id of the last screen shown; it stays 0 until onCreate selects the home item.
     * Verify and logout never change it, and the toolbar notification action stores its own id
     * here, which is not a drawer item.
     */
    public int lastSelectedMenuId;

    /**
     * Intent extra key that callers fill with one of the two int codes below; onCreate only acts
     * on CALL_WELCOME_AND_OTHER.
     */
    public static final String CALL_PROFILE_KEY = "CALLING_FROM";
    public static final int CALL_LOGIN_AND_REGISTER = 11;
    public static final int CALL_WELCOME_AND_OTHER = 22;

    /**
     * Unread count over all notification types, recomputed each time the options menu is built.
     */
    public int notificationCount = 0;
    /**
     * Cached local user row for the stored user id; it may be null, so every reader checks it or
     * reloads it first.
     */
    public UserDTO mUserDTO;

    /**
     * Header badge that updateUser changes after a successful verification; it is set in
     * setupNavHeaderView, so it is null before that runs.
     */
    public ImageView imgverification;

    /**
     * Order matters here: the toggle needs the toolbar, mUserDTO must be loaded before the home
     * selection and the header setup read it, and navigationView must be found before
     * onNavigationItemSelected and the role filter use it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        // permitAll lifts every StrictMode thread check for this thread, so the synchronous DAO
        // reads done during navigation are not flagged.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Entering home marks the user as registered; the logout branch of
        // onNavigationItemSelected sets this back to false.
        SharedPreferenceUtil.getInstance().setIsUserRegistered(true);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.setStatusBarBackgroundColor(Color.TRANSPARENT);
        toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        // syncState makes the hamburger icon match the drawer's current open or closed state once
        // the toggle is attached.
        toggle.syncState();

        mUserDTO = new UserDAO().getUserByUserId(SharedPreferenceUtil.getInstance().getPrefUserId());

        navigationView = findViewById(R.id.nav_view);
        // The direct call shows the dashboard and sets lastSelectedMenuId to home before any user
        // input.
        onNavigationItemSelected(navigationView.getMenu().findItem(R.id.nav_home));
        navigationView.setCheckedItem(R.id.nav_home);
        navigationView.setNavigationItemSelectedListener(this);

        // The role filter runs after the first selection, so the dashboard is shown whatever the
        // role is.
        userRoleBasedNavItemFilter();
        setupNavHeaderView();

        // Stops the startup sync service if it is still running; stopService on a service that is
        // not running has no effect.
        stopService(new Intent(SIHApp.getAppContext(), StartUpAPISyncService.class));

        Intent intent = getIntent();
        if (intent != null) {
            if (intent.hasExtra(CALL_PROFILE_KEY)) {
                Bundle b = intent.getExtras();
                // A missing or other value reads as 0 and falls through without a refresh.
                int callProfileKey = b.getInt(CALL_PROFILE_KEY, 0);
                if (callProfileKey == CALL_WELCOME_AND_OTHER) {
                    SharedPreferenceUtil sUtils = SharedPreferenceUtil.getInstance();
                    // Any Exception or Error thrown while computing the gap or starting the
                    // refresh is swallowed, so onCreate still finishes.
                    try {
                        Date currentDate = new Date(System.currentTimeMillis());
                        Date prefDate = new Date(SharedPreferenceUtil.getInstance().getPrefNotificationTime());

                        long diff = currentDate.getTime() - prefDate.getTime();
                        // Whole hours since the stored notification time, with integer division
                        // truncating: a gap of 80 h 59 min gives 80, which does not pass the > 80
                        // test, while 81 h passes.
                        long hourDiff = diff / (60 * 60 * 1000);

                        // Refreshes the user's notifications when more than 80 hours have passed
                        // or the first-time flush flag is set; otherwise the stored notifications
                        // are used.
                        if (hourDiff > 80 || SharedPreferenceUtil.getInstance().isFirstTimeFlushNotificationDB())
                            SIHApp.getInstance().getAllNotificationsWRTUser(this, sUtils.getPrefUserId(), sUtils.getPrefUserRoleId());


                    } catch (Exception ex) {

                    } catch (Error err) {

                    }

                }
            }
        }

    }

    /**
     * Opens the all-notifications list when the intent carries a true NOTI_BUNDLE_PARAM; a null
     * intent, a missing bundle or a false flag does nothing.
     */
    private void onFromNotificationClick(Intent intent) {
        if (intent != null) {
            Bundle b = intent.getExtras();
            if (b != null && b.getBoolean(Constants.NOTI_BUNDLE_PARAM)) {

                // Clearing the flag on this intent keeps a later onResume, which reads getIntent()
                // again, from opening the list a second time for the same intent.
                intent.putExtra(Constants.NOTI_BUNDLE_PARAM, false);

                setSelectedItem(R.id.nav_events);
                NotificationFragment notificationFragment = new NotificationFragment();
                Bundle bundle = new Bundle();
                bundle.putString(Constants.MESSAGE_BUNDLE_PARAM, Constants.ALL_NOTI);
                notificationFragment.setArguments(bundle);
                // setSelectedItem has just stored nav_events, so isHomeLastSelectedFragment() is
                // false and this replacement is not added to the back stack.
                navigateToFragment(notificationFragment, isHomeLastSelectedFragment());

                try {
                    // Rebuilding the options menu runs onCreateOptionsMenu again, so the badge is
                    // recounted from the DAO; any exception from this is ignored.
                    supportInvalidateOptionsMenu();
                } catch (Exception ex) {

                }

            }
        }
    }

    /**
     * Handles a notification tap while this activity already exists and the new intent is
     * delivered here.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        onFromNotificationClick(intent);
    }

    /**
     * Closes a drawer left open before the activity was paused, handles a pending notification
     * launch and warns when there is no network connection.
     */
    @Override
    public void onResume() {
        super.onResume();
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        }
        onFromNotificationClick(getIntent());
        if (!GeneralUtils.haveNetworkConnection()) {
            GeneralUtils.showWarningToastLong(this, getResources().getString(R.string.connect_internet_message));
        }
    }


    /**
     * Back closes an open drawer first. On home it asks before exiting. Elsewhere it pops a
     * fragment or returns to home.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            navigationView = findViewById(R.id.nav_view);
            // lastSelectedMenuId, not the fragment on screen, decides whether back offers to exit.
            if (isHomeLastSelectedFragment()) {
                new AlertDialog.Builder(this)
                        .setMessage("Are you sure you want to exit?")
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                                // After finish(), System.exit(0) ends the whole process rather
                                // than only this activity.
                                System.exit(0);
                            }
                        }).setNegativeButton("No", null).show();


            } else {
                int count = getSupportFragmentManager().getBackStackEntryCount();
                // With more than one back-stack entry one is popped. With one or none, the home
                // item is selected again, which rebuilds the dashboard and sets lastSelectedMenuId
                // to home, so the next back press asks to exit.
                if (count > 1) {
                    getSupportFragmentManager().popBackStack();
                } else {
                    navigationView.setCheckedItem(R.id.nav_home);
                    onNavigationItemSelected(navigationView.getMenu().findItem(R.id.nav_home));
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_action_bar, menu);
        final MenuItem menuItem = menu.findItem(R.id.action_notifications);
        // The menu icon must be a LayerDrawable with an ic_badge layer; any other drawable makes
        // this cast throw ClassCastException.
        LayerDrawable icon = (LayerDrawable) menuItem.getIcon();
        // Counts unread notifications of every type, passed as "all", for the badge.
        notificationCount = new NotificationDAO().getUnreadNotificationsCount("all");

        setNotificationBadgeCount(this, icon, notificationCount);

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * True only when the stored id is the home drawer item.
     */
    private boolean isHomeLastSelectedFragment() {
        if (lastSelectedMenuId == R.id.nav_home)
            return true;
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow pops one back-stack entry and consumes the event.
            case android.R.id.home:
                getSupportFragmentManager().popBackStack();
                return true;

            // Opens every notification. lastSelectedMenuId becomes the action's own id, so this
            // screen is not put on the back stack.
            case R.id.action_notifications:
                NotificationFragment notificationFragment = new NotificationFragment();
                Bundle bundle = new Bundle();
                bundle.putString(Constants.MESSAGE_BUNDLE_PARAM, Constants.ALL_NOTI);
                notificationFragment.setArguments(bundle);
                setSelectedItem(R.id.action_notifications);
                navigateToFragment(notificationFragment, isHomeLastSelectedFragment());

                break;
        }

        // The notification case breaks instead of returning, so its result comes from the
        // superclass.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Each fragment branch first calls setSelectedItem, which empties the back stack and stores
     * the new id, then replaces the container fragment. Because the id is stored first,
     * isHomeLastSelectedFragment() is true only for nav_home, so among the fragment screens only
     * the dashboard and statistics are pushed onto the back stack. Verify and logout show a
     * message or a dialog instead. Every branch closes the drawer and returns true, so the item is
     * shown as selected.
     */
    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // Reloads the user when the cached row is null, so the verify branch can see a row written
        // since onCreate.
        if (mUserDTO == null)
            mUserDTO = new UserDAO().getUserByUserId(SharedPreferenceUtil.getInstance().getPrefUserId());

        Fragment fragment;
        if (id == R.id.nav_home) {
            setSelectedItem(R.id.nav_home);
            fragment = new DashboardFragment();
            navigateToFragment(fragment, isHomeLastSelectedFragment());
        } else if (id == R.id.nav_profile) {
            setSelectedItem(R.id.nav_profile);
            fragment = new ProfileFragment();
            navigateToFragment(fragment, isHomeLastSelectedFragment());
        } else if (id == R.id.nav_verifyProfile) {
            if (null != mUserDTO) {

                // A null, empty or KEY_FALSE value counts as unverified and sends a code. Only
                // KEY_TRUE shows the already-verified toast, and any other non-empty value does
                // nothing.
                if (null != mUserDTO.get_user_everified() && !mUserDTO.get_user_everified().isEmpty() && !mUserDTO.get_user_everified().equals(Constants.KEYS.KEY_FALSE)) {
                    if (mUserDTO.get_user_everified().equals(Constants.KEYS.KEY_TRUE)) {
                        Toast.makeText(HomeActivity.this, getResources().getString(R.string.toast_user_verified), Toast.LENGTH_SHORT).show();

                        navigationView.getMenu().findItem(R.id.nav_verifyProfile).setIcon(R.drawable.icon_email_confirm);
                        navigationView.getMenu().findItem(R.id.nav_verifyProfile).setTitle(getString(R.string.verify_email_user));
                    }
                } else {
                    // Sends the code request for the cached email; the dialog opens only after the
                    // server answers with data.
                    sendEmailVerificationOtp(mUserDTO.getUser_email_id());

                    navigationView.getMenu().findItem(R.id.nav_verifyProfile).setIcon(R.drawable.icon_email_not_verified);
                    navigationView.getMenu().findItem(R.id.nav_verifyProfile).setTitle(getString(R.string.verify_email));
                }
            }
        } else if (id == R.id.nav_training) {
            setSelectedItem(R.id.nav_training);
            fragment = new AboutUsFragment();
            Bundle bundle = new Bundle();
            bundle.putString(Constants.MESSAGE_BUNDLE_PARAM, Constants.TRAINING_NOTI);
            fragment.setArguments(bundle);
            navigateToFragment(fragment, isHomeLastSelectedFragment());
        } else if (id == R.id.nav_events) {
            setSelectedItem(R.id.nav_events);
            fragment = new NotificationFragment();
            Bundle bundle = new Bundle();
            bundle.putString(Constants.MESSAGE_BUNDLE_PARAM, Constants.EVENT_NOTI);
            fragment.setArguments(bundle);

            navigateToFragment(fragment, isHomeLastSelectedFragment());
        } else if (id == R.id.nav_confirmations) {
            setSelectedItem(R.id.nav_confirmations);
            fragment = new NotificationFragment();
            Bundle bundle = new Bundle();
            bundle.putString(Constants.MESSAGE_BUNDLE_PARAM, Constants.CONFIRMATION_NOTI);
            fragment.setArguments(bundle);
            navigateToFragment(fragment, isHomeLastSelectedFragment());
        } else if (id == R.id.nav_statistics) {
            setSelectedItem(R.id.nav_statistics);
            // Statistics always passes true, so it goes on the back stack even though
            // lastSelectedMenuId no longer points to home.
            navigateToFragment(new StatisticsFragment(), true);
            Toast.makeText(this, "Coming soon", Toast.LENGTH_SHORT).show();
        } else if (id == R.id.nav_send_notifications) {
            setSelectedItem(R.id.nav_send_notifications);
            fragment = new SendNotificationFragment();
            navigateToFragment(fragment, isHomeLastSelectedFragment());
        } else if (id == R.id.nav_faq) {
            setSelectedItem(R.id.nav_faq);
            fragment = new FAQFragment();
            navigateToFragment(fragment, isHomeLastSelectedFragment());
        } else if (id == R.id.nav_about_us) {
            setSelectedItem(R.id.nav_about_us);
            fragment = new AboutUsFragment();
            Bundle bundle = new Bundle();
            // About-us gets the localized aboutus string as its message argument, while training
            // gets the TRAINING_NOTI constant.
            bundle.putString(Constants.MESSAGE_BUNDLE_PARAM, getString(R.string.aboutus));
            fragment.setArguments(bundle);
            navigateToFragment(fragment, isHomeLastSelectedFragment());
        } else if (id == R.id.nav_logout) {

            new AlertDialog.Builder(this)
                    .setMessage("Are you sure you want to Logout?")
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                SharedPreferenceUtil sUtils = SharedPreferenceUtil.getInstance();
                                // Logout clears the registered and back-verified flags before
                                // opening the login screen, and finish() removes home from the
                                // task.
                                sUtils.setIsUserRegistered(false);
                                sUtils.setUserBackVerified(false);

                                Intent intent = new Intent(HomeActivity.this, LoginActivity.class);
                                startActivity(intent);
                                finish();

                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }).setNegativeButton("No", null).show();


        }

        // The drawer closes for every item, including the ones that only open a dialog.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        // Verify and logout only open a dialog: the screen, and so the last selected item, stays.
        if (id != R.id.nav_verifyProfile && id != R.id.nav_logout) {
            lastSelectedMenuId = id;
        }
        return true;
    }

    /**
     * With true, the drawer icon is turned off and the whole action bar is hidden. With false,
     * both are shown again.
     */
    public void showBackButton(boolean isShow) {
        if (isShow) {
            toggle.setDrawerIndicatorEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().hide();
        } else {
            toggle.setDrawerIndicatorEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().show();
        }
    }

    /**
     * Pops count - pos entries from the back stack; for example, with 3 entries, pos 0 pops all 3
     * and pos 1 pops 2. A pos at or above the count pops nothing.
     */
    public void clearFragment(int pos) {
        int count = getSupportFragmentManager().getBackStackEntryCount();
        if (count > 0) {
            for (int i = 0; i < (count - pos); i++) {
                try {
                    // popBackStack only queues each pop, so the entries are removed when the
                    // fragment manager next runs its pending transactions. The first exception
                    // stops the loop.
                    getSupportFragmentManager().popBackStack();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    return;
                }
            }
        }
    }

    /**
     * Empties the back stack before storing the id, so each drawer selection starts a new history;
     * callers must call this before isHomeLastSelectedFragment() to get the new answer.
     */
    public void setSelectedItem(int menuId) {
        clearFragment(0);
        lastSelectedMenuId = menuId;
        navigationView.setCheckedItem(menuId);


    }

    /**
     * Adds the fragment on top of what is already in the container, without replacing it or
     * touching the back stack.
     */
    public void addFragment(Fragment fragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();

        FragmentTransaction transaction = fragmentManager
                .beginTransaction();
        transaction.add(R.id.layout_home_container, fragment);
        transaction.commit();

    }

    /**
     * With isAdded true, back undoes this replacement; with false, the previous fragment is
     * dropped and back falls to onBackPressed's other cases.
     */
    public void navigateToFragment(Fragment fragment, boolean isAdded) {
        FragmentManager fragmentManager = getSupportFragmentManager();

        FragmentTransaction transaction = fragmentManager
                .beginTransaction();

        if (isAdded)
            transaction.addToBackStack(null);

        transaction.replace(R.id.layout_home_container, fragment, null);
        transaction.commit();
    }

    /**
     * Places a badge drawable in the icon's ic_badge layer, reusing one that is already there so
     * the count is updated on the same object.
     */
    private void setNotificationBadgeCount(Context context, LayerDrawable icon, int count) {

        Drawable badgeDrawable = icon.findDrawableByLayerId(R.id.ic_badge);
        NotificationBadgeDrawable badge;

        // Reuse drawable if possible
        if (badgeDrawable != null && badgeDrawable instanceof NotificationBadgeDrawable) {
            badge = (NotificationBadgeDrawable) badgeDrawable;
        } else {
            badge = new NotificationBadgeDrawable(context);
        }

        // The count is set only when it is positive; at zero the badge keeps whatever count it
        // already had, or its default if it was just created.
        if (count > 0)
            badge.setCount(count);

        // mutate() gives this icon its own drawable state, so changing its layer does not change
        // other drawables loaded from the same resource.
        icon.mutate();
        icon.setDrawableByLayerId(R.id.ic_badge, badge);
    }

    /**
     * Fills the header and sets the verify item's icon and title from the cached user. The email
     * row's tap handler reads the user again from the database on every tap.
     */
    private void setupNavHeaderView() {
        ImageView profileImage = navigationView.getHeaderView(0).findViewById(R.id.img_user_profile);

        if (null != mUserDTO) {
            if (null != mUserDTO.get_FacebookID()) {

                // Builds the public Graph API profile-picture URL from the stored Facebook id;
                // users without one get the app icon.
                String fbUrl = new StringBuilder("https://graph.facebook.com/").append(mUserDTO.get_FacebookID()).append("/picture?type=large").toString();

                // Requests the picture through the app's Volley ImageLoader with a maximum size of
                // 60 times the app's scale factor on each side; for example, a factor of 2.5 gives
                // 150 x 150 pixels.
                SIHApp.getInstance().getImageLoader().get(fbUrl, new ImageLoader.ImageListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        profileImage.setImageResource(R.mipmap.app_icon);
                    }

                    @Override
                    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                        // Volley may call this first with isImmediate true and a null bitmap when
                        // the image is not cached yet, which leaves the view empty until the
                        // download calls it again.
                        profileImage.setImageBitmap(response.getBitmap());

                    }
                }, (int) (60 * SIHApp.getInstance().getScaleFactor()), (int) (60 * SIHApp.getInstance().getScaleFactor()));

            } else {
                profileImage.setImageResource(R.mipmap.app_icon);
            }
        } else {
            profileImage.setImageResource(R.mipmap.app_icon);
        }


        TextView tvUserName = navigationView.getHeaderView(0).findViewById(R.id.txt_user_name);
        LinearLayout emailVerification = navigationView.getHeaderView(0).findViewById(R.id.ll_email_verification);
        imgverification = navigationView.getHeaderView(0).findViewById(R.id.img_verification);

        MenuItem verifyProfile = navigationView.getMenu().findItem(R.id.nav_verifyProfile);

        if (null != mUserDTO) {
            // An empty email is shown as two spaces rather than left blank.
            tvUserName.setText(TextUtils.isEmpty(mUserDTO.getUser_email_id()) ? "  " : mUserDTO.getUser_email_id());

            // Uses the same three-way test as the verify drawer item: KEY_TRUE shows verified,
            // null, empty or KEY_FALSE shows unverified, and any other value leaves the defaults.
            if (null != mUserDTO.get_user_everified() && !mUserDTO.get_user_everified().isEmpty() && !mUserDTO.get_user_everified().equals(Constants.KEYS.KEY_FALSE)) {
                if (mUserDTO.get_user_everified().equals(Constants.KEYS.KEY_TRUE)) {
                    imgverification.setImageDrawable(ContextCompat.getDrawable(SIHApp.getInstance(), R.drawable.icon_email_verified));
                    verifyProfile.setIcon(R.drawable.icon_email_confirm);
                    verifyProfile.setTitle(getString(R.string.verify_email_user));
                }

            } else {
                imgverification.setImageDrawable(ContextCompat.getDrawable(SIHApp.getInstance(), R.drawable.icon_email_not_verified));
                verifyProfile.setIcon(R.drawable.icon_email_notconfirm);
                verifyProfile.setTitle(getString(R.string.verify_email));
            }
        } else {
            // Without a user row the header keeps its layout defaults; the reload only benefits
            // later readers of mUserDTO.
            mUserDTO = new UserDAO().getUserByUserId(SharedPreferenceUtil.getInstance().getPrefUserId());
        }

        emailVerification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reading the row again picks up verification changes written by updateUser or
                // verifyOTP after the header was built.
                UserDTO userDTO = new UserDAO().getUserByUserId(SharedPreferenceUtil.getInstance().getPrefUserId());
                if (null != userDTO) {
                    if (null != userDTO.get_user_everified() && !userDTO.get_user_everified().isEmpty() && !userDTO.get_user_everified().equals(Constants.KEYS.KEY_FALSE)) {
                        if (userDTO.get_user_everified().equals(Constants.KEYS.KEY_TRUE)) {
                            Toast.makeText(HomeActivity.this, getResources().getString(R.string.toast_user_verified), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        sendEmailVerificationOtp(userDTO.getUser_email_id());
                    }
                }
            }
        });
    }

    /**
     * Runs after the server confirms the code. It records verification in preferences and the
     * local user table, then updates the header badge and the drawer item. The user row for the
     * stored id must exist, because it is modified without a null check.
     */
    private void updateUser() {
        SharedPreferenceUtil.getInstance().setUserIsVerified(true);
        Toast.makeText(HomeActivity.this, getString(R.string.toast_user_emailID_verified), Toast.LENGTH_SHORT).show();
        mUserDTO = new UserDAO().getUserByUserId(SharedPreferenceUtil.getInstance().getPrefUserId());
        mUserDTO.set_user_everified(Constants.KEYS.KEY_TRUE);
        new UserDAO().updateUserEmailVerification(mUserDTO);
        imgverification.setImageDrawable(ContextCompat.getDrawable(SIHApp.getInstance(), R.drawable.icon_email_verified));

        try {
            // A missing menu item, for example one removed by the role filter, throws here; the
            // exception is ignored.
            navigationView.getMenu().findItem(R.id.nav_verifyProfile).setIcon(R.drawable.icon_email_confirm);
            navigationView.getMenu().findItem(R.id.nav_verifyProfile).setTitle(getString(R.string.verify_email_user));
        } catch (Exception ex) {

        }
    }


    private void userRoleBasedNavItemFilter() {

        String role = SharedPreferenceUtil.getInstance().getPrefUserRole();
        // Switching on a String needs a non-null role; a null role throws NullPointerException.
        switch (role) {
            case "Admin":
                break;

            case "General":
                // General users lose both the admin group and menu_2, while Student users lose
                // only the admin group.
                navigationView.getMenu().removeGroup(R.id.menu_admin);
                navigationView.getMenu().removeGroup(R.id.menu_2);
                break;

            case "Student":
                navigationView.getMenu().removeGroup(R.id.menu_admin);
                break;

            // Any role other than the three named ones is filtered like General.
            default:
                navigationView.getMenu().removeGroup(R.id.menu_admin);
                navigationView.getMenu().removeGroup(R.id.menu_2);
                break;
        }
    }

    // Sends an OTP to the user's email ID to verify it
    private void sendEmailVerificationOtp(final String emailId) {
        // The request is built inside a Runnable, and VollyServices is given this activity, the
        // callback and a progress message.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject jsonObject = new JSONObject();
                try {
                    // The body holds only the email under KEY_USER_EMAIL_ID; if put fails, an
                    // empty object is sent.
                    jsonObject.put(Constants.KEYS.KEY_USER_EMAIL_ID, emailId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json");

                VolleyRequest request = new VolleyRequest();
                request.setRequestMethod(Request.Method.POST);
                request.setRequestTAG(Constants.API.POST_VALIDATING_EMAIL_OTP);
                request.setRequestUrl(Constants.API.BASE_URL + Constants.API.POST_VALIDATING_EMAIL_OTP);
                request.setRequestBody(jsonObject.toString());
                request.setHeaderParameters(headers);

                // A reply with a data object stores the user id and email the server returns;
                // verifyOTP later reads these from preferences instead of the email passed here.
                VollyServices.getInstance().getJsonObjectRequest(HomeActivity.this, new IVolleyCallback() {
                    @Override
                    public void volleyResponse(VolleyResponse response) {
                        try {
                            JSONObject jsonObject = response.getJsonObjectResponse();

                            if (jsonObject != null && jsonObject.has(Constants.KEYS.KEY_DATA)) {
                                JSONObject dataobj = jsonObject.getJSONObject(Constants.KEYS.KEY_DATA);
                                if (dataobj != null) {
                                    SharedPreferenceUtil.getInstance().setPrefVerifyUserID(dataobj.getString(Constants.KEYS.KEY_USER_ID));
                                    SharedPreferenceUtil.getInstance().setPrefVerifyUserEmail(dataobj.getString(Constants.KEYS.KEY_USER_EMAIL_ID));
                                    // The code is mailed to the user; verifyOTP lets the server check it.
                                    verifyProcess(emailId);
                                }
                            } else if (jsonObject != null && jsonObject.has(Constants.KEYS.KEY_STATUS)) {
                                JSONObject jsonObject1 = response.getJsonObjectResponse();
                                if (jsonObject1 != null && jsonObject1.has(Constants.KEYS.KEY_STATUS)) {
                                    int status = jsonObject1.getInt("status");
                                    String message = jsonObject1.getString(Constants.API.ERROR_MESSAGE);

                                    // Only status 404 and 500 show the server's message; any other
                                    // status, or a reply with neither data nor status, shows
                                    // nothing.
                                    switch (status) {
                                        case 404:
                                            Toast.makeText(HomeActivity.this, message, Toast.LENGTH_SHORT).show();
                                            break;

                                        case 500:
                                            Toast.makeText(HomeActivity.this, message, Toast.LENGTH_SHORT).show();
                                            break;

                                    }
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            // Any parsing failure, including a missing user id or email in data,
                            // ends in a mail-server error toast.
                            Toast.makeText(HomeActivity.this, Constants.API.ERROR_MAIL_SERVER, Toast.LENGTH_LONG).show();
                        }
                    }
                }, request, "Sending OTP...");
            }
        });
        // Calling run() rather than start() executes the Runnable on the caller's thread.
        thread.run();
    }

    /**
     * The dialog cannot be dismissed by the back key or by touching outside it; only the close,
     * resend and continue buttons dismiss it.
     */
    private void verifyProcess(final String emailId) {
        final Dialog dialog = new Dialog(HomeActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_verifiying_forgot_password);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        final EditText edtCode = dialog.findViewById(R.id.edt_enter_code);
        View btnClose = dialog.findViewById(R.id.iv_close);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();

        // Resend dismisses this dialog and requests a new code; a new dialog opens only if that
        // reply carries data.
        dialog.findViewById(R.id.btn_resend_code).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                sendEmailVerificationOtp(emailId);
            }
        });
        dialog.findViewById(R.id.btn_forgt_continue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The trimmed code must be exactly 4 characters: " 1234 " is accepted as "1234",
                // while "" asks for a code and "12345" asks for a valid code.
                String code = edtCode.getText().toString().trim();
                if (TextUtils.isEmpty(code)) {
                    edtCode.requestFocus();
                    edtCode.setError("Please enter code");
                } else if (code.length() == 4) {

                    // Without a network connection the dialog stays open, so the user can try
                    // again without asking for a new code.
                    if (!GeneralUtils.haveNetworkConnection()) {
                        Toast.makeText(HomeActivity.this, getResources().getString(R.string.no_internet_connectivity), Toast.LENGTH_LONG).show();
                        return;
                    }
                    //validateOTP
                    dialog.dismiss();
                    // Sends the user id and email saved from the code request's reply, not the
                    // emailId passed to this method.
                    verifyOTP(SharedPreferenceUtil.getInstance().getPrefVerifyUserID(), SharedPreferenceUtil.getInstance().getPrefVerifyUserEmail(), code);

                } else {
                    edtCode.requestFocus();
                    edtCode.setError("Please enter valid code");
                }
            }
        });
    }

    /**
     * Posts the email, user id and entered code, then reads the user_everified value from the
     * reply's data object.
     */
    private void verifyOTP(final String userId, final String email, final String code) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put(Constants.KEYS.KEY_USER_EMAIL_ID, email);
                    jsonObject.put(Constants.KEYS.KEY_USER_ID, userId);
                    jsonObject.put(Constants.KEYS.KEY_USER_OTP, code);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json");

                // This request gets its method through the constructor, unlike the code request,
                // which uses the setter.
                VolleyRequest request = new VolleyRequest(Request.Method.POST);
                request.setRequestTAG(Constants.API.POST_VERIFY_OTP);
                request.setRequestUrl(Constants.API.BASE_URL + Constants.API.POST_VERIFY_OTP);
                request.setRequestBody(jsonObject.toString());
                request.setHeaderParameters(headers);
                VollyServices.getInstance().getJsonObjectRequest(HomeActivity.this, new IVolleyCallback() {
                    @Override
                    public void volleyResponse(VolleyResponse response) {
                        try {

                            JSONObject jsonObject = response.getJsonObjectResponse();

                            if (jsonObject != null && jsonObject.has(Constants.KEYS.KEY_DATA)) {

                                JSONObject dataobj = jsonObject.getJSONObject(Constants.KEYS.KEY_DATA);
                                Object _userEmailVerifiedObj;
                                if (null != dataobj) {

                                    String msg = "";
                                    msg += dataobj.toString(4);

                                    _userEmailVerifiedObj = dataobj.opt(Constants.KEYS.KEY_USER_EVERIFIED);
                                    // Accepts the String "true" in any letter case, such as
                                    // "TRUE", or the Boolean true; each leads to updateUser.
                                    if ((_userEmailVerifiedObj instanceof String) && (((String) _userEmailVerifiedObj).equalsIgnoreCase("true"))) {
                                        updateUser();
                                        return;
                                    } else if ((_userEmailVerifiedObj instanceof Boolean) && (_userEmailVerifiedObj.equals(true))) {
                                        updateUser();
                                        return;
                                    } else {
                                        // Any other value, or no value at all, marks the user
                                        // unverified in preferences and in the local table. The
                                        // user row must exist, because it is modified without a
                                        // null check.
                                        SharedPreferenceUtil.getInstance().setUserIsVerified(false);

                                        UserDTO dto = new UserDAO().getUserByUserId(SharedPreferenceUtil.getInstance().getPrefUserId());
                                        dto.set_user_everified(Constants.KEYS.KEY_FALSE);
                                        new UserDAO().updateUserEmailVerification(dto);
                                        Toast.makeText(HomeActivity.this, getString(R.string.toast_user_unable_to_verified), Toast.LENGTH_SHORT).show();
                                    }


                                }

                            } else if (jsonObject != null && jsonObject.has("status")) {

                                JSONObject jsonObject1 = response.getJsonObjectResponse();
                                if (jsonObject1 != null && jsonObject1.has("status")) {
                                    int status = jsonObject1.getInt("status");
                                    String message = jsonObject1.getString(Constants.API.ERROR_MESSAGE);

                                    // Status 409 shows the server message for longer than status
                                    // 500 does; other statuses are ignored.
                                    switch (status) {
                                        case 409:
                                            Toast.makeText(HomeActivity.this, message, Toast.LENGTH_LONG).show();
                                            break;

                                        case 500:
                                            Toast.makeText(HomeActivity.this, message, Toast.LENGTH_SHORT).show();
                                            break;


                                    }


                                }
                            }

                        } catch (Exception ex) {
                            ex.printStackTrace();
                            // A JSON error or a missing user row in the branches above ends in the
                            // general error toast.
                            Toast.makeText(HomeActivity.this, getString(R.string.general_error), Toast.LENGTH_SHORT).show();
                        }
                    }
                }, request, "Verifying OTP...");
            }
        });
        // As in sendEmailVerificationOtp, run() executes the body on the caller's thread rather
        // than on a new thread.
        thread.run();
    }
}
