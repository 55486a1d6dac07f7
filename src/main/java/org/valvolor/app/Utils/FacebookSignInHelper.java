/*
 * Stores the activity and the callback passed in. The callback interface reports a SignInUser on
 * success, an error string, or a cancellation.
 */
package org.valvolor.app.Utils;

import android.app.Activity;
import android.content.Intent;

import org.valvolor.api.Models.SignInUser;

public class FacebookSignInHelper {

    private static final String TAG = "FacebookSignIn";

    private Activity activity;
    private SignInResultCallback callback;

    public FacebookSignInHelper(Activity activity, SignInResultCallback callback){
        this.activity = activity;
        this.callback = callback;
    }

    public void signInWithFacebook(){
    }

    /**
     * Takes the same three arguments as Activity.onActivityResult, so a host activity can hand its
     * result over unchanged.
     */
    public void forwardResult(int requestCode, int resultCode, Intent data){
    }

    public void done(){
    }

    public interface SignInResultCallback{
        void onSuccess(SignInUser facebookProfile);
        void onError(String error);
        void onCancel();
    }
}
