/*
 * Chooses the first screen when the app starts. onCreate passes the stored environment setting to
 * the API layer and stops the beacon service. It then either hands an incoming link URI to
 * DeepLinksController, or opens onboarding or the news feed depending on whether a session token
 * is stored. Finally it creates the notification channels. onDestroy disposes any requests that
 * the link controller left pending.
 */
package org.valvolor.app.Activities.SplashScreen;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import io.reactivex.disposables.Disposable;

import org.valvolor.api.APIService;
import org.valvolor.app.Activities.AppNavigator;
import org.valvolor.app.AndroidServices.GSBeaconService;
import org.valvolor.app.R;
import org.valvolor.app.Utils.AppNotificationManager;
import org.valvolor.app.Utils.UserSessionData;

public class SplashActivity extends AppCompatActivity {

    private static final String TAG = "SPLASH_SCREEN";

    private DeepLinksController deepLinksController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reads the stored environment value, which is -1 when unset, and gives it to APIService
        // before any link handler below builds a request.
        APIService.Companion.setCachedEnv(getStats());


        if(GSBeaconService.isBeaconServiceEnabled()) {
            GSBeaconService.stopService(this);
        }
        GSBeaconService.stopService(this); //Make sure the service is not running when opening the app

        UserSessionData sessionData = new UserSessionData(this);

        // Starts opened by a link skip the session-token check; the controller chooses the screen
        // and finishes this activity.
        if(getIntent().getData() != null) {

            deepLinksController = new DeepLinksController(this, getIntent().getData());
            deepLinksController.handleData();

        } else {
            // An empty session token sends the user to onboarding, and any other value opens the
            // news feed, both with a fade transition.
            if(sessionData.getSessionToken().isEmpty()) {
                Log.d(TAG, "Session Token Empty");

                AppNavigator.getInstance().goToOnboarding(this);
                overridePendingTransition(R.animator.fade_in, R.animator.fade_out);

            } else {
                Log.d(TAG, "Session Token NOT Empty");

                AppNavigator.getInstance().goToCommunityNewsFeed(this);
                overridePendingTransition(R.animator.fade_in, R.animator.fade_out);

            }
        }
        // Runs on every path, including after a link handler has already called finish(), because
        // finish() does not end onCreate.
        AppNotificationManager.INSTANCE.createNotificationChannels(this);
    }

    /**
     * Reads the "environments" int from the private VALVOLOR_SETTINGS preferences, defaulting to
     * -1.
     */
    private int getStats() {
        SharedPreferences sharedPreferences = getSharedPreferences("VALVOLOR_SETTINGS", Activity.MODE_PRIVATE);

        int env = sharedPreferences.getInt("environments", -1);

        return env;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Disposing pending requests stops their callbacks from navigating from, or finishing, an
        // activity that is already destroyed. The controller is null when the app was opened
        // without a link.
        if(deepLinksController != null) {
            for(Disposable s:deepLinksController.disposables) {
                s.dispose();
            }
        }
    }
}
