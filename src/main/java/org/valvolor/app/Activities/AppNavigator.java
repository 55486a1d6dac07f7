/*
 * Builds Intents for the app's screens, fills in the extras each target reads, and either starts
 * them or returns them for the caller to start. Most public methods end in start, which adds
 * FLAG_ACTIVITY_NEW_TASK for a non-Activity context, or in startForResult. startForResult falls
 * back to start when there is no request code or no Activity, and then no result is delivered.
 * Fragment and Activity variants call startActivityForResult on those objects directly. isPartner
 * picks the partner or citygoer screen for home and profile. Several extra keys are literal
 * strings or private constants here, so the receiving screens must read the same text.
 */
package org.valvolor.app.Activities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;

import androidx.fragment.app.Fragment;

import io.card.payment.CardIOActivity;

import org.valvolor.Activities.BaseAppNavigator;
import org.valvolor.Activities.History.HistoryActivity;
import org.valvolor.api.Models.BeaconHolder;
import org.valvolor.api.Models.ChatRoomRecipient;
import org.valvolor.api.Models.Encouragement;
import org.valvolor.api.Models.HolderTeam;
import org.valvolor.api.Models.Payment;
import org.valvolor.api.Models.TeamMessage;
import org.valvolor.api.Models.Template;
import org.valvolor.api.Models.Touchpoint;
import org.valvolor.app.Activities.AnouncementActivity.AnouncementActivity;
import org.valvolor.app.Activities.AnouncementActivity.AnoucementPresenter;
import org.valvolor.app.Activities.ChatThreads.ChatThreadActivity.ChatThreadActivity;
import org.valvolor.app.Activities.ChatThreads.ChatThreadSelection.ChatThreadSelectionActivity;
import org.valvolor.app.Activities.CheckoutActivity.CheckoutActivity;
import org.valvolor.app.Activities.CheckoutActivity.CheckoutViewModel;
import org.valvolor.app.Activities.CitygoerHistoryActivity.CitygoerHistoryActivity;
import org.valvolor.app.Activities.CommunityActivity.CommunityActivity;
import org.valvolor.app.Activities.DocumentsActivity.DocumentsActivity;
import org.valvolor.app.Activities.EngagementHistoryActivity.EngagementHistoryActivity;
import org.valvolor.app.Activities.GivingHistoryActivity.GivingHistoryActivity;
import org.valvolor.app.Activities.IntakeActivity.IntakeActivity;
import org.valvolor.app.Activities.LifeUpdatesActivity.LifeUpdatesActivity;
import org.valvolor.app.Activities.LifecareVisitForm.LifeCareVisitActivity;
import org.valvolor.app.Activities.LifecareVisitSummary.BeaconRenewalActivity;
import org.valvolor.app.Activities.MessageView.CitygoerMessagePresenter;
import org.valvolor.app.Activities.MessageView.MessageActivity;
import org.valvolor.app.Activities.MessageView.PartnerMessage.PartnerMessageActivity;
import org.valvolor.app.Activities.MessageView.PartnerMessage.PartnerMessagePresenter;
import org.valvolor.app.Activities.MultiplyYourImpact.ShareActivity;
import org.valvolor.app.Activities.NewsfeedV2.NewsfeedV2Activity;
import org.valvolor.app.Activities.OnBoardingProfile.OnBoardingProfileActivity;
import org.valvolor.app.Activities.OnboardingView.OnboardingActivity;
import org.valvolor.app.Activities.PermissionsActivity.PermissionsActivity;
import org.valvolor.app.Activities.ProfileActivity.Citygoer.ProfileActivity;
import org.valvolor.app.Activities.ProfileActivity.Partner.RedemptionProfileActivity;
import org.valvolor.app.Activities.ProfileHistory.ProfileHistoryActivity;
import org.valvolor.app.Activities.ProfileHistory.ProfileHistoryPresenter;
import org.valvolor.app.Activities.ReceiptActivity.ReceiptActivity;
import org.valvolor.app.Activities.ReceiptActivity.ReceiptSplashActivity;
import org.valvolor.app.Activities.RedemptionHistoryActivity.RedemptionHistoryActivity;
import org.valvolor.app.Activities.RedemptionMomentumActivity.RedemptionMomentumActivity;
import org.valvolor.app.Activities.RedemptionViews.RedemptionActivity;
import org.valvolor.app.Activities.ReplacementBeaconActivity.ReplacementBeaconActivity;
import org.valvolor.app.Activities.SDOHSurveyActivity.SDOHSurveyActivity;
import org.valvolor.app.Activities.SearchActivity.SearchActivity;
import org.valvolor.app.Activities.SettingsView.SettingsActivity;
import org.valvolor.app.Activities.SplashScreen.SplashActivity;
import org.valvolor.app.Activities.TeamChatActivity.TeamChatActivity;
import org.valvolor.app.Activities.TeamChatActivity.TeamChatCommentsActivity.TeamChatCommentsActivity;
import org.valvolor.app.Models.GSRedemption;
import org.valvolor.app.R;
import org.valvolor.app.Utils.AppFlavorController;

/**
 * Opens the app's screens with the extras each one reads. Screens that differ by flavour are
 * chosen through AppFlavorController. Request codes are the ones the calling screens check in
 * onActivityResult.
 */
public class AppNavigator extends BaseAppNavigator {

    /**
     * Public, unlike the keys below, so code outside this class can use the same key. Both
     * goToProfile overloads store -1 under it, and getProfileIntent stores whatever id its caller
     * passes.
     */
    public static final String NOTIFICATION_ID_EXTRA = "NOTIFICATION_ID_EXTRA";

    /**
     * One key shared by the profile, SDOH survey, redemption, message and receipt intents, so each
     * of those screens looks up the holder under this same text.
     */
    private static final String BEACON_HOLDER_EXTRA = "BEACON_HOLDER_EXTRA";
    /**
     * Boolean key set by getProfileIntent, the redemption builders and the partner message intent.
     * goToProfile with a holder leaves it out, so the profile then reads its default.
     */
    private static final String BEACON_HOLDER_NEARBY_EXTRA = "BEACON_HOLDER_NEARBY_EXTRA";
    /**
     * Recipient of the support, beacon replacement and report mails, all sent through
     * goGenericEmail.
     */
    private static final String SUPPORT_EMAIL = "support@helpdesk.example";

    // Request codes checked by RedemptionProfileActivity.onActivityResult.
    private static final int TOUCHPOINT_FORM_REQUEST_CODE = 1;
    /**
     * Each value must stay distinct from the other codes the receiving screen checks, or
     * onActivityResult could not tell the results apart.
     */
    private static final int PARTNER_MESSAGE_REQUEST_CODE = 4;
    private static final int REPLACEMENT_BEACON_REQUEST_CODE = 5;
    private static final int SDOH_SURVEY_REQUEST_CODE = 6;

    /**
     * Created lazily on the first getInstance call and then held in this static field.
     */
    private static AppNavigator instance;

    public static AppNavigator getInstance() {
        if (instance == null)
            instance = new AppNavigator();
        return instance;
    }

    /**
     * Private, so getInstance is the only way to obtain the navigator.
     */
    private AppNavigator() {
        super();
    }

    /**
     * Reads the flavour on every call rather than caching it, so the choice of home and profile
     * screen follows the controller's current value.
     */
    private boolean isPartner() {
        return AppFlavorController.getInstance().getFlavorType() == AppFlavorController.AppFlavor.PARTNER;
    }

    private void start(Context context, Intent intent) {
        // A context that is not an Activity can only start a screen in a new task.
        if (!(context instanceof Activity))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // startActivity throws ActivityNotFoundException when no app handles the intent.
        // goToPlaystore catches it; other callers let it propagate.
        context.startActivity(intent);
    }

    /**
     * Falls back to start when requestCode is null or context is not an Activity. For example,
     * goToCheckout without a code opens checkout with no result coming back.
     */
    private void startForResult(Context context, Intent intent, Integer requestCode) {
        if (requestCode != null && context instanceof Activity)
            ((Activity) context).startActivityForResult(intent, requestCode);
        else
            start(context, intent);
    }

    /**
     * NEW_TASK with CLEAR_TASK removes every activity in the existing task first, so back from the
     * new screen leaves the app instead of returning to earlier screens.
     */
    private Intent newTaskIntent(Context context, Class<?> screen) {
        Intent intent = new Intent(context, screen);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return intent;
    }

    // ------------- Start, onboarding and home -------------

    public void goToSplashScreen(Context context) {
        // Calls startActivity directly because newTaskIntent already carries
        // FLAG_ACTIVITY_NEW_TASK, which start would otherwise add.
        context.startActivity(newTaskIntent(context, SplashActivity.class));
    }

    public void goToOnboarding(Context context) {
        context.startActivity(newTaskIntent(context, OnboardingActivity.class));
    }

    public void goToPermissionActivity(Context context) {
        start(context, new Intent(context, PermissionsActivity.class));
    }

    public void goToFTUX(Context context, BeaconHolder featureHolder) {
        Intent intent = new Intent(context, OnBoardingProfileActivity.class);
        // The featured holder travels as a parcel under the onboarding profile's own key.
        intent.putExtra(OnBoardingProfileActivity.FEATURED_BEACON_HOLDER, featureHolder);
        start(context, intent);
    }

    public Intent getHomeIntent(Context context) {
        // Returned unstarted; goToCommunityNewsFeed starts it. Partners land on CommunityActivity
        // and citygoers on NewsfeedV2Activity, both with the task cleared.
        return newTaskIntent(context, isPartner() ? CommunityActivity.class : NewsfeedV2Activity.class);
    }

    public void goToCommunityNewsFeed(Context context) {
        context.startActivity(getHomeIntent(context));
    }

    public Intent getNewsFeedIntent(Context context, String deeplinkValue) {
        Intent intent = new Intent(context, NewsfeedV2Activity.class);
        // Literal key, so NewsfeedV2Activity must read "deeplink_value" exactly.
        intent.putExtra("deeplink_value", deeplinkValue);
        // CLEAR_TOP with SINGLE_TOP reuses a running NewsfeedV2Activity. Activities above it
        // close, and it receives this intent through onNewIntent rather than being recreated.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return intent;
    }

    public Intent getTeamFeedIntent(Context context, String teamId) {
        Intent intent = new Intent(context, NewsfeedV2Activity.class);
        // Same flags as getNewsFeedIntent; only the literal "team_id" extra differs, so an open
        // feed gets the team through onNewIntent.
        intent.putExtra("team_id", teamId);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return intent;
    }

    // ------------- Beacon holder profile -------------

    public Intent getProfileIntent(Context context, String beaconId, boolean nearby, int notificationId) {
        // The id goes under the literal key "BEACON_ID", so the profile loads the holder itself.
        // The holder overload of goToProfile passes the whole holder instead.
        Intent intent = new Intent(context, isPartner() ? RedemptionProfileActivity.class : ProfileActivity.class);
        intent.putExtra("BEACON_ID", beaconId);
        intent.putExtra(BEACON_HOLDER_NEARBY_EXTRA, nearby);
        intent.putExtra(NOTIFICATION_ID_EXTRA, notificationId);
        return intent;
    }

    public void goToProfile(Context context, String beaconId, boolean nearby) {
        // Passes -1 as the notification id, the same value the holder overload stores.
        start(context, getProfileIntent(context, beaconId, nearby, -1));
    }

    public void goToProfile(Context context, BeaconHolder holder) {
        // Same flavour choice as getProfileIntent, but the holder parcel replaces the id and no
        // nearby flag is set.
        Intent intent = new Intent(context, isPartner() ? RedemptionProfileActivity.class : ProfileActivity.class);
        intent.putExtra(BEACON_HOLDER_EXTRA, holder);
        intent.putExtra(NOTIFICATION_ID_EXTRA, -1);
        start(context, intent);
    }

    public void shareProfile(Context context, BeaconHolder holder) {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        // The share text is formatted from the holder's name and handle; the chooser title uses
        // the name alone.
        sendIntent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.receipt_share_txt, holder.getName(), holder.getHandle()));
        // Wrapping the intent in createChooser shows the app picker each time rather than opening
        // a default share app directly.
        start(context, Intent.createChooser(sendIntent, context.getString(R.string.receipt_share_dialog_title, holder.getName())));
    }

    public void goToProfileHistory(Context context, String title, Parcelable[] history) {
        Intent intent = new Intent(context, ProfileHistoryActivity.class);
        intent.putExtra(ProfileHistoryPresenter.TIMELINE_TYPE, title);
        // The history goes in as a Parcelable array, alongside the title under the presenter's
        // keys, so it must be read back as a parcelable array.
        intent.putExtra(ProfileHistoryPresenter.TIMELINE, history);
        start(context, intent);
    }

    public void goToHistory(Context context, BaseAppNavigator.SessionData sessionData, HistoryActivity.UserType userType) {
        goToHistory(context, sessionData, userType, null);
    }

    public void goToHistory(Context context, BaseAppNavigator.SessionData sessionData, HistoryActivity.UserType userType, Integer selectedTab) {
        // CitygoerHistoryActivity serves both flavours' lists (it opens redemption receipts and
        // touchpoints, the partner's items); HistoryActivity only logs a tap.
        Intent intent = new Intent(context, CitygoerHistoryActivity.class);
        // Stored as the enum's name string, so the reader has to convert it back with valueOf.
        intent.putExtra(HistoryActivity.USER_TYPE_EXTRA, userType.name());
        // The session token and user id are copied from sessionData at call time.
        intent.putExtra(HistoryActivity.HISTORY_LIST_SESSION_TOKEN_EXTRA, sessionData.getSessionToken());
        intent.putExtra(HistoryActivity.HISTORY_LIST_USER_ID_EXTRA, sessionData.getUserID());
        // With no tab, the extra is absent and the screen picks its own default.
        if (selectedTab != null)
            intent.putExtra(HistoryActivity.SELECTED_TAB_EXTRA, selectedTab.intValue());
        start(context, intent);
    }

    // ------------- Partner screens for one holder -------------

    public void goToIntakeActivity(Context context) {
        // Carries no extras, so IntakeActivity gets no BEACON_ID_EXTRA from this overload.
        start(context, new Intent(context, IntakeActivity.class));
    }

    public void goToIntakeActivity(Context context, String beaconId) {
        Intent intent = new Intent(context, IntakeActivity.class);
        intent.putExtra(IntakeActivity.BEACON_ID_EXTRA, beaconId);
        start(context, intent);
    }

    public void goToTouchpointForm(Context context, BeaconHolder holder) {
        Intent intent = new Intent(context, LifeCareVisitActivity.class);
        intent.putExtra(LifeCareVisitActivity.BEACON_HOLDER_EXTRA, holder);
        // Result code 1 reaches the caller only when context is an Activity; otherwise
        // startForResult starts the form plainly.
        startForResult(context, intent, TOUCHPOINT_FORM_REQUEST_CODE);
    }

    public void goToTouchpoint(Context context, int touchpointId) {
        Intent intent = new Intent(context, BeaconRenewalActivity.class);
        // Only the id is sent, so the screen loads the touchpoint itself. The overload below sends
        // the full object under a different key.
        intent.putExtra(BeaconRenewalActivity.TOUCHPOINT_ID, touchpointId);
        start(context, intent);
    }

    public void goToTouchpoint(Context context, Touchpoint touchpoint) {
        Intent intent = new Intent(context, BeaconRenewalActivity.class);
        intent.putExtra(BeaconRenewalActivity.TOUCHPOINT, touchpoint);
        start(context, intent);
    }

    public void goToSDOHSurvey(Context context, BeaconHolder holder, int lastLCVId) {
        Intent intent = new Intent(context, SDOHSurveyActivity.class);
        // The holder uses this class's key, while lastLCVId goes under the survey's TOUCHPOINT_ID
        // key.
        intent.putExtra(BEACON_HOLDER_EXTRA, holder);
        intent.putExtra(SDOHSurveyActivity.TOUCHPOINT_ID, lastLCVId);
        startForResult(context, intent, SDOH_SURVEY_REQUEST_CODE);
    }

    /**
     * Returns from the SDOH survey to the profile that opened it. Only a completed survey closes
     * the survey here; the profile marks the SDOH goal complete when the result arrives.
     */
    public void displaySDOHGoalAsComplete(Activity surveyActivity, BeaconHolder holder, boolean isComplete) {
        // setResult only records the code. When the survey is incomplete it stays open, and
        // RESULT_CANCELED is delivered whenever it later finishes.
        surveyActivity.setResult(isComplete ? Activity.RESULT_OK : Activity.RESULT_CANCELED);
        if (isComplete)
            surveyActivity.finish();
    }

    public void goToLifeUpdatesActivity(Context context, BeaconHolder holder) {
        Intent intent = new Intent(context, LifeUpdatesActivity.class);
        intent.putExtra(LifeUpdatesActivity.BEACON_HOLDER_EXTRA, holder);
        start(context, intent);
    }

    public void goToDocumentsActivity(Context context, BeaconHolder holder) {
        Intent intent = new Intent(context, DocumentsActivity.class);
        intent.putExtra(DocumentsActivity.BEACON_EXTRA, holder);
        start(context, intent);
    }

    public void goToReplacementBeacon(Context context, BeaconHolder holder) {
        Intent intent = new Intent(context, ReplacementBeaconActivity.class);
        intent.putExtra(ReplacementBeaconActivity.BEACON_EXTRA, holder);
        // Code 5 identifies the replacement result in the calling Activity's onActivityResult.
        startForResult(context, intent, REPLACEMENT_BEACON_REQUEST_CODE);
    }

    public void goToRedemptionTemplates(Context context, BeaconHolder holder, boolean nearby) {
        // Delegates with a null template, so the template extra is present but holds null.
        goToRedemptionTemplates(context, holder, nearby, null);
    }

    public void goToRedemptionTemplates(Context context, BeaconHolder holder, boolean nearby, Template template) {
        Intent intent = new Intent(context, RedemptionActivity.class);
        intent.putExtra(BEACON_HOLDER_EXTRA, holder);
        intent.putExtra(BEACON_HOLDER_NEARBY_EXTRA, nearby);
        intent.putExtra(RedemptionActivity.TEMPLATE_EXTRA, template);
        start(context, intent);
    }

    public void goToRedemptionHistory(Context context, BeaconHolder holder, boolean nearby) {
        Intent intent = new Intent(context, RedemptionHistoryActivity.class);
        intent.putExtra(RedemptionHistoryActivity.BEACON_HOLDER_EXTRA, holder);
        // The nearby flag goes under this class's key, while the holder uses the history screen's
        // own key.
        intent.putExtra(BEACON_HOLDER_NEARBY_EXTRA, nearby);
        start(context, intent);
    }

    public void goToRedemptionMomentum(Context context, BeaconHolder holder, GSRedemption redemption) {
        Intent intent = new Intent(context, RedemptionMomentumActivity.class);
        intent.putExtra(RedemptionMomentumActivity.BEACON_HOLDER_EXTRA, holder);
        // GS_REDEMTION_EXTRA is used as spelled; the redemption parcel travels with the holder.
        intent.putExtra(RedemptionMomentumActivity.GS_REDEMTION_EXTRA, redemption);
        start(context, intent);
    }

    // ------------- Messages -------------

    public void goToPartnerMessageActivity(Context context, BeaconHolder holder, boolean nearby, Encouragement encouragement) {
        Intent intent = new Intent(context, PartnerMessageActivity.class);
        // The beacon id, photo and nearby flag go under presenter keys, and the whole holder goes
        // again under this class's key, so the screen can read either.
        intent.putExtra(PartnerMessagePresenter.BEACON_ID, holder.getBeaconId());
        intent.putExtra(PartnerMessagePresenter.HOLDER_PICTURE_URL, holder.getPhoto());
        intent.putExtra(PartnerMessagePresenter.IS_BEACON_NEARBY, nearby);
        intent.putExtra(PartnerMessagePresenter.ENCOURAGE_MESSAGE_PARAM, encouragement);
        intent.putExtra(BEACON_HOLDER_EXTRA, holder);
        // Code 4 comes back only when context is an Activity.
        startForResult(context, intent, PARTNER_MESSAGE_REQUEST_CODE);
    }

    public void goToNewMessage(Context context, BeaconHolder holder) {
        Intent intent = new Intent(context, MessageActivity.class);
        intent.putExtra(BEACON_HOLDER_EXTRA, holder);
        start(context, intent);
    }

    public void goToNewMessage(Context context, BeaconHolder holder, Payment payment, boolean isFTUXMessage) {
        Intent intent = new Intent(context, MessageActivity.class);
        intent.putExtra(BEACON_HOLDER_EXTRA, holder);
        // Payment and FTUX flag go under the citygoer message presenter's keys. The two-argument
        // overload sets neither, so those extras are absent there.
        intent.putExtra(CitygoerMessagePresenter.PAYMENT_EXTRA, payment);
        intent.putExtra(CitygoerMessagePresenter.IS_FTUX_MESSAGE, isFTUXMessage);
        start(context, intent);
    }

    private Intent getChatThreadIntent(Context context, ChatRoomRecipient recipient, int needId) {
        Intent intent = new Intent(context, ChatThreadActivity.class);
        // Callers with no need pass 0 as needId.
        intent.putExtra(ChatThreadActivity.INTENT_TAG_CHAT_ROOM_RECIPIENT, recipient);
        intent.putExtra(ChatThreadActivity.NEED_ID_FOR_ENCOURAGEMENT, needId);
        return intent;
    }

    public void goToChatThreadActivity(Context context, BeaconHolder holder) {
        // Plain start, so no result returns to the caller.
        start(context, getChatThreadIntent(context, ChatRoomRecipient.fromBeaconHolder(holder), 0));
    }

    public void goToChatThreadActivity(Context context, BeaconHolder holder, int requestCode, int needId) {
        // The caller's request code and needId both pass through; with a non-Activity context no
        // result comes back.
        startForResult(context, getChatThreadIntent(context, ChatRoomRecipient.fromBeaconHolder(holder), needId), requestCode);
    }

    public void goToChatThreadActivity(Context context, ChatRoomRecipient recipient, int requestCode) {
        startForResult(context, getChatThreadIntent(context, recipient, 0), requestCode);
    }

    public void goToChatThreadActivityFromFragment(Fragment fragment, BeaconHolder holder, int requestCode) {
        // Started from the fragment, so its own onActivityResult receives the result.
        // requireContext throws IllegalStateException if the fragment is not attached.
        fragment.startActivityForResult(getChatThreadIntent(fragment.requireContext(), ChatRoomRecipient.fromBeaconHolder(holder), 0), requestCode);
    }

    public void goToChatThreadActivityFromFragment(Fragment fragment, ChatRoomRecipient recipient, int requestCode, int needId) {
        fragment.startActivityForResult(getChatThreadIntent(fragment.requireContext(), recipient, needId), requestCode);
    }

    public Intent getChatThreadListIntent(Context context) {
        Intent intent = new Intent(context, ChatThreadSelectionActivity.class);
        // Adds NEW_TASK unconditionally, whereas goToChatThreadSelectionActivity lets start add it
        // only for a non-Activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    public void goToChatThreadSelectionActivity(Context context) {
        start(context, new Intent(context, ChatThreadSelectionActivity.class));
    }

    // ------------- Teams -------------

    public void goToTeamChatActivity(Context context, BeaconHolder holder) {
        Intent intent = new Intent(context, TeamChatActivity.class);
        intent.putExtra(TeamChatActivity.BEACON_HOLDER_TAG, holder);
        start(context, intent);
    }

    /**
     * TeamChatActivity loads the team from the holder, so the team itself is not passed on.
     */
    public void goToTeamChatActivityFromProfile(Activity activity, BeaconHolder holder, HolderTeam team, int requestCode) {
        Intent intent = new Intent(activity, TeamChatActivity.class);
        intent.putExtra(TeamChatActivity.BEACON_HOLDER_TAG, holder);
        // Requires an Activity and always asks it for a result, unlike the Context variant above,
        // which starts without one.
        activity.startActivityForResult(intent, requestCode);
    }

    public void goToTeamChatCommentsActivity(Activity activity, BeaconHolder holder, TeamMessage message, int requestCode) {
        Intent intent = new Intent(activity, TeamChatCommentsActivity.class);
        intent.putExtra(TeamChatCommentsActivity.BEACON_HOLDER_TAG, holder);
        // Both the holder and the message go under the comments screen's own keys.
        intent.putExtra(TeamChatCommentsActivity.MESSAGE_TAG, message);
        activity.startActivityForResult(intent, requestCode);
    }

    // ------------- Checkout and receipts -------------

    private Intent getCheckoutIntent(Context context, BeaconHolder holder, float amount, boolean isRecurringGiving) {
        Intent intent = new Intent(context, CheckoutActivity.class);
        // Shared base for every checkout: holder, amount as a float and the recurring flag. The
        // variants below add their own extras on top.
        intent.putExtra(CheckoutViewModel.BEACON_HOLDER_EXTRA, holder);
        intent.putExtra(CheckoutViewModel.GIVE_AMOUNT_EXTRA, amount);
        intent.putExtra(CheckoutViewModel.IS_RECURRING_GIVING_EXTRA, isRecurringGiving);
        return intent;
    }

    public void goToCheckout(Context context, BeaconHolder holder, float amount, boolean isRecurringGiving) {
        // No request code, so startForResult falls back to a plain start.
        goToCheckout(context, holder, amount, isRecurringGiving, null);
    }

    public void goToCheckout(Context context, BeaconHolder holder, float amount, boolean isRecurringGiving, Integer requestCode) {
        startForResult(context, getCheckoutIntent(context, holder, amount, isRecurringGiving), requestCode);
    }

    public void goToFTUXCheckout(Activity activity, BeaconHolder holder, float amount, boolean useFTUXPromoCode, int requestCode) {
        // An FTUX checkout is never recurring. It also marks itself as coming from FTUX and
        // carries the promo flag.
        Intent intent = getCheckoutIntent(activity, holder, amount, false);
        intent.putExtra(CheckoutViewModel.USE_FTUX_PROMO_CODE_EXTRA, useFTUXPromoCode);
        intent.putExtra(CheckoutViewModel.IS_FROM_FTUX_EXTRA, true);
        activity.startActivityForResult(intent, requestCode);
    }

    public void goToPendingDonationCheckout(Activity activity, BeaconHolder holder, float amount, int goalActionId, int requestCode) {
        Intent intent = getCheckoutIntent(activity, holder, amount, false);
        // A pending donation is identified by goal action id, and the need variant below by need
        // id; both build a non-recurring checkout.
        intent.putExtra(CheckoutViewModel.GOAL_ACTION_ID, goalActionId);
        activity.startActivityForResult(intent, requestCode);
    }

    public void goToNeedDonationCheckout(Activity activity, BeaconHolder holder, float amount, int needId, int requestCode) {
        Intent intent = getCheckoutIntent(activity, holder, amount, false);
        intent.putExtra(CheckoutViewModel.NEED_ID, needId);
        activity.startActivityForResult(intent, requestCode);
    }

    /** A goal stake (pending payment) checkout from a fragment: the feed's and the profile's stake sheets. */
    public void goToNeedDonationCheckoutFromNewsFeed(Fragment fragment, BeaconHolder holder, float amount, int goalActionId, int requestCode) {
        Intent intent = getCheckoutIntent(fragment.requireContext(), holder, amount, false);
        intent.putExtra(CheckoutViewModel.GOAL_ACTION_ID, goalActionId);
        fragment.startActivityForResult(intent, requestCode);
    }

    public void goToNeedDonationCheckoutFromNewsfeed(Fragment fragment, BeaconHolder holder, float amount, int needId, int requestCode) {
        Intent intent = getCheckoutIntent(fragment.requireContext(), holder, amount, false);
        // Same extras as goToNeedDonationCheckout, but launched through the fragment, so the
        // fragment gets the result.
        intent.putExtra(CheckoutViewModel.NEED_ID, needId);
        fragment.startActivityForResult(intent, requestCode);
    }

    public void goToCardIO(Context context) {
        Intent intent = new Intent(context, CardIOActivity.class);
        // Card scanning must capture expiry and CVV as well as the number.
        intent.putExtra(CardIOActivity.EXTRA_REQUIRE_EXPIRY, true);
        intent.putExtra(CardIOActivity.EXTRA_REQUIRE_CVV, true);
        // CARDIO_CODE comes from CheckoutViewModel, so the checkout screen recognises the scan
        // result.
        startForResult(context, intent, CheckoutViewModel.CARDIO_CODE);
    }

    public void goToReceiptActivity(Context context, Payment payment, String paymentType, boolean isNewPayment) {
        Intent intent = new Intent(context, ReceiptActivity.class);
        intent.putExtra(ReceiptActivity.PAYMENT, payment);
        // The holder and matcher are taken from the payment itself rather than passed by the
        // caller.
        intent.putExtra(BEACON_HOLDER_EXTRA, payment.getBeaconHolder());
        intent.putExtra(ReceiptActivity.PAYMENT_TYPE, paymentType);
        intent.putExtra(ReceiptActivity.IS_NEW_PAYMENT, isNewPayment);
        intent.putExtra(ReceiptActivity.MATCHER_EXTRA, payment.getMatchedBy());
        start(context, intent);
    }

    public void goToReceiptSplashActivity(Context context, Payment payment, boolean isRecurringGiving) {
        Intent intent = new Intent(context, ReceiptSplashActivity.class);
        intent.putExtra(ReceiptActivity.PAYMENT, payment);
        // The recurring flag travels under ReceiptActivity's DONATION_TYPE key as a boolean.
        intent.putExtra(ReceiptActivity.DONATION_TYPE, isRecurringGiving);
        intent.putExtra(BEACON_HOLDER_EXTRA, payment.getBeaconHolder());
        start(context, intent);
    }

    public void goToPendingPaymentReceiptSplashActivity(Context context, Payment payment) {
        // A pending payment receipt is the splash with recurring set to false.
        goToReceiptSplashActivity(context, payment, false);
    }

    // ------------- Menu screens -------------

    public void goToGivingHistory(Context context) {
        // The menu screens take no extras and use a plain start.
        start(context, new Intent(context, GivingHistoryActivity.class));
    }

    public void goToEngagementHistory(Context context) {
        start(context, new Intent(context, EngagementHistoryActivity.class));
    }

    public void goToSearch(Context context) {
        start(context, new Intent(context, SearchActivity.class));
    }

    public void goToSettings(Context context) {
        start(context, new Intent(context, SettingsActivity.class));
    }

    public void goToMultiplyYourImpactActivity(Context context) {
        start(context, new Intent(context, ShareActivity.class));
    }

    public void showAnouncement(Context context, String beaconId) {
        Intent intent = new Intent(context, AnouncementActivity.class);
        // The key is read through the Kotlin companion's generated getter.
        intent.putExtra(AnoucementPresenter.Companion.getBEACON_ID_EXTRA(), beaconId);
        start(context, intent);
    }

    // ------------- Outside the app -------------

    public void openBrowserURL(Context context, String url) {
        // The parsed URI is passed on as given; with no handler, start throws
        // ActivityNotFoundException to the caller.
        start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public void goToPlaystore(Context context) {
        String packageName = context.getPackageName();
        try {
            start(context, new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            // With no store app installed, the same details page opens over https in a browser.
            openBrowserURL(context, "https://play.google.com/store/apps/details?id=" + packageName);
        }
    }

    /**
     * Returns false when no app on the device handles e-mail.
     */
    public boolean goGenericEmail(Context context, String subject, String body, String address) {
        // ACTION_SENDTO with a mailto: URI limits the choice to e-mail apps; the address follows
        // the scheme directly.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + address));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        // resolveActivity returns null when nothing can handle the intent, so the method reports
        // false instead of letting startActivity throw.
        if (intent.resolveActivity(context.getPackageManager()) == null)
            return false;
        start(context, intent);
        return true;
    }

    public boolean goToSupportEmail(Context context) {
        // Empty body; only the subject differs from the beacon replacement mail.
        return goGenericEmail(context, "Support request", "", SUPPORT_EMAIL);
    }

    public boolean goToIssueBeaconReplacementEmail(Context context) {
        return goGenericEmail(context, "Beacon replacement request", "", SUPPORT_EMAIL);
    }

    public boolean goToReportMessageEmail(Context context, String message, Integer userId) {
        // With userId 42, the body reads "Reported message from user 42:", then a blank line and
        // the message. A null userId prints as "null".
        return goGenericEmail(context, "Report message", "Reported message from user " + userId + ":\n\n" + message, SUPPORT_EMAIL);
    }
}
