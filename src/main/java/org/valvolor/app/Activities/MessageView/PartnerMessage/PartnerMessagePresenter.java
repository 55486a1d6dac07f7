/*
 * Drives the partner message screen from the launching intent's extras: beacon id, picture URL,
 * nearby flag, encouragement and holder profile. present either fetches and sorts the holder's
 * encouragements before rendering, or renders at once. Every render and step change goes through
 * getStateBundle, which snapshots the current fields. Whether inbox is null therefore decides
 * whether the view treats the screen as a single message. sendMessage posts a JSON reply and then
 * asks the view for the next step, and updateEncouragementState marks an encouragement read in the
 * background.
 */
package org.valvolor.app.Activities.MessageView.PartnerMessage;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import okhttp3.RequestBody;

import org.valvolor.api.Models.BeaconHolder;
import org.valvolor.api.Models.Encouragement;
import org.valvolor.app.Activities.AppNavigator;
import org.valvolor.app.Activities.BaseActivity;
import org.valvolor.app.Activities.BasePresenter;
import org.valvolor.app.Activities.MessageView.MessageView;
import org.valvolor.app.Activities.MessageView.SendMessageFragment;
import org.valvolor.app.Utils.CrashlyticsHelper;
import org.valvolor.app.Utils.Services;
import org.valvolor.app.Utils.UserSessionData;
import org.json.JSONException;
import org.json.JSONObject;

public class PartnerMessagePresenter implements BasePresenter, SendMessageFragment.SendMessageListener {
    private MessageView view;
    private Bundle params;
    /**
     * Stays null unless a nearby fetch succeeds; getStateBundle derives IS_SINGLE_MESSAGE from
     * that null.
     */
    private ArrayList<Encouragement> inbox;
    private Intent intent;
    private String holerPictureURL;
    private String beaconID;
    private boolean isBeaconNearBy;
    private UserSessionData sessionData;
    private Encouragement encouragement;
    private BeaconHolder profile;

    public static final String BEACON_ID = "BEACON_ID";
    public static final String HOLDER_PICTURE_URL = "HOLDER_PICTURE_URL";
    public static final String MESSAGES_INBOX = "MESSAGES_INBOX";
    public static final String ENCOURAGE_MESSAGE_PARAM = "ENCOURAGE_MESSAGE_PARAM";
    public static final String SELECTED_TEMPLATE = "SELECTED_TEMPLATE";
    public static final String MESSAGE_RECEIVER_NAME = "MESSAGE_RECEIVER_NAME";
    public static final String IS_SINGLE_MESSAGE = "IS_SINGLE_MESSAGE";
    public static final String IS_BEACON_NEARBY = "IS_BEACON_NEARBY";
    /**
     * Day comes before month in this pattern, the reverse of MESSAGE_DATE_FORMAT; both use a
     * 12-hour clock with an AM/PM marker.
     */
    public static final String SINGLE_MESSAGE_DATE_FORMAT = "dd/MM/yyyy - hh:mm a";
    public static final String MESSAGE_DATE_FORMAT = "MM/dd/yyyy - hh:mm a";

    /**
     * Used as the log tag only when sendMessage fails synchronously.
     */
    String TAG = "PARTNER_MESSAGE_ERROR";

    public PartnerMessagePresenter(MessageView view, Intent intent) {
        this.view = view;
        this.intent = intent;
        // getExtras returns null for an intent without extras, and the next line would then throw,
        // so callers must attach extras.
        this.params = intent.getExtras();
        holerPictureURL = params.getString(HOLDER_PICTURE_URL);
        beaconID = params.getString(BEACON_ID);
        sessionData = new UserSessionData(view.getContext());
        // A missing flag counts as not nearby, which skips the network fetch in present.
        isBeaconNearBy = params.getBoolean(IS_BEACON_NEARBY, false);
        encouragement = params.getParcelable(ENCOURAGE_MESSAGE_PARAM);
        // Read with a literal key that getStateBundle writes back unchanged.
        profile = params.getParcelable("BEACON_HOLDER_EXTRA");
    }

    @Override
    public void present() {
        // Only the nearby case calls the API; otherwise the view is rendered at once with inbox
        // still null.
        if (isBeaconNearBy) {
            Services.INSTANCE.getAPIv3Service(getSessionData().getCurrentCitySubdomain(), getSessionData().getUserData().getApiToken()).getEncouragementsForHolder(beaconID, getSessionData().getSessionToken())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(response -> {
                        // The cast requires the returned list to be an ArrayList, which
                        // putParcelableArrayList needs.
                        ArrayList<Encouragement> encouragements = (ArrayList<Encouragement>)response.getEncouragements();
                        // Sorts by Encouragement's own compareTo, so the inbox order is whatever
                        // that ordering defines.
                        Collections.sort(encouragements);
                        // Storing inbox before building the bundle makes IS_SINGLE_MESSAGE false
                        // for this render.
                        inbox = encouragements;
                        Bundle stateBundle = getStateBundle();
                        view.render(stateBundle);
                    }, error -> {
                        // On failure the error is logged and reported, and a dialog is shown; that
                        // cast requires the view to be a BaseActivity.
                        Log.e("MESSAGES" ,"error on partner message presenter");
                        new CrashlyticsHelper().logError(error, sessionData);
                        ((BaseActivity) this.view).showErrorDialog(error);

                    });
        } else {
            Bundle state = getStateBundle();
            view.render(state);
        }
    }

    public UserSessionData getSessionData() {
        return sessionData;
    }

    /**
     * Builds a new bundle on every call, so it always reflects the fields as they are at that
     * moment. SELECTED_TEMPLATE is always an empty string.
     */
    public Bundle getStateBundle() {
        Bundle stateBundle = new Bundle();

        stateBundle.putBoolean(IS_BEACON_NEARBY, isBeaconNearBy);
        stateBundle.putParcelableArrayList(MESSAGES_INBOX, inbox);
        stateBundle.putParcelable(ENCOURAGE_MESSAGE_PARAM, encouragement);
        stateBundle.putString(SELECTED_TEMPLATE, "");
        // Falls back when there is no encouragement or it has no user, for example a null
        // encouragement gives "A Samaritan".
        stateBundle.putString(MESSAGE_RECEIVER_NAME, encouragement != null && encouragement.getUser() != null ? encouragement.getUser().getName() : "A Samaritan");
        // For example, a fetched list gives false, and the not-nearby path gives true.
        stateBundle.putBoolean(IS_SINGLE_MESSAGE, inbox == null);
        stateBundle.putString(HOLDER_PICTURE_URL, holerPictureURL);
        stateBundle.putParcelable("BEACON_HOLDER_EXTRA", profile);

        return stateBundle;
    }

    /**
     * Hands the current state to the view, so call setEncouragement first if a different
     * encouragement should be shown.
     */
    public void nextStep() {
        Bundle stateBundle = getStateBundle();
        view.displayNextStepFragment(stateBundle);
    }

    public void reportMessage(Encouragement encouragement) {
        // Passes the message text and its sender's user id to the navigator's report email.
        AppNavigator.getInstance().goToReportMessageEmail(view.getContext(), encouragement.getMessage(), encouragement.getUserId());
    }

    /**
     * For messageId 7 and "Thanks", the body has encouragement_id 7 and an encouragement_reply
     * object whose message is "Thanks", sent as UTF-8 JSON.
     */
    protected RequestBody getMessageRequestParams(int messageId, String message) throws JSONException {
        JSONObject bodyParams = new JSONObject();
        JSONObject locationParams = new JSONObject();

        bodyParams.put("encouragement_id", messageId);
        locationParams.put("message", message);
        bodyParams.put("encouragement_reply", locationParams);

        return RequestBody.create(okhttp3.MediaType.parse("application/json; charset=utf-8"), bodyParams.toString());
    }

    /**
     * Because the map holds strings, the flag is serialized as the string "true" or "false", not a
     * JSON boolean.
     */
    private RequestBody getUpdateEncouragementStateParams(Boolean forRead) {
        Map<String, String> params = new HashMap<>();
        params.put("read", forRead.toString());
        JSONObject serializedParams = new JSONObject(params);
        return RequestBody.create(okhttp3.MediaType.parse("application/json; charset=utf-8"), serializedParams.toString());
    }

    /**
     * Runs on the io scheduler with no main-thread hop because neither callback touches the view.
     * Success is ignored and failures are only reported.
     */
    public void updateEncouragementState(Encouragement encouragementDTO) {
        RequestBody params = getUpdateEncouragementStateParams(true);
        Services.INSTANCE.getAPIv3Service(getSessionData().getCurrentCitySubdomain(), getSessionData().getUserData().getApiToken())
                .updateEncouragementState(encouragementDTO.getBeaconHolder().getBeaconId(), encouragementDTO.getId().toString(), params, getSessionData().getSessionToken())
                .subscribeOn(Schedulers.io())
                .subscribe(response -> {
                }, error -> {
                    new CrashlyticsHelper().logError(error, sessionData);
                });
    }

    @Override
    public void sendMessage(Encouragement encouragement) {
        try
        {
            // The loader is shown before the body is built, so each failure path below must hide
            // it again.
            this.view.showLoading(true);
            RequestBody requestBody = getMessageRequestParams(encouragement.getId(),encouragement.getMessage());
            String accessToken = getSessionData().getSessionToken();

            Services.INSTANCE.getAPIv3Service(getSessionData().getCurrentCitySubdomain(), getSessionData().getUserData().getApiToken())
                    .replyMessage(requestBody, accessToken)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(response -> {
                        this.view.showLoading(false);
                        // The next step is built from the presenter's own encouragement field, not
                        // from the encouragement just sent.
                        this.view.displayNextStepFragment(getStateBundle());
                    }, error -> {
                        this.view.showLoading(false);
                        ((BaseActivity) this.view).showErrorDialog(error);
                    });
        }
        catch (Exception e)
        {
            // Catches the JSONException from building the body and any other synchronous failure.
            // It hides the loader and reports the error, but unlike the async error path it shows
            // no dialog.
            Log.e(TAG, "ERRROR :" + e);
            this.view.showLoading(false);
            new CrashlyticsHelper().logError(e, sessionData);
        }
    }

    /**
     * This overload is required by SendMessageListener and does nothing here; replies go through
     * the Encouragement overload.
     */
    @Override
    public void sendMessage(String replyMessage) {
    }

    /**
     * This presenter keeps no step state, so it always reports 0, and setCurrentStep ignores its
     * argument.
     */
    @Override
    public int getCurrentStep() {
        return 0;
    }

    @Override
    public void setCurrentStep(int currentStep) {
    }

    @Override
    public void setShowName(boolean withName) {
        // This presenter does not change whether the name is shown.
    }

    /**
     * Replaces the encouragement used by every later getStateBundle call, including the receiver
     * name fallback.
     */
    public void setEncouragement(Encouragement encouragement) {
        this.encouragement = encouragement;
    }
}
