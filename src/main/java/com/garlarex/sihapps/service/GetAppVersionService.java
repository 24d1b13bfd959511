/*
 * Fetches the app version from the server and stores it in shared preferences. It builds a GET
 * VolleyRequest for the GET_APP_VERSION endpoint and passes it with a callback to
 * VollyServices.getJsonObjectRequest. The callback saves data.appVersionCode and the fetch time.
 * The Thread's run() is called directly, not start(), so the request is set up on the
 * IntentService worker thread itself.
 */
package com.garlarex.sihapps.service;

import android.app.IntentService;
import android.content.Intent;
import android.support.annotation.Nullable;

import com.android.volley.Request;
import com.garlarex.sihapps.api.IVolleyCallback;
import com.garlarex.sihapps.api.VollyServices;
import com.garlarex.sihapps.constants.Constants;
import com.garlarex.sihapps.models.VolleyRequest;
import com.garlarex.sihapps.models.VolleyResponse;
import com.garlarex.sihapps.utils.SharedPreferenceUtil;

import org.json.JSONObject;

public class GetAppVersionService extends IntentService {

    /**
     * Android creates the service through this no-argument constructor. IntentService uses the
     * class's simple name to name its worker thread.
     */
    public GetAppVersionService() {
        this(GetAppVersionService.class.getSimpleName());
    }

    public GetAppVersionService(String name) {
        super(name);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onHandleIntent(@Nullable Intent intent) {

        new Thread(new Runnable() {
            @Override
            public void run() {

                VolleyRequest request = new VolleyRequest(Request.Method.GET);
                // The endpoint constant serves as both the request tag and the URL suffix.
                request.setRequestTAG(Constants.API.GET_APP_VERSION);
                request.setRequestUrl(Constants.API.BASE_URL + Constants.API.GET_APP_VERSION);
                VollyServices.getInstance().getJsonObjectRequest(new IVolleyCallback() {
                    @Override
                    public void volleyResponse(VolleyResponse response) {
                        try {
                            JSONObject jsonObject = response.getJsonObjectResponse();
                            // Only a response holding "data" updates preferences. If "data" is not
                            // an object, getJSONObject throws, the exception is caught and
                            // printed, and nothing is stored.
                            if (jsonObject != null && jsonObject.has("data")) {
                                JSONObject data = jsonObject.getJSONObject("data");
                                // optInt returns 0 when appVersionCode is missing or not a number,
                                // and that 0 is stored as the version.
                                SharedPreferenceUtil.getInstance().setAppVersion(data.optInt("appVersionCode"));
                                // Written only after a usable response, so the fetch time marks
                                // the last successful check.
                                SharedPreferenceUtil.getInstance().setPrefAppVersionFetchTime(System.currentTimeMillis());
                            }
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                    }
                }, request);
            }
        }).run();
    }

}
