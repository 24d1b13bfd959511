package app.shared.outline.helpers;

import android.widget.EditText;
import com.garlarex.sihapps.models.VolleyRequest;

/**
 * Small static helpers for building Volley requests and strings.
 */
public class MessageBuilder {

    // A new request with the given Volley method (Request.Method.GET = 0, POST = 1).
    public static VolleyRequest createRequest(int method) {
        return new VolleyRequest(method);
    }

    public static StringBuilder startMessage(String start) {
        return new StringBuilder(start);
    }

    // Tags the request and returns an empty builder; the caller appends BASE_URL and the path.
    public static StringBuilder startUrl(VolleyRequest request, String tag) {
        request.setRequestTAG(tag);
        return new StringBuilder();
    }

    // The EditText's text, trimmed.
    public static String textOf(EditText editText) {
        return editText.getText().toString().trim();
    }
}
