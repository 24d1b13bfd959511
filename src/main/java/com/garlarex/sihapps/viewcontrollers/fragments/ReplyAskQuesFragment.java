/*
 * Lets the user send a title and message as a reply to a query. onCreate reads an email from the
 * arguments, then replaces it with the stored user's email when a user record is found.
 * onCreateView binds the two fields and wires the send button to sendQuery. sendQuery validates
 * the input and checks connectivity. It then posts a JSON body through VollyServices, and the
 * callback clears the form on success or shows a warning for known failures.
 */
package com.garlarex.sihapps.viewcontrollers.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.garlarex.sihapps.R;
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

public class ReplyAskQuesFragment extends Fragment {

    public static final String TAG = "AskQuesFragment";
    /**
     * Bundle key used by newInstance and onCreate for the email argument.
     */
    public static final String ARG_PARAM1 = "email_id";
    /**
     * Holds the argument email, or the stored user's email when onCreate finds one.
     */
    public String mParam1;

    public EditText txtTitle, txtMessage;
    public Button btnSend;

    public ReplyAskQuesFragment() {
    }

    public static ReplyAskQuesFragment newInstance(String param1) {
        ReplyAskQuesFragment fragment = new ReplyAskQuesFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivity().setTitle(R.string.reply_query);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
        }

        // Looks up the user whose id is saved in shared preferences; if one is found, its email
        // takes the place of the argument value.
        UserDTO userDTO = new UserDAO().getUserByUserId(SharedPreferenceUtil.getInstance().getPrefUserId());
        if (userDTO != null)
            mParam1 = userDTO.getUser_email_id();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_replyask_ques, container, false);

        txtTitle = view.findViewById(R.id.AskQr_txtTitle);
        txtMessage = view.findViewById(R.id.AskQr_txtMessage);
        // Puts a Done action on the keyboard for the message field; setRawInputType sets text
        // class with sentence capitalisation without replacing the field's key listener.
        txtMessage.setImeOptions(EditorInfo.IME_ACTION_DONE);
        txtMessage.setRawInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);

        btnSend = view.findViewById(R.id.AskQr_btnSend);
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendQuery(view);
            }
        });

        return view;
    }

    /**
     * Only the first failing check shows an error, so the title must pass before the message is
     * checked at all.
     */
    public void sendQuery(View view) {

        String strTitle = txtTitle.getText().toString();
        String strMessage = txtMessage.getText().toString();

        if (TextUtils.isEmpty(strTitle)) {
            txtTitle.requestFocus();
            txtTitle.setError("Please Enter title!");

        } else if (TextUtils.isEmpty(strMessage)) {
            txtMessage.requestFocus();
            txtMessage.setError("Please Enter message!");

        } else if (strMessage.length() < 4) {
            txtMessage.requestFocus();
            txtMessage.setError("Please enter more than 4 character!");

        } else {
            // Without a connection the user gets a long warning toast and no request is built.
            if (!GeneralUtils.haveNetworkConnection()) {
                GeneralUtils.showWarningToastLong(getActivity(), getResources().getString(R.string.no_internet_connectivity));
                return;
            }

            JSONObject jsonObjectDetails = new JSONObject();
            try {
                // The title is sent under the key "token_id" and the message under
                // "notification_body".
                jsonObjectDetails.put("token_id", strTitle);
                jsonObjectDetails.put("notification_body", strMessage);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // These entries are passed to the request as headers, so the server is told the body
            // is JSON.
            HashMap<String, String> requestMap = new HashMap<>();
            requestMap.put("Content-Type", "application/json");
            final VolleyRequest volleyRequest = new VolleyRequest(Request.Method.POST);
            // The tag is the same endpoint constant that completes the URL on the next line.
            volleyRequest.setRequestTAG(Constants.API.REPLY_ASK_QUERIES);
            volleyRequest.setRequestUrl(Constants.API.BASE_URL + Constants.API.REPLY_ASK_QUERIES);
            volleyRequest.setRequestBody(jsonObjectDetails.toString());
            volleyRequest.setHeaderParameters(requestMap);

            // Only a body carrying "data" counts as success: the fields are cleared and the
            // success toast is shown. An error body keeps both fields; for status 401 and 409
            // nothing more happens, and for 500 a short toast follows. Only a null body reaches
            // the error mapping.
            VollyServices.getInstance().execAsyncMethod(getActivity(), new IVolleyCallback() {
                @Override
                public void volleyResponse(VolleyResponse resp) {

                    // Any exception thrown while handling the response is caught and printed, for
                    // example from getInt on a status that is not a number.
                    try {
                        JSONObject responseObject = resp.getJsonObjectResponse();
                        if (responseObject != null) {
                            if (responseObject.has("data")) {
                                txtTitle.setText("");
                                txtMessage.setText("");
                                GeneralUtils.showWarningToast(getActivity(), getString(R.string.query_replyed_success));
                                // getJSONObject throws if "data" is not an object; the exception
                                // is caught below, after the fields have already been cleared and
                                // the toast shown.
                                JSONObject data = responseObject.getJSONObject("data");


                            } else if (responseObject.has(Constants.KEYS.KEY_STATUS)
                                    && responseObject.has(Constants.KEYS.KEY_ERROR_MESSAGE)) {

                                int statusCode = responseObject.getInt(Constants.KEYS.KEY_STATUS);

                                // Only these three codes are named; any other status code does
                                // nothing.
                                switch (statusCode) {
                                    case 401:
                                        break;
                                    case 409:
                                        break;
                                    case 500:
                                        Toast.makeText(ReplyAskQuesFragment.this.getActivity(), Constants.API.ERROR_SERVER_NOT_RESPONDING, Toast.LENGTH_SHORT).show();
                                        break;
                                }
                            }
                        } else {
                            // Map the network error type to a warning message
                            if (resp.getVolleyError() != null) {
                                Exception error = resp.getVolleyError();
                                // In Volley, NoConnectionError is a subclass of NetworkError, so
                                // it must be tested before NetworkError to get its own message.
                                // Error types not listed here, such as ParseError, show no toast.
                                if (error instanceof TimeoutError) {
                                    GeneralUtils.showWarningToast(getActivity(), getString(R.string.exception_timeout));
                                } else if (error instanceof NoConnectionError) {
                                    // An UnknownHostException cause means the host name did not
                                    // resolve, which gets the server-connection message; any other
                                    // cause gets the failed-connect message.
                                    if (error.getCause() instanceof UnknownHostException) {
                                        GeneralUtils.showWarningToast(getActivity(), getString(R.string.exception_server_connection));
                                    } else {
                                        GeneralUtils.showWarningToast(getActivity(), getString(R.string.exception_failed_connect));
                                    }
                                } else if (error instanceof ServerError) {
                                    GeneralUtils.showWarningToast(getActivity(), getString(R.string.general_error));
                                } else if (error instanceof NetworkError) {
                                    GeneralUtils.showWarningToast(getActivity(), getString(R.string.general_error));
                                }
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }, volleyRequest, true);
        }
    }
}
