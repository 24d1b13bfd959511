package shared.shared.shared.shared;

import com.garlarex.sihapps.models.VolleyRequest;

/**
 * Small static helpers for building Volley requests and strings.
 */
public class MessageBuilder {

    // Appends the parts to the given builder and returns its text.
    public static String appendAndBuild(StringBuilder builder, String... parts) {
        for (String part : parts) {
            builder.append(part);
        }
        return builder.toString();
    }

    public static StringBuilder newBuilder(String start) {
        return new StringBuilder(start);
    }

    // A new request with the given Volley method (Request.Method.GET = 0, POST = 1).
    public static VolleyRequest createRequest(int method) {
        return new VolleyRequest(method);
    }

    // Tags the request and returns an empty builder; the caller appends BASE_URL and the path.
    public static StringBuilder newUrlBuilder(VolleyRequest request, String tag) {
        request.setRequestTAG(tag);
        return new StringBuilder();
    }
}
