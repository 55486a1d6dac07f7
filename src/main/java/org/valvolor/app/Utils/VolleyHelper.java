/*
 * Keeps one process-wide Volley request queue and builds JSON requests and API URIs for it.
 * getJsonObjectRequest only constructs a request, with its headers and a 10-second timeout.
 * Callers must then pass that request to addToRequestQueue on the instance from getInstance for it
 * to be sent. getApiUriBuilder assembles the versioned API base URI, with the session token read
 * from UserSessionData.
 */
package org.valvolor.app.Utils;

import android.content.Context;
import android.net.Uri;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

@Deprecated
public class VolleyHelper {
    private static final int REQUEST_TIMEOUT_MILISECONDS = 10 * 1000;
    public static final String VOLLEY_HELPER_TAG = "VOLLEY_HELPER";

    private static VolleyHelper INSTANCE = null;
    private Context context;
    private RequestQueue requestQueue;

    private VolleyHelper(Context context) {
        // Keeping the application context means the singleton never holds a reference to a
        // shorter-lived Activity passed in by the first caller.
        this.context = context.getApplicationContext();
        requestQueue = getRequestQueue();
    }

    /**
     * Synchronized so that concurrent first calls create only one instance. The application context
     * of the first call's context is kept and later arguments are ignored.
     */
    public static synchronized VolleyHelper getInstance(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new VolleyHelper(context);
        }
        return INSTANCE;
    }

    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            // Normally already set by the constructor. This lazy path only creates the queue if
            // the field is still null.
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return requestQueue;
    }

    public static JsonObjectRequest getJsonObjectRequest(
            int method,
            String url,
            JSONObject body,
            Response.Listener<JSONObject> r,
            Response.ErrorListener e,
            final HashMap<String, String> headers
    ) {

        // A null body is replaced by an empty JSON object, so the request is always built with a
        // non-null body.
        JSONObject actualBody = (body == null) ? new JSONObject() : body;
        JsonObjectRequest request = new JsonObjectRequest(method, url, actualBody, r, e) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                // The same caller-supplied map is returned on every call. A null map yields a
                // fresh empty one, so no headers are added.
                return (headers != null) ? headers : new HashMap<>();
            }
        };

        // increasing volley's default timeout of 2500 ms
        request.setRetryPolicy(new DefaultRetryPolicy(
                REQUEST_TIMEOUT_MILISECONDS,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Not enqueued yet. Nothing is sent until the request goes through addToRequestQueue.
        return request;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        getRequestQueue().add(req);
    }

    public static String getHostUrl(Context context) {
        return Services.INSTANCE.getHostWithoutPathOrProtocol();
    }

    public static Uri.Builder getApiUriBuilder(Context context) {
        Uri.Builder uriBuilder = new Uri.Builder();
        String hostUrl = getHostUrl(context);
        UserSessionData userSessionData = new UserSessionData(context);

        uriBuilder.scheme("https")
                .encodedAuthority(hostUrl)
                .appendPath("api")
                .appendPath("v2")
                .appendQueryParameter(UserSessionData.SESSION_TOKEN, userSessionData.getSessionToken());

        // Returned unbuilt so callers can append further path segments and parameters before
        // calling build().
        return uriBuilder;
    }
}
