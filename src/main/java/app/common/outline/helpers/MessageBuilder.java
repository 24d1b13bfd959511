package app.common.outline.helpers;

import com.garlarex.sihapps.models.VolleyRequest;

/**
 * Small static helpers for building Volley requests and strings.
 */
public class MessageBuilder {

    // A new request with the given Volley method (Request.Method.GET = 0, POST = 1).
    public static VolleyRequest createRequest(int method) {
        return new VolleyRequest(method);
    }

    // Tags the request and returns an empty builder; the caller appends BASE_URL and the path.
    public static StringBuilder prepareUrlBuilder(VolleyRequest request, String tag) {
        request.setRequestTAG(tag);
        return new StringBuilder();
    }
}
