/*
 * Holds the settings for one HTTP request: method, URL, tag, headers, form parameters and body.
 * Each is a public field with a plain getter and setter, and nothing is checked or copied.
 * SIHFirebaseInstanceIDService fills one in and then reads the method, URL, body and headers back
 * while it builds its JsonObjectRequest.
 */
package com.garlarex.sihapps.models;

import java.util.HashMap;

public class VolleyRequest {

    /**
     * requestTAG is the key the request is queued under. requestUrl is the full address, built by
     * the callers as base URL plus endpoint.
     */
    public String requestTAG, requestUrl;

    public int requestMethod;

    /**
     * Null unless it is set. SIHFirebaseInstanceIDService returns an empty map from getParams when
     * this is null, and does the same for headerParameters.
     */
    public HashMap<String, String> postParameters;

    public HashMap<String, String> headerParameters;

    public String requestBody;

    public VolleyRequest() {
    }

    /**
     * Takes a Volley Request.Method constant such as GET or POST and leaves every other field
     * null.
     */
    public VolleyRequest(int requestMethod) {
        this.requestMethod = requestMethod;
    }

    public HashMap<String, String> getHeaderParameters() {
        return headerParameters;
    }

    public HashMap<String, String> getPostParameters() {
        return postParameters;
    }

    public String getRequestBody() {
        return requestBody;
    }

    public int getRequestMethod() {
        return requestMethod;
    }

    public String getRequestTAG() {
        return requestTAG;
    }

    public String getRequestUrl() {
        return requestUrl;
    }

    public void setHeaderParameters(HashMap<String, String> headerParameters) {
        this.headerParameters = headerParameters;
    }

    public void setPostParameters(HashMap<String, String> postParameters) {
        this.postParameters = postParameters;
    }

    public void setRequestBody(String requestBody) {
        this.requestBody = requestBody;
    }

    public void setRequestMethod(int requestMethod) {
        this.requestMethod = requestMethod;
    }

    public void setRequestTAG(String requestTAG) {
        this.requestTAG = requestTAG;
    }

    public void setRequestUrl(String requestUrl) {
        this.requestUrl = requestUrl;
    }
}
