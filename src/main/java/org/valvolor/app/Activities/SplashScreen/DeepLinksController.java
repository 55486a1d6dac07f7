/*
 * Routes an incoming link URI to a single app screen. handleData reads the URI host, the path
 * segments and an optional notificationID query parameter. It tests the host against a chain of
 * string resources and calls the first handler that matches, or opens the community news feed when
 * none does. Each handler navigates through AppNavigator, dismisses the notification that carried
 * the link and finishes the activity passed in. Handlers that need a beacon holder first fetch it
 * from the API off the main thread, act in the main-thread callback and store each subscription in
 * disposables so the owning activity can dispose it.
 */
package org.valvolor.app.Activities.SplashScreen;

import android.app.Activity;
import android.net.Uri;
import android.util.Log;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.valvolor.Activities.History.HistoryActivity;
import org.valvolor.api.Models.BeaconHolder;
import org.valvolor.app.Activities.AppNavigator;
import org.valvolor.app.Models.GSRedemption;
import org.valvolor.app.R;
import org.valvolor.app.Utils.AppFlavorController;
import org.valvolor.app.Utils.AppNotificationManager;
import org.valvolor.app.Utils.CrashlyticsHelper;
import org.valvolor.app.Utils.Services;
import org.valvolor.app.Utils.UserSessionData;

public class DeepLinksController {

    private static final String TAG = "DEEP_LINK";

    /**
     * Built once in the constructor from the activity; supplies the tokens, city subdomain,
     * default amount and featured beacon id used by the handlers and the error logging.
     */
    UserSessionData sessionData;
    /**
     * Serves both as the source for every navigation call and as the activity that each handler
     * finishes.
     */
    Activity context;
    Uri data;

    /**
     * Package-visible so the owning activity can dispose pending requests on destroy; only the
     * message, give and redemption handlers add to it.
     */
    ArrayList<Disposable> disposables = new ArrayList<>();

    public DeepLinksController(Activity context, Uri data) {
        this.context = context;
        this.data = data;
        sessionData = new UserSessionData(context);
    }

    public void handleData() {

        Log.d(TAG,"Handling " + data.toString());

        // The route is chosen from the URI host, held here in scheme, and not from the URI scheme
        // itself.
        String scheme = getData().getHost();
        List<String> params = getData().getPathSegments();
        String notif = getData().getQueryParameter("notificationID");
        // The value -1 is kept when the parameter is missing or empty. Otherwise the text must
        // parse as an int: for example, "42" gives 42, and non-numeric text makes parseInt throw
        // out of handleData.
        int notificationId = -1;
        if(notif != null && !notif.isEmpty()) {
            notificationId = Integer.parseInt(notif);
        }

        // Hosts are tested in this order and only the first match runs. Each check calls equals on
        // the resource string, so a null host matches nothing and falls through to the news feed.
        if(isMessageHost(scheme)) {
            handleMessageDeepLink(params, notificationId);
        } else if(isGiveHost(scheme)) {
            handleGiveDeepLink(params, notificationId);
        } else if(isTouchpointHost(scheme)) {
            handleTouchpointDeepLink(params, notificationId);
        } else if(isSearch(scheme)) {
            handleSearchDeepling(notificationId);
        } else if (isDonationHistory(scheme)) {
            handleDonationHistoryHost(notificationId);
        } else if (isPeopleMetHost(scheme)) {
            handlePeopleMetHost(notificationId);
        } else if(isIntakeHost(scheme)) {
            handleIntakeHost(notificationId);
        } else if(isShare(scheme)) {
            handleShareDeepLink(params, notificationId);
        } else if(monthlyGivingPromotion(scheme)) {
            handleMonthlyGivingPromotion(params, notificationId);
        } else if(isSupport(scheme)) {
            handleSupportHost(notificationId);
        } else if(isProfileHost(scheme)) {
            handleProfileDeepLink(params, notificationId);
        } else if(isRedemptionHost(scheme)) {
            handleRedemptionDeepLink(params, notificationId);
        } else if(isSettingsHost(scheme)) {
            handleSettingsDeepLink(params, notificationId);
        } else {
            AppNavigator.getInstance().goToCommunityNewsFeed(context);
            context.finish();
        }


    }

    private void handleSupportHost(int notificationId) {
        AppNavigator.getInstance().goToSupportEmail(context);
        AppNotificationManager.INSTANCE.dismiss(context, notificationId);
        context.finish();
    }

    private boolean isSupport(String scheme) {
        return context.getResources().getString(R.string.dpl_support).equals(scheme);
    }

    private boolean monthlyGivingPromotion(String scheme) {
        return context.getResources().getString(R.string.dpl_monthlygivingpromotion).equals(scheme);
    }

    /**
     * With no path segments, the featured holder beacon id stored in the session is announced.
     * Otherwise the first segment is taken as the beacon id and any further segments are ignored.
     */
    private void handleMonthlyGivingPromotion(List<String> params, int notificationId) {
        if(params.isEmpty()) {
            AppNavigator.getInstance().showAnouncement(context,
                    sessionData.getFeaturedHolderBeaconId());
            AppNotificationManager.INSTANCE.dismiss(context, notificationId);
            context.finish();
        } else {
            String beaconId = params.get(0);
            AppNavigator.getInstance().showAnouncement(context, beaconId);
            AppNotificationManager.INSTANCE.dismiss(context, notificationId);
            context.finish();
        }
    }


    public Uri getData() {
        return data;
    }

    public void setData(Uri data) {
        this.data = data;
    }

    private boolean isProfileHost(String scheme) {
        return context.getResources().getString(R.string.dpl_profile_host).equals(scheme);
    }
    /**
     * Requires at least one path segment, which is used as the beacon id; false is passed as given
     * for goToProfile's third argument.
     */
    private void handleProfileDeepLink(List<String> params, int notificationId) {
        String beaconId = params.get(0);
        AppNavigator.getInstance().goToProfile(context, beaconId,false);
        AppNotificationManager.INSTANCE.dismiss(context, notificationId);
        context.finish();
    }

    private boolean isMessageHost(String scheme) {
        return context.getResources().getString(R.string.dpl_message_host).equals(scheme);
    }
    private void handleMessageDeepLink(List<String> params, int notificationId) {
        // A link with no segments dismisses the notification and closes without making a request.
        if(params.isEmpty()) {
            AppNotificationManager.INSTANCE.dismiss(context, notificationId);
            context.finish();
            return;
        }
        String beaconId = params.get(0);
        // The fetch runs on a new thread and the result is delivered on the main thread, so
        // navigation and finish() happen on the UI thread. The error consumer also dismisses and
        // finishes, so a failed request still closes the activity.
        Disposable sub = getHolder(beaconId)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BeaconHolder>() {
            @Override
            public void accept(BeaconHolder holder) throws Exception {
                AppNavigator.getInstance().goToChatThreadActivity(context, holder);
                AppNotificationManager.INSTANCE.dismiss(context, notificationId);
                context.finish();
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                new CrashlyticsHelper().logError(throwable, sessionData);
                AppNotificationManager.INSTANCE.dismiss(context, notificationId);
                context.finish();
            }
        });

        // The subscription is kept so the owning activity can dispose it in onDestroy if the
        // request is still pending.
        disposables.add(sub);
    }

    private boolean isGiveHost(String scheme) {
        return context.getResources().getString(R.string.dpl_give_host).equals(scheme);
    }
    private void handleGiveDeepLink(List<String> params, int notificationId) {

        // The try covers reading the first segment and building the request. An empty segment list
        // throws here, and the catch logs the error and finishes without dismissing the
        // notification. Errors from the request itself arrive in the error consumer instead.
        try {
            String beaconId = params.get(0);
            Disposable sub = getHolder(beaconId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<BeaconHolder>() {
                        @Override
                        public void accept(BeaconHolder holder) throws Exception {

                            // Opens checkout for the fetched holder, prefilled with the session's
                            // default amount; false is passed as given for the last argument.
                            AppNavigator.getInstance()
                                    .goToCheckout(context, holder,
                                            sessionData.getDefaultAmount(),false);
                            AppNotificationManager.INSTANCE.dismiss(context, notificationId);
                            context.finish();
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            Log.e(TAG, "",throwable);
                            new CrashlyticsHelper().logError(throwable, sessionData);
                            AppNotificationManager.INSTANCE.dismiss(context, notificationId);
                            context.finish();
                        }
                    });

            disposables.add(sub);

        } catch (Exception e) {
            Log.e(TAG, "", e);
            new CrashlyticsHelper().logError(e, sessionData);
            context.finish();
        }
    }

    private boolean isTouchpointHost(String scheme) {
        return context.getResources().getString(R.string.dpl_touchpoint_host).equals(scheme);
    }
    private void handleTouchpointDeepLink(List<String> params, int notificationId) {
        try {
            // The first segment must parse as an int touchpoint id: for example, "17" gives 17. A
            // missing segment or non-numeric text lands in the catch, which logs the error,
            // dismisses the notification and closes without navigating.
            int touchpointId = Integer.parseInt(params.get(0));
            AppNavigator.getInstance().goToTouchpoint(context, touchpointId);
            AppNotificationManager.INSTANCE.dismiss(context, notificationId);
            context.finish();
        } catch (Exception e) {
            UserSessionData sessionData = new UserSessionData(context);

            new CrashlyticsHelper().logError(e, sessionData);
            AppNotificationManager.INSTANCE.dismiss(context, notificationId);
            context.finish();
        }
    }

    private boolean isShare(String scheme) {
        return context.getResources().getString(R.string.dpl_share_host).equals(scheme);
    }
    /**
     * Share links open no screen; the handler only dismisses the notification and closes, and the
     * path segments are not read.
     */
    private void handleShareDeepLink(List<String> params, int notificationId) {
        AppNotificationManager.INSTANCE.dismiss(context, notificationId);
        context.finish();
    }

    private boolean isSearch(String scheme) {
        return context.getResources().getString(R.string.dpl_search_host).equals(scheme);
    }
    private void handleSearchDeepling(int notificationId) {
        AppNavigator.getInstance().goToSearch(context);
        context.finish();
        AppNotificationManager.INSTANCE.dismiss(context, notificationId);
        context.finish();
    }

    private boolean isDonationHistory(String scheme) {
        return context.getResources().getString(R.string.dpl_donationhistory_host).equals(scheme);
    }
    /**
     * The history user type comes from the app flavor: CITYGOER for the citygoer flavor and
     * PARTNER for any other. The 0 passed to goToHistory is the only value that differs from
     * handlePeopleMetHost, which passes 1.
     */
    private void handleDonationHistoryHost(int notificationId) {
        HistoryActivity.UserType p;
        if(AppFlavorController.getInstance().getFlavorType() == AppFlavorController.AppFlavor.CITYGOER) {
            p = HistoryActivity.UserType.CITYGOER;
        } else {
            p = HistoryActivity.UserType.PARTNER;
        }

        AppNavigator.getInstance().goToHistory(context, new UserSessionData(context), p, Integer.valueOf(0));
        AppNotificationManager.INSTANCE.dismiss(context, notificationId);
        context.finish();
    }

    private boolean isPeopleMetHost(String scheme) {
        return context.getResources().getString(R.string.dpl_peoplemet_host).equals(scheme);
    }
    private void handlePeopleMetHost(int notificationId) {

        HistoryActivity.UserType p;

        if(AppFlavorController.getInstance().getFlavorType() == AppFlavorController.AppFlavor.CITYGOER) {
            p = HistoryActivity.UserType.CITYGOER;
        } else {
            p = HistoryActivity.UserType.PARTNER;
        }

        AppNavigator.getInstance().goToHistory(context, new UserSessionData(context), p, Integer.valueOf(1));
        AppNotificationManager.INSTANCE.dismiss(context, notificationId);
        context.finish();
    }

    private boolean isIntakeHost(String scheme) {
        return context.getResources().getString(R.string.dpl_intake_host).equals(scheme);
    }
    private void handleIntakeHost(int notificationId) {
        AppNavigator.getInstance().goToIntakeActivity(context);
        AppNotificationManager.INSTANCE.dismiss(context, notificationId);
        context.finish();
    }


    /**
     * Builds the v3 API service for the session's current city subdomain and API token, then
     * requests the holder for beaconId with the session token and the profile stages. The callers
     * choose the threads for the request and the result.
     */
    private Observable<BeaconHolder> getHolder(String beaconId) {
        return Services.INSTANCE.getAPIv3Service(
                getSessionData().getCurrentCitySubdomain(),
                getSessionData().getUserData().getApiToken())
                .getBeaconHolder(beaconId, getSessionData().getSessionToken(),
                        BeaconHolder.profileStages());
    }

    private UserSessionData getSessionData() {
        return sessionData;
    }

    private boolean isRedemptionHost(String scheme) {
        return context.getResources().getString(R.string.dpl_redemption).equals(scheme);
    }
    /**
     * Needs at least three path segments: segment 0 is the beacon id and segment 2 is the
     * organization name, while segment 1 is never read. With fewer segments, get throws before any
     * request is made.
     */
    private void handleRedemptionDeepLink(List<String> params, final int notificationId) {
        String beaconId = params.get(0);
        final String orgName = params.get(2);

        Disposable sub = getHolder(beaconId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BeaconHolder>() {
                    @Override
                    public void accept(BeaconHolder beaconHolder) throws Exception {

                        // The redemption is built from the beacon id in the fetched holder, not
                        // from the id in the link.
                        AppNavigator.getInstance()
                                .goToRedemptionMomentum(context, beaconHolder,
                                        new GSRedemption(beaconHolder.getBeaconId(), orgName));
                        AppNotificationManager.INSTANCE.dismiss(context, notificationId);
                        context.finish();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {

                        new CrashlyticsHelper().logError(throwable, sessionData);
                        AppNotificationManager.INSTANCE.dismiss(context, notificationId);
                        context.finish();
                    }
                });

        disposables.add(sub);
    }


    private boolean isSettingsHost(String scheme) {
        return context.getResources().getString(R.string.dpl_settings_host).equals(scheme);
    }
    /**
     * Settings links open the settings screen whatever their path segments are.
     */
    private void handleSettingsDeepLink(List<String> params, int notificationId) {
        AppNavigator.getInstance().goToSettings(context);
        AppNotificationManager.INSTANCE.dismiss(context, notificationId);
        context.finish();
    }

}
