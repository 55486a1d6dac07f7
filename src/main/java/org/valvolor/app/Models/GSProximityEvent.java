/*
 * Models one proximity event between a user and a beacon holder and syncs it with the backend over
 * Volley. toJSON wraps the fields in a proximity_event object plus a beacon_holder object, and
 * send PUTs that body once backendId is known, copying backend_id from the reply back into the
 * instance. getProximityEvent is the read path: it GETs an event by id and hands a newly built
 * instance, or null, to a ProximityEventReceivedListener. sendDismissed and sendOpened set their
 * local flag first and then POST to an action path under the same event URL. All requests are
 * queued, so their results arrive later through listeners.
 */
package org.valvolor.app.Models;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.valvolor.app.Utils.UserSessionData;
import org.valvolor.app.Utils.VolleyHelper;
import org.json.JSONException;
import org.json.JSONObject;

public class GSProximityEvent {
    public static final String TAG = "ProximityEvent";
    // Database Values
    public int backendId = -1;
    /**
     * Supplies the user path segment for send, sendDismissed and sendOpened, whereas
     * getProximityEvent takes the user id from UserSessionData instead.
     */
    public int userId = -1;
    public int beaconHolderId = -1;
    public String createdAt;
    public String updatedAt;
    public Float amountGiven;
    /**
     * Boxed Booleans that the constructor sets to false, so toJSON writes a concrete value for
     * each of them.
     */
    public Boolean hasNotification,
            hasInAppNotification,
            dismissed,
            profileOpened,
            donationGiven;
    /**
     * Stays 0 unless set by the caller or read from a response that carries battery_life.
     */
    public int batteryLife;

    // Local complex Values
    public String beaconId;

    // Networking interfaces
    public interface ProximityEventReceivedListener {
        /**
         * Invoked by getProximityEvent with the parsed event, or with null when the request fails
         * or the response cannot be parsed.
         */
        public void proximityEventReceived(GSProximityEvent proximityEvent);
    }

    public interface BackendIdReceivedListener {
        public void backendIdReceived(int backendId);
    }

    /**
     * createdAt and updatedAt come from two separate clock reads, so they can differ by a second
     * when the calls straddle a second boundary.
     */
    public GSProximityEvent() {
        hasNotification = false;
        hasInAppNotification = false;
        dismissed = false;
        profileOpened = false;
        donationGiven = false;
        createdAt = getCurrentTime();
        updatedAt = getCurrentTime();
    }

    /**
     * Builds {"proximity_event": {...}, "beacon_holder": {"battery_life": n}}; amount_given is
     * left out while amountGiven is null, and any JSONException makes the method return null
     * instead of a partial object.
     */
    public JSONObject toJSON() {
        JSONObject parent = new JSONObject();
        JSONObject proximityEvent = new JSONObject();
        // the battery life is also sent to the beacon holder endpoint
        JSONObject beaconHolder = new JSONObject();

        try {
            // Keys use the same snake_case names that getProximityEvent reads back from responses.
            proximityEvent.put("user_id",                 this.userId);
            proximityEvent.put("beacon_holder_id",        this.beaconHolderId);
            proximityEvent.put("created_at",              this.createdAt);
            proximityEvent.put("updated_at",              this.updatedAt);
            proximityEvent.put("has_notification",        this.hasNotification);
            proximityEvent.put("has_in_app_notification", this.hasInAppNotification);
            proximityEvent.put("dismissed",               this.dismissed);
            proximityEvent.put("profile_opened",          this.profileOpened);
            proximityEvent.put("donation_given",          this.donationGiven);
            if (amountGiven != null) {
                proximityEvent.put("amount_given", this.amountGiven);
            }

            proximityEvent.put("battery_life", this.batteryLife);
            beaconHolder.put("battery_life", this.batteryLife);

            parent.put("proximity_event", proximityEvent);
            parent.put("beacon_holder", beaconHolder);
            return parent;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Fetches the event with id backendId for the user stored in UserSessionData using a GET and
     * builds a new instance from the reply; the listener is called on both the success and the
     * error path.
     */
    public static void getProximityEvent(
            int                       backendId,
            Context                   context,
            final ProximityEventReceivedListener proximityEventCallback
    ) {
        Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d(TAG, "Proximity JSON result: " + response.toString());

                try {
                    GSProximityEvent proximityEventResponse = new GSProximityEvent();
                    // Every key read below with a plain getter is required:
                    // beacon_holder.beacon_id, backend_id, user_id, beacon_holder_id, created_at,
                    // updated_at and the first three booleans; a missing one throws JSONException
                    // and the caller gets null.
                    JSONObject proximityEventJSON = response.getJSONObject("proximity_event");

                    proximityEventResponse.beaconId = proximityEventJSON.getJSONObject("beacon_holder").getString("beacon_id");
                    proximityEventResponse.backendId = proximityEventJSON.getInt("backend_id");
                    proximityEventResponse.userId = proximityEventJSON.getInt("user_id");
                    proximityEventResponse.beaconHolderId = proximityEventJSON.getInt("beacon_holder_id");
                    proximityEventResponse.createdAt = proximityEventJSON.getString("created_at");
                    proximityEventResponse.updatedAt = proximityEventJSON.getString("updated_at");

                    // isNull is true both for a missing key and for an explicit JSON null, so
                    // either case leaves amountGiven null.
                    if (!proximityEventJSON.isNull("amount_given")) {
                        // getDouble keeps any fractional part of the amount before it becomes a
                        // float.
                        proximityEventResponse.amountGiven = (float) proximityEventJSON.getDouble("amount_given");
                    }

                    proximityEventResponse.hasNotification = proximityEventJSON.getBoolean("has_notification");
                    proximityEventResponse.hasInAppNotification = proximityEventJSON.getBoolean("has_in_app_notification");
                    proximityEventResponse.dismissed = proximityEventJSON.getBoolean("dismissed");

                    // Missing or null optional keys keep the constructor defaults: false for
                    // profileOpened and donationGiven, 0 for batteryLife.
                    if (!proximityEventJSON.isNull("profile_opened")) {
                        proximityEventResponse.profileOpened = proximityEventJSON.getBoolean("profile_opened");
                    }
                    if (!proximityEventJSON.isNull("donation_given")) {
                        proximityEventResponse.donationGiven = proximityEventJSON.getBoolean("donation_given");
                    }
                    if (!proximityEventJSON.isNull("battery_life")) {
                        proximityEventResponse.batteryLife = proximityEventJSON.getInt("battery_life");
                    }

                    proximityEventCallback.proximityEventReceived(proximityEventResponse);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.d(TAG, "GET - Proximity event failed in parsing JSON");
                    proximityEventCallback.proximityEventReceived(null);
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error.networkResponse != null && error.networkResponse.data != null) {
                    Log.d(TAG, "GET - Proximity event failed: " + new String(error.networkResponse.data));
                }
                // Reached for every Volley error, including ones without a response body, so the
                // caller gets null even when nothing is logged.
                proximityEventCallback.proximityEventReceived(null);
            }
        };

        // Construct url to backend
        String urlString = VolleyHelper.getApiUriBuilder(context)
                .appendPath("user")
                .appendPath(String.valueOf(new UserSessionData(context).getUserID()))
                .appendPath("proximity_events")
                .appendPath(String.valueOf(backendId))
                .build().toString();

        // A GET carries no body, hence the null third argument.
        JsonObjectRequest request = VolleyHelper.getJsonObjectRequest(
                Request.Method.GET,
                urlString,
                null,
                successListener,
                errorListener,
                null
        );

        // The request runs asynchronously, so getProximityEvent returns before either listener is
        // called.
        VolleyHelper.getInstance(context).addToRequestQueue(request);
    }

    /**
     * Refreshes updatedAt before toJSON so the body carries the send time, then PUTs the whole
     * event to proximity_events/{backendId}; no request is made while backendId is -1.
     */
    public void send(Context context) {
        updatedAt = getCurrentTime();

        // Construct url to backend
        String urlString = VolleyHelper.getApiUriBuilder(context)
                .appendPath("user")
                .appendPath(String.valueOf(userId))
                .appendPath("proximity_events")
                .appendPath(String.valueOf(backendId))
                .build().toString();

        // Create body from JSON
        JSONObject postBody = this.toJSON();

        // Single that notifies when the proximityEvent is succesfully sent to the backend
        Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d(TAG, "Proximity JSON result: " + response.toString());

                try {
                    JSONObject proximityEvent = response.getJSONObject("proximity_event");
                    // Overwrites this instance's backendId only once the backend answers, so code
                    // reading backendId straight after send still sees the old value.
                    backendId = proximityEvent.getInt("backend_id");
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.d(TAG, "Proximity event failed in parsing JSON");
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error.networkResponse != null && error.networkResponse.data != null) {
                    Log.d(TAG, "GET - Proximity event failed: " + new String(error.networkResponse.data));
                }
            }
        };

        // Logged before the backendId check, so the URL and body appear in the log even when no
        // request is queued.
        Log.d(TAG, urlString + "; " + postBody.toString());
        // Adding request to request queue

        // only send if backend id not -1
        // (-1 means the event has no backend id yet)
        if(backendId != -1) {
            JsonObjectRequest request = VolleyHelper.getJsonObjectRequest(
                Request.Method.PUT,
                urlString,
                postBody,
                successListener,
                errorListener,
                null
            );
            VolleyHelper.getInstance(context).addToRequestQueue(request);
        }
    }

    /**
     * Marks the event dismissed locally before any reply and POSTs with no body to
     * proximity_events/{backendId}/dismiss; the flag stays true even if the request fails, and
     * unlike send there is no check on backendId.
     */
    public void sendDismissed(Context context) {
        dismissed = true;

        // Construct url to backend
        String urlString = VolleyHelper.getApiUriBuilder(context)
                .appendPath("user")
                .appendPath(String.valueOf(userId))
                .appendPath("proximity_events")
                .appendPath(String.valueOf(backendId))
                .appendPath("dismiss")
                .build().toString();

        // Both listeners only log, so neither a success nor a failure changes any field.
        Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                Log.d(TAG, "DISMISS - Proximity JSON result: " + response.toString());
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error.networkResponse != null && error.networkResponse.data != null) {
                    Log.d(TAG, "DISMISS - Proximity event failed " + new String(error.networkResponse.data));
                }
            }
        };

        // Add post request
        Log.d(TAG, urlString);
        JsonObjectRequest request = VolleyHelper.getJsonObjectRequest(
                Request.Method.POST,
                urlString,
                null,
                successListener,
                errorListener,
                null
        );

        VolleyHelper.getInstance(context).addToRequestQueue(request);
    }

    /**
     * Same flow as sendDismissed, but sets profileOpened and POSTs to the open_profile path.
     */
    public void sendOpened(Context context) {
        profileOpened = true;

        // Construct url to backend
        String urlString = VolleyHelper.getApiUriBuilder(context)
                .appendPath("user")
                .appendPath(String.valueOf(userId))
                .appendPath("proximity_events")
                .appendPath(String.valueOf(backendId))
                .appendPath("open_profile")
                .build().toString();

        Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                Log.d(TAG, "DISMISS - Opening JSON result: " + response.toString());
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error.networkResponse != null && error.networkResponse.data != null) {
                    Log.d(TAG, "DISMISS - Opening event failed " + new String(error.networkResponse.data));
                }
            }
        };

        // Add post request
        Log.d(TAG, urlString);
        JsonObjectRequest request = VolleyHelper.getJsonObjectRequest(
                Request.Method.POST,
                urlString,
                null,
                successListener,
                errorListener,
                null
        );

        VolleyHelper.getInstance(context).addToRequestQueue(request);
    }

    /**
     * Formats the current time in the default time zone as year-month-day, a literal T, 24-hour
     * hour:minute:second, then a numeric offset with no colon such as +0100.
     */
    public static String getCurrentTime() {
        Calendar cal = Calendar.getInstance();
        // A new SimpleDateFormat on each call means no instance is shared between threads, which
        // matters because that class is not thread-safe.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
        return sdf.format(cal.getTime());
    }
}
