/*
 * Lets the logged-in user pick a role-specific subject, type a message, and post both as JSON to
 * the queries endpoint through Volley, then reports the outcome with toasts. onCreate loads the
 * stored user, whose role and email (userRole, mParam1) are shared by the later steps.
 * onCreateView picks the subject list by role and wires the send button. sendQuery validates the
 * input, checks connectivity, builds the request and handles the asynchronous callback.
 */
package com.garlarex.sihapps.viewcontrollers.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.garlarex.sihapps.R;
import com.garlarex.sihapps.SIHApp;
import com.garlarex.sihapps.api.IVolleyCallback;
import com.garlarex.sihapps.api.VollyServices;
import com.garlarex.sihapps.constants.Constants;
import com.garlarex.sihapps.dao.UserDAO;
import com.garlarex.sihapps.models.UserDTO;
import com.garlarex.sihapps.models.VolleyRequest;
import com.garlarex.sihapps.models.VolleyResponse;
import com.garlarex.sihapps.utils.GeneralUtils;
import com.garlarex.sihapps.utils.SharedPreferenceUtil;

import java.net.UnknownHostException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AskQuesFragment extends Fragment {
    /**
     * Bundle key used by newInstance and read back in onCreate.
     */
    public static final String ARG_PARAM1 = "email_id";
    public static final String TAG = "AskQuesFragment";
    public Context context;
    public String mParam1;
    public EditText messageField;
    public Button btnSend;
    public Spinner subjectSpinner;
    public UserDTO user;
    /**
     * Stays null when no stored user is found.
     */
    public String userRole = null;

    public AskQuesFragment() {
    }

    /**
     * Puts the email in the arguments; onCreate uses it only when no stored user is found.
     */
    public static AskQuesFragment newInstance(String param1) {
        AskQuesFragment fragment = new AskQuesFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivity().setTitle(R.string.ask_query);
        context = getActivity();
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
        }
        //Query to get logged in user information
        user = new UserDAO().getUserByUserId(SharedPreferenceUtil.getInstance().getPrefUserId());
        if (user != null) {
            // A stored user's email overrides the one passed in the arguments.
            mParam1 = user.getUser_email_id();
            userRole = user.getUser_role_title();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragment_ask_ques, container, false);
        subjectSpinner = root.findViewById(R.id.AskQr_txtTitle);
        String[] list;
        // Role titles must match these strings exactly, including case. Any other role, or no
        // stored user, falls back to the student list.
        switch (String.valueOf(userRole)){
            case "Student":
                list = getResources().getStringArray(R.array.student_question_set);
                break;
            case "Mentor":
                list = getResources().getStringArray(R.array.mentor_question_set);
                break;
            case "Evaluator":
                list = getResources().getStringArray(R.array.evaluators_question_set);
                break;
            case "Ministry":
                list = getResources().getStringArray(R.array.ministries_question_set);
                break;
            case "Private Organization":
                list = getResources().getStringArray(R.array.organizations_question_set);
                break;
            default:
                list = getResources().getStringArray(R.array.student_question_set);
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,
                android.R.layout.simple_spinner_item, list);
        adapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        subjectSpinner.setAdapter(adapter);
        messageField = root.findViewById(R.id.AskQr_txtMessage);
        messageField.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // setRawInputType changes only the keyboard's input type, not how the view lays out its
        // text. Together with IME_ACTION_DONE the keyboard shows a Done key and capitalises
        // sentences.
        messageField.setRawInputType(InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        btnSend = root.findViewById(R.id.AskQr_btnSend);
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendQuery(v);
            }
        });
        return root;
    }

    /**
     * Checks run in order: subject, then empty message, then length. A message of "abc" is
     * rejected, while "abcd" (length 4) passes. Nothing is sent without a network connection.
     */
    public void sendQuery(View view) {
        String txt_subj = subjectSpinner.getSelectedItem().toString();
        String txt_msg = messageField.getText().toString();
        if (TextUtils.isEmpty(txt_subj)) {
            subjectSpinner.requestFocus();
        } else if (TextUtils.isEmpty(txt_msg)) {
            messageField.requestFocus();
            messageField.setError("Please Enter message!");
        } else if (txt_msg.length() < 4) {
            messageField.requestFocus();
            messageField.setError("Please enter more than 4 character!");
        }  else {
            if (!GeneralUtils.haveNetworkConnection()) {
                GeneralUtils.showWarningToastLong(getActivity(),getResources().getString(R.string.no_internet_connectivity));
                return;
            }

            final JSONObject request = new JSONObject();
            try {
                // The role is prefixed to the chosen subject. Role Mentor and subject X give "Role
                // : Mentor X". A null role is concatenated as "null".
                request.put("subject",  "Role : " + userRole + " " + txt_subj);
                request.put("emailContent", txt_msg);
                request.put("user_id", SharedPreferenceUtil.getInstance().getPrefUserId());
                request.put("user_email_id", mParam1);
                request.put("user_longitude", SIHApp.getInstance().getLongitude());
                request.put("user_latitude", SIHApp.getInstance().getLatitude());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            HashMap<String, String> headerParameters = new HashMap<String, String>();
            headerParameters.put("Content-Type", "application/json");

            VolleyRequest volleyRequest = new VolleyRequest(Request.Method.POST);
            volleyRequest.setRequestTAG(Constants.API.POST_QUERIES);
            volleyRequest.setRequestUrl(Constants.API.BASE_URL + Constants.API.POST_QUERIES);
            volleyRequest.setRequestBody(request.toString());
            volleyRequest.setHeaderParameters(headerParameters);

            // The callback runs after the request finishes. It gets either a parsed JSON body or a
            // Volley error.
            VollyServices.getInstance().execAsyncMethod(getActivity(), new IVolleyCallback() {
                @Override
                public void volleyResponse(VolleyResponse response) {
                    try {
                        JSONObject resobj = response.getJsonObjectResponse();
                        // Only a body carrying "data" counts as success: the field is cleared and
                        // the success toast shown. An error body keeps the message.
                        if (resobj != null) {
                            if(resobj.has("data")){
                                messageField.setText("");
                                GeneralUtils.showWarningToast(getActivity() , getString(R.string.query_submitted_success));
                                JSONObject data = resobj.getJSONObject("data");
                            }else if(resobj.has(Constants.KEYS.KEY_STATUS) && resobj.has(Constants.KEYS.KEY_ERROR_MESSAGE)){
                                int status = resobj.getInt(Constants.KEYS.KEY_STATUS);
                                switch (status) {
                                    case 401:
                                        break;
                                    case 409:
                                        break;
                                    case 500:
                                        Toast.makeText(getActivity(), Constants.API.ERROR_SERVER_NOT_RESPONDING,
                                                Toast.LENGTH_SHORT).show();
                                        break;
                                }
                            }
                        } else if(response.getVolleyError() != null){
                            Exception exObj  = response.getVolleyError();
                            // In Volley, NoConnectionError is a subclass of NetworkError. It must
                            // therefore be tested before the NetworkError branch, or it would show
                            // the general error instead.
                            if (exObj instanceof TimeoutError) {
                                 GeneralUtils.showWarningToast(getActivity() ,getString(R.string.exception_timeout));
                            } else if (exObj instanceof NoConnectionError) {
                                Throwable cause = exObj.getCause();
                                // An unresolvable host gets the server-connection message; any
                                // other cause of a failed connection gets the generic one.
                                if (cause instanceof UnknownHostException) {
                                    GeneralUtils.showWarningToast(getActivity() , getString(R.string.exception_server_connection));
                                } else {
                                    GeneralUtils.showWarningToast(getActivity() ,getString(R.string.exception_failed_connect));
                                }
                            } else if (exObj instanceof ServerError) {
                                GeneralUtils.showWarningToast(getActivity() , getString(R.string.general_error));
                            } else if (exObj instanceof NetworkError) {
                                GeneralUtils.showWarningToast(getActivity() ,  getString(R.string.general_error));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            },volleyRequest,true);
        }
    }

}
