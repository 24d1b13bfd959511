/*
 * Shows the home dashboard: a grid of tiles chosen by the saved user role, an endlessly sliding
 * banner and a native ad. onCreate registers an application-level receiver for the
 * notification-update broadcast. That receiver refreshes the options menu and the grid, and
 * onResume refreshes the same two things. onCreateView builds the grid through initializeView.
 * Tapping a tile copies its text into itemTitle, looks up the DashboardItem at that position and,
 * depending on its title resource, hands a new fragment to HomeActivity or GeneralUtils. onDestroy
 * unregisters the receiver that onCreate registered.
 */
package com.garlarex.sihapps.viewcontrollers.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.NativeExpressAdView;
import com.garlarex.sihapps.R;
import com.garlarex.sihapps.adaptors.DashboardListAdapter;
import com.garlarex.sihapps.constants.Constants;
import com.garlarex.sihapps.constants.SIHEnums;
import com.garlarex.sihapps.dao.NotificationDAO;
import com.garlarex.sihapps.models.DashboardItem;
import com.garlarex.sihapps.utils.GeneralUtils;
import com.garlarex.sihapps.utils.ItemClickSupport;
import com.garlarex.sihapps.utils.SharedPreferenceUtil;
import com.garlarex.sihapps.viewcontrollers.HomeActivity;
import com.garlarex.sihapps.widgets.ItemDecorationAlbumColumns;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

public class DashboardFragment extends Fragment {
    public static final String TAG = "DashboardFragment";
    public static final String ARG_PARAM1 = "email_id";

    /**
     * Text of the last tapped tile, copied from the first child of its cell by the click listener.
     * It is null until a tile is tapped and is read by getExternalStoragePermission.
     */
    public String itemTitle;

    public static final int PERMISSION_REQUEST_CODE = 200;
    public RecyclerView rv_dashbord;
    public View dashboardView;

    /**
     * Created and registered in onCreate, then unregistered and cleared in onDestroy.
     */
    public BroadcastReceiver receiver;

    public DashboardFragment() {
        // Required empty public constructor
    }

    /**
     * Static entry point used by the receiver; it only forwards to notifyAdapter, so the same
     * precondition holds: the grid's adapter must already be set.
     */
    public static void notifyFragmentAdapter(DashboardFragment fragment) {
        // To update Notification Icon in toolbar on receiving any notification..
        fragment.notifyAdapter();
    }


    /**
     * Checks only WRITE_EXTERNAL_STORAGE against the fragment's context; any result other than
     * granted yields false.
     */
    private boolean checkPermission() {
        int result = ContextCompat.checkSelfPermission(getContext(), WRITE_EXTERNAL_STORAGE);
        if (result == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * On API 23 and above the permission is checked at run time, and when it is missing the user
     * is sent to the settings screen by requestPermission. Below API 23 no check is made. Both
     * paths compare itemTitle case-insensitively, so itemTitle must be non-null when this runs.
     */
    private void getExternalStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!checkPermission()) {
                requestPermission();
            } else {
                if (itemTitle.equalsIgnoreCase("UPLOAD PHOTO") ) {

                }
                if (itemTitle.equalsIgnoreCase("SOCIAL MEDIA")) {
                }
            }
        } else {
            if (itemTitle.equalsIgnoreCase("UPLOAD PHOTO")) {
            }
            if (itemTitle.equalsIgnoreCase("SOCIAL MEDIA")) {

            }
        }


    }

    private void initializeView(View view) {


        rv_dashbord = view.findViewById(R.id.rv_dashbord);

        // Slides the banner horizontally to an absolute offset of -380 pixels. Both vertical
        // values are ABSOLUTE 0, so it never moves up or down.
        TranslateAnimation animation = new TranslateAnimation(-1, 0.0f, Animation.ABSOLUTE, -380, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f);
        animation.setDuration(10000); // animation duration
        animation.setRepeatCount(Animation.INFINITE); // animation repeat count
        // Each repeat plays back the way it came instead of jumping to the start; one full
        // back-and-forth takes 20000 ms.
        animation.setRepeatMode(Animation.REVERSE); // repeat animation (left to right, right to left)
        animation.setInterpolator(new LinearInterpolator());
        View image = view.findViewById(R.id.img_banner);

        image.startAnimation(animation);
        // Three columns. The span count passed to ItemDecorationAlbumColumns below is also 3, so
        // change both together.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 3);
        rv_dashbord.setLayoutManager(gridLayoutManager);
        // The adapter is set before the decoration and click listener are attached, and before
        // onResume first calls notifyAdapter.
        setDashboardItems();
        rv_dashbord.addItemDecoration(new ItemDecorationAlbumColumns(getResources().getDimensionPixelSize(R.dimen._10dp_margin),
                getResources().getDimensionPixelSize(R.dimen._10dp_margin), 3));

        ItemClickSupport.addTo(rv_dashbord).setOnItemClickListener(recyclerViewItemClickListener);

    }

    /**
     * Rebinds every tile so each re-reads its data. It needs rv_dashbord and its adapter, which
     * exist only once onCreateView has run.
     */
    private void notifyAdapter() {
        rv_dashbord.getAdapter().notifyDataSetChanged();
    }

    /**
     * Opens the system details screen for this app, identified by a package: URI built from the
     * activity's package name. The user grants permissions there by hand, and no result comes back
     * to the fragment.
     */
    private void requestPermission() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
        intent.setData(uri);
        startActivity(intent);
    }

    private void setDashboardItems() {
        // The role string is matched exactly and case-sensitively. For example, "admin" or any
        // unknown role falls to the default and gets the GENERAL tiles, the same as "General".
        switch (SharedPreferenceUtil.getInstance().getPrefUserRole()) {
            case "Admin":
                rv_dashbord.setAdapter(new DashboardListAdapter(getActivity(), SIHEnums.DASHBOARD_MODE.ADMIN));
                break;
            case "Student":
                rv_dashbord.setAdapter(new DashboardListAdapter(getActivity(), SIHEnums.DASHBOARD_MODE.STUDENT));
                break;
            case "General":
                rv_dashbord.setAdapter(new DashboardListAdapter(getActivity(), SIHEnums.DASHBOARD_MODE.GENERAL));
                break;
            default:
                rv_dashbord.setAdapter(new DashboardListAdapter(getActivity(), SIHEnums.DASHBOARD_MODE.GENERAL));
        }
    }


    /**
     * Packs the given type under MESSAGE_BUNDLE_PARAM, the same key the notification tiles use for
     * their fragment arguments.
     */
    private void startNotificationActivity(String type) {
        Intent i = new Intent(getActivity(), NotificationFragment.class);
        Bundle b = new Bundle();
        b.putString(Constants.MESSAGE_BUNDLE_PARAM, type);
        i.putExtras(b);
        startActivity(i);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps this object across configuration changes, so onCreate and
        // onDestroy run once for its whole life and the receiver is registered only once. It is
        // registered on the application, which outlives the activities it is retained across.
        setRetainInstance(true);
        getActivity().setTitle(R.string.app_name);

        // Only the UPDATE_NOTIFICATION_RECEVIER action reaches the receiver below.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Constants.UPDATE_NOTIFICATION_RECEVIER);
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Rebuilding the options menu redraws the toolbar; the grid is then rebound
                // through the static helper.
                getActivity().invalidateOptionsMenu();
                notifyFragmentAdapter(DashboardFragment.this);
            }
        };
        getActivity().getApplicationContext().registerReceiver(receiver, intentFilter);

        NotificationDAO.getInstance().getUnreadNotificationsCountICon("iocn");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        dashboardView = inflater.inflate(R.layout.fragment_dashboard, container, false);
        initializeView(dashboardView);

        NativeExpressAdView adView = dashboardView.findViewById(R.id.adView);
        adView.setVisibility(View.VISIBLE);
        // Devices added with addTestDevice receive test ads instead of live ones. The request is
        // built once both are added and is loaded straight away.
        final AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
        //Google Advertisement Registered Android Device
        adRequestBuilder.addTestDevice("768D2B8C750D0755DF8D484AC114A987");
        adRequestBuilder.addTestDevice("85391E3466E8015E9647968CBA987413");
        AdRequest adRequest = adRequestBuilder.build();
        adView.loadAd(adRequest);

        return dashboardView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Title and menu are set again on every resume, not only in onCreate, which runs once for
        // a retained instance.
        getActivity().setTitle(R.string.app_name);
        getActivity().invalidateOptionsMenu();
        notifyAdapter();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering on the application context matches the context used in onCreate. Any
        // exception, such as one for a receiver that is not registered, is swallowed and leaves
        // the field as it was.
        try {
            // So that any old receiver is not active
            if (receiver != null) {
                getActivity().getApplicationContext().unregisterReceiver(receiver);
                receiver = null;
            }
        } catch (Exception ee) {

        }
    }

    /**
     * Field initializer, so the listener exists before initializeView attaches it to the grid.
     */
    public ItemClickSupport.OnItemClickListener recyclerViewItemClickListener = new ItemClickSupport.OnItemClickListener() {
        @Override
        public void onItemClicked(RecyclerView recyclerView, int position, View v) {
            // Assumes each cell is a RelativeLayout whose first child is a TextView; any other
            // layout throws ClassCastException here.
            View firstChild = ((RelativeLayout) v).getChildAt(0);
            itemTitle = ((TextView) firstChild).getText().toString();
            Fragment fragment = new NotificationFragment();
            Bundle bundle = new Bundle();
            final DashboardListAdapter adapter = (DashboardListAdapter) recyclerView.getAdapter();
            final DashboardItem item = adapter.getItem(position);
            // A null item ends the click with no navigation, though itemTitle has already been
            // updated.
            if (item == null)
                return;
            // Every tile except upload_photo and forms marks nav_training as selected in
            // HomeActivity's menu before navigating.
            if (item.getTitle() != R.string.upload_photo && item.getTitle() != R.string.forms) {
                ((HomeActivity) getActivity()).setSelectedItem(R.id.nav_training);
            }
            // Cases match string resource ids. A title with no case, such as upload_photo, does
            // nothing beyond the steps above.
            switch (item.getTitle()) {

                case R.string.statistics:
                    ((HomeActivity) getActivity()).navigateToFragment(new StatisticsFragment(), true);
                    break;
                case R.string.reply_query:
                    ((HomeActivity) getActivity()).navigateToFragment(ReplyAskQuesFragment.newInstance("replayAskSIH"), true);
                    break;

                // The three notification tiles share the NotificationFragment created above and
                // differ only in the MESSAGE_BUNDLE_PARAM value, for example ALL_NOTI for
                // notifications_label.
                case R.string.notifications_label:
                    bundle.putString(Constants.MESSAGE_BUNDLE_PARAM, Constants.ALL_NOTI);
                    fragment.setArguments(bundle);
                    ((HomeActivity) getActivity()).navigateToFragment(fragment, true);
                    break;

                case R.string.confirmations:
                    bundle.putString(Constants.MESSAGE_BUNDLE_PARAM, Constants.CONFIRMATION_NOTI);
                    fragment.setArguments(bundle);
                    ((HomeActivity) getActivity()).navigateToFragment(fragment, true);
                    break;

                case R.string.events:
                    bundle.putString(Constants.MESSAGE_BUNDLE_PARAM, Constants.EVENT_NOTI);
                    fragment.setArguments(bundle);
                    ((HomeActivity) getActivity()).navigateToFragment(fragment, true);
                    break;

                // Training and About Us both open AboutUsFragment through GeneralUtils with the
                // tag "about" instead of through HomeActivity. Training passes TRAINING_NOTI, and
                // About Us passes the aboutus string.
                case R.string.training:
                    Fragment aboutUsTrainingFragment = new AboutUsFragment();
                    bundle.putString(Constants.MESSAGE_BUNDLE_PARAM, Constants.TRAINING_NOTI);
                    aboutUsTrainingFragment.setArguments(bundle);
                    GeneralUtils.initFragment(getActivity(), aboutUsTrainingFragment, "about", true);
                    break;

                case R.string.about_us:
                    Fragment aboutUsFragment = new AboutUsFragment();
                    bundle.putString(Constants.MESSAGE_BUNDLE_PARAM, getString(R.string.aboutus));
                    aboutUsFragment.setArguments(bundle);
                    GeneralUtils.initFragment(getActivity(), aboutUsFragment, "about", true);
                    break;

                case R.string.committee:
                    ((HomeActivity) getActivity()).navigateToFragment(new CommitteeFragment(), true);
                    break;

                case R.string.faq:
                    ((HomeActivity) getActivity()).navigateToFragment(new FAQFragment(), true);
                    break;

                case R.string.quick_links:
                    ((HomeActivity) getActivity()).navigateToFragment(new QuickLinkFragment(), true);
                    break;

                case R.string.ask_query:
                    ((HomeActivity) getActivity()).navigateToFragment(AskQuesFragment.newInstance("Organizers"), true);
                    break;

                case R.string.organizers_partners:
                    ((HomeActivity) getActivity()).navigateToFragment(OrganizersFragment.newInstance("Organizers"), true);
                    break;

                // Forms only shows a toast and, because of the check above, leaves the menu
                // selection unchanged.
                case R.string.forms:
                    Toast.makeText(getActivity(), "Coming soon", Toast.LENGTH_LONG).show();

                    break;

                case R.string.cisco_challenge:
                    ((HomeActivity) getActivity()).navigateToFragment(new CiscoFragment(), true);
                    break;

                case R.string.send_notification:
                    ((HomeActivity) getActivity()).navigateToFragment(new SendNotificationFragment(), true);
                    break;

                case R.string.social_media:
                    ((HomeActivity) getActivity()).navigateToFragment(new SocialMediaFragment(), true);
                    break;
            }
        }


    };


}
