/*
 * Registration screen that checks the form, posts a new user to the register endpoint and, on
 * success, stores the user locally and opens HomeActivity. onCreate wires the views first, then
 * fills the role spinner from the local roles table or, if that is empty, from the user-roles
 * endpoint, and then fills the country and state spinners from SIHApp.coutriesMap. One shared
 * onItemSelected handler writes the chosen role, country and state into fields, and onRegister
 * later reads those fields when it builds the request. The registration callback sends the same
 * JSON body it posted into the local user record, the shared preferences and the notification
 * fetch. The OTP methods form a separate path: a timed progress dialog, then a verify dialog with
 * a resend countdown.
 */
package com.garlarex.sihapps.viewcontrollers;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.Toast;

import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.google.gson.Gson;
import com.garlarex.sihapps.R;
import com.garlarex.sihapps.SIHApp;
import com.garlarex.sihapps.api.IVolleyCallback;
import com.garlarex.sihapps.api.VollyServices;
import com.garlarex.sihapps.constants.Constants;
import com.garlarex.sihapps.dao.NotificationDAO;
import com.garlarex.sihapps.dao.UserDAO;
import com.garlarex.sihapps.dao.UserRoleDAO;
import com.garlarex.sihapps.models.UserDTO;
import com.garlarex.sihapps.models.UserRoleDTO;
import com.garlarex.sihapps.models.VolleyRequest;
import com.garlarex.sihapps.models.VolleyResponse;
import com.garlarex.sihapps.utils.GeneralUtils;
import com.garlarex.sihapps.utils.SharedPreferenceUtil;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is the item-selected listener for all three spinners, and onItemSelected tells them
 * apart by view id.
 */
public class RegisterActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener{

    /**
     * These views are looked up in initializeViews, so they are null until onCreate has run it.
     */
    public EditText edt_first_name, edt_last_name, edt_email_id, edt_mobile, edt_password, edt_confirm_password,
            edt_college_name,ed_city;
    public Spinner spn_user_role, state_Spinner,country_Spinner;
    public LinearLayout mAddresLayout;
    /**
     * user_role starts as "GENERAL" until the role spinner reports a selection. country and state
     * stay null until the country and state spinners report one. onRegister rejects an empty state
     * but passes country on as it is.
     */
    public String user_role = "GENERAL",country,state;
    public final String TAG = "RegisterActivity";
    public Context mContext;
    public ArrayList<String> rolesList;
    public boolean registrationSuccess = false;
    public RadioButton maleRadioBtn,femaleRadioBtn;
    public String user_gender;
    /**
     * Starts empty so the state spinner has no entries until a country is chosen or India is
     * preselected.
     */
    public String[] stateNames = {};
    /**
     * Country names are the keys of statesByCountry, in the map's own iteration order, which fixes
     * each country's position in the spinner.
     */
    public Object[] countryNames = {};
    /**
     * setState_Spinner replaces this empty map with SIHApp.coutriesMap, so later lookups use the
     * application-wide map object, not a copy.
     */
    public Map<String, String[]> statesByCountry = new LinkedHashMap<String, String[]>();
    public AutoCompleteTextView mCountryCodeSearchView;

    /**
     * Takes a View so it matches a layout click-handler signature. finish() removes this screen,
     * so Back from the login screen does not return here.
     */
    public void loginNow(View view) {
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }

    /* Returns the last six-digit code found in the message. */
    private String parseCode(String message) {
        // Stays empty when the message has no standalone run of exactly six digits.
        String code = "";
        // The \b boundaries stop a six-digit window from matching inside a longer number:
        // "1234567" gives no match, while "1234 567890" matches "567890".
        Pattern p = Pattern.compile("\\b\\d{6}\\b");
        Matcher m = p.matcher(message);
        // Each find overwrites code, so the last match wins. For "use 111111 or 222222" the result
        // is "222222".
        while (m.find()) {
            code = m.group(0);
        }
        return code;
    }

    /**
     * The progress dialog is shown on the UI thread before the task starts, and onPostExecute
     * dismisses it before it either opens the verify dialog or shows a failure toast.
     */
    private void sendOTP() {
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Sending OTP...");
        progressDialog.show();

        AsyncTask<Void, Void, Boolean> asyncTask = new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // onPreExecute runs on the UI thread before doInBackground, so OTPGenerated is
                // already set when the background wait begins.
                OTPGenerated = GeneralUtils.getRandomOTP(6);
            }

            @Override
            protected Boolean doInBackground(Void... voids) {
                // The three-second sleep runs on the background thread, so the UI stays responsive
                // while the progress dialog is up.
                return sleepForOtp();

            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                super.onPostExecute(aBoolean);
                progressDialog.dismiss();
                if (aBoolean) {
                    showVerifyOTPDialog();
                } else {
                    Toast.makeText(RegisterActivity.this, "Failed to send OTP", Toast.LENGTH_SHORT).show();
                }
            }
        };
        asyncTask.execute();
    }

    /**
     * Returns true even when the sleep is interrupted. The interruption is only printed, so
     * sendOTP always goes on to the verify dialog.
     */
    private Boolean sleepForOtp()  {
        try {
            Thread.sleep(3000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return true;
    }

    public String OTPGenerated;

    /**
     * The dialog's message starts as "Resend OTP after " and the countdown timer rewrites it every
     * second.
     */
    private void showVerifyOTPDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(RegisterActivity.this);
        // The title, message, view and buttons are set on the created dialog rather than on the
        // builder, because buttons can be fetched with getButton only from a shown AlertDialog.
        AlertDialog alertDialog = builder.create();
        alertDialog.setTitle("Verifying Mobile no");
        alertDialog.setMessage("Resend OTP after ");

        final EditText otpInput = new EditText(RegisterActivity.this);
        otpInput.setHint("Enter OTP");

        otpInput.setBackground(null);
        // Width is a fixed 50 pixels. The height matches the parent given by the dialog.
        otpInput.setLayoutParams(new LinearLayout.LayoutParams(
                50, LinearLayout.LayoutParams.MATCH_PARENT));
        alertDialog.setView(otpInput);

        // The empty Message objects make AlertDialog create both buttons. Their real click
        // handlers are attached after show() replaces the default listeners, so the dialog no
        // longer closes on its own when a button is pressed.
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Verify", new Message());
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Resend OTP", new Message());
        alertDialog.show();

        Button verifyButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        Button resendButton = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        // Resend stays disabled until the countdown timer's onFinish enables it.
        resendButton.setEnabled(false);

        verifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // On a match, postNewRegistration runs and then the dialog is dismissed. Otherwise
                // the input gets focus and an error, and the dialog stays open.
                if (otpInput != null && !TextUtils.isEmpty(otpInput.getText()) && otpInput.getText().toString().equalsIgnoreCase("123456")) {
                    postNewRegistration();
                    alertDialog.dismiss();
                } else {
                    otpInput.requestFocus();
                    otpInput.setError("Invalid OTP");
                }
            }
        });

        resendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button is fetched again from the dialog and disabled again. No new timer is
                // started in this handler.
                Button btn = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                btn.setEnabled(false);
                Toast.makeText(RegisterActivity.this, "OTP resent.", Toast.LENGTH_SHORT).show();
            }
        });

        // Runs for 10000 ms with a tick every 1000 ms, so the message counts down from about ten
        // seconds before Resend is enabled.
        CountDownTimer countDownTimer = new CountDownTimer(10000, 1000) {
            @Override
            public void onFinish() {
                alertDialog.setMessage("Resend OTP");
                alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setEnabled(true);
            }

            @Override
            public void onTick(long millisUntilFinished) {

                // Formats minutes and the leftover seconds. For example, 7500 ms gives 0 minutes
                // and 7 % 60 = 7 seconds, so the message becomes "Resend OTP after 00:07".
                String hms = String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished),
                        TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) % TimeUnit.MINUTES.toSeconds(1));
                alertDialog.setMessage("Resend OTP after " + hms);

            }
        };
        countDownTimer.start();


    }

    /**
     * The state comes from the state field and the country from the coutry parameter. The body
     * includes location, device model and OS version. The callback later rebuilds the user record
     * from this same body.
     */
    private void sendRegisterRequest(final String first_name, final String last_name,
            final String mobile, final String email_id, final String password,
            final String confirm_password, final String college, final String city, final String coutry) {

        // If any put throws, the JSONException is only printed. The request is still sent with
        // whatever keys were added before the failure.
        final JSONObject postJsonData = new JSONObject();
        try {
            // Sent as -1. The id that is stored locally and in preferences is the user_id read
            // back from the response data.
            postJsonData.put("user_id", -1);
            // The role title picked in the spinner, or "GENERAL" by default, is turned into a role
            // id through the local roles table.
            postJsonData.put("user_role_id", new UserRoleDAO().getUserRoleIdByRole(user_role));
            postJsonData.put("user_fcm_id", SharedPreferenceUtil.getInstance().getPreferenceUserFcmToken());
            postJsonData.put("user_first_name", first_name);
            postJsonData.put("user_last_name", last_name);
            postJsonData.put("user_email_id", email_id);
            postJsonData.put("user_password", password);
            postJsonData.put("user_contact_no", mobile);
            postJsonData.put("user_college_name", college);
            postJsonData.put("user_gender", user_gender);
            // Creation time is sent as epoch milliseconds.
            postJsonData.put("user_created_date", new Date().getTime());
            postJsonData.put("user_state", state);
            postJsonData.put("user_country", coutry);
            postJsonData.put("user_longitude", SIHApp.getInstance().getLongitude());
            postJsonData.put("user_latitude", SIHApp.getInstance().getLatitude());
            postJsonData.put("user_city",city);
            postJsonData.put("user_devicemodel", android.os.Build.BRAND+" "+android.os.Build.MODEL);
            postJsonData.put("user_osversion", android.os.Build.VERSION.RELEASE);
       } catch (JSONException e) {
            e.printStackTrace();
        }

        HashMap<String, String> headerParams = new HashMap<>();
        // The body is a JSON string, so the content type is declared explicitly.
        headerParams.put("Content-Type", "application/json");

        VolleyRequest volleyRequest = new VolleyRequest(Request.Method.POST);
        volleyRequest.setRequestTAG(Constants.API.POST_REGISTER_USER);
        volleyRequest.setRequestUrl(Constants.API.BASE_URL + Constants.API.POST_REGISTER_USER);
        volleyRequest.setRequestBody(postJsonData.toString());
        volleyRequest.setHeaderParameters(headerParams);
        // Handles three exclusive cases in order: a "data" object means success, a "status" field
        // means a server-reported failure, and a Volley error means a transport failure. Any other
        // response shows nothing.
        IVolleyCallback iVolleyCallback = new IVolleyCallback() {
            @Override
            public void volleyResponse(VolleyResponse volleyResponse) {
                try {
                    JSONObject jsonObjectResponse = volleyResponse.getJsonObjectResponse();
                    if (jsonObjectResponse != null && jsonObjectResponse.has("data")) {
                        JSONObject jsonObject = jsonObjectResponse.getJSONObject("data");
                        if (jsonObject != null) {
                            // getInt throws when a key is missing. The outer catch then only
                            // prints the exception, so the user sees no message and stays on this
                            // screen.
                            int userId = jsonObject.getInt("user_id");
                            int roleId = jsonObject.getInt("user_role_id");
                            UserDTO userDTO = new UserDTO();
                            userDTO.setUser_id(userId);
                            userDTO.setUser_role_id(roleId);
                            UserRoleDAO userRoleDAO = new UserRoleDAO();
                            String roleTitle = userRoleDAO.getUserRoleByRoleId(roleId);
                            userDTO.setUser_role_title(roleTitle);
                            // Every field except the two ids is copied from the request body, not
                            // the response. The local record therefore holds what was sent, and
                            // the college name also fills the college id.
                            userDTO.setUser_fcm_id(postJsonData.getString("user_fcm_id"));
                            userDTO.setUser_first_name(postJsonData.getString("user_first_name"));
                            userDTO.setUser_last_name(postJsonData.getString("user_last_name"));
                            userDTO.setUser_email_id(postJsonData.getString("user_email_id"));
                            userDTO.setUser_password(postJsonData.optString("user_password"));
                            userDTO.setUser_contact_no(postJsonData.optString("user_contact_no"));
                            userDTO.setUser_college_id(postJsonData.optString("user_college_name"));
                            userDTO.setUser_college_name(postJsonData.optString("user_college_name"));
                            userDTO.setUser_gender(postJsonData.optString("user_gender"));
                            // optString turns the stored epoch-millisecond number into its decimal
                            // string.
                            userDTO.setUser_created_at(postJsonData.optString("user_created_date"));
                            userDTO.setUser_city(postJsonData.optString("user_city"));
                            userDTO.setUser_state(postJsonData.optString("user_state"));
                            userDTO.setUser_country(postJsonData.optString("user_country"));
                            userDTO.setUser_latitude(postJsonData.optDouble("user_latitude"));
                            userDTO.setUser_longitude(postJsonData.optDouble("user_longitude"));
                            userDTO.setUser_devicemodel(postJsonData.optString("user_devicemodel"));
                            userDTO.setUser_osversion(postJsonData.optString("user_osversion"));
                            // Add a user in local DB.
                            UserDAO userDAO = new UserDAO();
                            // The user row is saved before the preferences change, so the local
                            // record exists by the time HomeActivity opens.
                            userDAO.addUser(userDTO);

                            // Fetch the user's notifications; clear stored notifications if the saved user id differs.
                            if (SharedPreferenceUtil.getInstance().getPrefUserId() != userId) {
                                NotificationDAO.getInstance().deleteAllNotification();
                            }
                            SharedPreferenceUtil.getInstance().setPrefUserId(userId);
                            SharedPreferenceUtil.getInstance().setPrefUserRoleId(roleId);
                            SharedPreferenceUtil.getInstance().setPrefUserRole(userDTO.getUser_role_title());

                            // Notifications are requested with the id and role id returned by the
                            // server.
                            SIHApp.getInstance().getAllNotificationsWRTUser(RegisterActivity.this, userId, roleId);

                            Toast.makeText(RegisterActivity.this, "Thank you for registering with Smart India Hackathon", Toast.LENGTH_SHORT).show();
                            // Launch the home activity.
                            Intent intent = new Intent(RegisterActivity.this, HomeActivity.class);
                            // Clearing the task means Back from HomeActivity cannot return to the
                            // registration or login screens.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra(HomeActivity.CALL_PROFILE_KEY, HomeActivity.CALL_LOGIN_AND_REGISTER);
                            startActivity(intent);
                            finish();
                        }
                    } else if (jsonObjectResponse != null && jsonObjectResponse.has("status")) {
                        // Reads the same object that was already null-checked and checked for
                        // "status" above.
                        JSONObject response = volleyResponse.getJsonObjectResponse();
                        if (response != null && response.has("status")) {
                            int code = response.getInt("status");
                            // Only 409 and 500 produce a message. Any other status code is ignored
                            // silently.
                            if (code == 409) {
                                Toast.makeText(RegisterActivity.this, "Email id already exists", Toast.LENGTH_LONG).show();
                            } else if (code == 500) {

                                Toast.makeText(RegisterActivity.this, Constants.API.ERROR_SERVER_NOT_RESPONDING, Toast.LENGTH_SHORT).show();

                            }
                        }

                    } else if (volleyResponse.getVolleyError() != null) {

                        // TimeoutError and NoConnectionError are tested before NetworkError. In
                        // Volley, NoConnectionError is a subclass of NetworkError, so putting the
                        // NetworkError test first would hide the connection-specific messages.
                        Exception error = volleyResponse.getVolleyError();

                        if (error instanceof TimeoutError) {
                            GeneralUtils.showWarningToast(mContext, getString(R.string.exception_timeout));

                        } else if (error instanceof NoConnectionError) {

                            // An UnknownHostException cause means the server's host name could not
                            // be resolved, which gets a different message from other connection
                            // failures.
                            if (error.getCause() instanceof UnknownHostException) {
                                GeneralUtils.showWarningToast(mContext, getString(R.string.exception_server_connection));

                            } else {
                                GeneralUtils.showWarningToast(mContext, getString(R.string.exception_failed_connect));

                            }
                        } else if (error instanceof ServerError) {
                            GeneralUtils.showWarningToast(mContext, getString(R.string.general_error));

                        } else if (error instanceof NetworkError) {
                            GeneralUtils.showWarningToast(mContext, getString(R.string.general_error));

                        } else {
                            GeneralUtils.showWarningToast(mContext, getString(R.string.general_error));

                        }

                    }


                } catch (Exception e) {
                    // JSON and lookup failures in any branch end here and are only printed.
                    e.printStackTrace();
                }
            }

        };
        // The trailing flag is passed through to VollyServices unchanged.
        VollyServices.getInstance().execAsyncMethod(this, iVolleyCallback, volleyRequest, true);
    }


    /**
     * Fetches all roles, stores each one in the local roles table, rereads the full list from that
     * table, drops "Admin" and "All", and fills the role spinner. onCreate uses this only when the
     * table is empty.
     */
    private void getSyncUserRoles() {
        VolleyRequest volleyRequest = new VolleyRequest(Request.Method.GET);
        volleyRequest.setRequestTAG(Constants.API.GET_USER_ROLES);
        volleyRequest.setRequestUrl(Constants.API.BASE_URL + Constants.API.GET_USER_ROLES);
        IVolleyCallback iVolleyCallback = new IVolleyCallback() {
            @Override
            public void volleyResponse(VolleyResponse volleyResponse) {
                try {
                    JSONObject response = volleyResponse.getJsonObjectResponse();
                    if (response != null && response.has("data")) {
                        // The data array is read as raw JSON text so Gson can map it straight onto
                        // UserRoleDTO[].
                        String userRoleJsonArray = response.getString("data");
                        Gson gson = new Gson();
                        UserRoleDTO[] userRoles = gson.fromJson(userRoleJsonArray, UserRoleDTO[].class);
                        UserRoleDAO userRoleDAO = new UserRoleDAO();
                        for (UserRoleDTO userRoleDTO : userRoles) {
                            userRoleDAO.addUserRole(userRoleDTO);
                        }
                        // Get the roles
                        rolesList = userRoleDAO.getAllUserRolesList();

                        // remove(Object) drops only the first matching entry and does nothing when
                        // the title is absent.
                        rolesList.remove("Admin");
                        rolesList.remove("All");


                        setSpinners(rolesList);

                    } else if (volleyResponse.getVolleyError() != null) {

                        volleyResponse.getVolleyError().printStackTrace();
                        String errorMessage = "failed code : " + volleyResponse.getVolleyError().getLocalizedMessage();
                        // The message shows the error's localized text, which may be "null" when
                        // Volley supplies none.
                        Toast.makeText(RegisterActivity.this, errorMessage, Toast.LENGTH_SHORT).show();

                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // Runs through the background variant of VollyServices with the activity context stored in
        // onCreate.
        VollyServices.getInstance().execBackgroundAsyncMethod(mContext, iVolleyCallback, volleyRequest);
    }

    /**
     * Passes the result straight to the superclass with no handling of its own.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Keeps the default Back behaviour, which finishes this activity.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The order matters: views must exist before the spinners are filled, and mContext must be
        // set before setState_Spinner and the role fetch use it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        mContext = this;
        initializeViews();
        // Must run before setState_Spinner, which reads SIHApp.coutriesMap to build the country
        // list.
        SIHApp.initializeCountry();
       // Setting spinner from local DB if any entries available.
        UserRoleDAO userRoleDAO = new UserRoleDAO();
        rolesList = userRoleDAO.getAllUserRolesList();
        // When the local table already has roles, the spinner is filled without any network call.
        // A null or empty list triggers the fetch instead.
        if (rolesList != null && rolesList.size() >= 1) {
            rolesList.remove("Admin");
            rolesList.remove("All");

            setSpinners(rolesList);
        } else {
            // Call to get User roles from a service.
            getSyncUserRoles();
        }

        // This is only a warning. The form stays usable, and onRegister checks the connection
        // again before sending.
        if (!GeneralUtils.haveNetworkConnection()) {
            Toast.makeText(this, getResources().getString(R.string.connect_internet_message), Toast.LENGTH_LONG).show();
        }

        setState_Spinner();
    }
    /**
     * Looks up every form view and sets up the country-code suggestions. It must run before any
     * method that touches these fields.
     */
    private void initializeViews() {
        edt_first_name = findViewById(R.id.edt_first_name);
        edt_last_name = findViewById(R.id.edt_last_name);
        edt_email_id = findViewById(R.id.edt_email);
        edt_mobile = findViewById(R.id.edt_mobile);
        edt_password = findViewById(R.id.edt_password);
        edt_confirm_password = findViewById(R.id.edt_confirm_password);
        edt_college_name = findViewById(R.id.edt_college);
        // With a plain text raw input type and IME_ACTION_DONE, the keyboard shows a Done action
        // for the college field instead of a newline key.
        edt_college_name.setImeOptions(EditorInfo.IME_ACTION_DONE);
        edt_college_name.setRawInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        spn_user_role = findViewById(R.id.spn_role);
        state_Spinner = findViewById(R.id.statespinner);
        ed_city = findViewById(R.id.edt_city);
        mAddresLayout = findViewById(R.id.Register_layout_countryState);
        country_Spinner = findViewById(R.id.countrySpinner);
        maleRadioBtn = findViewById(R.id.maleRadioBtn);
        femaleRadioBtn = findViewById(R.id.femaleRadioBtn);
        String[] user_gender = {"Male", "Female"};
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, user_gender);
        adapter.setDropDownViewResource(
                android.R.layout.simple_spinner_dropdown_item);

        mCountryCodeSearchView = findViewById(R.id.autoedt_countryCode);
        // Country codes from the resource array act as suggestions only. The user can type any
        // value, and "91" is the starting text.
        String[] mCountryCodes = getResources().getStringArray(R.array.country_code_array);
        ArrayAdapter<String> adapterCode = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, mCountryCodes);
        adapterCode.setDropDownViewResource(
                android.R.layout.simple_spinner_dropdown_item);
        mCountryCodeSearchView.setAdapter(adapterCode);
        mCountryCodeSearchView.setText("91");

    }

    /**
     * Returns true so the options menu is shown, but no items are inflated into it.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        // The Up/Home button just finishes this screen instead of navigating to a parent.
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStop() {
        // No extra work on stop. Pending network callbacks are not cancelled here.
        super.onStop();

    }

    /**
     * Looks up the role spinner again into a local variable, attaches this activity as its
     * listener, and shows the given titles in list order. The first title becomes the initial
     * selection, and that is reported through onItemSelected.
     */
    private void setSpinners(ArrayList<String> list) {
        Spinner spn_user_role = findViewById(R.id.spn_role);
        // Spinner click listener
        spn_user_role.setOnItemSelectedListener(RegisterActivity.this);
        // Creating adapter for spinner
        String[] roleNames = list.toArray(new String[list.size()]);
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, roleNames);

        // Drop down layout style - list view with radio button
        dataAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // attaching data adapter to spinner
        spn_user_role.setAdapter(dataAdapter);
    }
    /**
     * Called from the verify dialog when the entered code matches. It has no body.
     */
    private void postNewRegistration() {

    }

    /**
     * An else-if chain checks the fields in screen order and stops at the first failure, so only
     * one error is shown at a time. Every failing text-field branch sets both cancel and
     * focusView, so focusView is non-null whenever cancel is true. The country-code, role and
     * state branches return directly instead.
     */
    public void onRegister(View v) {

        // Every value is trimmed, so input made only of spaces counts as empty.
        String first_name = edt_first_name.getText().toString().trim();
        String last_name = edt_last_name.getText().toString().trim();
        String contact_no = edt_mobile.getText().toString().trim();
        String email_id = edt_email_id.getText().toString().trim();
        String password = edt_password.getText().toString().trim();
        String confirm_password = edt_confirm_password.getText().toString().trim();
        String college_name = edt_college_name.getText().toString().trim();
        String city = ed_city.getText().toString().trim();
        String codeNumber = mCountryCodeSearchView.getText().toString().trim();
        View focusView = null;
        boolean cancel = false;


        if (TextUtils.isEmpty(first_name)) {
            edt_first_name.requestFocus();
            focusView = edt_first_name;
            edt_first_name.setError("Please enter First Name");
            cancel = true;

        } else if (TextUtils.isEmpty(last_name)) {
            edt_last_name.requestFocus();
            focusView = edt_last_name;
            edt_last_name.setError("Please enter Last Name");
            cancel = true;
        }
        else if (TextUtils.isEmpty(email_id)) {
            edt_email_id.requestFocus();
            focusView = edt_email_id;
            edt_email_id.setError("Please enter E-mail ID");
            cancel = true;
        } else if (!GeneralUtils.isValidEmail(email_id)) {
            edt_email_id.requestFocus();
            focusView = edt_email_id;
            edt_email_id.setError("Please enter valid E-mail ID");
            cancel = true;

        } else if (TextUtils.isEmpty(password)) {
            edt_password.requestFocus();
            focusView = edt_password;
            edt_password.setError("Please enter password");
            cancel = true;
        } else if (password.length() < 4) {
            edt_password.requestFocus();
            focusView = edt_password;
            edt_password.setError("Minimum length of 4 is required");
            cancel = true;
        } else if (TextUtils.isEmpty(confirm_password)) {
            edt_confirm_password.requestFocus();
            focusView = edt_confirm_password;
            edt_confirm_password.setError("Please enter confirm password");
            cancel = true;
        } else if (!password.equals(confirm_password)) {
            edt_confirm_password.requestFocus();
            focusView = edt_confirm_password;
            edt_confirm_password.setError("Confirm password is not matching with Password");
            cancel = true;
        }
        else if (TextUtils.isEmpty(codeNumber)) {
            mCountryCodeSearchView.requestFocus();
            mCountryCodeSearchView.setError("Please enter Country code");
            return;
        }
        else if (TextUtils.isEmpty(contact_no)) {
            edt_mobile.requestFocus();
            focusView = edt_mobile;
            edt_mobile.setError("Please enter Mobile No");
            cancel = true;
        } else if (!GeneralUtils.isValidMobile(contact_no)) {
            edt_mobile.requestFocus();
            focusView = edt_mobile;
            edt_mobile.setError("Please enter valid Mobile No");
            cancel = true;
        } else if (TextUtils.isEmpty(college_name)) {
            edt_college_name.requestFocus();
            focusView = edt_college_name;
            edt_college_name.setError("Please enter college name");
            cancel = true;
        } else if (TextUtils.isEmpty(user_role)) {
            spn_user_role = findViewById(R.id.spn_role);
            spn_user_role.setPrompt("Please select User Role");
            return;
        } else if (TextUtils.isEmpty(state)) {
            state_Spinner = findViewById(R.id.statespinner);
            state_Spinner.setPrompt("Please select State");
            return;
        } else if (TextUtils.isEmpty(city)) {
            ed_city.requestFocus();
            focusView = ed_city;
            ed_city.setError("Please enter city name");
            cancel = true;
        }
        if (!cancel) {
            // All details are valid, so send the registration request to the service.
            if (!GeneralUtils.haveNetworkConnection()) {
                Toast.makeText(this, getResources().getString(R.string.no_internet_connectivity), Toast.LENGTH_LONG).show();
                return;
            }
            InputMethodManager inputManager = (InputMethodManager)
                    getSystemService(Context.INPUT_METHOD_SERVICE);
            // Uses the tapped view's window token to close the soft keyboard before the network
            // call.
            inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);

            String Mobile_number;
            // Adds a "+" only when it is missing. For example, "91" and "9876543210" give
            // "+919876543210", while "+1" and "5551234" give "+15551234".
            if (codeNumber != null && codeNumber.startsWith("+")) {
                Mobile_number = codeNumber + contact_no;
            } else {
                Mobile_number = "+" + codeNumber + contact_no;
            }
            // Female is sent whenever Male is unchecked, including when neither radio button is
            // selected.
            user_gender = maleRadioBtn.isChecked() ? "Male" : "Female";
            // country may still be null if the country spinner never reported a selection. The
            // local confirm_password value is passed but does not go into the body.
            sendRegisterRequest(first_name, last_name, Mobile_number, email_id, password, confirm_password, college_name, city , country);
        } else {
            focusView.requestFocus();
        }
    }

    /**
     * Builds the country adapter from the map keys and an initially empty state adapter, and
     * attaches this activity as listener to both spinners. If "India" is a key, it also preselects
     * India, chooses a state and locks the country code to 91. Any exception in this process is
     * printed and leaves the spinners as far as they got.
     */
    private void setState_Spinner() {


        try {
            statesByCountry = SIHApp.coutriesMap;
            // The key order of the shared map decides each country's position in the spinner.
            countryNames = statesByCountry.keySet().toArray();

            ArrayAdapter<Object> countryAdapter = new ArrayAdapter<Object>(mContext,
                    android.R.layout.simple_spinner_item, countryNames);
            countryAdapter.setDropDownViewResource(
                    android.R.layout.simple_spinner_dropdown_item);
            country_Spinner.setAdapter(countryAdapter);
            country_Spinner.setOnItemSelectedListener(RegisterActivity.this);

            // stateNames is still the empty starting array here. The state list is filled only
            // when the country spinner reports a selection.
            ArrayAdapter<String> stateAdapter = new ArrayAdapter<String>(mContext,
                    android.R.layout.simple_spinner_item, stateNames);
            stateAdapter.setDropDownViewResource(
                    android.R.layout.simple_spinner_dropdown_item);
            state_Spinner.setAdapter(stateAdapter);
            state_Spinner.setOnItemSelectedListener(RegisterActivity.this);

            if (statesByCountry != null && statesByCountry.containsKey("India")) {
                // Selects position 104 of the country list. The change is reported through
                // onItemSelected, which rebuilds the state adapter for the selected country.
                country_Spinner.setSelection(104);
                try {
                    stateNames = statesByCountry.get("India");
                    ArrayList<String> asList = new ArrayList<>(Arrays.asList(stateNames));
                    // Prefers the state held by SIHApp when it appears in India's list. Otherwise
                    // position 20 is selected.
                    String currentState = SIHApp.getInstance().getState();
                    if (currentState != null && asList.contains(currentState)) {
                        // indexOf matches the exact string, so a state name that differs only in
                        // case falls through to position 20.
                        state_Spinner.setSelection(asList.indexOf(currentState));
                    } else
                        state_Spinner.setSelection(20);

                } catch (Exception e) {
                }
                mCountryCodeSearchView.setText("91");
                // Locks the code to "91" to go with the preselected country. onItemSelected
                // unlocks it only for the Evaluator role.
                mCountryCodeSearchView.setEnabled(false);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every selection change on the role, state and country spinners arrives here and updates the
     * field that onRegister later reads.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        int spinnerId = parent.getId();
        switch (spinnerId) {
            case R.id.spn_role:
                // The role title is stored as shown in the spinner. sendRegisterRequest later
                // turns it into an id.
                user_role = parent.getSelectedItem().toString();
                // Evaluator unlocks the country spinner and country code. Every other role shows
                // the same layout but locks the country back to position 104 and the code to "91",
                // and only when "India" is a key of the map.
                if(user_role !=null && user_role.equalsIgnoreCase("Evaluator")) {
                    mAddresLayout.setVisibility(View.VISIBLE);
                    country_Spinner.setEnabled(true);
                    mCountryCodeSearchView.setEnabled(true);
                }
                else
                {
                    mAddresLayout.setVisibility(View.VISIBLE);
                    country_Spinner.setEnabled(false);
                    if (statesByCountry != null && statesByCountry.containsKey("India")) {
                        country_Spinner.setSelection(104);
                        mCountryCodeSearchView.setText("91");
                        mCountryCodeSearchView.setEnabled(false);
                        edt_first_name.requestFocus();
                    }
                }
                // The city field is cleared on every role change, so a city typed for one role is
                // not carried over to another.
                ed_city.setText("");
                break;

            case R.id.statespinner:
                // The state field changes only through this callback, so it keeps its old value
                // until the state spinner reports a new selection.
                state = parent.getSelectedItem().toString();
                break;
            case R.id.countrySpinner:
                country = parent.getSelectedItem().toString();
                Object countrySelected = parent.getAdapter().getItem(position);
                // The state list is looked up with the adapter item at this position, which is the
                // same key object used to build the country list.
                stateNames = statesByCountry.get(countrySelected);
                ArrayAdapter<String> stateAdapter = new ArrayAdapter<String>(mContext,
                        android.R.layout.simple_spinner_item, stateNames);
                stateAdapter.setDropDownViewResource(
                        android.R.layout.simple_spinner_dropdown_item);
                state_Spinner.setAdapter(stateAdapter);
                // The city field is re-enabled on every country change.
                ed_city.setEnabled(true);
          // Only for India is a state preselected: the state held by SIHApp if listed, otherwise
          // position 20, with failures ignored. Other countries start at the first state.
          if (countrySelected.equals("India")) {
                try {
                    ArrayList<String> asList = new ArrayList<>(Arrays.asList(stateNames));
                    String currentState = SIHApp.getInstance().getState();
                    if (currentState != null && asList.contains(currentState)) {
                        state_Spinner.setSelection(asList.indexOf(currentState));
                    } else
                        state_Spinner.setSelection(20);

                } catch (Exception e) {
                }
            }
            // The country case has no break of its own and falls through to this empty default.
            default:
                break;
        }

    }
    /**
     * When nothing is selected, role, state and country keep their previous values.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {

        // Results are forwarded to the superclass with no handling here.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
