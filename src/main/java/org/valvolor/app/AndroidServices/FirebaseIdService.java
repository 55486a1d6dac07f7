/*
 * Listens for Firebase instance ID token refreshes. onTokenRefresh reads the current token, stores
 * it through UserSessionData, and then calls the static sendTokenToServer, which writes a log
 * line.
 */
package org.valvolor.app.AndroidServices;

import android.content.Context;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import org.valvolor.app.Utils.UserSessionData;

public class FirebaseIdService extends FirebaseInstanceIdService {
    /**
     * Created during field initialisation with the service itself as context, so it exists before
     * onCreate runs.
     */
    private UserSessionData userSessionData = new UserSessionData(this);

    public FirebaseIdService() {
        Log.d(FirebaseNotificationService.TAG, "Creating service for token");
    }

    @Override
    public void onTokenRefresh() {
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        // Save the token locally
        Log.d(FirebaseNotificationService.TAG, "Refreshed token: " + refreshedToken);
        userSessionData.setFirebaseToken(refreshedToken);
        sendTokenToServer(this);
    }

    public static void sendTokenToServer(Context context) {
        Log.d(FirebaseNotificationService.TAG, "Should send token to the server but it is disable in FirebaseIdService");
    }

}
