/*
 * Turns requests described by VolleyRequest into VolleyResponse objects, filling in the JSON,
 * string or image result, or the VolleyError, and hands them to an IVolleyCallback.
 * execAsyncMethod and execBackgroundAsyncMethod go through RequestProcessThread. It enqueues the
 * request from a worker thread and posts the result back through a Handler bound to the caller's
 * thread. The other public methods do their work directly on the calling thread: JSON and string
 * requests go to the app's shared queue under the VolleyRequest tag, and images go through the
 * app's ImageLoader. JSON requests get a 70-second or 15-minute initial timeout, while string
 * requests keep Volley's default policy.
 */
package com.garlarex.sihapps.api;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.garlarex.sihapps.R;
import com.garlarex.sihapps.SIHApp;
import com.garlarex.sihapps.models.VolleyRequest;
import com.garlarex.sihapps.models.VolleyResponse;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Wraps Volley requests and reports results through IVolleyCallback. There is one shared instance;
 * m_dialogProgress holds the latest execAsyncMethod call's dialog, and each request keeps its own.
 */
public class VollyServices {

    /**
     * Log tag used by getImageRequest and by the two-argument getJsonObjectRequest.
     */
    public static String LOGTAG = "SIH 2018 VolleyService";

	public static final String TAG = "VollyServices";

	/**
	 * Shared instance. The public constructor still allows separate instances, each with its own
	 * m_dialogProgress.
	 */
	public final static VollyServices ourInstance = new VollyServices();
	public ProgressDialog m_dialogProgress;
	/**
	 * 70 000 ms is 70 seconds, the initial timeout for the JSON requests that show no dialog.
	 */
	public final int DEFAULT_TIMEOUT_MS = 70000;
	/**
	 * 900 000 ms is 15 minutes. Only the dialog-showing getJsonObjectRequest uses it.
	 */
	public final int DEFAULT_TIMEOUT_MS_minutes = 900000;

	public static VollyServices getInstance() {
		return ourInstance;
	}

	public VollyServices() {
	}

	/**
	 * Runs the request off the main thread, optionally showing a progress dialog
	 * until the response arrives.
	 *
	 * @param iv VolleyServices.IVolleyCallback
	 * @param requestPacket VolleyRequest
	 */
	public void execAsyncMethod(Context context, IVolleyCallback iv, VolleyRequest requestPacket,
			boolean addProgressDialog) {

		// The dialog is created on the calling thread, so call this from the UI thread. It is
		// indeterminate and cannot be cancelled. Each call replaces m_dialogProgress, and the
		// request's thread keeps that dialog, so a response dismisses its own dialog.
		String message = context.getResources().getString(R.string.progress_dialog_msg);
		m_dialogProgress = addProgressDialog ? ProgressDialog.show(context, "", message, true, false)
				: null;
		// The constructor runs here, on the caller's thread, so its Handler binds to that thread's
		// Looper. call() then starts the worker.
		new RequestProcessThread(requestPacket, iv, context).call();
	}
    /**
     * Takes the same path without a dialog, which also sets m_dialogProgress to null for the
     * thread built by this call.
     */
    public void execBackgroundAsyncMethod(Context context, IVolleyCallback iv, VolleyRequest requestPacket ) {
        execAsyncMethod( context, iv, requestPacket, false);
    }
	/**
	 * 
	 * RequestProcessThread manages the WebService call for synchronized request to process off main thread.
	 * 
	 */
	public class RequestProcessThread extends Thread {

        /**
         * Bound to the Looper of the thread that built this object. Every callback and every
         * dialog change is posted through it.
         */
        public Handler handler;
		// This request's own dialog, taken when the thread is built.
		public ProgressDialog m_dialogProgress = VollyServices.this.m_dialogProgress;
		public IVolleyCallback callBack;
		public VolleyRequest mVolleyRequest;
        public Context mContext;
		public RequestProcessThread(VolleyRequest vrequest, IVolleyCallback ivCallBack, Context context) {
			callBack = ivCallBack;
			mVolleyRequest = vrequest;
            mContext = context;
			// new Handler() throws if the constructing thread has no Looper, so execAsyncMethod
			// must be called from a Looper thread such as the main thread.
			handler = new Handler();
		}

		public void call() {
			// start() runs run() on a new thread and returns at once.
			this.start();
		}

		public void run() {
			try {

				// The worker only builds and enqueues the request, then ends. The response arrives
				// later on whatever thread the queue delivers on, and the handler moves it back to
				// the caller's thread.
				sendJsonObjectRequest(new IVolleyCallback() {

					@Override
					public void volleyResponse(final VolleyResponse volleyResp) {

                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Dismissing before the callback fixes the order, so the dialog is
                                // gone by the time the caller sees the result. The isShowing check
                                // skips a dialog that is no longer shown.
                                if (m_dialogProgress != null && m_dialogProgress.isShowing()) {
                                    m_dialogProgress.dismiss();
                                }
                                callBack.volleyResponse(volleyResp);
                            }
                        });
					}

				}, mVolleyRequest);
			} catch (final Exception e) {
				// If enqueueing throws, the dialog is dismissed and the error goes to the callback
				// on the handler's thread, as a response would.
				VolleyResponse resp = new VolleyResponse();
				// getMessage may be null, in which case the error carries no message.
				resp.setVolleyError(new VolleyError(e.getMessage()));
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (m_dialogProgress != null && m_dialogProgress.isShowing()) {
                            m_dialogProgress.dismiss();
                        }
                        callBack.volleyResponse(resp);
                    }
                });
			}

		}

        /**
         * Displays a network access timeout error dialog.
         */
        public void timeOutDialog(final Exception exception) {
            // Posted, so the dialogs and the callback are touched only on the handler's thread.
            handler.post( new Runnable() {
                @Override
                public void run() {
                    if (m_dialogProgress != null)
                    {
                        m_dialogProgress.dismiss();
                    }
                    VolleyResponse volleyRes = new VolleyResponse();
                    volleyRes.setVolleyError(new VolleyError(exception.getMessage()));
                    // The caller gets the error first, and the alert is shown after the callback
                    // returns.
                    callBack.volleyResponse(volleyRes);

                    // The error was set just above, so this branch is always taken.
                    if (volleyRes.getVolleyError() != null)
                    {
                        try
                        {

                            // An AlertDialog needs a context that can hold a window, such as an
                            // Activity. If showing it throws, the exception is swallowed and only
                            // the callback has reported the timeout.
                            AlertDialog.Builder dlgAlert = new AlertDialog.Builder(mContext);
                            dlgAlert.setTitle(mContext.getResources().getString(R.string.connection ));
                            dlgAlert.setMessage( mContext.getResources().getString(R.string.exception_timeout));
                            dlgAlert.setNegativeButton("cancel", null);
                            dlgAlert.show();
                        } catch (Exception e)
                        {
                        }
                    }

                }
            });
        }
	}

    /**
     * Loads an image through the app's shared ImageLoader, so a cached bitmap can come back at
     * once. It shows no dialog and uses no queue tag.
     */
    public void getImageRequest(final IVolleyCallback iv,
                                VolleyRequest volleyRequest) {
        final VolleyResponse volleyResponse = new VolleyResponse();

        ImageLoader.ImageListener imageListener = new ImageLoader.ImageListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.e(LOGTAG, "Image Load Error: " + volleyError.getMessage());
                VolleyLog.d(LOGTAG, "Error: " + volleyError.getMessage());
				volleyResponse.setVolleyError(volleyError);
                iv.volleyResponse(volleyResponse);
            }

            @Override
            public void onResponse(ImageLoader.ImageContainer imageContainer, boolean isImmediate) {
                // When the image is not cached, ImageLoader first calls onResponse with a null
                // bitmap, then calls it again once the image loads. This check skips that first
                // call, so the callback normally fires once, with a bitmap.
                if (imageContainer.getBitmap() != null) {
                    volleyResponse.setImageContainerResponse(imageContainer);
                    iv.volleyResponse(volleyResponse);
                }
            }
        };
        SIHApp.getInstance().getImageLoader().get(volleyRequest.getRequestUrl(), imageListener);
    }

    /**
     * Shows a non-cancellable dialog, with progDialogTitle as its message, on the calling thread,
     * so call this from the UI thread. Both the success and the error listener close the dialog.
     */
    public void getJsonObjectRequest(final Context context,
                                     final IVolleyCallback iv, VolleyRequest volleyRequest, final String progDialogTitle) {
        final VolleyResponse volleyResponse = new VolleyResponse();

        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(progDialogTitle);
        progressDialog.setCancelable(false);
        progressDialog.show();

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(volleyRequest.getRequestMethod(), volleyRequest.getRequestUrl(), volleyRequest.getRequestBody(),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        volleyResponse.setJsonObjectResponse(response);
                        iv.volleyResponse(volleyResponse);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Logs under the caller's class name, so the context must be non-null here too.
                VolleyLog.d(context.getClass().getCanonicalName(), "Error: " + volleyError.getMessage());
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				volleyResponse.setVolleyError(volleyError);
                iv.volleyResponse(volleyResponse);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // A null parameter map is replaced by an empty one, so Volley never receives null.
                if (volleyRequest.getPostParameters() != null) {
                    return volleyRequest.getPostParameters();
                }
                return new HashMap<String, String>();
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // The same holds for headers: a null map becomes an empty one, so no extra headers
                // are added.
                if (volleyRequest.getHeaderParameters() != null) {
                    return volleyRequest.getHeaderParameters();
                }
                return new HashMap<String, String>();
            }
        };
        // Each attempt starts at 15 minutes. On each retry, DefaultRetryPolicy adds the current
        // timeout times the backoff multiplier to the timeout.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                DEFAULT_TIMEOUT_MS_minutes,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Hands the request, with its VolleyRequest tag, to the app's shared queue.
        SIHApp.getInstance().addToRequestQueue(jsonObjectRequest, volleyRequest.getRequestTAG());
    }

    /**
     * The same request without a dialog or context. Errors are logged under LOGTAG, and the
     * timeout starts at 70 seconds.
     */
    public void getJsonObjectRequest(final IVolleyCallback iv, VolleyRequest volleyRequest) {
        final VolleyResponse volleyResponse = new VolleyResponse();

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(volleyRequest.getRequestMethod(), volleyRequest.getRequestUrl(), volleyRequest.getRequestBody(),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        volleyResponse.setJsonObjectResponse(response);
                        iv.volleyResponse(volleyResponse);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                VolleyLog.d(LOGTAG, "Error: " + volleyError.getMessage());
				volleyResponse.setVolleyError(volleyError);
                iv.volleyResponse(volleyResponse);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                if (volleyRequest.getPostParameters() != null) {
                    return volleyRequest.getPostParameters();
                }
                return new HashMap<String, String>();
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                if (volleyRequest.getHeaderParameters() != null) {
                    return volleyRequest.getHeaderParameters();
                }
                return new HashMap<String, String>();
            }
        };
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                DEFAULT_TIMEOUT_MS,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        SIHApp.getInstance().addToRequestQueue(jsonObjectRequest, volleyRequest.getRequestTAG());
    }

    /**
     * Used by RequestProcessThread. It matches the two-argument getJsonObjectRequest except that
     * errors are not logged.
     */
    public void sendJsonObjectRequest( final IVolleyCallback iv, VolleyRequest volleyRequest) {
        final VolleyResponse volleyResponse = new VolleyResponse();

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(volleyRequest.getRequestMethod(), volleyRequest.getRequestUrl(), volleyRequest.getRequestBody(),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        volleyResponse.setJsonObjectResponse(response);
                        iv.volleyResponse(volleyResponse);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                volleyResponse.setVolleyError(volleyError);
                iv.volleyResponse(volleyResponse);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                if (volleyRequest.getPostParameters() != null) {
                    return volleyRequest.getPostParameters();
                }
                return new HashMap<String, String>();
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                if (volleyRequest.getHeaderParameters() != null) {
                    return volleyRequest.getHeaderParameters();
                }
                return new HashMap<String, String>();
            }
        };
        // 70-second initial timeout, as in the two-argument getJsonObjectRequest.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                DEFAULT_TIMEOUT_MS,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        SIHApp.getInstance().addToRequestQueue(jsonObjectRequest, volleyRequest.getRequestTAG());
    }

    /**
     * Sends a request whose body comes back as a plain string. Its "Loading..." dialog can be
     * closed with back, since setCancelable is not called and a dialog is cancelable by default.
     */
    public void getStringRequest(final Context context,
                                 final IVolleyCallback iv, VolleyRequest volleyRequest) {
        final VolleyResponse volleyResponse = new VolleyResponse();

        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Loading...");
        progressDialog.show();

        StringRequest stringRequest = new StringRequest(volleyRequest.getRequestMethod(), volleyRequest.getRequestUrl(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Dismissed with no isShowing check, in the success and error listeners
                        // alike.
                        progressDialog.dismiss();
                        volleyResponse.setStringResponse(response);
                        iv.volleyResponse(volleyResponse);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                VolleyLog.d(context.getClass().getCanonicalName(), "Error: " + volleyError.getMessage());
				progressDialog.dismiss();
				volleyResponse.setVolleyError(volleyError);
                iv.volleyResponse(volleyResponse);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                if (volleyRequest.getPostParameters() != null) {
                    return volleyRequest.getPostParameters();
                }
                return new HashMap<String, String>();
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                if (volleyRequest.getHeaderParameters() != null) {
                    return volleyRequest.getHeaderParameters();
                }
                return new HashMap<String, String>();
            }
        };
        // No retry policy is set, so Volley's default policy applies to this request.
        SIHApp.getInstance().addToRequestQueue(stringRequest, volleyRequest.getRequestTAG());
    }
}
