/*
 * Inflates a view holding one register button. Tapping it opens a fixed web address in whatever
 * app handles ACTION_VIEW, then sends a GET request to the server's register-hit endpoint in the
 * background. The three constructors store the context and build the view the same way. The
 * response handler takes no action on success and, on an error that has a body, only logs the
 * status and message parsed from its JSON.
 */
package com.garlarex.sihapps.viewcontrollers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.garlarex.sihapps.R;
import com.garlarex.sihapps.api.IVolleyCallback;
import com.garlarex.sihapps.api.VollyServices;
import com.garlarex.sihapps.constants.Constants;
import com.garlarex.sihapps.models.VolleyRequest;
import com.garlarex.sihapps.models.VolleyResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class CiscoLayout extends LinearLayout {
    public Button registerButton;
    /**
     * Address opened by the register button; changing it changes only the web page, not the server
     * request.
     */
    public String url ="http://cs.co/sih202002";
    public Context mContext;
    public CiscoLayout(Context context) {
        super(context);
        // Stored before initializeView(), which needs it both to inflate the layout and to start
        // the activity on click.
        mContext = context;
        initializeView();
    }
    public CiscoLayout(Context context,@Nullable AttributeSet attrs) {
        super(context, attrs);
        mContext=context;
        initializeView();
    }

    public CiscoLayout(Context context,@Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext=context;
        initializeView();
    }
    private void initializeView() {
        // attachToRoot is true, so the inflated views become children of this layout and the
        // findViewById call below can find the button.
        LayoutInflater.from(mContext).inflate(R.layout.welcome_cisco, this, true);
        registerButton =findViewById(R.id.Cisco_RegisterBtn);
        registerButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                mContext.startActivity(intent);
                // The hit request is sent after the web page has been launched, and it does not
                // wait for or depend on that page.
                sendClickEventRequest();


            }
        });
    }


    public void sendClickEventRequest(){
        VolleyRequest volleyRequest=new VolleyRequest(Request.Method.GET);
        volleyRequest.setRequestTAG(Constants.API.GET_CISCO_REGISTER_HIT);
        // The endpoint constant serves both as the request tag and as the path appended to the
        // base URL.
        volleyRequest.setRequestUrl(Constants.API.BASE_URL + Constants.API.GET_CISCO_REGISTER_HIT);
        VollyServices.getInstance().execBackgroundAsyncMethod(getContext(), new IVolleyCallback() {
            @Override
            public void volleyResponse(VolleyResponse response) {
                try{
                    JSONObject jsonObject=response.getJsonObjectResponse();
                    // A JSON body with a "data" key counts as success, and nothing is done with
                    // it.
                    if(jsonObject!=null && jsonObject.has("data")){



                    }else{
                        if(response.getVolleyError()!=null){

                            VolleyError error=response.getVolleyError();
                            NetworkResponse networkResponse = error.networkResponse;
                            // No networkResponse means no HTTP reply was received. Timeout,
                            // no-connection and other errors are told apart here, but every branch
                            // is empty.
                            if(networkResponse==null){
                                if(error.getClass().equals(TimeoutError.class)){
                                }else if(error.getClass().equals(NoConnectionError.class)){
                                }else {
                                }
                            }else {
                                // The error body bytes are decoded with the platform default
                                // charset before being parsed as JSON.
                                String errorResponse = new String(networkResponse.data);
                                JSONObject jsonObjectError = null;
                                try {
                                    jsonObjectError = new JSONObject(errorResponse);
                                    // getString throws JSONException if "status" or "message" is
                                    // missing; the catch below then skips the logging and the
                                    // status switch.
                                    String errorStatus = jsonObjectError.getString("status");
                                    String errorMessage = jsonObjectError.getString("message");
                                    Log.e("Error Status", errorStatus);
                                    Log.e("Error Message", errorMessage);
                                    // Every status code, whether 401, 404, 400, 500 or any other,
                                    // just breaks without further action.
                                    switch (networkResponse.statusCode) {
                                        case 401:
                                            break;
                                        case 404:
                                            break;
                                        case 400:
                                            break;
                                        case 500:
                                            break;
                                        default:
                                            break;
                                    }


                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            // Runs for every error that reached this branch, whether or not an
                            // HTTP reply came back.
                            error.printStackTrace();
                        }
                    }
                }catch (Exception exp){
                    // Exceptions raised while reading the response are printed here and do not
                    // propagate out of the callback.
                    exp.printStackTrace();
                }
            }
        }, volleyRequest);
    }

}
