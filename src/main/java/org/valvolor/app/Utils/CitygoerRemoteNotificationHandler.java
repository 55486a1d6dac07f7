/*
 * Turns a remote push message's title, message and JSON payload into local notifications. The
 * constructor copies those fields and the user session into the base handler. handleNotification
 * then switches on the notification type and calls one handler. That handler either builds a
 * notification at once from the payload, or first fetches data from the API on a background thread
 * and shows the notification when the data arrives. The touchpoint and encouragement-reply
 * handlers keep their subscriptions in a shared list so disposeObservables can cancel them, and
 * exceptions are caught and logged at each level rather than thrown to the caller.
 */
package org.valvolor.app.Utils;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.valvolor.api.APIService;
import org.valvolor.api.Models.BeaconHolder;
import org.valvolor.api.Models.ReplyWrapper;
import org.valvolor.api.Models.Touchpoint;
import org.valvolor.api.Models.TouchpointsApiResponse;
import org.valvolor.api.Models.UserHolder;
import org.valvolor.app.Activities.AppNavigator;
import org.valvolor.app.Models.GSRedemption;
import org.valvolor.utils.RemoteNotificationHandler;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.HttpException;

public class CitygoerRemoteNotificationHandler extends RemoteNotificationHandler {

    private static final String TAG = "NOTIFICATION_HANDLER";
    /**
     * Map keys that carry the two zipped API results from the zip function to onNext.
     */
    private static final String BEACON_HOLDER_KEY = "BEACON_HOLDER_KEY";
    private static final String TOUCHPOINT_KEY = "TOUCHPOINT_KEY";

    /**
     * Subscriptions from the async handlers. disposeObservables disposes each one, and disposed
     * entries stay in the list, where a second dispose call has no effect.
     */
    ArrayList<Disposable> disposables = new ArrayList<>();

    public CitygoerRemoteNotificationHandler(Context context, Map<String, String> data) {

        UserSessionData sessionData = new UserSessionData(context);

        // The setters run in order, so a JSONException from setPayload skips setmUserSessionData.
        // The error goes to the crash log and the handler is left partly set up.
        try {
            this.setContext(context);
            this.setTitle(data.get("title"));
            this.setMessage(data.get("message"));
            this.setPayload(data.get("payload"));
            this.setmUserSessionData(sessionData);
        } catch (JSONException ex) {
            CrashlyticsHelper crashlyticsHelper = new CrashlyticsHelper();
            crashlyticsHelper.logError(ex, sessionData);
        }
    }

    @Override
    public void handleNotification() {
        try {
            Log.d(TAG, "Handle Remote Notification...");
            // Each type maps to exactly one handler, and MESSAGE and TEAM both open the team page.
            // Any exception lands in the catch below and is only logged, whether it is a
            // JSONException from a missing payload key or a NullPointerException when
            // getNotificationValue returns null.
            switch (getNotificationValue()){
                case REDEMPTION:
                    Log.d(TAG, "Handle Remote REDEMPTION Notification...");
                    handleRedemptionNotification();
                    break;
                case TOUCHPOINT:
                    Log.d(TAG, "Handle Remote TOUCHPOINT Notification...");
                    handleTouchpointNotification();
                    break;
                case MESSAGE:
                    Log.d(TAG, "Handle Remote MESSAGE Notification...");
                    handleTeamPage();
                    break;
                case BEACON_HOLDER:
                    Log.d(TAG, "Handle Remote MESSAGE Notification...");
                    handleBeaconHolderNotification();
                    break;
                case PROFILE:
                    handleProfilePage();
                    break;
                case TEAM:
                    handleTeamPage();
                    break;
                case THREAD:
                    handleChatThreadListNotification();
                    break;
                case NEWS_FEED:
                    handleNewsFeedPage();
                    break;
                case ENCOURAGEMENT_REPLY:
                    Log.d(TAG, "Handle encouragement notification...");
                    handleEncouragementReplyNotification();
                    break;
                case UNKNOWN:
                    Log.d(TAG, "Handle Remote UNKNOWN Notification...");
                    handleGenericNotification();
                    break;
            }
        } catch (Exception ex) {
            Log.d(TAG, "Could not parse JSON From Notification", ex);
        }
    }

    @Override
    protected void handleRedemptionNotification() throws JSONException {
        // beacon_id comes from the nested beacon_holder object, while organization_name and
        // service_description are top-level payload keys. Any missing required key throws
        // JSONException up to handleNotification.
        JSONObject beacomHolderJoIn = getPayload().getJSONObject("beacon_holder");
        String beaconId = beacomHolderJoIn.getString("beacon_id");
        String organizationName = getPayload().getString("organization_name");
        // This becomes true only when service_description is present, not JSON null, and non-blank
        // after trim. For example, "  " trims to "" and leaves it false, so the two-argument
        // GSRedemption is used.
        boolean hasServiceDescription = false;
        if (!getPayload().isNull("service_description")) {
            String serviceDesc = getPayload().getString("service_description");
            if (!serviceDesc.trim().equals(""))
                hasServiceDescription = true;
        }
        String serviceDescription = null;
        if (hasServiceDescription == true) {
            serviceDescription = getPayload().getString("service_description");
        }
        // Filled from the nested payload object alone, without an API call; getInt and getString
        // throw on any missing field.
        BeaconHolder beaconHolder = new BeaconHolder();
        beaconHolder.setId(beacomHolderJoIn.getInt("id"));
        beaconHolder.setName(beacomHolderJoIn.getString("name"));
        beaconHolder.setDescription(beacomHolderJoIn.getString("description"));
        beaconHolder.setPhoto(beacomHolderJoIn.getString("photo"));
        beaconHolder.setNotificationPhoto(beacomHolderJoIn.getString("notification_photo"));
        beaconHolder.setBeaconId(beacomHolderJoIn.getString("beacon_id"));
        GSRedemption redemption = null;
        if (hasServiceDescription)
            redemption = new GSRedemption(beaconId, organizationName, serviceDescription);
        else
            redemption = new GSRedemption(beaconId, organizationName);
        AppNotificationManager.INSTANCE.showRedemptionNotification(getContext(), beaconHolder, redemption);
    }

    @Override
    protected void handleTouchpointNotification() throws JSONException {

        // beacon_id selects the holder and beacon_holder_id selects its touchpoints. Both requests
        // need the session token and an API service for the current city subdomain.
        String beaconId = getPayload().getString("beacon_id");
        int beaconHolderId = getPayload().getInt("beacon_holder_id");

        Log.d(TAG, "Fetching touchpoint " + beaconHolderId  + " for holder " + beaconId);

        UserSessionData sessionData = new UserSessionData(getContext());
        String authToken = sessionData.getSessionToken();
        APIService apiService = Services.INSTANCE.getAPIv3Service(sessionData.getCurrentCitySubdomain(), sessionData.getUserData().getApiToken());

        Observable<BeaconHolder> beaconHolderObs = apiService
                .getBeaconHolder(beaconId, authToken, BeaconHolder.profileStages())
                .subscribeOn(Schedulers.io());


        Observable<TouchpointsApiResponse> touchPointObs = apiService
                .getBeaconHolderTouchpoints(beaconHolderId, authToken)
                .subscribeOn(Schedulers.io());

        // Both requests are subscribed on the io scheduler and run in parallel, and zip waits for
        // one item from each and pairs them. An error from either request ends the stream in
        // onError. get(0) keeps only the first touchpoint, and an empty list makes it throw, which
        // RxJava also routes to onError.
        Disposable disposable = Observable.zip(touchPointObs, beaconHolderObs, new BiFunction<TouchpointsApiResponse, BeaconHolder, Map<String, Object>>() {
            @Override
            public Map<String, Object> apply(TouchpointsApiResponse touchpointsApiResponse, BeaconHolder beaconHolder) {
                Touchpoint touchpoint = touchpointsApiResponse.getTouchpoints().get(0);
                Map map = new HashMap<String, Object>();
                map.put(TOUCHPOINT_KEY, touchpoint);
                map.put(BEACON_HOLDER_KEY, beaconHolder);
                return map;
            }
        }).subscribeWith(new DisposableObserver<Map<String, Object>>() {
            // No observeOn is applied, so this runs on an io thread.
            @Override
            public void onNext(Map<String, Object> map) {
                Touchpoint touchpoint = (Touchpoint)map.get(TOUCHPOINT_KEY);
                BeaconHolder beaconHolder = (BeaconHolder)map.get(BEACON_HOLDER_KEY);
                AppNotificationManager.INSTANCE.showTouchpointMomentumUpdate(getContext(), beaconHolder, touchpoint);
            }

            @Override
            public void onError(Throwable e) {
                Log.d(TAG, "Caching Error here...", e);
                // HTTP error responses are only logged with their code and message. Any other
                // failure goes to the crash log with the captured session data.
                if (e instanceof HttpException){
                    Log.d(TAG, "Catching http error");
                    HttpException errorResponse = (HttpException)e;
                    Log.d(TAG, "Got error code: " + errorResponse.code() + " With message: " + errorResponse.message());
                }
                else {
                    new CrashlyticsHelper().logError(e, sessionData);
                }
            }

            @Override
            public void onComplete() {
            }
        });

        // Stored so disposeObservables can cancel the in-flight requests.
        disposables.add(disposable);
    }

    @Override
    protected void handleMessageNotification() {
        String title = getTitle();
        String message = getMessage();
        AppNotificationManager.INSTANCE.showEngagementNotification(getContext(), title, message);
    }

    @Override
    protected void handleUnknownNotification() {
        // Ignores the payload and shows a fixed update prompt.
        AppNotificationManager.INSTANCE.showEngagementNotification(getContext(), "Samaritan update available", "There is an update available for Samaritan, enabling you to better support those struggling with homelessness. Please update the application through Google Play");
    }

    protected void handleChatThreadListNotification(){

        // Uses the push title and message as they are, with the chat thread list intent attached.
        Intent intent = AppNavigator.getInstance().getChatThreadListIntent(getContext());

        AppNotificationManager.INSTANCE.buildDefaultNotification(getContext(),
                getTitle(),
                getMessage(),
                intent);
    }

    protected void handleGenericNotification(){
        // Fallback for UNKNOWN types: the same default notification, targeting the home screen
        // intent.
        Intent i = AppNavigator.getInstance().getHomeIntent(getContext());
        AppNotificationManager.INSTANCE.buildDefaultNotification(getContext(), getTitle(), getMessage(), i);
    }

    private void handleBeaconHolderNotification(){

        // A missing beacon_id is caught here rather than passed up, so handleNotification never
        // sees it.
        try {
            String beaconId = getPayload().getString("beacon_id");
            AppNotificationManager.INSTANCE.showFeatureHolder(getContext(), getTitle(), getMessage(), beaconId);
        }
        catch (Exception ex){
            ex.printStackTrace();
            new CrashlyticsHelper().logError(ex);
        }
    }

    private void handleProfilePage(){
        try {
            UserSessionData sessionData = new UserSessionData(getContext());
            String token = sessionData.getSessionToken();

            APIService apiService = Services.INSTANCE.getAPIv3Service(sessionData.getCurrentCitySubdomain(), sessionData.getUserData().getApiToken());
            // The notification params are sent to getBeaconHolderFromUserId, and the returned
            // holder's member beacon id feeds the profile intent.
            Observable<UserHolder> beaconHolderObservable = apiService.getBeaconHolderFromUserId(getMNotificationParams(), token)
                    .subscribeOn(Schedulers.io());
            // Calling subscribeOn again returns a new Observable that is discarded, so this line
            // leaves the chain unchanged. The io scheduler comes from the previous statement.
            beaconHolderObservable.subscribeOn(Schedulers.io());
            beaconHolderObservable
                    .subscribe(new Observer<UserHolder>() {
                        // The Disposable is not stored, so this subscription is absent from
                        // disposables and disposeObservables cannot cancel it.
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(UserHolder userHolder) {
                            Intent i = AppNavigator.getInstance().getProfileIntent(getContext(), userHolder.getSamaritanMember().getBeaconId(), false, 0);
                            AppNotificationManager.INSTANCE.buildDefaultNotification(getContext(), getTitle(), getMessage(), i);
                        }

                        @Override
                        public void onError(Throwable e) {
                            // Failures are only logged at debug level, and no notification is
                            // shown.
                            Log.d("shit", String.valueOf(e.getMessage()), e);
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        }
        catch (Exception ex){
            ex.printStackTrace();
            new CrashlyticsHelper().logError(ex);
        }
    }

    private void handleNewsFeedPage(){
        try {
            // The notification params go straight to the navigator to build the target intent. Any
            // failure is logged and no notification is shown.
            Intent newsFeedIntent = AppNavigator.getInstance().getNewsFeedIntent(getContext(), getMNotificationParams());
            AppNotificationManager.INSTANCE.buildDefaultNotification(getContext(), getTitle(), getMessage(), newsFeedIntent);
        }
        catch (Exception ex){
            ex.printStackTrace();
            new CrashlyticsHelper().logError(ex);
        }
    }

    private void handleTeamPage(){
        try {
            // Same pattern as the news feed handler, but built with the team feed intent.
            Intent i = AppNavigator.getInstance().getTeamFeedIntent(getContext(), getMNotificationParams());
            AppNotificationManager.INSTANCE.buildDefaultNotification(getContext(), getTitle(), getMessage(), i);
        }
        catch (Exception ex){
            ex.printStackTrace();
            new CrashlyticsHelper().logError(ex);
        }
    }

    private void handleEncouragementReplyNotification() {

        UserSessionData sessionData = new UserSessionData(getContext());
        String authToken = sessionData.getSessionToken();

        try {
            // The reply id is read inside the try, so a missing encouragement_reply key is logged
            // instead of thrown.
            String id = getPayload().getJSONObject("encouragement_reply").getString("id");
            APIService apiService = Services.INSTANCE.getAPIv3Service(sessionData.getCurrentCitySubdomain(), sessionData.getUserData().getApiToken());
            // The fetch runs on io and is observed on the main thread, so the redirect call runs
            // on the main thread. Fetch errors go only to the crash log.
            Disposable disposable = apiService.getReplyMessage(id, authToken)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<ReplyWrapper>() {
                        @Override
                        public void accept(ReplyWrapper w) {
                            AppNotificationManager.INSTANCE.redirectToChatThreads(getContext(), getTitle(), getMessage(), w.getEncouragementReply().getBeaconHolder());
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable error) {
                            new CrashlyticsHelper().logError(error);
                        }
                    });
            disposables.add(disposable);
        } catch (Exception ex) {
            ex.printStackTrace();
            new CrashlyticsHelper().logError(ex);
        }
    }

    public void disposeObservables(){
        // Disposes every stored subscription; the profile request is not tracked and keeps
        // running.
        for (Disposable d: disposables){
            d.dispose();
        }
    }
}
