package app.helpers.request.builder;

import com.garlarex.sihapps.models.VolleyRequest;

/**
 * Small static helpers for building Volley requests and strings.
 */
public class MessageBuilder {

    // Tags the request and returns an empty builder; the caller appends BASE_URL and the path.
    public static StringBuilder beginUrl(VolleyRequest request, String tag) {
        request.setRequestTAG(tag);
        return new StringBuilder();
    }

    // A new request with the given Volley method (Request.Method.GET = 0, POST = 1).
    public static VolleyRequest newRequest(int method) {
        return new VolleyRequest(method);
    }
}
