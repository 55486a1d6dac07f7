/*
 * Builds the app's navigation intents and starts them: a deep link, a profile URI, and an explicit
 * touchpoint detail screen. Each constructor call stores itself in a static field that
 * getSuperInstance returns.
 */
package org.valvolor.Activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import org.valvolor.Activities.TouchpointDisplay.TouchpointDetailActivity;
import org.valvolor.api.Models.Touchpoint;

public class BaseAppNavigator {

    private static BaseAppNavigator instance;

    public BaseAppNavigator() {
        // The static field is written through an instance reference, so the most recently
        // constructed navigator wins. Before any navigator is constructed, getSuperInstance
        // returns null.
        this.instance = this;
    }

    public static BaseAppNavigator getSuperInstance(){
        return instance;
    }

    public void openDeepLink(Context context, Uri deeplinkUri){
        Intent intent = new Intent(Intent.ACTION_VIEW, deeplinkUri);
        // NEW_TASK lets these starts work from a context that is not an activity. setPackage
        // limits resolution to this app's own components.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setPackage(context.getPackageName());
        context.startActivity(intent);
    }

    public void goToProfile(Context context, String userId) {
        // -1 stands in the event slot when no proximity event applies.
        goToProfile(context, userId, -1 );
    }

    public void goToProfile(Context context, String userId, int eventId){
        Uri uri = new Uri.Builder()
                .scheme("samaritan")
                .authority("profile")
                .appendPath(userId)
                .appendPath("proximity_event")
                .appendPath(String.valueOf(eventId))
                .build();

        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setPackage(context.getPackageName());
        context.startActivity(intent);
    }

    public void gotToTouchpointDisplay(Context context, Touchpoint touchpoint) {
        Intent intent = new Intent(context, TouchpointDetailActivity.class);
        // Both the touchpoint and its beacon holder travel as extras under these fixed keys, which
        // the detail screen must read back.
        intent.putExtra("TOUCHPOINT_EXTRA", touchpoint);
        intent.putExtra("BEACON_HOLDER_PROFILE_EXTRA", touchpoint.getBeaconHolder());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Contract for a logged-in session: it supplies a token, a numeric user id and a JSON form.
     */
    public static interface SessionData{

        public String getSessionToken();
        public int getUserID();
        public String toJSON();

    }

}
