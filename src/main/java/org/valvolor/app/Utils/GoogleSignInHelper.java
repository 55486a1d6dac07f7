/*
 * Sets up Google sign-in through a GoogleApiClient that the constructor builds and starts
 * connecting straight away. The client's options request email, profile, user id and an ID token.
 * Callers launch the intent from getSignInIntent and call done to disconnect the client when
 * finished.
 */
package org.valvolor.app.Utils;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.GoogleApiClient;

public class GoogleSignInHelper {

    public static final int GOOGLE_SIGN_IN = 9010;

    public static final String SIGN_IN_ERROR = "GSEventEmitter/signInError";
    public static final String SIGNED_IN_WITH_SOCIAL = "GSEventEmitter/signedInWithSocial";
    public static final String SIGNED_OUT_WITH_SOCIAL = "GSEventEmitter/signedOutWithSocial";

    private GoogleApiClient apiClient;
    private Activity activity;

    public GoogleSignInHelper(Activity activity){
        this.activity = activity;

        GoogleSignInOptions signInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestProfile()
                .requestIdToken("YOUR_WEB_CLIENT_ID.apps.googleusercontent.com")
                .requestId()
                .build();

        apiClient = new GoogleApiClient.Builder(activity)
                .addApi(Auth.GOOGLE_SIGN_IN_API, signInOptions)
                .build();
        // connect is asynchronous. getSignInIntent only needs the built client, and done releases
        // the connection opened here.
        apiClient.connect();
    }

    public Intent getSignInIntent(){
       return Auth.GoogleSignInApi.getSignInIntent(apiClient);
    }

    public void done(){
        apiClient.disconnect();
    }
}
