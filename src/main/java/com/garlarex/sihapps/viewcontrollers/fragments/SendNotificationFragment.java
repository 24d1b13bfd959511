/*
 * Builds and sends a push notification from a form with a type spinner, title, message, an
 * optional event date and time or training link, up to five confirmation messages, target group
 * checkboxes and an optional photo. Types and groups come from two DAOs as name-to-id maps: the
 * names label the widgets and the ids go into the request. Tapping send runs validateData, which
 * checks the form and then posts either a JSON body through VollyServices or, when a photo was
 * chosen, a multipart request through the app queue. The multipart request carries the same fields
 * as strings plus the image bytes. onActivityResult turns a camera or gallery result into a scaled
 * bitmap in the preview, and that preview's drawable is what gets uploaded. Checkbox state lives
 * in lists parallel to the checkbox order, and each checkbox id equals its index.
 */
package com.garlarex.sihapps.viewcontrollers.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.garlarex.sihapps.R;
import com.garlarex.sihapps.SIHApp;
import com.garlarex.sihapps.api.IVolleyCallback;
import com.garlarex.sihapps.api.VollyServices;
import com.garlarex.sihapps.constants.Constants;
import com.garlarex.sihapps.dao.NotificationGroupDAO;
import com.garlarex.sihapps.dao.NotificationTypeDAO;
import com.garlarex.sihapps.models.VolleyRequest;
import com.garlarex.sihapps.models.VolleyResponse;
import com.garlarex.sihapps.utils.GeneralUtils;
import com.garlarex.sihapps.utils.SharedPreferenceUtil;
import com.garlarex.sihapps.viewcontrollers.VolleyMultipartRequest;

import java.io.File;
import java.net.UnknownHostException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles its own clicks: the send, add-confirmation, date, time and add-photo views are all
 * routed through onClick by view id.
 */
public class SendNotificationFragment extends Fragment implements View.OnClickListener {

    /**
     * Request code passed to ActivityCompat.requestPermissions and matched in
     * onRequestPermissionsResult before the image chooser opens.
     */
    public static final int CAMERA_REQUEST_PERMISSIONS = 101;
    /**
     * Name of the camera output file under external storage. selectImage rewrites it before
     * launching the camera and onActivityResult reads it back, so they must run in that order;
     * being static, it is shared by every instance.
     */
    public static String TMP_FILE = "IMG_";

    public static final String TAG = "SendNotificationF";
    /**
     * Request codes for the camera and the gallery picker; onActivityResult acts only on these
     * two, and only with RESULT_OK.
     */
    public static final int CAMERA_ACTIVITY = 0;
    public static final int PICKER_ACTIVITY = 1;
    /**
     * Longest side, in pixels, of the preview bitmap after onActivityResult rescales it.
     */
    public static final int MAX_WIDTH = 1024, MAX_HEIGHT = 1024;
    public EditText edt_message, edt_title, edt_date, edt_time, edt_training_link;
    public Button btnSendNotification, btnAdd_Confirm;
    /**
     * Hour (0-23) and minute of the last time picked, kept so validateData can test a same-day
     * event time against now.
     */
    public int hoursDay, minuteTime;
    public Spinner spn_notification_type;
    /**
     * Group and type names in the DAO maps' key order; group index i is also the id of the i-th
     * group checkbox.
     */
    public ArrayList<String> notificationGroupList, notificationTypeList;
    /**
     * Parallel to the group and confirmation checkboxes: entry i holds whether the checkbox with
     * id i is checked. Groups start unchecked and confirmations start checked.
     */
    public ArrayList<Boolean> selectedGroups, selectedConfirmations;
    /**
     * Group name to group id. getSelectedGroupsArray looks ids up here by the names in
     * notificationGroupList, whose order follows this map's insertion order.
     */
    public LinkedHashMap<String, Integer> groupIdMap = new LinkedHashMap<String, Integer>();
    /**
     * Type name to type id, filled by setSpinnerItems; the selected spinner name is looked up here
     * for notification_type_id.
     */
    public LinkedHashMap<String, Integer> notificationTypeIdMap = new LinkedHashMap<String, Integer>();
    /**
     * True when the picked event date is today. It starts true, so an event time entered with no
     * date picked is checked against the current day.
     */
    public boolean isTodayDate = true;
    public LinearLayout layout_notification_groups, layout_confirmation_groups, layout_event_date_time;
    public TextView txt_event_date_time, txt_training_link;
    /**
     * Confirmation texts the user added, capped at five by onClick. They survive view rebuilds
     * because the instance is retained.
     */
    public ArrayList<String> confirmMsgList = new ArrayList<String>();
    public ImageView photoImageView;
    public ImageView addPhotoButton;
    /**
     * Scaled bitmap shown in the preview; onCreateView puts it back after the view is recreated.
     */
    public Bitmap photoBitmap;
    /**
     * File path read from the picker's DATA column.
     */
    public String selectedPath;
    /**
     * Name sent as the upload's filename. A value longer than two characters makes validateData
     * take the photo path, and a successful upload clears it.
     */
    public String imageDisplayName = "";
    /**
     * Whether the chosen image is PNG; sent as imageType in the multipart fields.
     */
    public boolean isPNG = false;

    /**
     * Appends a space and a star and colors both red, leaving the label text itself unchanged. For
     * a label "Title" the text becomes "Title *", and the red span runs from index 5 to 7,
     * covering the space and the star.
     */
    private void onAddingRedStar(TextView txtLabel) {
        final String separator = " ";
        String labelText = (String) txtLabel.getText();
        String starSymbol = "*";
        // Append a red star to the label text
        String starredText = labelText + separator + starSymbol;
        SpannableStringBuilder starredSpan = new SpannableStringBuilder(starredText);
        starredSpan.setSpan(new ForegroundColorSpan(Color.RED), labelText.length(), starredSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        txtLabel.setText(starredSpan);
    }

    /**
     * Shows a two-item chooser. Taking a photo asks the camera to write a full-size image to a
     * file, and choosing from the library opens a picker; both results come back through
     * onActivityResult with the matching request code. isPNG is reset first so that an earlier
     * pick does not mark a camera photo as PNG.
     */
    private void selectImage() {
        isPNG = false;

        final CharSequence[] items = {"Take Photo", "Choose from Library"};

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Add Photo!");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {


                // Items are matched by their label text, so these strings must stay equal to the
                // array above.
                if (items[item].equals("Take Photo")) {

                    // The name carries only the day, so every photo taken on the same day reuses
                    // the same file name and path.
                    TMP_FILE = "IMG_" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + ".jpg";

                    File f = new File(android.os.Environment.getExternalStorageDirectory(), TMP_FILE);
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // EXTRA_OUTPUT makes the camera save to this file rather than return only a
                    // small bitmap in the result.
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
                    startActivityForResult(intent, CAMERA_ACTIVITY);

                } else if (items[item].equals("Choose from Library")) {
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    intent.setType("image/*");
                    startActivityForResult(Intent.createChooser(intent, "Select File"), PICKER_ACTIVITY);
                }
            }
        });
        builder.show();
    }


    /**
     * Collects the same fields as sendNotification, but as strings in a map for a multipart form,
     * adds filename and imageType, and hands the map to uploadPhoto. Any exception while reading
     * the form shows a toast, and then no request is made.
     */
    private void sendImageNotification(String title, String body, String imageName) {

        Map<String, String> map = new HashMap<>();
        try {

            // The JSONArray prints as, say, [3,7]; stripping the brackets leaves the
            // comma-separated ids 3,7.
            String notification_to = getSelectedGroupsArray() + "";
            notification_to = notification_to.replace("[", "").replace("]", "");
            map.put("filename", imageName);
            map.put("imageType", isPNG ? "png" : "jpg");
            map.put("user_id", SharedPreferenceUtil.getInstance().getPrefUserId() + "");
            map.put("notification_to", notification_to);
            map.put("body", body);
            map.put("title", title);
            map.put("icon", spn_notification_type.getSelectedItem().toString());

            // A type name missing from the map gives null, which the string concatenation turns
            // into the text null.
            String notificationTypeId = notificationTypeIdMap.get(spn_notification_type.getSelectedItem().toString()) + "";
            map.put("notification_type_id", notificationTypeId);
            // The join always yields at least one space, so the string equals a single space only
            // when both fields are empty, and then event_time is sent empty. Otherwise the
            // combined text is parsed with the app's date-time pattern into epoch milliseconds.
            String dateTime = edt_date.getText().toString() + " " + edt_time.getText().toString();
            if (TextUtils.isEmpty(dateTime) || dateTime.equalsIgnoreCase(" ")) {
                map.put("event_time", "");
            } else {
                long timeInMillis = GeneralUtils.getDateTimeStringToMilliseconds(dateTime, Constants.DD_MMM_YYYY_HH_MM_A_FORMAT);
                map.put("event_time", timeInMillis + "");
            }

            map.put("link", edt_training_link.getText().toString());
            map.put("data", "");

            // Checkbox i in the confirmation list maps to key confirmation_(i+1), and only checked
            // ones are sent. The switch covers indexes 0 to 4, matching the cap of five messages.
            int confirmCount = confirmMsgList != null ? confirmMsgList.size() : 0;

            for (int i = 0; i < confirmCount; i++) {
                if (selectedConfirmations.get(i)) {
                    switch (i) {

                        case 0:
                            map.put("confirmation_1", confirmMsgList.get(0));
                            break;
                        case 1:
                            map.put("confirmation_2", confirmMsgList.get(1));
                            break;
                        case 2:
                            map.put("confirmation_3", confirmMsgList.get(2));
                            break;
                        case 3:
                            map.put("confirmation_4", confirmMsgList.get(3));
                            break;
                        case 4:
                            map.put("confirmation_5", confirmMsgList.get(4));
                            break;
                    }
                }
            }

            uploadPhoto(map, imageName);
        } catch (Exception jse) {
            jse.printStackTrace();
            Toast.makeText(getActivity(), "Data Parse issue", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Posts the form as a JSON body to the send endpoint through VollyServices, with a progress
     * message and a callback that re-enables the send button and reports the result. validateData
     * calls it only after every check has passed.
     */
    private void sendNotification(final String title, final String body) {
        try {
            // Hides the keyboard first; exceptions from this step, such as when no view has focus,
            // are caught so they do not stop the request.
            InputMethodManager inputManager =
                    (InputMethodManager) getActivity().
                            getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(getActivity()
                    .getCurrentFocus().getWindowToken(), 0);
        } catch (Exception ee) {
            Log.e("HideKey", ee.getMessage());
        }

        final String progressMessage = getResources().getString(R.string.progress_dialog_msg);
        // The runnable is started with run(), not start(), so it executes on the calling thread.
        // The widget reads and the toast inside it therefore happen on the thread that handled the
        // click.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {


                JSONObject jsonObject = new JSONObject();
                try {

                    String notification_to = getSelectedGroupsArray() + "";
                    notification_to = notification_to.replace("[", "").replace("]", "");

                    jsonObject.put("user_id", SharedPreferenceUtil.getInstance().getPrefUserId());
                    jsonObject.put("notification_to", notification_to);
                    jsonObject.put("body", body);
                    jsonObject.put("title", title);
                    jsonObject.put("icon", spn_notification_type.getSelectedItem().toString());

                    // Unlike the multipart path, values here keep their JSON types: the type id
                    // and event_time go in as numbers, not strings.
                    Integer notificationTypeId = notificationTypeIdMap.get(spn_notification_type.getSelectedItem().toString());
                    jsonObject.put("notification_type_id", notificationTypeId);

                    String dateTime = edt_date.getText().toString() + " " + edt_time.getText().toString();

                    if (TextUtils.isEmpty(dateTime) || dateTime.equalsIgnoreCase(" ")) {
                        jsonObject.put("event_time", "");
                    } else {
                        long timeInMillis = GeneralUtils.getDateTimeStringToMilliseconds(dateTime, Constants.DD_MMM_YYYY_HH_MM_A_FORMAT);
                        jsonObject.put("event_time", timeInMillis);
                    }

                    jsonObject.put("link", edt_training_link.getText().toString());
                    jsonObject.put("data", "");

                    int confirmCount = confirmMsgList != null ? confirmMsgList.size() : 0;

                    for (int i = 0; i < confirmCount; i++) {
                        if (selectedConfirmations.get(i)) {
                            switch (i) {

                                case 0:
                                    jsonObject.put("confirmation_1", confirmMsgList.get(0));
                                    break;
                                case 1:
                                    jsonObject.put("confirmation_2", confirmMsgList.get(1));

                                    break;
                                case 2:
                                    jsonObject.put("confirmation_3", confirmMsgList.get(2));
                                    break;
                                case 3:
                                    jsonObject.put("confirmation_4", confirmMsgList.get(3));
                                    break;
                                case 4:
                                    jsonObject.put("confirmation_5", confirmMsgList.get(4));
                                    break;
                                default:
                                    break;
                            }
                        }
                    }

                } catch (JSONException jse) {
                    jse.printStackTrace();
                    Toast.makeText(getActivity(), "Data Parse issue", Toast.LENGTH_SHORT).show();
                }

                // The body is sent as raw JSON text, and this header declares it.
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json");


                VolleyRequest volleyRequest = new VolleyRequest(Request.Method.POST);
                volleyRequest.setRequestTAG(Constants.API.POST_SEND_NOTIFICATION);
                volleyRequest.setRequestUrl(Constants.API.BASE_URL + Constants.API.POST_SEND_NOTIFICATION);

                volleyRequest.setRequestBody(jsonObject.toString());
                volleyRequest.setHeaderParameters(headers);
                // The callback clears title and message only when a JSON response arrives.
                // Timeout, connection, server and network errors show a mapped toast. Any other
                // error, or a result with neither response nor error, returns without a message
                // once the button has been re-enabled.
                VollyServices.getInstance().getJsonObjectRequest(getActivity(), new IVolleyCallback() {
                    @Override
                    public void volleyResponse(VolleyResponse result) {

                        try {
                            btnSendNotification.setClickable(true);
                            btnSendNotification.setEnabled(true);
                        } catch (Exception ee) {

                        }
                        String notificationMessage;

                        if (result.getJsonObjectResponse() != null) {
                            notificationMessage = Constants.API.NOTIFICATION_SEND_SUCCESS;
                            edt_message.setText("");
                            edt_title.setText("");
                        } else if (result.getVolleyError() != null) {
                            Exception volleyError = result.getVolleyError();
                            if (volleyError instanceof TimeoutError) {
                                notificationMessage = getString(R.string.exception_timeout);
                            } else if (volleyError instanceof NoConnectionError) {
                                // A NoConnectionError caused by UnknownHostException means the
                                // host name did not resolve, and it is reported apart from other
                                // connection failures.
                                if (volleyError.getCause() instanceof UnknownHostException) {
                                    notificationMessage = getString(R.string.exception_server_connection);
                                } else {
                                    notificationMessage = getString(R.string.exception_failed_connect);
                                }
                            } else if (volleyError instanceof ServerError || volleyError instanceof NetworkError) {
                                notificationMessage = getString(R.string.general_error);
                            } else {
                                return;
                            }
                        } else {
                            return;
                        }
                        GeneralUtils.showWarningToastLong(getActivity(), notificationMessage);
                    }
                }, volleyRequest, progressMessage);
            }
        };

        new Thread(runnable).run();
    }

    /**
     * Fills the type spinner with type names from the DAO, in the map's key order, and installs a
     * listener that shows only the fields the selected type needs. The spinner also reports its
     * first selection once it is laid out, so the form starts in the state of the first type.
     */
    private void setSpinnerItems() {
        notificationTypeIdMap = new NotificationTypeDAO().getAllNotificationTypesMap();
        notificationTypeList = new ArrayList<String>(notificationTypeIdMap.keySet());
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_spinner_dropdown_item, notificationTypeList);
        spn_notification_type.setAdapter(adapter);
        spn_notification_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Each selection starts by hiding the add-confirmation button and showing the
                // confirmation list. Only CONFIRMATION shows the button again, only EVENT shows
                // the date and time fields, and only TRAINING shows the training link fields.
                btnAdd_Confirm.setVisibility(View.GONE);
                layout_confirmation_groups.setVisibility(View.VISIBLE);
                String item = parent.getItemAtPosition(position).toString();
                // Cases are matched against the type names from the DAO, so a name not listed here
                // falls to default and hides every optional field.
                switch (item) {
                    case "CONFIRMATION":
                        btnAdd_Confirm.setVisibility(View.VISIBLE);
                        txt_event_date_time.setVisibility(View.GONE);
                        layout_event_date_time.setVisibility(View.GONE);
                        txt_training_link.setVisibility(View.GONE);
                        edt_training_link.setVisibility(View.GONE);
                        break;
                    case "FORUM":
                        txt_event_date_time.setVisibility(View.GONE);
                        layout_event_date_time.setVisibility(View.GONE);
                        txt_training_link.setVisibility(View.GONE);
                        edt_training_link.setVisibility(View.GONE);

                        break;
                    case "FORMS":
                        txt_event_date_time.setVisibility(View.GONE);
                        layout_event_date_time.setVisibility(View.GONE);
                        txt_training_link.setVisibility(View.GONE);
                        edt_training_link.setVisibility(View.GONE);
                        break;
                    case "EVENT":
                        txt_event_date_time.setVisibility(View.VISIBLE);
                        layout_event_date_time.setVisibility(View.VISIBLE);
                        txt_training_link.setVisibility(View.GONE);
                        edt_training_link.setVisibility(View.GONE);
                        break;


                    case "INFO":
                        txt_event_date_time.setVisibility(View.GONE);
                        layout_event_date_time.setVisibility(View.GONE);
                        txt_training_link.setVisibility(View.GONE);
                        edt_training_link.setVisibility(View.GONE);

                        break;
                    case "TRAINING":
                        txt_event_date_time.setVisibility(View.GONE);
                        layout_event_date_time.setVisibility(View.GONE);
                        txt_training_link.setVisibility(View.VISIBLE);
                        edt_training_link.setVisibility(View.VISIBLE);
                        break;
                    default:
                        btnAdd_Confirm.setVisibility(View.GONE);
                        txt_event_date_time.setVisibility(View.GONE);
                        layout_event_date_time.setVisibility(View.GONE);
                        txt_training_link.setVisibility(View.GONE);
                        edt_training_link.setVisibility(View.GONE);

                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Rebuilds the confirmation checkboxes from confirmMsgList, two per row, and resets
     * selectedConfirmations so that every message starts checked. At most the first five messages
     * get a checkbox. It expects at least one message: onCreateView checks for that, and the
     * dialog adds one before calling.
     */
    private void setupConfirmationGroupView() {
        layout_confirmation_groups.removeAllViews();

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        layoutParams.weight = 1;

        int count = confirmMsgList.size();
        selectedConfirmations = new ArrayList<>(count);
        LinearLayout linearLayout = null;
        for (int i = 0; i < (count >= 5 ? 5 : count); i++) {
            selectedConfirmations.add(true);

            // A new row starts at each even index; the finished row is attached then, and the last
            // one after the loop. For three messages, row one holds checkboxes 0 and 1 and row two
            // holds checkbox 2.
            if (i % 2 == 0) {
                if (linearLayout != null) {
                    layout_confirmation_groups.addView(linearLayout);
                }
                linearLayout = new LinearLayout(getActivity());
            }
            CheckBox checkBox = new CheckBox(getActivity());
            // The id doubles as the index into selectedConfirmations that the listener writes.
            checkBox.setId(i);
            checkBox.setTextSize(15);
            checkBox.setChecked(true);
            checkBox.setTextColor(getResources().getColor(R.color.spinner_text_color));
            checkBox.setText(confirmMsgList.get(i));
            linearLayout.addView(checkBox, layoutParams);

            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    selectedConfirmations.set(buttonView.getId(), isChecked);
                }
            });
        }

        // Attaches the last row, which holds one checkbox when the count is odd.
        layout_confirmation_groups.addView(linearLayout);
    }

    /**
     * Loads group names and ids from the DAO and adds one unchecked checkbox per group, two per
     * row, with selectedGroups reset to all false. A checkbox labelled All, compared trimmed and
     * ignoring case, also drives uncheckbox. Checking it clears and disables every other group,
     * and unchecking it enables them again.
     */
    private void setupNotificationGroupView() {
        groupIdMap = new NotificationGroupDAO().getAllNotificationGroupsMap();
        notificationGroupList = new ArrayList<>(groupIdMap.keySet());

        // Width 0 with weight 1 splits each row evenly between its two checkboxes.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);

        layoutParams.weight = 1;

        int count = notificationGroupList.size();
        selectedGroups = new ArrayList<>(count);

        LinearLayout linearLayout = null;
        for (int i = 0; i < count; i++) {
            selectedGroups.add(false);

            if (i % 2 == 0) {
                if (linearLayout != null) {
                    layout_notification_groups.addView(linearLayout);
                }
                linearLayout = new LinearLayout(getActivity());
            }
            CheckBox checkBox = new CheckBox(getActivity());
            checkBox.setId(i);
            checkBox.setTextSize(15);
            checkBox.setTextColor(getResources().getColor(R.color.spinner_text_color));
            checkBox.setText(notificationGroupList.get(i));
            linearLayout.addView(checkBox, layoutParams);

            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    String text = buttonView.getText().toString();
                    if (text != null && text.trim().equalsIgnoreCase("All")) {
                        if (selectedGroups != null) {
                            selectedGroups.set(buttonView.getId(), isChecked);
                            uncheckbox(buttonView.getId(), isChecked);
                        }
                    } else {
                        selectedGroups.set(buttonView.getId(), isChecked);
                    }
                }
            });
        }

        // With no groups no row was ever created, hence the null test.
        if (linearLayout != null) {
            layout_notification_groups.addView(linearLayout);
        }
    }

    /**
     * Sends the form fields and the preview image as one multipart POST to the same send endpoint,
     * behind a progress dialog that cannot be cancelled. Both listeners dismiss the dialog and
     * re-enable the send button. Success also clears imageDisplayName, so a later send without a
     * newly picked photo goes through the JSON path.
     */
    private void uploadPhoto(final Map<String, String> map, final String fileName_) {
        final ProgressDialog dialog = ProgressDialog.show(getActivity(), "Uploading...", "Please wait...", false, false);
        String url = Constants.API.BASE_URL + Constants.API.POST_SEND_NOTIFICATION;

        VolleyMultipartRequest multipartRequest = new VolleyMultipartRequest(Request.Method.POST, url,
                new Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(NetworkResponse response) {

                        try {
                            if (dialog != null) {
                                dialog.dismiss();
                            }


                            try {
                                btnSendNotification.setClickable(true);
                                btnSendNotification.setEnabled(true);
                            } catch (Exception ee) {

                            }

                            imageDisplayName = "";
                            GeneralUtils.showWarningToastLong(getActivity(), Constants.API.NOTIFICATION_SEND_SUCCESS);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        try {
                            btnSendNotification.setClickable(true);
                            btnSendNotification.setEnabled(true);
                        } catch (Exception ee) {

                        }
                        if (dialog != null) {
                            dialog.dismiss();
                        }

                        // Without a response, only an exact TimeoutError or NoConnectionError
                        // class gets its own text; subclasses and all other errors keep Unknown
                        // error.
                        String errorMessage = "Unknown error";
                        NetworkResponse networkResponse = error.networkResponse;
                        if (networkResponse == null) {
                            if (error.getClass().equals(TimeoutError.class)) {
                                errorMessage = "Request timeout";
                            } else if (error.getClass().equals(NoConnectionError.class)) {
                                errorMessage = "Failed to connect server";
                            }
                        } else {
                            // With a response, the body is read as JSON holding status and
                            // message. If either key is missing or the body is not JSON, the
                            // exception is caught and the text stays Unknown error, as it does for
                            // status codes other than 404, 401, 400 and 500.
                            String result = new String(networkResponse.data);
                            try {
                                JSONObject response = new JSONObject(result);
                                String status = response.getString("status");
                                String message = response.getString("message");

                                Log.e("Error Status", status);
                                Log.e("Error Message", message);

                                if (networkResponse.statusCode == 404) {
                                    errorMessage = "Resource not found";
                                } else if (networkResponse.statusCode == 401) {
                                    errorMessage = message + " Please login again";
                                } else if (networkResponse.statusCode == 400) {
                                    errorMessage = message + " Check your inputs";
                                } else if (networkResponse.statusCode == 500) {
                                    errorMessage = message + " Something is getting wrong";
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        GeneralUtils.showWarningToastLong(getActivity(), errorMessage);
                    }
                }) {
            // Text parts of the multipart body: the map built by sendImageNotification, returned
            // as is.
            @Override
            public Map<String, String> getParams() {
                return map;
            }


            // The single file part is named userPhoto and uses the name passed in as its file
            // name.
            @Override
            public Map<String, DataPart> getByteData() {
                Map<String, DataPart> params = new HashMap<>();


                byte[] data = GeneralUtils.getFileDataFromDrawable(getActivity(), photoImageView.getDrawable());
                DataPart imagePart = new DataPart(fileName_, data, "image/jpeg");
                // the image bytes are taken from the bitmap shown in the ImageView
                params.put("userPhoto", imagePart);


                return params;
            }
        };

        // Initial timeout of 0 ms, with Volley's default retry count and backoff multiplier.
        multipartRequest.setRetryPolicy(new DefaultRetryPolicy(0,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        SIHApp.getInstance().addToRequestQueue(multipartRequest);
    }

    /**
     * Checks the form in a fixed order and stops at the first problem, focusing the field and
     * setting its error or showing a toast. The order is title, network, type-specific fields,
     * message, then groups. When every check passes it also starts the send, so true means a
     * request was launched, and the caller keeps the button disabled until a response re-enables
     * it.
     */
    private boolean validateData() {

        String title = edt_title.getText().toString().trim();
        String message = edt_message.getText().toString().trim();

        if (TextUtils.isEmpty(title)) {
            edt_title.requestFocus();
            edt_title.setError("Please enter Title");
            return false;
        } else if (title.length() < 5) {
            edt_title.requestFocus();
            edt_title.setError("Invalid Title, Min. 5 chars required");
            return false;
        }

        //check connectivity
        if (!GeneralUtils.haveNetworkConnection()) {
            Toast.makeText(getActivity(), getResources()
                    .getString(R.string.no_internet_connectivity), Toast.LENGTH_LONG).show();
            return false;
        }

        switch (spn_notification_type.getSelectedItem().toString()) {

            case "EVENT":
                if (TextUtils.isEmpty(edt_date.getText())) {
                    edt_date.requestFocus();
                    edt_date.setError("Please Select Event Date");
                    return false;
                }
                if (TextUtils.isEmpty(edt_time.getText())) {
                    edt_time.requestFocus();
                    edt_time.setError("Please Select Event Time");
                    return false;
                }
                // For today's date, the chosen hour and minute are set on a calendar for now,
                // whose seconds and milliseconds stay as now's. Example: at 14:30:20, picking
                // 14:30 passes because the second calendar is built after the first, while picking
                // 14:29 fails.
                if (isTodayDate) {
                    final Calendar c = Calendar.getInstance();
                    Calendar timeCalendar = Calendar.getInstance();
                    timeCalendar.set(Calendar.HOUR_OF_DAY, hoursDay);
                    timeCalendar.set(Calendar.MINUTE, minuteTime);
                    if (timeCalendar.getTimeInMillis() < c.getTimeInMillis()) {
                        Toast.makeText(getActivity(), "Please select future time only.", Toast.LENGTH_LONG).show();
                        return false;
                    }
                }

                break;

            case "TRAINING":
                if (TextUtils.isEmpty(edt_training_link.getText())) {
                    edt_training_link.requestFocus();
                    edt_training_link.setError("Please enter Training link");
                    return false;
                } else if (!GeneralUtils.isValidUrl(edt_training_link.getText().toString())) {
                    edt_training_link.requestFocus();
                    edt_training_link.setError("Invalid Training link");
                    return false;
                }
                break;
            default:
                // nothing
        }


        if (TextUtils.isEmpty(message)) {
            edt_message.requestFocus();
            edt_message.setError("Please enter Message");
            return false;
        } else if (message.length() < 5) {
            edt_message.requestFocus();
            edt_message.setError("Invalid Message, Min. 5 chars required");
            return false;
        }

        // length() is the element count, so zero means no group checkbox is checked.
        if (getSelectedGroupsArray().length() <= 0) {
            Toast.makeText(getActivity(), "Please select User Groups", Toast.LENGTH_LONG).show();
            return false;
        }

        // A photo is sent only if a name longer than two characters was recorded when it was
        // picked or taken.
        if (imageDisplayName != null && imageDisplayName.length() > 2) {
            sendImageNotification(title, message, imageDisplayName);
        } else {
            sendNotification(title, message);
        }

        return true;
    }

    /**
     * Looks up a MediaStore image by its file path and returns its micro thumbnail. It returns
     * null when no row matches or the query gives no cursor, and it closes the cursor on both
     * paths.
     */
    public static Bitmap getThumbnail(ContentResolver cr, String path) {

        Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=?", new String[]{path}, null);
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
            cursor.close();
            return MediaStore.Images.Thumbnails.getThumbnail(cr, id, MediaStore.Images.Thumbnails.MICRO_KIND, null);
        }

        if (cursor != null) {
            cursor.close();
        }
        return null;
    }

    /**
     * Collects the ids of checked groups in checkbox order, mapping each checked index to its name
     * and the name to its id. With groups mapped to ids 3, 5 and 7 and the first and third
     * checked, the result is [3,7]. setupNotificationGroupView must have run first, since it sizes
     * selectedGroups to the list.
     */
    private JSONArray getSelectedGroupsArray() {
        JSONArray jsonArray = new JSONArray();

        for (int i = 0; i < notificationGroupList.size(); i++) {
            if (selectedGroups.get(i)) {
                jsonArray.put(groupIdMap.get(notificationGroupList.get(i)));
            }
        }
        return jsonArray;
    }

    /**
     * Picks a power-of-two sample size that keeps both halved dimensions at or above the requested
     * size, then caps it at 4. For 4000x3000 and a 400 request, the halves are 2000x1500, and the
     * loop goes 1, 2, 4 and stops when 1500/4 drops to 375, giving 4. For 8000x6000 the loop
     * reaches 8 and the cap returns 4, so the decode is 2000x1500.
     */
    public int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {

        final int height = options.outHeight;
        final int width = options.outWidth;

        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            while ((halfHeight / inSampleSize) >= reqHeight
                    && (halfWidth / inSampleSize) >= reqWidth) {

                inSampleSize = inSampleSize * 2;

            }
        }
        return inSampleSize <= 4 ? inSampleSize : 4;
    }

    /**
     * Decodes the path of a file URI at reduced resolution for the preview, with a target side of
     * 200 times the app's scale factor. An outWidth or outHeight of -1 after the bounds pass means
     * the file could not be decoded, and null is returned.
     */
    public Bitmap loadPreviewBitmap(Uri selectedImageUri) {
        File image = new File(selectedImageUri.getPath());
        final int PHOTO_SIZE = (int) (SIHApp.getInstance().getScaleFactor() * 200.0f);


        /* First check if we have access to the file */
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(image.getPath(), options);

        if ((options.outWidth == -1) || (options.outHeight == -1))
            return null;

        // A fresh options object leaves inJustDecodeBounds off, so this decode loads real pixels.
        BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
        int scale = calculateInSampleSize(options, PHOTO_SIZE, PHOTO_SIZE);

        decodeOptions.inSampleSize = scale;

        return BitmapFactory.decodeFile(image.getPath(), decodeOptions);
    }

    /**
     * Turns a camera or gallery result into the preview bitmap and records its upload name and PNG
     * flag. Every path ends in the shared scaling step. Any Exception or Error, such as a null
     * bitmap or a failed allocation, is printed and leaves the preview view unchanged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        if ((requestCode == CAMERA_ACTIVITY || requestCode == PICKER_ACTIVITY) && resultCode == Activity.RESULT_OK) {
            Bitmap photoBmp = null;
            try {
                if (requestCode == CAMERA_ACTIVITY) {
                    Bundle bundle;

                    // With EXTRA_OUTPUT set, the photo is expected in the file. The inline "data"
                    // bitmap is used only when the camera returns one; it is sent under TMP_FILE.
                    if (data != null && (bundle = data.getExtras()) != null
                            && (photoBitmap = (Bitmap) bundle.get("data")) != null) {
                        photoBmp = (Bitmap) bundle.get("data");
                        imageDisplayName = TMP_FILE;
                    } else {
                        // Reads the full-size file the camera wrote, downsampled by
                        // loadPreviewBitmap.
                        File f = new File(Environment
                                .getExternalStorageDirectory(), TMP_FILE);

                        imageDisplayName = TMP_FILE;
                        // selectImage always names the camera file with .jpg, so this stays false
                        // on this path.
                        isPNG = imageDisplayName.contains(".png");
                        Uri selectedUri = Uri.fromFile(new File(f.getAbsolutePath()));
                        photoBmp = loadPreviewBitmap(selectedUri);
                    }

                } else {
                    // Gallery result: content URIs are resolved through the content resolver, and
                    // any other URI is treated as a file path.
                    Uri selectedUri = data.getData();
                    String uriString = selectedUri.toString();

                    if (selectedUri.toString().contains("content:")) {

                        String ABSOLUTE_PATH = MediaStore.MediaColumns.DATA;

                        String MIME_TYPE = MediaStore.MediaColumns.MIME_TYPE;
                        String ORIENTATION = MediaStore.Images.ImageColumns.ORIENTATION;
                        String DISPLAY_NAME = MediaStore.Images.ImageColumns.DISPLAY_NAME;
                        String BUCKET_NAME = MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME;


                        String[] projection = {MediaStore.MediaColumns._ID, ABSOLUTE_PATH, // path
                                MIME_TYPE, ORIENTATION, DISPLAY_NAME, BUCKET_NAME,
                        };

                        ContentResolver cr = getActivity().getContentResolver();

                        // DATA gives the file path, DISPLAY_NAME gives the upload name and the
                        // MIME type decides isPNG.
                        Cursor cursor = cr.query(selectedUri, projection, null, null, null);

                        // Only the first row is read. With no row, photoBmp stays null and the
                        // scaling step fails into the catch below.
                        if (cursor.moveToFirst()) {
                            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                            int pathColumn = cursor.getColumnIndex(ABSOLUTE_PATH);
                            int mimeTypeColumn = cursor.getColumnIndex(MIME_TYPE);
                            int displayNameColumn = cursor.getColumnIndex(DISPLAY_NAME);


                            selectedPath = cursor.getString(pathColumn);


                            imageDisplayName = cursor.getString(displayNameColumn);
                            isPNG = cursor.getString(mimeTypeColumn).equalsIgnoreCase("image/png");

                            // The micro thumbnail is a fallback, kept only when decoding the file
                            // at the DATA path returns null.
                            photoBmp = MediaStore.Images.Thumbnails.getThumbnail(cr, id, MediaStore.Images.Thumbnails.MICRO_KIND, null);
                            Uri filePath = Uri.fromFile(new File(cursor.getString(pathColumn)));
                            Bitmap bm = loadPreviewBitmap(filePath);
                            if (bm != null) {
                                photoBmp = bm;
                            }
                        }
                        cursor.close();
                    } else {

                        // Strips the scheme from a file URI to get a plain path.
                        uriString = uriString.replace("file://", "");
                        File file = new File(uriString);
                        photoBmp = loadPreviewBitmap(Uri.fromFile(file));
                    }
                }

                // Scales so that the longer side becomes 1024 while keeping the aspect ratio,
                // which also enlarges small previews. A 1000x750 bitmap gets factor 1.024 and
                // becomes 1024x768, and a 750x1000 one becomes 768x1024.
                int width = photoBmp.getWidth();
                int height = photoBmp.getHeight();

                float scaleWidth = 1;
                float scaleHeight = 1;
                if (width > height) {
                    scaleWidth = ((float) MAX_WIDTH) / (float) width;
                    scaleHeight = scaleWidth;
                } else {
                    scaleHeight = ((float) MAX_HEIGHT) / (float) height;
                    scaleWidth = scaleHeight;
                }

                // create a matrix for the manipulation
                Matrix matrix = new Matrix();
                // resize the bit map
                matrix.postScale(scaleWidth, scaleHeight);
                photoBitmap = Bitmap.createBitmap(photoBmp, 0, 0,
                        width, height, matrix, true);

                // An identity scale hands back the same bitmap, which must stay alive to be shown.
                if (photoBitmap != photoBmp) {
                    photoBmp.recycle();
                }
                photoImageView.setImageBitmap(photoBitmap);

            } catch (Exception ex) {

                ex.printStackTrace();
            } catch (Error ex) {

                ex.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            // The button is disabled before validating so that repeat taps do not start a second
            // send. It is re-enabled here only when validation fails; otherwise the response
            // listeners re-enable it.
            case R.id.btn_send_notification: {
                v.setClickable(false);
                v.setEnabled(false);
                if (!validateData()) {
                    v.setClickable(true);
                    v.setEnabled(true);
                }
            }
            break;
            case R.id.btn_add_confirmation:
                // Five matches the confirmation_1 to confirmation_5 keys both senders know.
                if (confirmMsgList.size() < 5) {
                    showConfirmationDialog();
                } else {
                    GeneralUtils.showWarningToast(getActivity(), "Max five confirmation message can be added.");
                }
                break;

            case R.id.edt_time:

                // Get Current Time
                final Calendar c = Calendar.getInstance();
                // The picker opens at the current time and follows the device's 12- or 24-hour
                // setting.
                int mHour = c.get(Calendar.HOUR_OF_DAY);
                int mMinute = c.get(Calendar.MINUTE);

                // Launch Time Picker Dialog
                TimePickerDialog timePickerDialog = new TimePickerDialog(getActivity(),
                        new TimePickerDialog.OnTimeSetListener() {

                            @Override
                            public void onTimeSet(TimePicker view, int hourOfDay,
                                                  int minute) {
                                try {
                                    hoursDay = hourOfDay;
                                    minuteTime = minute;
                                    DecimalFormat formatter = new DecimalFormat("00");
                                    // Stores the 24-hour values for validateData and shows a
                                    // 12-hour label. With minute 5, hour 0 shows 12:05 AM, hour 12
                                    // shows 12:05 PM and hour 13 shows 1:05 PM.
                                    edt_time.setText((hourOfDay % 12 == 0 ? 12 : hourOfDay % 12) + ":" + formatter.format(minute)
                                            + " " + (hourOfDay >= 12 ? "PM" : "AM"));
                                } catch (Exception ee) {
                                    ee.printStackTrace();
                                }
                            }
                        }, mHour, mMinute, DateFormat.is24HourFormat(getActivity()));
                timePickerDialog.show();
                break;
            case R.id.edt_date:
                // Get Current Date
                final Calendar mcurrentDate = Calendar.getInstance();
                int mYear = mcurrentDate.get(Calendar.YEAR);
                int mMonth = mcurrentDate.get(Calendar.MONTH);
                int mDay = mcurrentDate.get(Calendar.DAY_OF_MONTH);

                DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int selectedyear, int selectedmonth, int selectedday) {
                        try {
                            // The picker's month is zero-based, hence the +1. The text gets a
                            // trailing space, and the send code later joins date and time with one
                            // more space before parsing.
                            Date selectedDate = new SimpleDateFormat("dd/MM/yyyy").parse(selectedday + "/" + (selectedmonth + 1) + "/" + selectedyear);
                            String date = new SimpleDateFormat("dd MMM, yyyy").format(selectedDate);
                            edt_date.setText(date + " ");
                            Date currentDate = new Date();
                            // Compares day of month, month and year with today's, using the
                            // platform's deprecated Date getters.
                            isTodayDate = currentDate.getDate() == selectedDate.getDate() && currentDate.getMonth() == selectedDate.getMonth() && currentDate.getYear() == selectedDate.getYear();
                        } catch (Exception ee) {
                            ee.printStackTrace();
                        }
                    }
                }, mYear, mMonth, mDay);
                // Subtracting one second keeps today selectable while barring earlier days.
                datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
                datePickerDialog.show();
                break;

            case R.id.iv_addPhoto:
                // If any permission is still missing, the chooser waits for the permission result;
                // otherwise it opens at once.
                List<String> permissionList = SIHApp.getInstance().checkCameraPermission();
                if (permissionList.size() > 0) {
                    requestPermissions(permissionList, CAMERA_REQUEST_PERMISSIONS);
                } else {
                    selectImage();
                }

                break;
        }

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps the typed confirmations and photo across configuration
        // changes; onCreateView shows them again, while the groups are picked anew.
        setRetainInstance(true);
        getActivity().setTitle(R.string.nav_send_notification);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Finds every widget first, because setSpinnerItems and the group and confirmation
        // builders below write into these fields.
        View rootView = inflater.inflate(R.layout.fragment_send_notification, container, false);
        spn_notification_type = rootView.findViewById(R.id.spn_notification_type);
        edt_message = rootView.findViewById(R.id.edt_message);
        edt_title = rootView.findViewById(R.id.edt_title);
        txt_event_date_time = rootView.findViewById(R.id.txt_event_date_time);
        txt_training_link = rootView.findViewById(R.id.txt_training_link);
        edt_date = rootView.findViewById(R.id.edt_date);
        edt_message.setImeOptions(EditorInfo.IME_ACTION_DONE);
        edt_message.setRawInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        // Set up the listener of the event edittext box
        edt_date.setOnClickListener(this);
        edt_date.setCursorVisible(false);
        // With no key listener the date and time fields cannot be typed into, and a tap opens the
        // picker through onClick.
        edt_date.setKeyListener(null);
        edt_time = rootView.findViewById(R.id.edt_time);
        edt_time.setOnClickListener(this);

        edt_time.setCursorVisible(false);
        edt_time.setKeyListener(null);

        edt_training_link = rootView.findViewById(R.id.edt_training_link);

        layout_event_date_time = rootView.findViewById(R.id.layout_event_date_time);
        layout_notification_groups = rootView.findViewById(R.id.layout_notification_groups);
        layout_confirmation_groups = rootView.findViewById(R.id.layout_confirmation_groups);
        btnAdd_Confirm = rootView.findViewById(R.id.btn_add_confirmation);
        btnSendNotification = rootView.findViewById(R.id.btn_send_notification);

        addPhotoButton = rootView.findViewById(R.id.iv_addPhoto);
        addPhotoButton.setOnClickListener(this);
        photoImageView = rootView.findViewById(R.id.iv_photo);

        setSpinnerItems();
        setupNotificationGroupView();
        if (photoBitmap != null) {
            photoImageView.setImageBitmap(photoBitmap);
        }
        if (!confirmMsgList.isEmpty()) {
            setupConfirmationGroupView();
        }

        rootView.findViewById(R.id.btn_send_notification).setOnClickListener(this);
        rootView.findViewById(R.id.btn_add_confirmation).setOnClickListener(this);

        // Each required label gets the red star. The label must hold plain text at this point,
        // since onAddingRedStar casts its text to String.
        onAddingRedStar(rootView.findViewById(R.id.select_type_textview_id));
        onAddingRedStar(rootView.findViewById(R.id.notification_title_textview_id));
        onAddingRedStar(rootView.findViewById(R.id.txt_event_date_time));
        onAddingRedStar(rootView.findViewById(R.id.txt_training_link));
        onAddingRedStar(rootView.findViewById(R.id.message_textview_id));
        onAddingRedStar(rootView.findViewById(R.id.user_group_textview_id));
        return rootView;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        // Opens the chooser for each returned entry that names the camera or storage read
        // permission.
        if (requestCode == CAMERA_REQUEST_PERMISSIONS) {
            for (int i = 0; i < grantResults.length; i++) {
                if (Manifest.permission.CAMERA.equalsIgnoreCase(permissions[i]) || Manifest.permission.READ_EXTERNAL_STORAGE.equalsIgnoreCase(permissions[i])) {
                    selectImage();
                }
            }
        }
    }

    /**
     * Converts the list to the array that the platform call takes and makes the request through
     * the host activity.
     */
    public void requestPermissions(List<String> permissionList, int requestCode) {
        String[] permissionArrays = new String[permissionList.size()];
        permissionList.toArray(permissionArrays);
        ActivityCompat.requestPermissions(getActivity(), permissionArrays, requestCode);
    }

    /**
     * Adds a confirmation from a small dialog. A trimmed text of at least two characters is
     * appended, echoed in a toast, and the checkbox list is rebuilt, which re-checks every
     * confirmation. Shorter input keeps the dialog open with a warning.
     */
    public void showConfirmationDialog() {
        final Dialog dialog = new Dialog(getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_add_confirmation_msg);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        final EditText messageEdit = dialog.findViewById(R.id.edt_confirm_message);
        dialog.findViewById(R.id.btn_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String message = messageEdit.getText().toString().trim();
                if (message.length() > 1) {
                    GeneralUtils.hideKeyboard(getContext());
                    GeneralUtils.showWarningToast(getContext(), message);
                    confirmMsgList.add(message);
                    setupConfirmationGroupView();
                    dialog.dismiss();
                } else {
                    GeneralUtils.showWarningToast(getContext(), "Please enter confirmation message");
                }
            }
        });

        dialog.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Walks each row of the group layout, which holds one or two checkboxes. When the All box is
     * checked, every other box is unchecked, disabled and marked false; when it is unchecked, all
     * boxes are enabled again. Unchecking a box also fires its own listener, which writes false as
     * well. A row that is not a LinearLayout of checkboxes throws, and that row is skipped after
     * the stack trace is printed.
     */
    public void uncheckbox(int cbId, boolean checked) {
        int childCount = layout_notification_groups.getChildCount();
        for (int c = 0; c < childCount; c++) {
            try {
                LinearLayout linearLayout = (LinearLayout) layout_notification_groups.getChildAt(c);
                CheckBox checkBox;
                if (linearLayout.getChildCount() > 1) {
                    CheckBox checkBox1 = (CheckBox) linearLayout.getChildAt(0);
                    CheckBox checkBox2 = (CheckBox) linearLayout.getChildAt(1);
                    if (checked) {
                        if (checkBox1.getId() != cbId) {
                            checkBox1.setChecked(false);
                            checkBox1.setEnabled(false);
                            selectedGroups.set(checkBox1.getId(), false);
                        }
                        if (checkBox2.getId() != cbId) {
                            checkBox2.setChecked(false);
                            checkBox2.setEnabled(false);
                            selectedGroups.set(checkBox2.getId(), false);
                        }
                        continue;
                    } else {
                        checkBox1.setEnabled(true);
                        checkBox2.setEnabled(true);
                        continue;
                    }
                } else {
                    // Single-box row, which is the last row when the group count is odd.
                    checkBox = (CheckBox) linearLayout.getChildAt(0);
                }
                if (checked && checkBox.getId() != cbId) {
                    checkBox.setChecked(false);
                    checkBox.setEnabled(false);
                    selectedGroups.set(checkBox.getId(), false);
                } else {
                    checkBox.setEnabled(true);

                }
            } catch (Exception ee) {
                ee.printStackTrace();
            }
        }
    }
}
