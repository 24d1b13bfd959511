/*
 * Builds a multipart/form-data body when Volley asks for it. Each getParams entry becomes a text
 * part, each getByteData entry becomes a file part, and a closing delimiter ends the body. All
 * parts are separated by the boundary that getBodyContentType declares. The raw NetworkResponse is
 * passed to the listener unparsed.
 */
package com.garlarex.sihapps.viewcontrollers;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;

/**
 * Posts the text params (getParams) and the file parts (getByteData) as multipart/form-data.
 * Callers override getParams and getByteData.
 */
public class VolleyMultipartRequest extends com.android.volley.Request<NetworkResponse> {

    private static final String TWO_HYPHENS = "--";
    private static final String LINE_END = "\r\n";
    /**
     * One boundary per request instance, taken from the clock. It has to match the Content-Type
     * header and must not appear inside any part.
     */
    private final String boundary = "sihapps" + System.currentTimeMillis();

    private final Response.Listener<NetworkResponse> mListener;

    public VolleyMultipartRequest(int method, String url,
                                  Response.Listener<NetworkResponse> listener,
                                  Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.mListener = listener;
    }

    /**
     * File parts keyed by form field name. None by default.
     */
    protected Map<String, DataPart> getByteData() throws AuthFailureError {
        // Null means no file parts; text parts are still written.
        return null;
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data;boundary=" + boundary;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            // Volley's default getParams returns null, so subclasses that do not override it send
            // no text parts.
            Map<String, String> params = getParams();
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    // For a param name=a with value 1, the part is
                    // "--<boundary>\r\nContent-Disposition: form-data; name=\"a\"\r\nContent-Type:
                    // text/plain; charset=UTF-8\r\n\r\n1\r\n".
                    writeText(bos, TWO_HYPHENS + boundary + LINE_END);
                    writeText(bos, "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + LINE_END);
                    writeText(bos, "Content-Type: text/plain; charset=UTF-8" + LINE_END + LINE_END);
                    // A null value is sent as an empty string.
                    writeText(bos, (entry.getValue() == null ? "" : entry.getValue()) + LINE_END);
                }
            }
            Map<String, DataPart> data = getByteData();
            if (data != null) {
                for (Map.Entry<String, DataPart> entry : data.entrySet()) {
                    DataPart part = entry.getValue();
                    writeText(bos, TWO_HYPHENS + boundary + LINE_END);
                    writeText(bos, "Content-Disposition: form-data; name=\"" + entry.getKey()
                            + "\"; filename=\"" + part.getFileName() + "\"" + LINE_END);
                    // With a null type, the part has no Content-Type header.
                    if (part.getType() != null) {
                        writeText(bos, "Content-Type: " + part.getType() + LINE_END);
                    }
                    // The blank line separates the part's headers from its bytes.
                    writeText(bos, LINE_END);
                    if (part.getContent() != null) {
                        bos.write(part.getContent());
                    }
                    writeText(bos, LINE_END);
                }
            }
            // The closing delimiter is the boundary with "--" added after it.
            writeText(bos, TWO_HYPHENS + boundary + TWO_HYPHENS + LINE_END);
            return bos.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    private static void writeText(ByteArrayOutputStream bos, String text) throws IOException {
        // UTF-8 keeps non-ASCII field names and values intact.
        bos.write(text.getBytes("UTF-8"));
    }

    @Override
    protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {
        // The response is passed on whole. Volley's network layer sends error statuses to the
        // error listener before this step.
        return Response.success(response, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(NetworkResponse response) {
        // Volley calls this on the main thread, as it does by default for all responses.
        mListener.onResponse(response);
    }

    /**
     * One file part: its file name, bytes and MIME type.
     */
    public static class DataPart {
        private String fileName;
        private byte[] content;
        private String type;

        /**
         * The byte array is kept as given, and getBody writes it as it is when the request is
         * sent.
         */
        public DataPart(String name, byte[] data, String mimeType) {
            fileName = name;
            content = data;
            type = mimeType;
        }

        public String getFileName() {
            return fileName;
        }

        public byte[] getContent() {
            return content;
        }

        public String getType() {
            return type;
        }
    }
}
