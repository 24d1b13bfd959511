/*
 * Sends the device's FCM token to the server whenever Firebase refreshes it. onTokenRefresh saves
 * the token in preferences, then posts it with the user id as JSON to the POST_UPDATE_FCM_TOKEN
 * endpoint through the app's request queue. A reply whose "done" is not true, or a request error,
 * resends the same token through resendRegistrationToken. The shared retryCount limits this to
 * three attempts, and only a successful reply resets it to 0. The settings are first gathered in a
 * VolleyRequest and then copied into a JsonObjectRequest whose getHeaders and getParams read from
 * it.
 */
package com.garlarex.sihapps.service;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.garlarex.sihapps.SIHApp;
import com.garlarex.sihapps.constants.Constants;
import com.garlarex.sihapps.models.VolleyRequest;
import com.garlarex.sihapps.utils.SharedPreferenceUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SIHFirebaseInstanceIDService extends FirebaseInstanceIdService {

    /**
     * Tag used in VolleyLog error messages.
     */
    public static final String TAG = "MyFirebaseIIDService";

    /**
     * Shared by every send from this instance. The first attempt makes it 1, and resends happen
     * only while it is below 3, so attempts 1, 2 and 3 are made before giving up. After three
     * failures it stays at 3, so a later refresh makes one attempt with no resend.
     */
    public int retryCount = 0;

    /**
     * Called when the InstanceID token is updated.
     */
    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        // Stored locally before the network call, so the token is kept even when the server update
        // fails.
        SharedPreferenceUtil.getInstance().setUserFCMToken(refreshedToken);
        sendRegistrationToServer(refreshedToken);

    }

    /**
     * A static entry point that calls the private send method on the given instance. The anonymous
     * listeners use it with SIHFirebaseInstanceIDService.this.
     */
    public static void resendRegistrationToken(SIHFirebaseInstanceIDService mfirebaseInstanceService, String refreshedToken) {
        mfirebaseInstanceService.sendRegistrationToServer(refreshedToken);
    }

    /**
     * Sends the user's FCM token to the app server.
     *
     * @param token The new token.
     */
    private void sendRegistrationToServer(final String token) {

        // run() is called directly, so the request is built and queued on the calling thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject jsonObject = new JSONObject();
                try {
                    // The body is a JSON object with user_id and user_fcm_id. If put throws, the
                    // exception is printed and the body is sent with whatever fields were added.
                    jsonObject.put("user_id", SharedPreferenceUtil.getInstance().getPrefUserId());
                    jsonObject.put("user_fcm_id", token);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                HashMap<String, String> headersParams = new HashMap<>();
                // Returned by getHeaders below, so the server receives the body as JSON.
                headersParams.put("Content-Type", "application/json");
                final VolleyRequest volleyRequest = new VolleyRequest(Request.Method.POST);
                volleyRequest.setRequestTAG(Constants.API.POST_UPDATE_FCM_TOKEN);
                volleyRequest.setRequestUrl(Constants.API.BASE_URL + Constants.API.POST_UPDATE_FCM_TOKEN);
                volleyRequest.setRequestBody(jsonObject.toString());
                volleyRequest.setHeaderParameters(headersParams);

                /** post Update Data Request*/
                // counts attempts; failed requests are retried while below 3
                retryCount++;
                JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                        volleyRequest.getRequestMethod(),
                        volleyRequest.getRequestUrl(),
                        volleyRequest.getRequestBody(),
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject jsonResponse) {

                                // A reply without "done" neither resends nor resets the count.
                                if (jsonResponse.has("done")) {

                                    boolean isSuccess = false;
                                    // A "done" value that is not a boolean leaves isSuccess false,
                                    // so the token is resent while retryCount is below 3.
                                    try {
                                        isSuccess = jsonResponse.getBoolean("done");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    // For example, a first reply of done=false at count 1 resends
                                    // at count 2. A second false resends at 3. A third false
                                    // stops.
                                    if (!isSuccess && retryCount < 3) {
                                        SIHFirebaseInstanceIDService.resendRegistrationToken(SIHFirebaseInstanceIDService.this, token);

                                    } else if (isSuccess) {
                                        // Success resets the count, so the next token refresh gets
                                        // a full three attempts again.
                                        retryCount = 0;
                                    }

                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                VolleyLog.d(TAG, "Error: " + error.getMessage());

                                // Errors use the same limit as failed replies, so errors and false
                                // replies together count toward the three attempts.
                                if (retryCount < 3) {
                                    SIHFirebaseInstanceIDService.resendRegistrationToken(SIHFirebaseInstanceIDService.this, token);

                                }
                            }
                        }) {

                    /* passing the parameters to server */
                    @Override
                    public Map<String, String> getParams() {
                        // A null map is replaced by an empty one, so Volley never receives null
                        // parameters.
                        if(volleyRequest.getPostParameters() != null)
                            return volleyRequest.getPostParameters();
                        return new HashMap<>();
                    }
                    @Override
                    public Map<String, String> getHeaders() {
                        if (volleyRequest.getHeaderParameters() != null) {
                            return volleyRequest.getHeaderParameters();
                        }else {
                            return new HashMap<>();
                        }
                    }
                };
                // Volley's default policy may retry a timed-out request by itself before
                // onErrorResponse runs, so one counted attempt can include several network tries.
                jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                        DefaultRetryPolicy.DEFAULT_TIMEOUT_MS,
                        DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                /** Accessing the volly requests queue from the volly application
                 * clss
                 */

                SIHApp.getInstance().addToRequestQueue(jsonObjectRequest,volleyRequest.getRequestTAG());

            }
        }).run();
    }

}
