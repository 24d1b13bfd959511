/*
 * Shows the notifications of one category in a list and opens a detail dialog for the item the
 * user taps. onCreate reads the category title from the fragment arguments, sets the activity
 * title and loads the current user from the local database. onCreateView then turns that title
 * into a notification type and builds the list, so onCreate must run first. Tapping an unread item
 * marks it read in the local database, in the adaptor and on the server. The dialog's layout
 * depends on the item's type id: event items can be added to the calendar, and confirmation items
 * post the chosen reply to the server.
 */
package com.garlarex.sihapps.viewcontrollers.fragments;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.garlarex.sihapps.R;
import com.garlarex.sihapps.SIHApp;
import com.garlarex.sihapps.adaptors.NotificationListAdaptor;
import com.garlarex.sihapps.api.IVolleyCallback;
import com.garlarex.sihapps.api.VollyServices;
import com.garlarex.sihapps.constants.Constants;
import com.garlarex.sihapps.constants.SIHEnums;
import com.garlarex.sihapps.dao.NotificationDAO;
import com.garlarex.sihapps.dao.UserDAO;
import com.garlarex.sihapps.models.NotificationDTO;
import com.garlarex.sihapps.models.UserDTO;
import com.garlarex.sihapps.models.VolleyRequest;
import com.garlarex.sihapps.models.VolleyResponse;
import com.garlarex.sihapps.utils.GeneralUtils;
import com.garlarex.sihapps.utils.SharedPreferenceUtil;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the notifications of one type and shows their details in a dialog.
 */
public class NotificationFragment extends Fragment implements View.OnClickListener {

    /**
     * List of notifications, filled by listAdaptor; onResume hides it when the adaptor has nothing
     * to show.
     */
    public RecyclerView rv_notification;
    /**
     * Empty-state message, shown by onResume instead of the list when there are no items.
     */
    public TextView tv_notification_not_available;
    public ArrayList<NotificationDTO> notificationList;
    /**
     * Created in initializeView with the resolved notification type; onResume reads its item count
     * to choose between the list and the empty message.
     */
    public NotificationListAdaptor listAdaptor;
    /**
     * Current user, looked up in onCreate. Both server calls return without sending anything while
     * this is null.
     */
    public UserDTO userDTO;
    /**
     * Category name taken from the arguments; it sets the activity title, is mapped to a
     * notification type and is passed on to the detail dialog.
     */
    public String title;

    /**
     * Input arrives through the argument bundle, not through constructor parameters, so onCreate
     * reads it from getArguments().
     */
    public NotificationFragment() {
        //requires a empty public constructor
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps fields such as title and userDTO across configuration
        // changes, so onCreate does not run again for a rotation.
        setRetainInstance(true);

        // The caller must attach an argument bundle; without one getArguments() returns null and
        // this line throws.
        title = getArguments().getString(Constants.MESSAGE_BUNDLE_PARAM);

        // The activity title becomes the category name, a space, and the notifications string
        // resource.
        getActivity().setTitle(title + " " + getString(R.string.notifications));

        // The user id stored in shared preferences selects the local user record; a missing record
        // leaves userDTO null, which turns the server updates into no-ops.
        userDTO = new UserDAO().getUserByUserId(SharedPreferenceUtil.getInstance().getPrefUserId());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_notification, container, false);

        // Relies on title having been set in onCreate, which runs before onCreateView.
        final SIHEnums.NOTIFICATION_TYPES type = getNotificationType(title);

        initializeView(type, rootView, title);

        return rootView;
    }

    /**
     * @param notificationType selected notification tab
     * @return NOTIFICATION_TYPES
     */
    private SIHEnums.NOTIFICATION_TYPES getNotificationType(String notificationType) {
        // INFO is the default, so a null title or one that matches no constant still gives a
        // usable type. For example, a title equal to Constants.FORUM_NOTI, ignoring case, gives
        // FORUM, while an unmatched string stays INFO.
        SIHEnums.NOTIFICATION_TYPES type = SIHEnums.NOTIFICATION_TYPES.INFO;

        if (notificationType != null) {
            if (notificationType.equalsIgnoreCase(Constants.INFO_NOTI)) {
                type = SIHEnums.NOTIFICATION_TYPES.INFO;
            } else if (notificationType.equalsIgnoreCase(Constants.CONFIRMATION_NOTI)) {
                type = SIHEnums.NOTIFICATION_TYPES.CONFIRMATION;
            } else if (notificationType.equalsIgnoreCase(Constants.EVENT_NOTI)) {
                type = SIHEnums.NOTIFICATION_TYPES.EVENT;
            } else if (notificationType.equalsIgnoreCase(Constants.FORUM_NOTI)) {
                type = SIHEnums.NOTIFICATION_TYPES.FORUM;
            } else if (notificationType.equalsIgnoreCase(Constants.TRAINING_NOTI)) {
                type = SIHEnums.NOTIFICATION_TYPES.TRAINING;
            } else if (notificationType.equalsIgnoreCase(Constants.FORMS_NOTI)) {
                type = SIHEnums.NOTIFICATION_TYPES.FORMS;
            } else if (notificationType.equalsIgnoreCase(Constants.ALL_NOTI)) {
                type = SIHEnums.NOTIFICATION_TYPES.ALL;
            }
        }
        return type;
    }


    @Override
    public void onResume() {
        super.onResume();
        // The empty message replaces the list when no adaptor exists yet or it holds zero items.
        // When items exist nothing is changed here, so the visibilities set by the layout stay in
        // effect.
        if (listAdaptor == null || !(listAdaptor.getItemCount() > 0)) {
            tv_notification_not_available.setVisibility(View.VISIBLE);
            rv_notification.setVisibility(View.GONE);
        }
    }

    /**
     * initialize views
     * set adaptor on recyclerview
     */
    public void initializeView(SIHEnums.NOTIFICATION_TYPES type, View rootView, final String title) {

        // Kept in fields because onResume switches their visibility after this method has
        // returned.
        rv_notification = rootView.findViewById(R.id.rv_notifications);
        tv_notification_not_available = rootView.findViewById(R.id.rv_notifications_not_available);

        Toolbar toolb = rootView.findViewById(R.id.toolbar);
        // The layout's own toolbar is hidden because the host activity's title already shows the
        // category.
        toolb.setVisibility(View.GONE);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        rv_notification.setLayoutManager(layoutManager);

        // The adaptor gets the application context and the resolved type; which items it lists for
        // that type is decided inside NotificationListAdaptor.
        listAdaptor = new NotificationListAdaptor(SIHApp.getAppContext(), type);
        listAdaptor.setClickListener(new NotificationListAdaptor.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position, NotificationDTO item) {
                // Only unread items start the update chain: set the flag on the object, save it to
                // the local database, refresh the adaptor row, then notify the server. Tapping an
                // already-read item again therefore sends nothing and only reopens the dialog.
                if (!item.isNotification_read_status()) {
                    item.setNotification_read_status(true);
                    new NotificationDAO().updateNotificationReadStatusByNotificationId(true, item.getNotifications_id());
                    listAdaptor.updateNotificationDao(position, item);
                    updateNotificationReadStatus(item.getNotifications_id());
                }
                // The dialog opens on every tap, whether or not the item was unread.
                openNotificationDetail(NotificationFragment.this, item, title);
                // Makes the activity rebuild its options menu, so any menu content that depends on
                // read state reflects the change just made.
                getActivity().invalidateOptionsMenu();
            }
        });
        rv_notification.setAdapter(listAdaptor);

    }


    /**
     * The parameter named fragment is the calling fragment itself; the dialog is built from it.
     */
    public static void openNotificationDetail(final NotificationFragment fragment, final NotificationDTO notification, String title) {
        // Delegates to the given fragment's instance method; this fragment passes itself as that
        // argument.
        fragment.shownotificationDetailDialog(notification, title);
    }

    /**
     * Builds a new dialog on each call and fills it from the notification. Which extra views are
     * shown depends on getNotification_type_id().
     */
    private void shownotificationDetailDialog(final NotificationDTO notification, String title) {
        final Dialog dialog = new Dialog(getContext());
        // The window title is removed and the background made transparent, so only the custom
        // layout's own shape is drawn.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_notification_detail);

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                android.graphics.Color.TRANSPARENT));

        TextView tv_title = dialog.findViewById(R.id.tv_title);
        TextView tv_desc = dialog.findViewById(R.id.tv_desc);
        TextView tv_date = dialog.findViewById(R.id.tv_date);
        TextView tv_link_label = dialog.findViewById(R.id.tv_link_label);
        TextView tv_training_link = dialog.findViewById(R.id.tv_training_link);
        TextView tv_time_label = dialog.findViewById(R.id.tv_time_label);
        TextView tv_event_time = dialog.findViewById(R.id.tv_event_time);
        TextView tv_add_calendar = dialog.findViewById(R.id.tv_add_to_calendar);
        LinearLayout button_layout = dialog.findViewById(R.id.button_layout);

        TextView tv_confirm1 = dialog.findViewById(R.id.tv_confirm1);
        TextView tv_confirm2 = dialog.findViewById(R.id.tv_confirm2);
        TextView tv_confirm3 = dialog.findViewById(R.id.tv_confirm3);
        TextView tv_confirm4 = dialog.findViewById(R.id.tv_confirm4);
        TextView tv_confirm5 = dialog.findViewById(R.id.tv_confirm5);
        TextView tv_confirm_reply = dialog.findViewById(R.id.tv_confirm_reply);

        // One listener serves all five option views. It closes the dialog first and then sends the
        // tapped view's text as the reply. The cast holds because it is attached only to the
        // TextView options below.
        View.OnClickListener confirmBottomSheetListner = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
                TextView selectedText = (TextView) v;
                switch (v.getId()) {
                    case R.id.tv_confirm1:
                    case R.id.tv_confirm2:
                    case R.id.tv_confirm3:
                    case R.id.tv_confirm4:
                    case R.id.tv_confirm5:
                        replyToConfirmNotification(notification, selectedText.getText().toString());
                        break;
                }
            }
        };

        // The close icon only dismisses; it does not change the notification.
        dialog.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // The dismiss listener has an empty body, so closing the dialog by any route has no side
        // effect.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {

            }
        });

        tv_confirm1.setOnClickListener(confirmBottomSheetListner);
        tv_confirm2.setOnClickListener(confirmBottomSheetListner);
        tv_confirm3.setOnClickListener(confirmBottomSheetListner);
        tv_confirm4.setOnClickListener(confirmBottomSheetListner);
        tv_confirm5.setOnClickListener(confirmBottomSheetListner);

        // Any exception while filling the views is printed and swallowed, and the dialog is still
        // shown, possibly only partly filled.
        try {
            tv_title.setText(notification.getNotification_title());
            tv_desc.setText(notification.getNotification_description());
            tv_training_link.setText(notification.getNotification_link());

            // A null created date is replaced by the current date-time string, so the date line is
            // never left blank.
            String time = notification.getNotification_created_date() != null ? notification.getNotification_created_date() : GeneralUtils.getCurrentDateTimeString();
            tv_date.setText(time);

            // Id 2 shows the event time and the calendar action, 3 shows the reply options or the
            // earlier reply, 4 shows the link, and 1 and 5 hide all of these. Any other id leaves
            // the visibilities defined in the layout.
            switch (notification.getNotification_type_id()) {
                case 1: {
                    tv_link_label.setVisibility(View.GONE);
                    tv_training_link.setVisibility(View.GONE);
                    button_layout.setVisibility(View.GONE);
                    tv_time_label.setVisibility(View.GONE);
                    tv_event_time.setVisibility(View.GONE);
                    break;
                }
                case 2: {
                    tv_link_label.setVisibility(View.GONE);
                    tv_training_link.setVisibility(View.GONE);
                    button_layout.setVisibility(View.GONE);
                    tv_time_label.setVisibility(View.VISIBLE);
                    tv_event_time.setVisibility(View.VISIBLE);

                    // The event time is held in milliseconds and formatted with the day-month-year
                    // hour-minute AM/PM pattern.
                    String eventTime = GeneralUtils.getMillisecondsToDateTimeString(notification.getEvent_notification_time(), Constants.DD_MMM_YYYY_HH_MM_A_FORMAT);
                    tv_event_time.setText(eventTime);

                    final Date date = new Date(notification.getEvent_notification_time());
                    long today = System.currentTimeMillis();

                    // Past events hide the calendar action with INVISIBLE, which keeps its space
                    // in the layout. For example, an event time one second earlier than now fails
                    // the future check and the action disappears.
                    if (today > date.getTime()) {
                        tv_add_calendar.setVisibility(View.INVISIBLE);
                    } else {
                        String label = "";
                        tv_add_calendar.setVisibility(View.VISIBLE);
                        // The label tells the user whether the reminder was already added, based
                        // on the flag stored on the notification.
                        if (notification.isEventAddedCalender()) {
                            tv_add_calendar.setVisibility(View.VISIBLE);
                            label = getResources().getString(R.string.reminder_added_calendar);
                        } else {
                            tv_add_calendar.setVisibility(View.VISIBLE);
                            label = getResources().getString(R.string.add_reminder_to_calendar);
                        }
                        tv_add_calendar.setText(label);
                    }

                    // On Android 6.0 and later, WRITE_CALENDAR is a runtime permission. If it is
                    // not yet granted, checkPermissions only requests it and this tap adds
                    // nothing; a later tap, after it is granted, adds the entry.
                    tv_add_calendar.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                if (checkPermissions(42, Manifest.permission.WRITE_CALENDAR)){
                                    addedInCalender(notification, date, tv_add_calendar);
                                }
                            } else {
                                addedInCalender(notification, date, tv_add_calendar);
                            }

                        }
                    });
                    break;
                }
                case 3: {
                    tv_link_label.setVisibility(View.GONE);
                    tv_training_link.setVisibility(View.GONE);
                    tv_time_label.setVisibility(View.GONE);
                    tv_event_time.setVisibility(View.GONE);
                    // Unconfirmed items show the option buttons; confirmed ones hide them and show
                    // the stored reply text instead.
                    if (!notification.isConfirm_status()) {
                        button_layout.setVisibility(View.VISIBLE);
                        tv_confirm_reply.setVisibility(View.GONE);

                        String confirm_1 = notification.getConfirmation_1();
                        String confirm_2 = notification.getConfirmation_2();
                        String confirm_3 = notification.getConfirmation_3();
                        String confirm_4 = notification.getConfirmation_4();
                        String confirm_5 = notification.getConfirmation_5();

                        // An option is shown only if it is non-null, non-empty and not the literal
                        // text "null" in any case. For example, "NULL" hides the button and "Yes"
                        // shows it.
                        if (confirm_1 != null && !confirm_1.isEmpty() && !confirm_1.equalsIgnoreCase("null")) {
                            tv_confirm1.setVisibility(View.VISIBLE);
                            tv_confirm1.setText(confirm_1);
                        } else {
                            tv_confirm1.setVisibility(View.GONE);
                        }

                        if (confirm_2 != null && !confirm_2.isEmpty() && !confirm_2.equalsIgnoreCase("null")) {
                            tv_confirm2.setVisibility(View.VISIBLE);
                            tv_confirm2.setText(confirm_2);
                        } else {
                            tv_confirm2.setVisibility(View.GONE);
                        }

                        if (confirm_3 != null && !confirm_3.isEmpty() && !confirm_3.equalsIgnoreCase("null")) {
                            tv_confirm3.setVisibility(View.VISIBLE);
                            tv_confirm3.setText(confirm_3);
                        } else {
                            tv_confirm3.setVisibility(View.GONE);
                        }

                        if (confirm_4 != null && !confirm_4.isEmpty() && !confirm_4.equalsIgnoreCase("null")) {
                            tv_confirm4.setVisibility(View.VISIBLE);
                            tv_confirm4.setText(confirm_4);
                        } else {
                            tv_confirm4.setVisibility(View.GONE);
                        }

                        if (confirm_5 != null && !confirm_5.isEmpty() && !confirm_5.equalsIgnoreCase("null")) {
                            tv_confirm5.setVisibility(View.VISIBLE);
                            tv_confirm5.setText(confirm_5);
                        } else {
                            tv_confirm5.setVisibility(View.GONE);
                        }
                    } else {
                        button_layout.setVisibility(View.GONE);

                        String confirm_replay = notification.getConfirmation_replay();
                        // A null stored reply becomes empty, so the line then reads "Your Reply :
                        // " with nothing after it.
                        confirm_replay = confirm_replay == null ? "" : confirm_replay;

                        String replay = "Your Reply : " + confirm_replay;

                        tv_confirm_reply.setText(replay);
                        tv_confirm_reply.setVisibility(View.VISIBLE);
                    }

                    break;
                }
                case 4: {
                    tv_link_label.setVisibility(View.VISIBLE);
                    tv_training_link.setVisibility(View.VISIBLE);
                    tv_training_link.setText(notification.getNotification_link());
                    button_layout.setVisibility(View.GONE);
                    tv_time_label.setVisibility(View.GONE);
                    tv_event_time.setVisibility(View.GONE);
                    break;
                }
                case 5: {
                    tv_link_label.setVisibility(View.GONE);
                    tv_training_link.setVisibility(View.GONE);
                    button_layout.setVisibility(View.GONE);
                    tv_time_label.setVisibility(View.GONE);
                    tv_event_time.setVisibility(View.GONE);
                    break;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        dialog.show();
    }

    /**
     * Does nothing when the flag is already set, so repeated taps create only one calendar entry.
     * The flag is saved in memory and in the database before the entry is written, and the label
     * switches to the added text.
     */
    public void addedInCalender(NotificationDTO notification, Date date, TextView addToCalender) {
        if (!notification.isEventAddedCalender()) {
            notification.set_AddEventCalender(true);
            new NotificationDAO().updateEventStatusByNotificationId(true, notification.getNotifications_id());
            addToCalender.setText(getResources().getString(R.string.reminder_added_calendar));
            GeneralUtils.addEntryInCalendar(date, notification.getNotification_title(), notification.getNotification_description());
            Toast.makeText(getActivity(), "Successfully added event to calendar", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Clicks in this fragment are handled by the anonymous listeners set up in initializeView and
     * in the dialog; this method has no body.
     */
    @Override
    public void onClick(View v) {
    }

    /**
     * Posts the chosen option for a confirmation notification. It returns at once while userDTO is
     * null, so no reply can be sent without a local user record.
     */
    public void replyToConfirmNotification(final NotificationDTO notificationDTO, final String replay) {
        if (userDTO == null) return;
        JSONObject jsonObject = new JSONObject();
        // A JSONException is printed, and the request is still sent with whichever fields were
        // added before it.
        try {
            jsonObject.put("user_id", userDTO.getUser_id());
            jsonObject.put("notification_id", notificationDTO.getNotifications_id());
            jsonObject.put("confirmString", replay);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HashMap<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");

        // The request tag is the same endpoint constant that is appended to the base URL.
        VolleyRequest volleyRequest = new VolleyRequest(Request.Method.POST);
        volleyRequest.setRequestTAG(Constants.API.UPDATE_CONFIRMSTATUS);
        volleyRequest.setRequestUrl(Constants.API.BASE_URL + Constants.API.UPDATE_CONFIRMSTATUS);
        volleyRequest.setRequestBody(jsonObject.toString());
        volleyRequest.setHeaderParameters(headers);

        VollyServices.getInstance().execAsyncMethod(getActivity(), new IVolleyCallback() {
            @Override
            public void volleyResponse(VolleyResponse response) {
                try {
                    JSONObject responseJson = response.getJsonObjectResponse();
                    if (responseJson != null) {
                        // The presence of a "data" key counts as success. Only then are the
                        // confirmed flag and reply set on the same object the list holds and saved
                        // to the database, so reopening the item shows the reply.
                        if (responseJson.has("data")) {
                            JSONObject dataObject = responseJson.getJSONObject("data");
                            notificationDTO.setConfirm_status(true);
                            notificationDTO.setConfirmation_replay(replay);
                            new NotificationDAO().updateConfirmStatusByNotificationId(true, notificationDTO.getNotifications_id(), replay);
                            GeneralUtils.showWarningToast(getActivity(), Constants.API.REPLY_SUCCESS);
                        } else if (responseJson.has(Constants.KEYS.KEY_STATUS) && responseJson.has(Constants.KEYS.KEY_ERROR_MESSAGE)) {
                            int status = responseJson.getInt(Constants.KEYS.KEY_STATUS);
                            switch (status) {
                                case 401:
                                    break;
                                case 500:
                                    GeneralUtils.showWarningToast(getActivity(), Constants.API.ERROR_SERVER_NOT_RESPONDING);
                                    break;
                            }
                        }
                    } else if (response.getVolleyError() != null) {
                        Exception error = response.getVolleyError();
                        if (error instanceof TimeoutError) {
                            GeneralUtils.showWarningToast(getActivity(), getString(R.string.exception_timeout));
                        } else if (error instanceof NoConnectionError) {
                            if (error.getCause() instanceof UnknownHostException) {
                                GeneralUtils.showWarningToast(getActivity(), getString(R.string.exception_server_connection));
                            } else {
                                GeneralUtils.showWarningToast(getActivity(), getString(R.string.exception_timeout));
                            }
                        } else if (error instanceof ServerError) {
                            GeneralUtils.showWarningToast(getActivity(), getString(R.string.general_error));
                        } else if (error instanceof NetworkError) {
                            GeneralUtils.showWarningToast(getActivity(), getString(R.string.general_error));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, volleyRequest, true);
    }

    /**
     * Returns true when the permission is already granted. Otherwise it asks for it through the
     * activity with the given request code and returns false, and the answer arrives
     * asynchronously.
     */
    public boolean checkPermissions(int requestCode, String permission) {

        if (ContextCompat.checkSelfPermission(getActivity(), permission)
                != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(getActivity(), new String[]{permission}, requestCode);
                return false;
        }else {
            return true;
        }
    }

    /**
     * Only forwards to the superclass, so a grant does not by itself trigger any action in this
     * fragment.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Reports to the server that a notification was read. The local database was already updated
     * in onItemClick, so this call only keeps the server in step.
     */
    public void updateNotificationReadStatus(int notification_id) {
        if (userDTO == null) return;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", userDTO.getUser_id());
            jsonObject.put("notification_id", notification_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HashMap<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");

        VolleyRequest volleyRequest = new VolleyRequest(Request.Method.POST);
        volleyRequest.setRequestTAG(Constants.API.UPDATE_NOTIFICATION);
        volleyRequest.setRequestUrl(Constants.API.BASE_URL + Constants.API.UPDATE_NOTIFICATION);
        volleyRequest.setRequestBody(jsonObject.toString());
        volleyRequest.setHeaderParameters(headers);

        // Uses the background variant of the service, and the callback leaves the local read state
        // unchanged whatever the response.
        VollyServices.getInstance().execBackgroundAsyncMethod(getActivity(), new IVolleyCallback() {
            @Override
            public void volleyResponse(VolleyResponse response) {
                try {
                    JSONObject responseJson = response.getJsonObjectResponse();
                    if (responseJson != null) {

                        // The response fields are read, but nothing is stored or shown in either
                        // branch.
                        if (responseJson.has("data")) {
                            responseJson.getJSONObject("data");

                        } else if (responseJson.has(Constants.KEYS.KEY_STATUS) && responseJson.has(Constants.KEYS.KEY_ERROR_MESSAGE)) {
                            responseJson.getInt(Constants.KEYS.KEY_STATUS);
                            responseJson.optString(Constants.KEYS.KEY_ERROR_MESSAGE);
                        }
                    } else if (response.getVolleyError() != null) {
                        VolleyError error = response.getVolleyError();
                        if (error instanceof TimeoutError) {
                        } else if (error instanceof NoConnectionError) {
                        } else if (error instanceof ServerError) {
                        } else if (error instanceof NetworkError) {
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, volleyRequest);
    }
}
