package app.common.helper.text;

import android.widget.EditText;
import com.garlarex.sihapps.models.VolleyRequest;

/**
 * Small static helpers for building Volley requests and strings.
 */
public class MessageBuilder {

    // Tags the request and returns an empty builder; the caller appends BASE_URL and the path.
    public static StringBuilder buildUrl(VolleyRequest request, String tag) {
        request.setRequestTAG(tag);
        return new StringBuilder();
    }

    public static StringBuilder builderOf(String start) {
        return new StringBuilder(start);
    }

    // A new request with the given Volley method (Request.Method.GET = 0, POST = 1).
    public static VolleyRequest newRequest(int method) {
        return new VolleyRequest(method);
    }

    // The EditText's text, trimmed.
    public static String textOf(EditText editText) {
        return editText.getText().toString().trim();
    }
}
