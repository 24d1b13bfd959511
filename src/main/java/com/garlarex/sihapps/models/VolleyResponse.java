package com.garlarex.sihapps.models;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Carries the result of one Volley call in five separate slots: a string, a JSON object, a JSON
 * array, an image container and an error. Each slot stays null until its setter is called, so a
 * reader checks the slot it expects. GetAppVersionService's callback reads only the JSON object
 * and treats null as no data.
 */
public class VolleyResponse {

    public String stringResponse;

    public JSONObject jsonObjectResponse;

    public JSONArray jsonArrayResponse;

    public ImageLoader.ImageContainer imageContainerResponse;

    /**
     * The error from a failed request. It is null when none was stored, so it is the field to
     * check before the response slots.
     */
    public VolleyError volleyError;

    public ImageLoader.ImageContainer getImageContainerResponse() {
        return imageContainerResponse;
    }

    public JSONArray getJsonArrayResponse() {
        return jsonArrayResponse;
    }

    public JSONObject getJsonObjectResponse() {
        return jsonObjectResponse;
    }

    public String getStringResponse() {
        return stringResponse;
    }

    public VolleyError getVolleyError() {
        return volleyError;
    }

    public void setImageContainerResponse(ImageLoader.ImageContainer imageContainerResponse) {
        this.imageContainerResponse = imageContainerResponse;
    }

    public void setJsonArrayResponse(JSONArray jsonArrayResponse) {
        this.jsonArrayResponse = jsonArrayResponse;
    }

    public void setJsonObjectResponse(JSONObject jsonObjectResponse) {
        this.jsonObjectResponse = jsonObjectResponse;
    }

    public void setStringResponse(String stringResponse) {
        this.stringResponse = stringResponse;
    }

    public void setVolleyError(VolleyError volleyError) {
        this.volleyError = volleyError;
    }
}
