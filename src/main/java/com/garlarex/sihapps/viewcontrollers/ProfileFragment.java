/*
 * Shows the signed-in user's profile from the local database and lets the user edit it and post
 * the changes to the server. onCreate loads the user through UserDAO by the stored user id, loads
 * the role list and, if the last server fetch is more than five hours old, refreshes verification
 * data in the background. onCreateView inflates the layout and bindViews fills a read-only table;
 * onActivityCreated fills the country and state spinners. The edit icon swaps in an edit form, and
 * save validates it and posts a JSON update. On success the update is written locally, reloaded
 * and shown again. The fields user_role, country, state, roleChangeRequested and
 * countrySelectCount carry spinner choices from the selection callbacks into that request.
 */
package com.garlarex.sihapps.viewcontrollers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.garlarex.sihapps.R;
import com.garlarex.sihapps.SIHApp;
import com.garlarex.sihapps.api.IVolleyCallback;
import com.garlarex.sihapps.api.VollyServices;
import com.garlarex.sihapps.constants.Constants;
import com.garlarex.sihapps.dao.UserDAO;
import com.garlarex.sihapps.dao.UserRoleDAO;
import com.garlarex.sihapps.models.UserDTO;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as click listener for the save and cancel buttons and as selection listener for the role,
 * country and state spinners; both callbacks tell sources apart by view id.
 */
public class ProfileFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemSelectedListener {

    public static final String TAG = "ProfileFragment";

    public View editProfileLayout;
    public EditText edt_first_name,edt_last_name,edt_mobile,edt_college_name,ed_city;
    public TextView nameTextView,emailTextView, phoneTextView, addressTextView, roleTextView, collegeTextView;
    public TableLayout tableLayout;
    public TableRow rowCountry, rowRole;

    public ImageView editImageView;
    public ImageView picView;
    public Button saveButton,cancelButton;
    public RadioButton maleRadioButton,femaleRadioButton;

    public Spinner roleSpinner,state_Spinner, country_Spinner;
    public AutoCompleteTextView mCountryCodeSearchView;

    public Context context;
    /**
     * Current user's record, read from the local database; when it is null the display, update and
     * refresh paths return early.
     */
    public UserDTO mUserDTO;

    public String user_gender;
    public ArrayList<String> rolesList = new ArrayList<>();
    /**
     * Overwritten by addProfileData, the edit click and the role spinner; it goes into the update
     * request only when roleChangeRequested is true.
     */
    public String user_role = "GENERAL";
    /**
     * Sent as user_country in every update; it changes only when the country spinner reports a
     * selection.
     */
    public String country = "India";
    public ArrayAdapter countryAdapter;
    /**
     * Set only by the state spinner callback and passed unchanged as user_state, so it stays null
     * until that spinner reports a selection.
     */
    public String state;

    public ArrayList<String> stateList = new ArrayList<>();
    public ArrayList<String> countryList = new ArrayList<>();
    /**
     * Maps a country name to its array of state names; onCreate and setState_Spinner replace it
     * with the map held by SIHApp.
     */
    public Map<String, String[]> countriesMap = new LinkedHashMap<>();
    /**
     * Counts country selections since the last displayProfile; only the first two restore the
     * user's saved state in the new state list.
     */
    public int countrySelectCount = 0;
    /**
     * True only when the stored role was "Guest" when the edit form opened; it decides whether
     * role fields are sent and where the success path takes the role from.
     */
    public boolean roleChangeRequested = false;

    public ProfileFragment() {
        // Required empty public constructor
    }

    /**
     * Looks up the edit-form widgets inside editProfileLayout, so bindViews must assign that
     * layout first, and context must already be set for the adapter.
     */
    private void initializeViews() {
        edt_first_name       = editProfileLayout.findViewById(R.id.edt_first_name);
        edt_last_name        = editProfileLayout.findViewById(R.id.edt_last_name);
        edt_mobile           = editProfileLayout.findViewById(R.id.edt_mobile);
        ed_city              = editProfileLayout.findViewById(R.id.edt_city);
        saveButton           = editProfileLayout.findViewById(R.id.saveBtn);
        cancelButton         = editProfileLayout.findViewById(R.id.cancelBtn);
        maleRadioButton      = editProfileLayout.findViewById(R.id.maleRadioBtn);
        femaleRadioButton    = editProfileLayout.findViewById(R.id.femaleRadioBtn);
        edt_college_name     = editProfileLayout.findViewById(R.id.edt_college);
        roleSpinner          = editProfileLayout.findViewById(R.id.spn_role);
        state_Spinner        = editProfileLayout.findViewById(R.id.statespinner);
        country_Spinner      = editProfileLayout.findViewById(R.id.countrySpinner);
        rowCountry           = editProfileLayout.findViewById(R.id.Profile_CountryRow);
        rowRole              = editProfileLayout.findViewById(R.id.Profile_roleRow);
        mCountryCodeSearchView = editProfileLayout.findViewById(R.id.autoedt_countryCode);

        //******************* Country code search view **************************************//
        String[] countryCodeArray = getResources().getStringArray(R.array.country_code_array);
        // The country-code field suggests entries from the country_code_array resource as the user
        // types.
        ArrayAdapter<String> mCountryCodeAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, countryCodeArray);
        mCountryCodeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mCountryCodeSearchView.setAdapter(mCountryCodeAdapter);

        saveButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    /**
     * Appends a newline and the note to the view's current text and colours only the note red. For
     * "Mentor" the span starts at index 7, just past "Mentor\n", and runs to the end.
     * addProfileData sets the plain text just before each call, so notes do not pile up on
     * repeated refreshes.
     */
    private void onAddingRedStar(TextView txtView, String note) {
        SpannableStringBuilder builder;
        String str = txtView.getText().toString();
        builder = new SpannableStringBuilder(str + "\n" + note);
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.RED);
        builder.setSpan(foregroundColorSpan, str.length() + 1, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        txtView.setText(builder);
        txtView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
    }

    /**
     * Builds the update JSON from the validated form values plus stored preferences, device data
     * and location, then posts it. On success it rebuilds the local record from the values it
     * sent, not from the server's reply.
     */
    private void sendUpdateProfileRequest(final String user_first_name, final String user_last_name,
                                          final String user_contact_no, final String user_gender,
                                          final String user_college_name, final String user_city,
                                          final String user_state, final String user_country) {

        final JSONObject requestJson = new JSONObject();
        // A failure while filling the JSON is only logged, and the request still goes out with
        // whatever keys were already set.
        try {
            requestJson.put("user_id", SharedPreferenceUtil.getInstance().getPrefUserId());
            // The role title and the role id looked up by that title in the local role table are
            // included only for a permitted role change.
            if(roleChangeRequested){
                requestJson.put("user_role_title", user_role);
                requestJson.put("user_role_id", new UserRoleDAO().getUserRoleIdByRole(user_role));
            }
            requestJson.put("user_fcm_id", SharedPreferenceUtil.getInstance().getPreferenceUserFcmToken());
            requestJson.put("user_first_name", user_first_name);
            requestJson.put("user_last_name", user_last_name);
            requestJson.put("user_contact_no", user_contact_no);
            // Without a loaded user there is no email to send, so this returns before anything is
            // posted.
            if (mUserDTO == null) {
                return;
            }

            requestJson.put("user_email_id", mUserDTO.getUser_email_id());
            requestJson.put("user_college_name", user_college_name);
            requestJson.put("user_gender", user_gender);
            // The creation date sent is the current time in epoch milliseconds.
            requestJson.put("user_created_date", new Date().getTime());
            requestJson.put("user_state", user_state);
            requestJson.put("user_country", user_country);
            requestJson.put("user_longitude", SIHApp.getInstance().getLongitude());
            requestJson.put("user_latitude", SIHApp.getInstance().getLatitude());
            requestJson.put("user_city", user_city);
            // Device model is sent as brand and model joined by a space.
            requestJson.put("user_devicemodel", Build.BRAND + " " + Build.MODEL);
            requestJson.put("user_osversion", Build.VERSION.RELEASE);

        } catch (Exception e) {
            e.printStackTrace();
        }
        HashMap<String, String> headerParams = new HashMap<>();
        headerParams.put("Content-Type", "application/json");

        // POSTs the JSON body with a JSON content-type header to BASE_URL followed by
        // UPDATE_PROFILE.
        VolleyRequest mVolleyRequest = new VolleyRequest(Request.Method.POST);
        StringBuilder tempURL = new StringBuilder();
        tempURL.append(Constants.API.BASE_URL);
        tempURL.append(Constants.API.UPDATE_PROFILE);
        mVolleyRequest.setRequestUrl(tempURL.toString());
        mVolleyRequest.setRequestBody(requestJson.toString());

        mVolleyRequest.setHeaderParameters(headerParams);

        VollyServices.getInstance().execAsyncMethod(context, new IVolleyCallback() {
            @Override
            public void volleyResponse(VolleyResponse response) {
                try {

                    // A reply with "data" means success; a reply with "status" shows a message
                    // only for 500; a Volley error maps to a message; anything else ends silently.
                    JSONObject result = response.getJsonObjectResponse();
                    String toastMessage = "";
                    if (result != null && result.has("data")) {
                        if (result.getJSONObject("data") == null) {
                            return;
                        }

                        // The record is rebuilt from the request JSON, so the local copy holds
                        // exactly what was sent.
                        UserDTO userDto = new UserDTO();

                        userDto.setUser_id(requestJson.getInt("user_id"));
                        if(roleChangeRequested){
                            userDto.setUser_role_id(requestJson.getInt("user_role_id"));
                            userDto.setUser_role_title(requestJson.getString("user_role_title"));
                            SharedPreferenceUtil.getInstance().setPrefUserRole(requestJson.getString("user_role_title"));
                        }else{
                            userDto.setUser_role_id(mUserDTO.getUser_role_id());
                            userDto.setUser_role_title(mUserDTO.getUser_role_title());
                        }
                        userDto.setUser_fcm_id(requestJson.getString("user_fcm_id"));
                        userDto.setUser_first_name(requestJson.getString("user_first_name"));
                        userDto.setUser_last_name(requestJson.getString("user_last_name"));
                        userDto.setUser_email_id(requestJson.getString("user_email_id"));
                        userDto.setUser_contact_no(requestJson.optString("user_contact_no"));
                        // College id and college name both receive the college name typed in the
                        // form.
                        userDto.setUser_college_id(requestJson.optString("user_college_name"));
                        userDto.setUser_college_name(requestJson.optString("user_college_name"));
                        userDto.setUser_gender(requestJson.optString("user_gender"));
                        userDto.setUser_created_at(requestJson.optString("user_created_date"));
                        userDto.setUser_city(requestJson.optString("user_city"));
                        userDto.setUser_state(requestJson.optString("user_state"));
                        userDto.setUser_country(requestJson.optString("user_country"));
                        userDto.setUser_latitude(requestJson.optDouble("user_latitude"));
                        userDto.setUser_longitude(requestJson.optDouble("user_longitude"));
                        userDto.setUser_devicemodel(requestJson.optString("user_devicemodel"));
                        userDto.setUser_osversion(requestJson.optString("user_osversion"));

                        UserDAO userdao = new UserDAO();

                        userdao.updateUserProfile(userDto);

                        // After saving, the user is re-read from the database by id so mUserDTO
                        // matches the stored row. The view then returns to display mode before the
                        // texts are refilled.
                        SharedPreferenceUtil.getInstance().setPrefUserId(requestJson.getInt("user_id"));
                        mUserDTO = new UserDAO().getUserByUserId(SharedPreferenceUtil.getInstance().getPrefUserId());
                        displayProfile();

                        addProfileData();
                        toastMessage = Constants.API.SUCCESS_PROFILE_UPDATED;

                    } else if (result != null && result.has("status")) {
                        int status = result.getInt("status");
                        // A 401 and any status other than 500 return without a toast.
                        if (status == 401) {
                            return;
                        } else if (status == 500) {
                            toastMessage = Constants.API.ERROR_SERVER_NOT_RESPONDING;

                        } else {
                            return;
                        }
                    } else if (response.getVolleyError() != null) {
                        VolleyError volleyError = response.getVolleyError();

                        // Timeout gives the timeout text. A no-connection error whose cause is an
                        // unknown host gives the server-connection text, and any other
                        // no-connection error also gives the timeout text. Every remaining error
                        // gives the general error text.
                        if (volleyError instanceof TimeoutError) {
                            toastMessage = getString(R.string.exception_timeout);

                        } else if (volleyError instanceof NoConnectionError) {
                            if (volleyError.getCause() instanceof UnknownHostException) {
                                toastMessage = getString(R.string.exception_server_connection);
                            } else {
                                toastMessage = getString(R.string.exception_timeout);
                            }

                        } else if (volleyError instanceof ServerError) {
                            toastMessage = getString(R.string.general_error);

                        } else if (volleyError instanceof NetworkError) {
                            toastMessage = getString(R.string.general_error);

                        } else {
                            toastMessage = getString(R.string.general_error);
                        }

                    } else {
                        return;
                    }
                    // One warning toast serves both the success message and the error messages.
                    GeneralUtils.showWarningToast(context, toastMessage);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, mVolleyRequest, true);
    }

    //*************************************************************************************//
    //                             ROLES SPINNER
    //*************************************************************************************//

    private void setSpinners(ArrayList<String> rolelist) {

        roleSpinner = editProfileLayout.findViewById(R.id.spn_role);
        roleSpinner.setOnItemSelectedListener(this);

        String[] roleArray = rolelist.toArray(new String[rolelist.size()]);

        ArrayAdapter<String> roleAdapter = new ArrayAdapter<>(context, R.layout.spinner_item, roleArray);
        roleAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        roleSpinner.setAdapter(roleAdapter);
    }

    /**
     * A null array, meaning the country has no entry in the map, leaves the state list and adapter
     * as they were. Otherwise stateList is replaced, and initialDefaultData searches that list.
     */
    private void setStateAdapter(String[] states) {

        if(states==null){
            return;
        }
        stateList = new ArrayList<>(Arrays.asList(states));

        ArrayAdapter<String> stateArrayAdapter =new ArrayAdapter<>(context,android.R.layout.simple_spinner_item,stateList);
        stateArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        state_Spinner.setAdapter(stateArrayAdapter);
    }

    /**
     * The country spinner lists the map's keys in the map's iteration order. The state spinner
     * starts with whatever stateList holds, which is empty until a country is chosen. Listeners
     * are attached after both adapters are set.
     */
    private void setState_Spinner() {

        //*************************************************************************************//
        //                  Country and State Spinner
        //*************************************************************************************//

        try {
            countriesMap = SIHApp.coutriesMap;

            countryList =  new ArrayList<>(countriesMap.keySet());

            countryAdapter = new ArrayAdapter<>(context, R.layout.spinner_item, countryList);
            countryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            country_Spinner.setAdapter(countryAdapter);
            // ******************************** State *************************************************

            ArrayAdapter<String> stateArrayAdapter =new ArrayAdapter<>(context,android.R.layout.simple_spinner_item,stateList);
            stateArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            state_Spinner.setAdapter(stateArrayAdapter);
            country_Spinner.setOnItemSelectedListener(this);
            state_Spinner.setOnItemSelectedListener(this);

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Copies mUserDTO into the read-only table, sets the gender radio and adds red notes for an
     * unverified role or email.
     */
    public void addProfileData() {
        try {
            if (mUserDTO == null) {
                return;
            }

            nameTextView.setText(mUserDTO.getUser_first_name() + " " + mUserDTO.getUser_last_name());
            emailTextView.setText(mUserDTO.getUser_email_id());
            phoneTextView.setText(mUserDTO.getUser_contact_no());
            // The college row shows the college id, which the update and refresh paths set equal
            // to the college name.
            collegeTextView.setText(mUserDTO.getUser_college_id());

            String gender = mUserDTO.getUser_gender();

            // Only "Female", in any case, checks the female button; null or any other value checks
            // male.
            RadioButton btn = (gender != null && gender.equalsIgnoreCase("Female")) ? femaleRadioButton : maleRadioButton;
            btn.setChecked(true);

            // City, state and country values with 1 character or fewer are treated as missing. For
            // example, "Pune", "Maharashtra" and "India" give "Pune, Maharashtra, India"; state
            // and country alone give "Maharashtra, India"; city and country give "Pune, India";
            // country alone gives "India".
            String cityName = mUserDTO.getUser_city()!=null && mUserDTO.getUser_city().length()> 1 ? mUserDTO.getUser_city() + ", ":"";
            String stateName = mUserDTO.getUser_state()!=null &&  mUserDTO.getUser_state().length() > 1 ? mUserDTO.getUser_state()    :"";
            String countryName =mUserDTO.getUser_country()!=null &&  mUserDTO.getUser_country().length() > 1 ? mUserDTO.getUser_country()    :"";

            // With no state, the trailing separator is dropped, so "Pune, " becomes "Pune". With a
            // state, the two are joined, as in "Pune, Maharashtra".
            cityName = stateName.isEmpty() ? cityName.replaceAll(", $", "") : cityName + stateName;

            // City alone, with no state or country, stays "Pune" because no country is appended.
            if(cityName!=null && cityName.length() > 1){
                if(countryName !=null && countryName.length() > 1){
                    cityName = cityName + ", " + countryName ;
                }
            }else if(countryName!=null && countryName.length() > 1){
                cityName = countryName;
            }else{
                cityName = "";
            }

            addressTextView.setText(cityName);

            String role = mUserDTO.getUser_role_title();
            roleTextView.setText(mUserDTO.getUser_role_title());

            // Keeping user_role equal to the stored role means an unchanged role is what the
            // update would carry.
            user_role = role;
            // The role note is shown for SPOC, Mentor, Evaluator and Ministry roles while the
            // back-verified preference is false.
            if(role!=null && (role.equalsIgnoreCase(Constants.UserRoles.SPOC_USER) || role.equalsIgnoreCase("Mentor")
                    || role.equalsIgnoreCase("Evaluator") || role.equalsIgnoreCase("Ministry"))
                    && !SharedPreferenceUtil.getInstance().isUserBackVerified()){
                onAddingRedStar(roleTextView,"* Your role is not verified");
            }

            // The email counts as unverified when its flag is null, empty or equal to KEY_FALSE,
            // ignoring case.
            if(mUserDTO.get_user_everified() == null || mUserDTO.get_user_everified().isEmpty() ||
                    mUserDTO.get_user_everified().equalsIgnoreCase(Constants.KEYS.KEY_FALSE)){
                onAddingRedStar(emailTextView,"* Your Email is not verified");
            }

            return;
        }catch (NullPointerException e){
            e.printStackTrace();
        }
    }

    /**
     * Finds the table views, loads the profile picture, sets up the edit form and the edit click,
     * starts in display mode and fills the table.
     */
    public void bindViews(View rootview){

        editImageView = rootview.findViewById(R.id.profile_editImageView);
        editProfileLayout = rootview.findViewById(R.id.edit_profileLayout);
        nameTextView = rootview.findViewById(R.id.txt_firstname);
        emailTextView= rootview.findViewById(R.id.txt_email);
        phoneTextView = rootview.findViewById(R.id.txt_phone);
        addressTextView=rootview.findViewById(R.id.txt_address);
        roleTextView   =rootview.findViewById(R.id.txt_role);
        collegeTextView = rootview.findViewById(R.id.txt_college);
        tableLayout = rootview.findViewById(R.id.profile_TableLayout);
        picView = rootview.findViewById(R.id.imageView);

        // A remote picture is requested only when the user has a Facebook ID, with the
        // large-picture URL built from that ID. Otherwise the placeholder icon is used.
        if(mUserDTO!=null && mUserDTO.get_FacebookID()!=null){
            StringBuilder imagePath = new StringBuilder();
            imagePath.append("https://graph.facebook.com/");
            imagePath.append(mUserDTO.get_FacebookID());
            imagePath.append("/picture?type=large");

            SIHApp.getInstance().getImageLoader().get(imagePath.toString(), new ImageLoader.ImageListener() {
                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                    // Volley's ImageLoader can call onResponse first, right away, with a null
                    // bitmap when the image is not cached. This clears the view until the real
                    // bitmap arrives in a second call.
                    picView.setImageBitmap(response.getBitmap());
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    //Handle Error in fetching the picture
                    picView.setImageResource(R.drawable.ic_person_black_24dp);
                }
            });

        }else{
            picView.setImageResource(R.drawable.ic_person_black_24dp);
        }
        initializeViews();

        editImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches to the edit form, then pre-fills it from the stored record.
                displayEditProfile();

                if(mUserDTO!=null) {
                    edt_first_name.setText(mUserDTO.getUser_first_name());
                    edt_last_name.setText(mUserDTO.getUser_last_name());
                    edt_college_name.setText(mUserDTO.getUser_college_id());
                    String str = mUserDTO.getUser_contact_no();

                    // Numbers longer than ten characters are split: the last ten go to the mobile
                    // field, and the rest, minus a leading "+", go to the country code.
                    // "+919876543210" has 13 characters, so len is 3, the mobile is "9876543210"
                    // and the code is substring(1,3), which is "91". Without the "+",
                    // "919876543210" gives len 2 and code "91".
                    if(str!=null && str.length() > 10){
                        int len = str.length() - 10;

                        edt_mobile.setText(str.substring(len));
                        if(str.startsWith("+")){
                            str = str.substring(1, len);
                        }else{
                            str = str.substring(0, len);
                        }

                        mCountryCodeSearchView.setText(str);
                    }else{
                        edt_mobile.setText(mUserDTO.getUser_contact_no());
                    }

                    user_role = mUserDTO.getUser_role_title();

                    // Only a Guest may pick a new role. Every other role has the spinner disabled
                    // and its row hidden, and the request then keeps the current role.
                    if(user_role!=null && user_role.equalsIgnoreCase("Guest")){
                        roleSpinner.setEnabled(true);
                        rowRole.setVisibility(View.VISIBLE);
                        roleChangeRequested = true;

                    }else{
                        roleSpinner.setEnabled(false);
                        roleChangeRequested = false;
                        rowRole.setVisibility(View.GONE);
                        // An Evaluator sees the country row with the stored country selected;
                        // indexOf gives -1 if that country is not in the list.
                        if(user_role!=null && user_role.equalsIgnoreCase("Evaluator")){
                            rowCountry.setVisibility(View.VISIBLE);
                            String countryStr = mUserDTO.getUser_country();
                            int index = countryList.indexOf(countryStr);
                            country_Spinner.setSelection(index);
                        }else{
                            // Every other role gets country code "91" fixed, the country row
                            // hidden, India's states loaded and the saved state reselected.
                            mCountryCodeSearchView.setText("91");// bydefault fill country
                            mCountryCodeSearchView.setEnabled(false);
                            rowCountry.setVisibility(View.GONE);

                            String[] indiaStates=countriesMap.get("India");
                            setStateAdapter(indiaStates);
                            initialDefaultData();

                        }

                    }
                    ed_city.setText(mUserDTO.getUser_city());
                }

                // When the role row is shown, which happens only for a Guest, the stored role is
                // preselected in the spinner and the saved state is reselected.
                if(mUserDTO!=null && rolesList!=null &&  rowRole.getVisibility() == View.VISIBLE){
                    String role = mUserDTO.getUser_role_title();
                    int index = rolesList.indexOf(role);
                    roleSpinner.setSelection(index);

                    initialDefaultData();

                }
            }
        });

        // The fragment always opens in display mode; the edit form appears only through the edit
        // icon.
        editProfileLayout.setVisibility(View.GONE);
        tableLayout.setVisibility(View.VISIBLE);
        editImageView.setVisibility(View.VISIBLE);

        addProfileData();
    }


    /**
     * Shows the edit form and hides the table; the edit icon stays invisible but keeps its layout
     * space.
     */
    public void displayEditProfile(){
        editProfileLayout.setVisibility(View.VISIBLE);
        tableLayout.setVisibility(View.GONE);
        editImageView.setVisibility(View.INVISIBLE);
        country_Spinner.setVisibility(View.VISIBLE);
    }

    /**
     * Returns to display mode without saving and resets countrySelectCount, so the next country
     * selections restore the saved state again.
     */
    public void displayProfile(){
        country_Spinner.setVisibility(View.VISIBLE);
        country_Spinner.setSelection(-1);
        editProfileLayout.setVisibility(View.GONE);
        tableLayout.setVisibility(View.VISIBLE);
        editImageView.setVisibility(View.VISIBLE);
        countrySelectCount = 0;
    }

    /**
     * Sends the user's email to GET_PROFILE in the background. When the reply has "data", the
     * email-verified flag and college are stored locally, the back-verified flag is stored in
     * preferences and the table is refreshed.
     */
    public void getProfileDetails()
    {

        if(mUserDTO == null)
        {
            return ;
        }
        Toast.makeText(context, Constants.API.LOADING_PROFILE, Toast.LENGTH_SHORT).show();
        JSONObject requestJson = new JSONObject();
        try {
            requestJson.put("user_email_id",mUserDTO.getUser_email_id());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HashMap<String, String> headerParams = new HashMap<>();
        headerParams.put("Content-Type", "application/json");

        VolleyRequest volleyRequest = new VolleyRequest(Request.Method.POST);
        StringBuilder tempURL = new StringBuilder();
        tempURL.append(Constants.API.BASE_URL);
        tempURL.append(Constants.API.GET_PROFILE);
        volleyRequest.setRequestUrl(tempURL.toString());
        volleyRequest.setRequestBody(requestJson.toString());
        volleyRequest.setHeaderParameters(headerParams);

        VollyServices.getInstance().execBackgroundAsyncMethod(getActivity(), new IVolleyCallback() {
            @Override
            public void volleyResponse(VolleyResponse response) {
                try {

                    JSONObject jsonResponse = response.getJsonObjectResponse();

                    if (jsonResponse != null) {
                        if (jsonResponse.has("data")) {
                            JSONObject dataObject = jsonResponse.getJSONObject("data");

                            String verifiedValue = dataObject.optString("user_everified");
                            boolean db_back_verified_value = dataObject.optBoolean("user_backverified");
                            SharedPreferenceUtil instance = SharedPreferenceUtil.getInstance();
                            String user_college_name =dataObject.optString("user_college_name");
                            // If mUserDTO has become null by the time the reply arrives, the user
                            // is reloaded from the database by the stored id and kept as the
                            // current record.
                            if(mUserDTO == null)
                            {
                                 UserDAO dao = new UserDAO();
                                 UserDTO dto  = dao.getUserByUserId(instance.getPrefUserId());
                                 dto.set_user_everified(verifiedValue);

                                 // The server's college replaces both college fields only when it
                                 // is longer than one character.
                                 if(user_college_name!=null && user_college_name.length() > 1){
                                     dto.setUser_college_name(user_college_name);
                                     dto.setUser_college_id(user_college_name);
                                 }
                                 dao.updateUserEmailVerification(dto);
                                 mUserDTO = dto;

                            }else{
                                mUserDTO.set_user_everified(verifiedValue);

                                if(user_college_name!=null && user_college_name.length() > 1){
                                    mUserDTO.setUser_college_name(user_college_name);
                                    mUserDTO.setUser_college_id(user_college_name);
                                }
                                new UserDAO().updateUserEmailVerification(mUserDTO);
                            }
                            instance.setUserBackVerified(db_back_verified_value);

                            addProfileData();
                            // Saving the fetch time resets the five-hour window that onCreate
                            // checks before fetching again.
                            SharedPreferenceUtil.getInstance().setPrefProfileTime(System.currentTimeMillis());
                            return;

                        }else if (jsonResponse.has(Constants.KEYS.KEY_STATUS) && jsonResponse.has(Constants.KEYS.KEY_ERROR_MESSAGE)) {
                            // If response consist any of status tag
                            int status = jsonResponse.getInt(Constants.KEYS.KEY_STATUS);
                            // A reply carrying a status and an error message ends silently.
                            String msg = jsonResponse.optString(Constants.KEYS.KEY_ERROR_MESSAGE);
                            return;
                        }
                    } else if (response.getVolleyError() != null) {
                        // If VolleyError callback
                        VolleyError volleyError = response.getVolleyError();
                        // Only a NetworkError that is not a NoConnectionError shows a toast,
                        // because Volley's NoConnectionError is a NetworkError subclass and is
                        // tested first. Timeouts and server errors end silently.
                        if (volleyError instanceof TimeoutError) {

                        } else if (volleyError instanceof NoConnectionError) {
                        } else if (volleyError instanceof ServerError) {
                        } else if (volleyError instanceof NetworkError) {
                            Toast.makeText(getActivity(),getActivity().getString(R.string.general_error),Toast.LENGTH_SHORT).show();
                        }
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, volleyRequest);

    }

    /**
     * doInBackground runs loadPicture on a worker thread and onPostExecute calls onPictureLoaded
     * on the main thread; here loadPicture returns null and onPictureLoaded does nothing.
     */
    public class LoadPictureTask extends AsyncTask<Void, Void, Bitmap> {
        @Override
        public Bitmap doInBackground(Void... params) {
            return loadPicture();
        }

        @Override
        public void onPostExecute(Bitmap bitmap) {
            onPictureLoaded();
        }

        public Bitmap loadPicture(){ return null;}
        public void onPictureLoaded(){};

    }

    /**
     * Selects the user's saved state in the current state list when it is present and leaves the
     * spinner as it is otherwise; any failure, such as a null user, is only logged.
     */
    public void initialDefaultData(){
        try {
            String state = mUserDTO.getUser_state();
            int stateIndex = stateList.indexOf(state);
            if(stateIndex > -1){
                state_Spinner.setSelection(stateIndex);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getView() is non-null here because onCreateView has already returned the inflated
        // layout.
        editProfileLayout	       = getView().findViewById(R.id.edit_profileLayout);

        // The spinners are found again here because setState_Spinner uses them.
        state_Spinner        = editProfileLayout.findViewById(R.id.statespinner);
        country_Spinner      = editProfileLayout.findViewById(R.id.countrySpinner);
        setState_Spinner();

        //****************************** role Spinner ************************************************//
        if(rolesList!=null && rolesList.size() > 1){
            // The role spinner is filled only when at least two roles remain after filtering.
            setSpinners(rolesList);
        }
    }

    @Override
    public void onClick(View v) {
        // Cancel discards the edits by returning to display mode; save validates and may post.
        final int id = v.getId();
        if (id == R.id.cancelBtn) {
            displayProfile();
        } else if (id == R.id.saveBtn) {
            // Update profile
            onUpdateProfile(v);
        }
    }

    /**
     * Runs once for each fragment instance: it resolves the user, the roles and the country map,
     * and it may start a background refresh.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained instance survives configuration changes, so onCreate does not run again while
        // the view and onActivityCreated do.
        setRetainInstance(true);
        getActivity().setTitle(R.string.profile);
        context = getActivity();

        //******************** getting the list of states *************************
        SIHApp.initializeCountry();

        //****************************** current user **********************************//
        mUserDTO = new UserDAO().getUserByUserId(SharedPreferenceUtil.getInstance().getPrefUserId());

        //****************************** role Spinner ************************************************//
        rolesList = new UserRoleDAO().getAllUserRolesList();

        // "Admin" and "All" are removed so they cannot be chosen in the role spinner.
        if(rolesList!=null && rolesList.size() >= 1) {
            rolesList.remove("Admin");
            rolesList.remove("All");
        }

        // The difference is in whole hours with integer division. A last fetch 6 hours ago gives 6
        // and refreshes, while 5 hours 59 minutes gives 5 and does not.
        try {
            Date currentDate = new Date(System.currentTimeMillis());
            Date previousDate = new Date(SharedPreferenceUtil.getInstance().getPrefProfileTime());

            // hours since the profile was last fetched
            long diff = (currentDate.getTime() - previousDate.getTime()) / (60 * 60 * 1000L);

            if(diff > 5){
                getProfileDetails();
            }
        }catch (Exception | Error e){

        }
        // Takes the map after SIHApp.initializeCountry has run above, so later spinner code can
        // look up states by country.
        countriesMap = SIHApp.coutriesMap;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The retained fragment outlives its activity: take the current one each time the view is made.
        context = getActivity();
        // Inflate the layout for this fragment
        View view_profile			    = inflater.inflate(R.layout.profiles, container, false);
        // Binding here re-finds every view in the new layout, which a retained fragment needs each
        // time its view is rebuilt.
        bindViews(view_profile);
        return view_profile;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {

        // Spinners report their initial selection after an adapter is set, so these branches also
        // run without any user action.
        int idSpinner = adapterView.getId();

        if (idSpinner == R.id.spn_role) {

            // Choosing Evaluator opens country selection and restores the stored country; any
            // other role locks the country path to India's states and code "91".
            user_role = adapterView.getSelectedItem().toString();
            if(user_role!=null && user_role.equalsIgnoreCase("Evaluator")){
                country_Spinner.setEnabled(true);
                rowCountry.setVisibility(View.VISIBLE);
                mCountryCodeSearchView.setEnabled(true);
                String countryStr = mUserDTO.getUser_country();
                int index = countryList.indexOf(countryStr);
                country_Spinner.setSelection(index);
            }else{
                country_Spinner.setEnabled(false);
                rowCountry.setVisibility(View.GONE);
                // Without an "India" entry in the map, the non-Evaluator branch changes nothing
                // beyond hiding the row.
                if(countriesMap!=null && countriesMap.containsKey("India")){
                    country_Spinner.setSelection(104);
                    String[] indiaStates=countriesMap.get("India");
                    setStateAdapter(indiaStates);
                    initialDefaultData();

                    mCountryCodeSearchView.setText("91");
                    mCountryCodeSearchView.setEnabled(false);
                }
            }

        }else if (idSpinner == R.id.countrySpinner) {

            country = adapterView.getSelectedItem().toString();
            // Lowercase or mixed-case "India" is normalised to the exact key used in the map.
            if(country!=null && country.equalsIgnoreCase("India")){
                country = "India";
            }
            // The chosen country's states replace the state list; a country missing from the map
            // leaves the list as it was.
            String[] countryStates=countriesMap.get(country);
            setStateAdapter(countryStates);
            // Only the first two country selections after displayProfile restore the saved state;
            // later ones keep the first entry of the new list.
            if(countrySelectCount < 2){
                countrySelectCount++;
                initialDefaultData();
            }

        }  else if (idSpinner == R.id.statespinner) {
            // This is the only place where state is set, from the state spinner's current item.
            state =  adapterView.getSelectedItem().toString();

        }

    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    /**
     * Reads and trims the form, then checks the fields in order. The first failing check focuses
     * its field and shows an error, and nothing is sent.
     */
    public void onUpdateProfile(View v){
        String first_name = edt_first_name.getText().toString().trim();
        String last_name = edt_last_name.getText().toString().trim();
        String contact_no = edt_mobile.getText().toString().trim();
        String college_name = edt_college_name.getText().toString().trim();
        String user_city = ed_city.getText().toString().trim();
        String countryCode = mCountryCodeSearchView.getText().toString().trim();

        if (TextUtils.isEmpty(first_name)) {
            edt_first_name.requestFocus();
            edt_first_name.setError("Please enter First Name");

        } else if (TextUtils.isEmpty(last_name)) {
            edt_last_name.requestFocus();
            edt_last_name.setError("Please enter Last Name");

        } else if (TextUtils.isEmpty(countryCode)) {
            mCountryCodeSearchView.requestFocus();
            mCountryCodeSearchView.setError("Please enter Country code");

        } else if (TextUtils.isEmpty(contact_no)) {
            edt_mobile.requestFocus();
            edt_mobile.setError("Please enter Mobile No");

        } else if (!GeneralUtils.isValidMobile(contact_no)) {
            edt_mobile.requestFocus();
            edt_mobile.setError("Please enter valid Mobile No");

        } else if (TextUtils.isEmpty(college_name)) {

            edt_college_name.requestFocus();
            edt_college_name.setError("Please enter college name");

        }else if (TextUtils.isEmpty(user_city)) {
            ed_city.requestFocus();
            ed_city.setError("Please enter city name");

        } else {
            // Without a network connection only a toast is shown and nothing is sent.
            if (!GeneralUtils.haveNetworkConnection()) {
                Toast.makeText(context, getResources().getString(R.string.no_internet_connectivity), Toast.LENGTH_LONG).show();
                return;
            }
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

            // The country code is prefixed to the number with a single "+". "91" and "9876543210"
            // give "+919876543210", which the edit click later splits back apart.
            if(countryCode!=null && countryCode.startsWith("+")){
                contact_no = countryCode+contact_no;

            }else{
                contact_no = "+"+countryCode+contact_no;
            }

            // Gender is "Male" when the male button is checked and "Female" otherwise.
            user_gender = maleRadioButton.isChecked() ? "Male" : "Female";
            sendUpdateProfileRequest(first_name, last_name, contact_no, user_gender, college_name, user_city, state, country);

        }

    }

}
