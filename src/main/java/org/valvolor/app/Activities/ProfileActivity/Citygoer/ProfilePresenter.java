/*
 * Drives a beacon holder's profile screen. It works out which holder to show from the intent
 * extras or the deep-link URI, fetches that holder and its latest touchpoint, renders it, then
 * loads up to six timeline items and the user's payment subscription for that holder. Network
 * calls run on io or new threads, and results arrive on the Android main thread, where the shared
 * fields profile, subscription and donationType are updated. The giving section is drawn through a
 * cast to ProfileActivity, so the view passed in must be that activity. getState and setState
 * carry these fields through a Bundle so a recreated screen can redraw without refetching.
 */
package org.valvolor.app.Activities.ProfileActivity.Citygoer;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.valvolor.api.APIService;
import org.valvolor.api.Models.BeaconHolder;
import org.valvolor.api.Models.PaymentSubscription;
import org.valvolor.api.Models.PaymentSubscriptionsWrapper;
import org.valvolor.api.Models.TimelineItem;
import org.valvolor.api.Models.TimelineWrapper;
import org.valvolor.app.Activities.AppNavigator;
import org.valvolor.app.Activities.BasePresenter;
import org.valvolor.app.Activities.ProfileActivity.ProfileView;
import org.valvolor.app.Models.GSRedemption;
import org.valvolor.app.Utils.AppFlavorController;
import org.valvolor.app.Utils.Services;
import org.valvolor.app.Utils.UserSessionData;

public class ProfilePresenter implements BasePresenter {

    protected final ProfileView profileView;
    protected final APIService apiService;
    /**
     * Starts at the session's default amount and is saved and restored with the rest of the state.
     */
    protected float donationAmount;
    /**
     * Null until the first fetch succeeds or a saved state restores it. Both the timeline callback
     * and the giving section read it without a null check.
     */
    public BeaconHolder profile;
    /**
     * Holds either the first server subscription matching this holder or a placeholder whose id is
     * -1, which marks that no subscription exists.
     */
    protected PaymentSubscription subscription;
    protected Intent intent;
    /**
     * Never null: the constructor falls back to an empty Bundle, so lookups such as getString and
     * getParcelable here need no null guard.
     */
    protected Bundle params;
    protected boolean isProfileNearby;
    /**
     * Defaults to true. It turns false when a matching subscription is found, and back to true
     * after a cancel or a refreshing present call.
     */
    protected boolean donationType = true;
    protected Map<Float, String> valuesLabels;
    /**
     * Every subscription this presenter starts is appended here. Nothing in this class removes
     * entries.
     */
    protected List<Disposable> disposables = new ArrayList<>();

    public static final String TAG = "PROFILE";
    public static final String BEACON_ID = "BEACON_ID";
    public static final String BEACON_HOLDER_EXTRA = "BEACON_HOLDER_EXTRA";
    public static final String BEACON_HOLDER_TIMELINE_EXTRA = "BEACON_HOLDER_TIMELINE_EXTRA";
    public static final String BEACON_HOLDER_NEARBY_EXTRA = "BEACON_HOLDER_NEARBY_EXTRA";
    public static final String IS_NEARBY_EXTRA = "IS_NEARBY_EXTRA";
    public static final String DONATION_TYPE_EXTRA = "DONATION_TYPE_EXTRA";
    public static final String DONATION_AMOUNT_EXTRA = "DONATION_AMOUNT_EXTRA";
    public static final String SUBSCRIPTION_EXTRA = "SUBSCRIPTION_EXTRA";
    public static final int RELOAD_PROFILE_RESULT_CODE = 2;
    public static final int IGNORE_RELOAD_PROFILE_RESULT_CODE = 3;
    public static final int TOUCHPOINT_FORM_REQUEST_CODE = 1;
    public static final int RELOAD_MESSAGES_REQUEST_CODE = 4;
    public static final int RELOAD_PROFILE_REQUEST_CODE = 5;
    public static final int SDOH_COMPLETE_REQUEST_CODE = 6;

    public static final String PRESENTER_STATE = "PRESENTER_STATE";

    public ProfilePresenter(final ProfileView profileView, Intent intent) {
        this.profileView = profileView;
        // Built once for the presenter, from the current city subdomain and the user's API token.
        // The fetch methods below build a fresh service from the same session values on each call
        // instead of reusing this field.
        this.apiService = Services.INSTANCE.getAPIv3Service(getSessionData().getCurrentCitySubdomain(), getSessionData().getUserData().getApiToken());

        this.intent = intent;
        this.params =  intent.getExtras() != null ? intent.getExtras() : new Bundle();
        this.isProfileNearby = params.getBoolean(BEACON_HOLDER_NEARBY_EXTRA, false);
        this.donationAmount = getSessionData().getDefaultAmount();
    }

    @Override
    public UserSessionData getSessionData() {
        // A new UserSessionData is made on every call from the view's context, so each caller
        // reads the session's current values rather than a cached copy.
        return new UserSessionData(profileView.getViewContext());
    }

    public Bundle getState() {
        Bundle params = new Bundle();
        params.putParcelable(BEACON_HOLDER_EXTRA, profile);
        params.putFloat(DONATION_AMOUNT_EXTRA, donationAmount);
        params.putBoolean(IS_NEARBY_EXTRA, isProfileNearby);
        params.putBoolean(DONATION_TYPE_EXTRA, donationType);
        params.putParcelable(SUBSCRIPTION_EXTRA, subscription);

        // The timeline goes under its own key so setState can reattach it. The cast requires the
        // timeline list to actually be an ArrayList, or it throws ClassCastException.
        if (profile != null) {
            params.putParcelableArrayList(BEACON_HOLDER_TIMELINE_EXTRA, (ArrayList<? extends Parcelable>) profile.getTimeline());
        }

        return params;
    }

    /**
     * Restores the fields written by getState, puts the separately saved timeline back on the
     * profile, then renders the profile and the giving section without any network request, or
     * loads them when no profile was saved.
     */
    public void setState(Bundle params) {
        this.profile = params.getParcelable(BEACON_HOLDER_EXTRA);
        this.donationAmount = params.getFloat(DONATION_AMOUNT_EXTRA);
        this.isProfileNearby = params.getBoolean(IS_NEARBY_EXTRA);
        this.donationType = params.getBoolean(DONATION_TYPE_EXTRA);
        this.subscription = params.getParcelable(SUBSCRIPTION_EXTRA);
        // Stays null when the profile was null at save time, because getState only writes the
        // timeline alongside a profile.
        ArrayList<TimelineItem> items = params.getParcelableArrayList(BEACON_HOLDER_TIMELINE_EXTRA);

        if (profile == null) {
            present();
            return;
        }
        profile.setTimeline(items);
        profileView.render(profile);
        ((ProfileActivity) profileView).displayGivingSection(profile, subscription);
    }

    public void present(final boolean refresh) {
        // A true refresh forces donationType to true. A false refresh keeps whatever value it
        // already had.
        this.donationType = refresh ? refresh : donationType;
        Disposable disposable = fetchHolderWithTouchpoint(refresh)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BeaconHolder>() {
                    @Override
                    public void accept(BeaconHolder profile) throws Exception {
                        ProfilePresenter.this.profile = profile;
                        // The holder's first name is substituted into the shared conversation
                        // prompts before the render, so the view sees the personalised text.
                        populateBreakTheIceQuestion(ProfilePresenter.this.profile.getFirstName());
                        profileView.render(profile);
                        // The timeline and the giving section are started only after the holder
                        // arrives, since both need its beacon id. They run as two separate,
                        // unordered requests.
                        presentTimeline(ProfilePresenter.this.profile.getBeaconId());
                        presetGivingSection(ProfilePresenter.this.profile.getBeaconId());
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        profileView.showErrorDialog(throwable);
                    }
                });

        this.disposables.add(disposable);
    }

    public void populateBreakTheIceQuestion(String firstName) {
        // Rebuilds each prompt from its untouched template, so repeated calls never stack names.
        // For example, "Ask firstName about..." with "Alex" becomes "Ask Alex about...". The
        // prompts are static, so the last call wins across all presenters. A null name makes
        // String.replace throw.
        for ( int i = 0; i < breakTheIcePhrases.length ; i++) {
            breakTheIcePhrases[i] = breakTheIceTemplates[i].replace("firstName", firstName );
        }
    };

    @Override
    public void present() {
        present(false);
    }

    private String getBeaconIdFromBundles() {
        // An explicit BEACON_ID extra takes priority over the deep-link URI.
        String beaconId = params.getString(BEACON_ID);
        if (beaconId != null) {
            return beaconId;
        }
        Uri uri = intent.getData();
        if (uri != null) {
            List<String> params = uri.getPathSegments();
            // Uses the third path segment. For a path such as /a/b/XYZ, the segments are [a, b,
            // XYZ] and the id is XYZ. The URI must therefore have at least three segments.
            beaconId = params.get(2);
        }
        return beaconId;
    }

    private ArrayList<String> getProfileStages() {
        ArrayList<String> stages = new ArrayList<>();
        // The partner flavor may also see exited, draft and template holders. Every other flavor
        // sees only live holders and those needing review.
        if (AppFlavorController.getInstance().getFlavorType() == AppFlavorController.AppFlavor.PARTNER) {
            stages.add("LIVE");
            stages.add("EXITED");
            stages.add("DRAFT");
            stages.add("NEEDS_REVIEW");
            stages.add("TEMPLATE");
        } else {
            stages.add("LIVE");
            stages.add("NEEDS_REVIEW");
        }

        return stages;
    }

    protected Observable<BeaconHolder> fetchBeaconHolder(final boolean refresh) {
        // Picks the beacon id in three steps. A refresh with a loaded profile reuses the current
        // profile's id. Otherwise a holder passed as an extra supplies its id. Otherwise the id
        // comes from the BEACON_ID extra or the URI.
        if (refresh && profile != null) {
            return Services.INSTANCE.getAPIv3Service(getSessionData().getCurrentCitySubdomain(),
                    getSessionData().getUserData().getApiToken())
                    .getBeaconHolder(profile.getBeaconId(), getSessionData().getSessionToken(), getProfileStages());
        } else {
            String beaconId = getBeaconIdFromBundles();
            BeaconHolder profile = params.getParcelable(BEACON_HOLDER_EXTRA);
            if (profile != null) {
                return Services.INSTANCE.getAPIv3Service(getSessionData().getCurrentCitySubdomain(),
                        getSessionData().getUserData().getApiToken())
                        .getBeaconHolder(profile.getBeaconId(), getSessionData().getSessionToken(), getProfileStages());
            } else {
                return Services.INSTANCE.getAPIv3Service(getSessionData().getCurrentCitySubdomain(),
                        getSessionData().getUserData().getApiToken())
                        .getBeaconHolder(beaconId, getSessionData().getSessionToken(), getProfileStages());
            }
        }
    }

    private Observable<BeaconHolder> fetchHolderWithTouchpoint(final boolean refresh) {
        return fetchBeaconHolder(refresh)
                .subscribeOn(Schedulers.io())
                .flatMap(holder -> {
                    // A negative last-touchpoint id means the holder has none, so it is passed
                    // through unchanged and no second request is made.
                    if (holder.getLastTouchpointId() < 0) {
                        return Observable.just(holder);
                    }

                    String baseUrl = getSessionData().getCurrentCitySubdomain();
                    String apiToken = getSessionData().getUserData().getApiToken();
                    return Services.INSTANCE.getAPIv3Service(baseUrl, apiToken)
                            .getTouchpoint(holder.getLastTouchpointId())
                            .subscribeOn(Schedulers.io())
                            .flatMap(touchpoint -> {
                                // Attaches the fetched touchpoint to the same holder object, so
                                // the holder is emitted only once its touchpoint is set.
                                holder.setLastTouchpoint(touchpoint);
                                return Observable.just(holder);
                            });
                });
    }

    private void presentTimeline(String beaconId) {
        Disposable disposable = getTimeline(beaconId)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(new Function<TimelineWrapper, ObservableSource<TimelineItem>>() {
                    @Override
                    public ObservableSource<TimelineItem> apply(TimelineWrapper timelineWrapper) throws Exception {
                        // A null wrapper becomes an empty list, which reduces to an empty timeline
                        // rather than an error.
                        List<TimelineItem> timelineWrappers = timelineWrapper != null ? timelineWrapper.getTimeline() : new ArrayList<>();
                        return Observable.fromIterable(timelineWrappers);
                    }
                })
                .take(6)
                .reduce(new ArrayList<TimelineItem>(), new BiFunction<ArrayList<TimelineItem>, Object, ArrayList<TimelineItem>>() {
                    @Override
                    public ArrayList<TimelineItem> apply(ArrayList<TimelineItem> timelineItems, Object o) throws Exception {
                        timelineItems.add((TimelineItem) o);
                        return timelineItems;
                    }
                })
                .subscribe(new Consumer<ArrayList<TimelineItem>>() {
                    @Override
                    public void accept(ArrayList<TimelineItem> timeline) throws Exception {
                        // Replaces the timeline on the current profile field only. This callback
                        // does not re-render the view.
                        profile.setTimeline(timeline);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        profileView.showErrorDialog(throwable);
                    }
                });

        this.disposables.add(disposable);
    }

    private void presetGivingSection(final String beaconID) {
        Disposable disposable = getPaymentSubscriptions(getSessionData().getSessionToken())
                .subscribeOn(Schedulers.newThread())
                .flatMap(new Function<PaymentSubscriptionsWrapper, ObservableSource<PaymentSubscription>>() {
                    @Override
                    public ObservableSource<PaymentSubscription> apply(PaymentSubscriptionsWrapper paymentSubscriptionsWrapper) throws Exception {
                        // The endpoint returns every subscription for the session user, so the
                        // filter below narrows them to this holder.
                        return Observable.fromIterable(paymentSubscriptionsWrapper.getPaymentSubscriptions());
                    }
                })
                .filter(new Predicate<PaymentSubscription>() {
                    @Override
                    public boolean test(PaymentSubscription paymentSubscription) throws Exception {
                        return paymentSubscription.getBeaconId().equals(beaconID);
                    }
                })
                .reduce(new ArrayList<PaymentSubscription>(), new BiFunction<ArrayList<PaymentSubscription>, PaymentSubscription, ArrayList<PaymentSubscription>>() {
                    @Override
                    public ArrayList<PaymentSubscription> apply(ArrayList<PaymentSubscription> paymentSubscriptions, PaymentSubscription paymentSubscription) throws Exception {
                        paymentSubscriptions.add(paymentSubscription);
                        return paymentSubscriptions;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ArrayList<PaymentSubscription>>() {
                    @Override
                    public void accept(ArrayList<PaymentSubscription> result) throws Exception {
                        // Only the first matching subscription is used when several share this
                        // beacon id.
                        if (!result.isEmpty()) {
                            setDonationType(false);
                            subscription = result.get(0);
                            donationType = false;
                            ((ProfileActivity) profileView).displayGivingSection(profile, subscription);
                        } else {
                            // A placeholder with id -1 stands for "no subscription", and
                            // displayGivingSection receives it in place of null.
                            subscription = new PaymentSubscription();
                            subscription.setId(-1);
                            ((ProfileActivity) profileView).displayGivingSection(profile, subscription);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        profileView.showErrorDialog(throwable);
                    }
                });

        this.disposables.add(disposable);
    }

    /**
     * Kept protected and separate so subclasses can swap the timeline source. presentTimeline is
     * its only caller here.
     */
    protected Observable<TimelineWrapper> getTimeline(String beaconID) {
        return Services.INSTANCE.getAPIv3Service(getSessionData().getCurrentCitySubdomain(),
                getSessionData().getUserData().getApiToken())
                .getHolderTimeline(beaconID, getSessionData().getSessionToken());
    }

    protected Observable<PaymentSubscriptionsWrapper> getPaymentSubscriptions(String sessionToken) {
        return Services.INSTANCE.getAPIv3Service(getSessionData().getCurrentCitySubdomain(),
                getSessionData().getUserData().getApiToken())
                .getPaymentSubscriptions(sessionToken);
    }

    /**
     * This array is shared by every presenter and is rewritten in place by
     * populateBreakTheIceQuestion. Each entry contains the literal token firstName, which that
     * method replaces.
     */
    public static final String[] breakTheIcePhrases = new String[]{
            "Ask firstName their favorite ice cream (bonus: go grab some for you and them).",
            "Ask firstName where they want their goToNextStep vacation to be.",
            "Ask firstName about someone who's influenced their life.",
            "Ask firstName about a unique experience they've had in the last month.",
            "Ask firstName where they want to be in 12 months.",
            "Ask firstName about all the places they grew up."
    };
    /**
     * Static initializers run in textual order, so this clone is taken while the phrases still
     * hold the raw firstName token. It is the pristine source for every later substitution.
     */
    private static final String[] breakTheIceTemplates = breakTheIcePhrases.clone();
    /**
     * Ten preset amounts, in dollars going by the accompanying labels, listed in ascending order.
     */
    public static final Float[] fixedDonationValues = new Float[]{
            3.00f, 5.00f, 10.00f, 20.00f,
            25.00f, 50.00f, 75.00f, 100.00f,
            200.00f, 250.00f
    };

    public boolean isRecurringGiving() {
        return donationType;
    }

    public BeaconHolder getProfile() {
        return profile;
    }

    public float getDonationAmount() {
        return donationAmount;
    }

    public void setDonationAmount(float donationAmount) {
        this.donationAmount = donationAmount;
    }

    public void goToTimelineItemView(TimelineItem e) {
        // Only three event types lead anywhere. Any other event type, including an unmatched
        // string, does nothing.
        switch(e.getEventType()) {
            case "donation":
                // Donation receipts open only for the signed-in user's own donations and only when
                // getPaymentType is true. All other donations return without navigating.
                if (e.getUserId() != getSessionData().getUserID())
                    return;

                if (!e.getPaymentType())
                    return;

                AppNavigator.getInstance().goToReceiptActivity(profileView.getViewContext(), e.parseToPayment(), "DONATION_PAYMENT", false);
                break;
            case "touchpoint":
                AppNavigator.getInstance().gotToTouchpointDisplay(profileView.getViewContext(), e.parseToTouchpoint());
                break;
            case "redemption" :
                // A redemption item opens the redemption screen with the current profile and a
                // GSRedemption built from the item's beacon id and organization name.
                AppNavigator.getInstance().goToRedemptionMomentum(profileView.getViewContext(), profile, new GSRedemption(
                        e.getBeaconId(),
                        e.getOrganizationName()
                ));
        }
    }


    /**
     * Format strings meant to take two arguments: %1$s for the amount and %2$s for a name.
     */
    private static final String[] fixDonationsLabels = new String[]{
            "<b>$%1$s</b> can help %2$s enjoy a cup of coffee",
            "<b>$%1$s</b> can help %2$s make a round-trip on the bus or train",
            "<b>$%1$s</b> can help %2$s keep warm with a hat and gloves",
            "<b>$%1$s</b> can help %2$s pay for a needed haircut or medication",
            "<b>$%1$s</b> can help %2$s purchase a week's worth of groceries",
            "<b>$%1$s</b> can help %2$s attain clothes needed for an interview",
            "<b>$%1$s</b> can help %2$s spend one night in a hotel bed",
            "<b>$%1$s</b> can help %2$s keep their cellphone on for two months",
            "<b>$%1$s</b> can help %2$ store their belongings for 3-4 months",
            "<b>$%1$s</b> can help %2$ put a deposit down on an apartment"
    };

    public void setDonationType(boolean  donationType) {
        this.donationType = donationType;
    }

    public PaymentSubscription getSubscription() {
        return subscription;
    }

    /**
     * On success, the stored subscription is swapped for the id -1 placeholder and donationType is
     * set back to true, so the giving section redraws as though no subscription existed.
     */
    public void cancelSubscription(final PaymentSubscription currentSubscription) {
        Disposable disposable = Services.INSTANCE.getAPIv3Service(
                getSessionData().getCurrentCitySubdomain(),
                getSessionData().getUserData().getApiToken()
        )
                .deleteSubscription(
                        currentSubscription.getId(),
                        getSessionData().getSessionToken()
                )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        PaymentSubscription noSubscription = new PaymentSubscription();
                        noSubscription.setId(-1);
                        subscription = noSubscription;
                        setDonationType(true);
                        ((ProfileActivity) profileView).displayGivingSection(profile, noSubscription);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        profileView.showErrorDialog(throwable);
                    }
                });

        this.disposables.add(disposable);
    }

    public void changeMonthlyGiving(final PaymentSubscription updatedSubscription) {
        // The update request sends the subscription inside a wrapper, and the response arrives in
        // the same wrapper type.
        PaymentSubscriptionsWrapper wrapper = new PaymentSubscriptionsWrapper();
        wrapper.setPaymentSubscription(updatedSubscription);
        Disposable disposable = Services.INSTANCE.getAPIv3Service(
                getSessionData().getCurrentCitySubdomain(),
                getSessionData().getUserData().getApiToken()
        )
                .updateSubscription(
                        updatedSubscription.getId(),
                        getSessionData().getSessionToken(),
                        wrapper
                )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<PaymentSubscriptionsWrapper>() {
                    @Override
                    public void accept(PaymentSubscriptionsWrapper result) throws Exception {
                        // The server's returned subscription replaces the local one, so any fields
                        // the server adjusted are shown rather than the values sent.
                        subscription = result.getPaymentSubscription();
                        ((ProfileActivity) profileView).displayGivingSection(profile, subscription);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        profileView.showErrorDialog(throwable);
                    }
                });

        this.disposables.add(disposable);
    }

    public void redirectToReplacementBeacon () {
        // Uses the currently loaded profile, which is null if nothing has been fetched or restored
        // yet.
        AppNavigator.getInstance().goToReplacementBeacon(profileView.getViewContext(), getProfile());
    }
}
