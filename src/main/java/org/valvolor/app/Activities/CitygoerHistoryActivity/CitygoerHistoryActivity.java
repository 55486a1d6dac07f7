/*
 * History screen that adds navigation and analytics on top of the shared HistoryActivity. The
 * profile, donation and touchpoint overrides call the base method and then open the matching
 * screen through AppNavigator. A redemption receipt first refetches the payment's beacon holder
 * over the v3 API and opens the receipt only when that succeeds. Each fetch subscription is kept
 * in a list and disposed in onDestroy, so pending results are dropped once the activity is
 * destroyed.
 */
package org.valvolor.app.Activities.CitygoerHistoryActivity;

import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

import org.valvolor.Activities.History.HistoryActivity;
import org.valvolor.api.APIService;
import org.valvolor.api.Models.Payment;
import org.valvolor.api.Models.Sighting;
import org.valvolor.api.Models.Touchpoint;
import org.valvolor.app.Activities.AppNavigator;
import org.valvolor.app.Utils.AnalyticsTrackerHelper;
import org.valvolor.app.Utils.AppFlavorController;
import org.valvolor.app.Utils.CrashlyticsHelper;
import org.valvolor.app.Utils.Services;
import org.valvolor.app.Utils.UserSessionData;

public class CitygoerHistoryActivity extends HistoryActivity {

    private ArrayList<Disposable> disposables = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both arrival events are recorded on every creation, including recreation after a
        // configuration change.
        trackAnalytics();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        for (Disposable disposable : disposables) {
            disposable.dispose();
        }
    }

    private void trackAnalytics() {
        AnalyticsTrackerHelper helper = new AnalyticsTrackerHelper(this);
        helper.measureArrivedOnDonationHistory();
        helper.measureArrivedOnPeopleMet();
    }

    @Override
    protected void goToProfile(Sighting sighting) {
        super.goToProfile(sighting);
        AppNavigator.getInstance().goToProfile(this, sighting.getBeaconId());
    }

    @Override
    protected void goToDonationReceipt(Payment payment) {
        super.goToDonationReceipt(payment);
        AppNavigator.getInstance().goToReceiptActivity(this, payment, "DONATION_PAYMENT", false);
    }

    @Override
    protected void goToRedemptionReceipt(Payment payment) {
        showLoading();
        ArrayList<String> stages = getStages();
        // getStages returns a fresh list, so adding the payment's profile stage changes only this
        // request; the stage may repeat one already listed (for example LIVE twice), since nothing
        // removes duplicates.
        stages.add(payment.getBeaconHolder().getProfileStage());

        // On success the fetched holder replaces the payment's own before the receipt opens; on
        // error the spinner is hidden, the error is logged to Crashlytics and a dialog is shown.
        io.reactivex.disposables.Disposable d = getAPIService().getBeaconHolder(payment.getBeaconId(), getSessionData().getSessionToken(), stages)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(beaconHolder -> {
                    hideLoading();
                    payment.setBeaconHolder(beaconHolder);
                    AppNavigator.getInstance().goToReceiptActivity(CitygoerHistoryActivity.this, payment, "REDEMPTION_PAYMENT", false);
                }, error -> {
                    hideLoading();
                    Log.d("HISTORY", "", error);
                    new CrashlyticsHelper().logError(error, getSessionData());
                    showErrorDialog("Error while retrieving receipt", RECEIPT_ERROR_MESSAGE);
                });

        // Kept so onDestroy can cancel the request if the user leaves before it finishes.
        disposables.add(d);
    }

    @Override
    protected void goToTouchpoint(Touchpoint touchpoint) {
        super.goToTouchpoint(touchpoint);
        AppNavigator.getInstance().gotToTouchpointDisplay(this, touchpoint);
    }

    @Override
    protected APIService getAPIService() {
        UserSessionData sessionData = getSessionData();
        // Built on each call from the current city subdomain and API token, so a change in session
        // data applies to the next request.
        return Services.INSTANCE.getAPIv3Service(sessionData.getCurrentCitySubdomain(), sessionData.getUserData().getApiToken());
    }

    private UserSessionData getSessionData() {
        return new UserSessionData(this);
    }

    public void showErrorDialog(String title, String message) {
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setNeutralButton("ok", null)
                .create()
                .show();
    }

    private static final String RECEIPT_ERROR_MESSAGE = "Whoops! We couldn't fetch this receipt due to technical difficulties on our end. Please try again, and reach out to support@helpdesk.example if this error persists.";

    private ArrayList<String> getStages() {
        ArrayList<String> stages = new ArrayList<>();
        // The citygoer flavor asks only for live profiles; other flavors also include exited,
        // draft and needs-review ones.
        if (AppFlavorController.getInstance().getFlavorType() == AppFlavorController.AppFlavor.CITYGOER) {
            stages.add("LIVE");
        } else {
            stages.add("LIVE");
            stages.add("EXITED");
            stages.add("DRAFT");
            stages.add("NEEDS_REVIEW");
        }
        return stages;
    }
}
