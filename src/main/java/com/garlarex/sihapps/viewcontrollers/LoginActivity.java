/*
 * Runs the login screen and a three-step password reset, using dialogs and JSON POST requests.
 * Each request follows one pattern: fill a JSONObject, wrap it in a VolleyRequest with a JSON
 * content-type header, and pass it to VollyServices with a callback that branches on a "data"
 * object versus a status code. Login validates the form, posts the credentials, saves the returned
 * user id, role and flags to SharedPreferenceUtil, stores the user locally and opens HomeActivity.
 * The reset chain goes forgotPassword, sendOTPForForgotPassword, verifyProcess, verifyOTP,
 * verifyOTPProcess, updatePassword, and each step opens the next only from its success branch. The
 * user id and e-mail returned by the first reset call are kept in SharedPreferenceUtil and read
 * back by the later steps, so those steps depend on that first call having succeeded.
 */
package com.garlarex.sihapps.viewcontrollers;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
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
import com.garlarex.sihapps.dao.GeneralLogDAO;
import com.garlarex.sihapps.dao.NotificationDAO;
import com.garlarex.sihapps.dao.UserDAO;
import com.garlarex.sihapps.dao.UserRoleDAO;
import com.garlarex.sihapps.models.UserDTO;
import com.garlarex.sihapps.models.VolleyRequest;
import com.garlarex.sihapps.models.VolleyResponse;
import com.garlarex.sihapps.service.StartUpAPISyncService;
import com.garlarex.sihapps.utils.GeneralUtils;
import com.garlarex.sihapps.utils.SharedPreferenceUtil;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every network response is handled in an anonymous IVolleyCallback that reaches back through
 * LoginActivity.this for toasts, dialogs and navigation.
 */
public class LoginActivity extends AppCompatActivity {

    public static final String TAG = "Login Activity";

    public boolean isRegistration = true;

    public final static String SHARED_PROVIDER_AUTHORITY = "com.garlarex.sihapps.myfileprovider";
    public final static String SHARED_FOLDER = "shared";

    public PermissionUtils permissionUtils;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        TextView btnForgotPassword = findViewById(R.id.btn_forgot_password);

        getSupportActionBar().hide();

        // Resets the stored registered flag to false every time this screen is created.
        SharedPreferenceUtil.getInstance().setIsUserRegistered(false);

        btnForgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                forgotPassword();
            }
        });

        // Any failure while reading the counts, including an index past the end of a short list,
        // is caught and printed, and then the sync service is not started.
        try {
            GeneralLogDAO generalLogDAO = new GeneralLogDAO();
            ArrayList<Integer> sysEntitiesCount = generalLogDAO.getEntitiesCount();
            // Starts the sync service when there are no counts or when the entries at index 3 or 4
            // fall below their thresholds. For example, counts of 8 at index 3 and 6 at index 4
            // start it (6 < 7), while 8 and 7 do not.
            if (sysEntitiesCount == null || sysEntitiesCount.get(3) < 8 || sysEntitiesCount.get(4) < 7) {
                Intent intent = new Intent(this, StartUpAPISyncService.class);
                startService(intent);
            }
        }catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Opens the first reset dialog, which asks for an e-mail. Only after local checks and a
     * network check does it hand the address to sendOTPForForgotPassword.
     */
    private void forgotPassword() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_forgot_password);
        // A transparent window background leaves only the layout's own drawing visible, without
        // the default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        final EditText edtEmailID = dialog.findViewById(R.id.edt_forgot_psd_email);
        // Touches outside the dialog do not close it, so the close icon is the on-screen way out.
        dialog.setCanceledOnTouchOutside(false);

        View ivClose = dialog.findViewById(R.id.iv_close);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();

        View btnContinue = dialog.findViewById(R.id.btn_forgt_continue);
        btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The input is trimmed, so an address typed with surrounding spaces is checked and
                // sent without them.
                String strEmail = edtEmailID.getText().toString().trim();
                if (TextUtils.isEmpty(strEmail)) {
                    edtEmailID.requestFocus();
                    edtEmailID.setError("Please enter E-mail ID");
                    return;
                }
                // An empty field and a malformed address get different error texts. The empty case
                // is tested first, so it never reaches the format check.
                if (!GeneralUtils.isValidEmail(strEmail)) {
                    edtEmailID.requestFocus();
                    edtEmailID.setError("Please enter valid E-mail ID");
                    return;
                }

                if (!GeneralUtils.haveNetworkConnection()) {
                    Toast.makeText(LoginActivity.this, getResources().getString(R.string.no_internet_connectivity), Toast.LENGTH_LONG).show();
                    return;
                }

                // The request is set up before the dialog closes. A successful reply then opens
                // the code-entry dialog on its own.
                sendOTPForForgotPassword(strEmail);
                dialog.dismiss();
            }
        });

    }

    private void getUserDetailsFromTwitter(){
    }


    /**
     * Posts the e-mail to the forgot-password endpoint. On success it stores the returned user id
     * and e-mail for the later reset steps and opens the code-entry dialog.
     */
    private void sendOTPForForgotPassword(final String email) {
        Thread dataLoadingThread = new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put(Constants.KEYS.KEY_USER_EMAIL_ID, email);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json");
                VolleyRequest volleyRequest = new VolleyRequest(Request.Method.POST);
                volleyRequest.setRequestTAG(Constants.API.POST_FORGOT_PASSWORD);
                volleyRequest.setRequestUrl(Constants.API.BASE_URL + Constants.API.POST_FORGOT_PASSWORD);
                volleyRequest.setRequestBody(jsonObject.toString());
                volleyRequest.setHeaderParameters(headers);

                // The response handler separates three outcomes: a "data" object (success), a
                // status code (a server-reported error), or neither, which produces no message.
                VollyServices.getInstance().getJsonObjectRequest(LoginActivity.this, new IVolleyCallback() {
                    @Override
                    public void volleyResponse(VolleyResponse volleyResponse) {
                        try {
                            JSONObject responseJson = volleyResponse.getJsonObjectResponse();
                            if (responseJson != null && responseJson.has(Constants.KEYS.KEY_DATA)) {
                                JSONObject userData = responseJson.getJSONObject(Constants.KEYS.KEY_DATA);
                                if (userData != null) {
                                    // getString throws if the key is absent. The catch below turns
                                    // that into the general error toast, and verifyProcess is then
                                    // not reached.
                                    SharedPreferenceUtil.getInstance().setPrefVerifyUserID(userData.getString(Constants.KEYS.KEY_USER_ID));
                                    SharedPreferenceUtil.getInstance().setPrefVerifyUserEmail(userData.getString(Constants.KEYS.KEY_USER_EMAIL_ID));
                                    // The code is mailed to the user; verifyOTP lets the server check it.
                                    verifyProcess(email);
                                }
                            } else if (responseJson != null && responseJson.has(Constants.KEYS.KEY_STATUS)) {
                                JSONObject json = volleyResponse.getJsonObjectResponse();
                                if (null != json && json.has(Constants.KEYS.KEY_STATUS)) {
                                    int errorCode = json.getInt("status");
                                    // A reply that has a status code but no error message also
                                    // throws here and ends in the general error toast.
                                    String errorMessage = json.getString(Constants.API.ERROR_MESSAGE);
                                    // Only 404, which shows the server's own message, and 500,
                                    // which shows a fixed text, give feedback. Any other status
                                    // code is silently ignored.
                                    switch (errorCode) {
                                        case 404:
                                            Toast.makeText(LoginActivity.this, errorMessage, Toast.LENGTH_LONG).show();
                                            break;
                                        case 500:
                                            Toast.makeText(LoginActivity.this, Constants.API.ERROR_SERVER_NOT_RESPONDING, Toast.LENGTH_SHORT).show();
                                            break;
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(LoginActivity.this, LoginActivity.this.getString(R.string.general_error), Toast.LENGTH_SHORT).show();
                        }
                    }
                }, volleyRequest, "Sending OTP...");
            }
        });
        // run() executes the Runnable on the calling thread, so the JSON is built and the request
        // is handed over before this method returns. No new thread is started.
        dataLoadingThread.run();
    }

    /**
     * Shows the code-entry dialog. The e-mail parameter is used only for resending; verification
     * reads the id and e-mail kept in preferences.
     */
    private void verifyProcess(final String email) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_verifiying_forgot_password);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setCanceledOnTouchOutside(false);
        final EditText edtCode = dialog.findViewById(R.id.edt_enter_code);

        View ivClose = dialog.findViewById(R.id.iv_close);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();

        View btnResendCode = dialog.findViewById(R.id.btn_resend_code);
        // Resend posts the same e-mail again and closes this dialog. A successful resend opens a
        // fresh code dialog through the success branch in sendOTPForForgotPassword.
        btnResendCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendOTPForForgotPassword(email);
                dialog.dismiss();
            }
        });

        View btnContinue = dialog.findViewById(R.id.btn_forgt_continue);
        btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String strCode = edtCode.getText().toString().trim();
                if (TextUtils.isEmpty(strCode)) {
                    edtCode.requestFocus();
                    edtCode.setError("Please enter code");
                    return;
                }
                // The code must be exactly 4 characters long. "123" and "12345" are rejected, and
                // since only length is checked, "ab12" passes.
                if (strCode.length() != 4) {
                    edtCode.requestFocus();
                    edtCode.setError("Please enter valid code");
                    return;
                }
                if (!GeneralUtils.haveNetworkConnection()) {
                    Toast.makeText(LoginActivity.this, getResources().getString(R.string.no_internet_connectivity), Toast.LENGTH_LONG).show();
                    return;
                }

                dialog.dismiss();
                // Uses the id and e-mail saved by the forgot-password response rather than
                // re-reading the dialog, so they must have been stored by a successful earlier
                // call.
                verifyOTP(SharedPreferenceUtil.getInstance().getPrefVerifyUserID(), SharedPreferenceUtil.getInstance().getPrefVerifyUserEmail(), strCode);


            }
        });
    }

    /**
     * Posts the e-mail, user id and entered code. On a verified reply it marks the user verified
     * both in preferences and in the local user table, then opens the new-password dialog.
     */
    private void verifyOTP(final String userID, final String email, final String otp) {
        Thread dataLoadingThread = new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put(Constants.KEYS.KEY_USER_EMAIL_ID, email);
                    jsonObject.put(Constants.KEYS.KEY_USER_ID, userID);
                    jsonObject.put(Constants.KEYS.KEY_USER_OTP, otp);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json");
                VolleyRequest volleyRequest = new VolleyRequest(Request.Method.POST);
                volleyRequest.setRequestTAG(Constants.API.POST_VERIFY_OTP);
                volleyRequest.setRequestUrl(Constants.API.BASE_URL + Constants.API.POST_VERIFY_OTP);
                volleyRequest.setRequestBody(jsonObject.toString());
                volleyRequest.setHeaderParameters(headers);

                VollyServices.getInstance().getJsonObjectRequest(LoginActivity.this, new IVolleyCallback() {
                    @Override
                    public void volleyResponse(VolleyResponse volleyResponse) {
                        try {
                            JSONObject responseJson = volleyResponse.getJsonObjectResponse();
                            if (responseJson != null && responseJson.has(Constants.KEYS.KEY_DATA)) {
                                JSONObject userData = responseJson.getJSONObject(Constants.KEYS.KEY_DATA);

                                String text = "";
                                text += userData.toString(4); // Indentation factor = 4
                                // opt returns null when the key is missing. Null matches neither
                                // type test below, so a missing flag is treated as not verified.
                                Object userVerify = userData.opt(Constants.KEYS.KEY_USER_EVERIFIED);
                                // The flag may arrive as a string or as a JSON boolean. The string
                                // form is compared case-insensitively, so "TRUE" counts as
                                // verified and "yes" does not.
                                if (userVerify instanceof String && ((String)userVerify).equalsIgnoreCase("true")) {
                                    SharedPreferenceUtil.getInstance().setUserIsVerified(true);
                                    // The stored id must be numeric. A value such as "12a" throws
                                    // NumberFormatException, which the outer catch reports as the
                                    // general error.
                                    int intUserId = Integer.parseInt(userID);
                                    UserDAO userDAO = new UserDAO();
                                    UserDTO userDTO = userDAO.getUserByUserId(intUserId);
                                    // The local row is updated only when the user already exists
                                    // in the local table. The dialog that follows opens either
                                    // way.
                                    if (userDTO != null) {
                                        userDTO.set_user_everified(Constants.KEYS.KEY_TRUE);
                                        new UserDAO().updateUserEmailVerification(userDTO);
                                    }
                                    verifyOTPProcess();
                                } else if (userVerify instanceof Boolean && userVerify.equals(true)) {
                                    SharedPreferenceUtil.getInstance().setUserIsVerified(true);
                                    int intUserId = Integer.parseInt(userID);
                                    UserDAO userDAO = new UserDAO();
                                    UserDTO userDTO = userDAO.getUserByUserId(intUserId);
                                    if (userDTO != null) {
                                        userDTO.set_user_everified(Constants.KEYS.KEY_TRUE);
                                        new UserDAO().updateUserEmailVerification(userDTO);
                                    }
                                    verifyOTPProcess();
                                } else {
                                    SharedPreferenceUtil.getInstance().setUserIsVerified(false);
                                    Toast.makeText(LoginActivity.this, LoginActivity.this.getString(R.string.toast_user_unable_to_verified), Toast.LENGTH_SHORT).show();
                                }

                            } else if (responseJson != null && responseJson.has("status")) {
                                JSONObject json = volleyResponse.getJsonObjectResponse();
                                if (null != json && json.has("status")) {
                                    int errorCode = json.getInt("status");
                                    String errorMessage = json.getString(Constants.API.ERROR_MESSAGE);
                                    switch (errorCode) {
                                        // Here 409 carries the server's message, while 500 uses
                                        // the fixed text. Other codes produce nothing.
                                        case 409:
                                            Toast.makeText(LoginActivity.this, errorMessage, Toast.LENGTH_LONG).show();
                                            break;
                                        case 500:
                                            Toast.makeText(LoginActivity.this, Constants.API.ERROR_SERVER_NOT_RESPONDING, Toast.LENGTH_SHORT).show();
                                            break;
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(LoginActivity.this, LoginActivity.this.getString(R.string.general_error), Toast.LENGTH_SHORT).show();
                        }
                    }
                }, volleyRequest, "Verifying OTP...");
            }
        });
        // As in the other request methods, this runs synchronously on the caller's thread.
        dataLoadingThread.run();
    }

    /**
     * Shows the new-password dialog that ends the reset chain. It passes the validated password
     * with the stored id and e-mail to updatePassword.
     */
    private void verifyOTPProcess() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_create_new_password);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setCanceledOnTouchOutside(false);
        final EditText edtPassword = dialog.findViewById(R.id.edt_enter_password);
        final EditText edtConfirmPassword = dialog.findViewById(R.id.edt_enter_confirm_password);

        Button btnSuggestedPassword = dialog.findViewById(R.id.btn_generate_password);

        View ivClose = dialog.findViewById(R.id.iv_close);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // The dismiss listener does nothing, so closing this dialog by any route simply ends the
        // reset flow.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
        dialog.show();

        // This button is the submit action: it validates both fields and then calls
        // updatePassword.
        btnSuggestedPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String strPassword = edtPassword.getText().toString().trim();
                String strConfirmPassword = edtConfirmPassword.getText().toString().trim();
                if (TextUtils.isEmpty(strPassword)) {
                    edtPassword.requestFocus();
                    edtPassword.setError("Please enter password");
                    return;
                }
                // Passwords shorter than 4 characters after trimming are rejected, so "abc" fails
                // and "abcd" passes.
                if (strPassword.length() < 4) {
                    edtPassword.requestFocus();
                    edtPassword.setError("Minimum length of 4 is required");
                    return;
                }
                if (TextUtils.isEmpty(strConfirmPassword)) {
                    edtConfirmPassword.requestFocus();
                    edtConfirmPassword.setError("Please enter confirm password");
                    return;
                }
                // Both fields are trimmed before the comparison, so "pass1 " and "pass1" count as
                // a match, and the trimmed value is what gets sent.
                if (!strPassword.equals(strConfirmPassword)) {
                    edtConfirmPassword.requestFocus();
                    edtConfirmPassword.setError("Confirm password is not matching with Password");
                    return;
                }
                if (!GeneralUtils.haveNetworkConnection()) {
                    Toast.makeText(LoginActivity.this, getResources().getString(R.string.no_internet_connectivity), Toast.LENGTH_LONG).show();
                    return;
                }

                updatePassword(SharedPreferenceUtil.getInstance().getPrefVerifyUserID(), SharedPreferenceUtil.getInstance().getPrefVerifyUserEmail(), strPassword);
                dialog.dismiss();

            }
        });
    }

    /**
     * Posts the new password with the stored id and e-mail. A success toast appears only when the
     * reply's update-status field equals the success constant.
     */
    private void updatePassword(final String userID, final String email, final String password) {
        Thread dataLoadingThread = new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put(Constants.KEYS.KEY_USER_EMAIL_ID, email);
                    jsonObject.put(Constants.KEYS.KEY_USER_ID, userID);
                    jsonObject.put(Constants.KEYS.KEY_USER_PASSWORD, password);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json");
                VolleyRequest volleyRequest = new VolleyRequest(Request.Method.POST);
                volleyRequest.setRequestTAG(Constants.API.POST_UPDATE_PASSWORD);
                volleyRequest.setRequestUrl(Constants.API.BASE_URL + Constants.API.POST_UPDATE_PASSWORD);
                volleyRequest.setRequestBody(jsonObject.toString());
                volleyRequest.setHeaderParameters(headers);

                VollyServices.getInstance().getJsonObjectRequest(LoginActivity.this, new IVolleyCallback() {
                    @Override
                    public void volleyResponse(VolleyResponse volleyResponse) {
                        try {
                            JSONObject responseJson = volleyResponse.getJsonObjectResponse();
                            if (responseJson != null && responseJson.has(Constants.KEYS.KEY_DATA)) {
                                JSONObject userData = responseJson.getJSONObject(Constants.KEYS.KEY_DATA);

                                if (userData != null) {
                                    // getString throws when the reply's data lacks this key, which
                                    // ends in the general error toast. Any value other than the
                                    // success constant shows nothing.
                                    String strStatus = userData.getString(Constants.KEYS.KEY_PASSWORD_UPDATED);
                                    if (strStatus.equals(Constants.KEYS.KEY_SUCCESS)) {
                                        Toast.makeText(LoginActivity.this, Constants.API.SUCCESS_PASSWORD_UPDATED, Toast.LENGTH_LONG).show();
                                    }
                                }
                            } else if (responseJson != null && responseJson.has(Constants.KEYS.KEY_STATUS)) {
                                JSONObject json = volleyResponse.getJsonObjectResponse();
                                if (null != json && json.has(Constants.KEYS.KEY_STATUS)) {
                                    int errorCode = json.getInt(Constants.KEYS.KEY_STATUS);
                                    switch (errorCode) {
                                        // This endpoint maps 400 to the user-not-found message,
                                        // unlike the 404 and 409 codes used by the two earlier
                                        // reset calls.
                                        case 400:
                                            Toast.makeText(LoginActivity.this, Constants.API.ERROR_USER_NOT_EXIST, Toast.LENGTH_LONG).show();
                                            break;
                                        case 500:
                                            Toast.makeText(LoginActivity.this, Constants.API.ERROR_SERVER_NOT_RESPONDING, Toast.LENGTH_SHORT).show();
                                            break;
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(LoginActivity.this, LoginActivity.this.getString(R.string.general_error), Toast.LENGTH_SHORT).show();
                        }
                    }
                }, volleyRequest, "Updating password...");
            }
        });
        dataLoadingThread.run();
    }


    /**
     * Closes a stream or reader if one was opened. A null argument is a no-op, and an IOException
     * during close is swallowed so callers can use this in finally blocks.
     */
    public static void close(Closeable c) {
        if (c == null) return;
        try {
            c.close();
        } catch (IOException e) {
            // ignored
        }
    }

    /**
     * Writes the bitmap to the file as PNG. Failures are only printed, so callers get no signal
     * that the file is missing or incomplete.
     */
    public static void writeBitmap(File f, Bitmap bitmap) {
        FileOutputStream outStream = null;
        try {
            outStream = new FileOutputStream(f);
            // PNG is lossless, and Android ignores the quality argument for this format, so 90 has
            // no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, outStream);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs whether compress succeeds or throws. If the file could not be opened, outStream
            // is still null and close returns at once.
            close(outStream);
        }
    }


    private void setupTwitterLogin() {


    }


    public void getEmailAddressofTwitter() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * The public (View) signature is the form Android requires for handlers named in a layout's
     * android:onClick attribute.
     */
    public void registerNow(View view) {
        Intent intent = new Intent(this, RegisterActivity.class);
        startActivity(intent);
    }

    /**
     * Validates the login form, posts the credentials, and on success saves the session, stores
     * the user and opens HomeActivity. Errors arrive either as status codes in the JSON or as a
     * Volley exception when there is no JSON at all.
     */
    public void loginNow(View view) {
        EditText emailEditText = findViewById(R.id.edt_username);
        EditText passwordEditText = findViewById(R.id.edt_password);

        // Unlike the reset dialogs, neither field is trimmed here, so any surrounding spaces are
        // validated and sent exactly as typed.
        String email = emailEditText.getText().toString();

        final String password = passwordEditText.getText().toString();

        if (TextUtils.isEmpty(email)) {

            emailEditText.requestFocus();
            emailEditText.setError("Please Enter E-mail ID!");
            return;
        }

        if (!GeneralUtils.isValidEmail(email)) {

            emailEditText.requestFocus();
            emailEditText.setError("Please enter valid E-mail ID!");
            return;
        }
        if (TextUtils.isEmpty(password)) {

            passwordEditText.requestFocus();
            passwordEditText.setError("Please Enter Password!");
            return;
        }

        // The same 4-character minimum as the reset flow, so a password set through the reset
        // dialog always passes this check.
        if (password.length() < 4) {

            passwordEditText.requestFocus();
            passwordEditText.setError("Please enter valid Password!");
            return;
        }

        if (!GeneralUtils.haveNetworkConnection()) {
            Toast.makeText(this, getResources().getString(R.string.no_internet_connectivity), Toast.LENGTH_LONG).show();
            return;
        }

        if(email.length()<4 || password.length()<4){

            return;
        }

        JSONObject jsonObject = new JSONObject();
        try {

            jsonObject.put("user_email_id", email);
            jsonObject.put("password", password);
            // Sends the token stored under the user's FCM preference together with the
            // credentials, so the server receives it at every login.
            jsonObject.put("user_fcm_id", SharedPreferenceUtil.getInstance().getPreferenceUserFcmToken());

        } catch (JSONException e) {
            e.printStackTrace();
        }


        HashMap<String,String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/json");
        VolleyRequest volleyRequest = new VolleyRequest(Request.Method.POST);
        volleyRequest.setRequestTAG(Constants.API.POST_LOGIN_USER);
        volleyRequest.setRequestUrl(Constants.API.BASE_URL + Constants.API.POST_LOGIN_USER);
        volleyRequest.setRequestBody(jsonObject.toString());
        volleyRequest.setHeaderParameters(headers);

        VollyServices.getInstance().execAsyncMethod(this, new IVolleyCallback() {
            @Override
            public void volleyResponse(VolleyResponse volleyResponse) {

                try {

                    JSONObject responseJson = volleyResponse.getJsonObjectResponse();
                    // A null JSON body means the request itself failed, and the Volley error is
                    // examined in the final else branch.
                    if(responseJson!= null) {
                        if (responseJson.has("data")) {
                            JSONObject data = responseJson.getJSONObject("data");

                            if (data != null) {
                                // Both ids are required. getInt throws if either is missing, and
                                // the exception is only printed below, so the user sees no
                                // message.
                                int userId = data.getInt("user_id");
                                int userRoleId = data.getInt("user_role_id");

                                int prevUserId = SharedPreferenceUtil.getInstance().getPrefUserId();
                                // Notifications stored for a different user are deleted. For
                                // example, if the previous id is 7 and the new id is 12, they are
                                // cleared; logging in again as 12 keeps them.
                                if(prevUserId!=userId){
                                    NotificationDAO.getInstance().deleteAllNotification();
                                }

                                SharedPreferenceUtil.getInstance().setPrefUserId(userId);
                                SharedPreferenceUtil.getInstance().setPrefUserRoleId(userRoleId);
                                UserRoleDAO userRoleDAO = new UserRoleDAO();
                                // The role title comes from the local role table, not from the
                                // response, so it is only as complete as that table.
                                String userRoleTitle = userRoleDAO.getUserRoleByRoleId(userRoleId);
                                SharedPreferenceUtil.getInstance().setPrefUserRole(userRoleTitle);
                                // optBoolean yields false when the key is absent, so a missing
                                // flag is stored as not back-verified.
                                boolean isVerified = data.optBoolean("user_backverified");
                                SharedPreferenceUtil.getInstance().setUserBackVerified(isVerified);

                                SIHApp.getInstance().getAllNotificationsWRTUser(LoginActivity.this, userId, userRoleId);
                                Gson gson = new Gson();
                                // Gson fills the DTO from the response. The password is not part
                                // of the response, so the typed value is set on the DTO before it
                                // is saved locally.
                                UserDTO userDTO = gson.fromJson(data.toString(), UserDTO.class);
                                userDTO.setUser_password(password);
                                userDTO.setUser_role_title(SharedPreferenceUtil.getInstance().getPrefUserRole());
                                // Both college fields are filled from the same "user_college_name"
                                // key.
                                userDTO.setUser_college_id(data.optString("user_college_name"));
                                userDTO.setUser_college_name(data.optString("user_college_name"));
                                UserDAO userDAO = new UserDAO();
                                userDAO.addUser(userDTO);
                                Intent intent = new Intent(LoginActivity.this, HomeActivity.class);
                                intent.putExtra(HomeActivity.CALL_PROFILE_KEY, HomeActivity.CALL_LOGIN_AND_REGISTER);
                                // The extra tells HomeActivity that it was opened by a login or
                                // registration, and finish() removes this screen from the back
                                // stack.
                                startActivity(intent);
                                finish();
                            }
                        } else {
                            // An error toast needs both a status and an error-message key. A reply
                            // with neither "data" nor both keys shows nothing.
                            if (responseJson.has(Constants.KEYS.KEY_STATUS) && responseJson.has(Constants.KEYS.KEY_ERROR_MESSAGE)) {
                                int status = responseJson.getInt(Constants.KEYS.KEY_STATUS);
                                Toast toast=null;
                               // 401 maps to user-not-found, 409 to invalid credentials and 500 to
                               // server-not-responding.
                               if (status == 401) {
                                   toast =    Toast.makeText(LoginActivity.this, Constants.API.ERROR_USER_NOT_EXIST, Toast.LENGTH_LONG);
                                } else if (status == 409) {
                                   toast =     Toast.makeText(LoginActivity.this, Constants.API.ERROR_INVALID_CREDENTIALS, Toast.LENGTH_SHORT);
                                } else if (status == 500) {
                                   toast =    Toast.makeText(LoginActivity.this, Constants.API.ERROR_SERVER_NOT_RESPONDING, Toast.LENGTH_SHORT);
                                } else {
                                   // Any other status returns early, which also prevents show()
                                   // from being called on the still-null toast.
                                   return;
                                }
                                    toast.show();
                            }
                        }
                    }else{
                        if(volleyResponse.getVolleyError()!=null){
                            Exception exception = volleyResponse.getVolleyError();
                            // NoConnectionError is a subclass of NetworkError in Volley, so it has
                            // to be tested before the NetworkError branch or that branch would
                            // catch it first.
                            if (exception instanceof TimeoutError) {
                                showToast(getString(R.string.exception_timeout));
                            } else if (exception instanceof NoConnectionError) {
                                Throwable throwable = exception.getCause();
                                // An unresolvable host gets a server-connection message, and every
                                // other connection failure gets the generic failed-to-connect
                                // text.
                                if (throwable instanceof UnknownHostException) {
                                    showToast(getString(R.string.exception_server_connection));
                                } else {
                                    showToast(getString(R.string.exception_failed_connect));
                                }
                            } else if (exception instanceof ServerError) {
                                showToast(getString(R.string.general_error));
                            } else if (exception instanceof NetworkError) {
                                showToast(getString(R.string.general_error));
                            } else {
                                showToast(getString(R.string.general_error));
                            }
                        }
                    }

                } catch (Exception e) {
                    // Exceptions while handling a login reply, such as missing keys, are only
                    // printed, and the user gets no toast.
                    e.printStackTrace();
                }

            }
        }, volleyRequest, true);

    }

    /**
     * Shows a short toast with the activity as context. The Volley error branches use it for their
     * messages.
     */
    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Builds a dialog asking the user to turn on location. The positive button opens the system
     * location settings; the negative button only closes the dialog, as AlertDialog buttons do by
     * default.
     */
    private void showAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Enable Location")
                .setMessage("Your Locations Settings is set to 'Off'.\nPlease Enable Location to " +
                        "use this app")
                .setPositiveButton("Location Settings", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivity(myIntent);
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        builder.show();
    }


    /**
     * Reads "file_name.txt" from app-private storage and returns only its first line.
     */
    public String load(Context context) {
        try {
            FileInputStream fis = context.openFileInput("file_name.txt");
            BufferedReader br = new BufferedReader(new InputStreamReader(fis));

            // readLine returns null for an empty file, so null comes back both for an empty file
            // and, via the catch, for a missing or unreadable one.
            String data = br.readLine();
            br.close();
            return data;
        } catch (IOException error) {
            error.printStackTrace();
        }
        return null;

    }
}
