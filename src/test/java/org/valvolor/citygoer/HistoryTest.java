/*
 * Tests three citygoer menu screens against the stub backend. In the first, a partner adds an
 * action step to goal 1 through the v3 API. A new giver then stakes that step from the news feed
 * and pays by card, and the test follows the stake into giving history's Goal Stakes tab, through
 * its info dialog and a recreate, to its cancellation, checking pending_payments along the way.
 * The second test checks only that the share page opens. The third sends a beacon sighting to the
 * home screen and checks both the stored proximity event and the Nearby Notifications tab.
 */
package org.valvolor.citygoer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.util.Arrays;

import com.gimbal.android.Beacon;
import com.gimbal.android.BeaconManager;
import com.google.android.material.tabs.TabLayout;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.valvolor.api.Models.SignInData;
import org.valvolor.api.Models.User;
import org.valvolor.app.Activities.AppNavigator;
import org.valvolor.app.Activities.EngagementHistoryActivity.EngagementHistoryActivity;
import org.valvolor.app.Activities.GivingHistoryActivity.GivingHistoryActivity;
import org.valvolor.app.Activities.MultiplyYourImpact.ShareActivity;
import org.valvolor.app.R;
import org.valvolor.app.Utils.Services;
import org.valvolor.stubserver.BackendServer;
import org.valvolor.partner.PartnerHomeTest;
import org.valvolor.testing.AppRun;
import org.valvolor.testing.AppTestRunner;

/** The citygoer's menu screens: giving history, engagement history's nearby notifications (following: NewsfeedTest) and the share page. */
@RunWith(AppTestRunner.class)
public class HistoryTest {

    @Test
    public void aGoalStakeFromTheFeedIsListedInGivingHistoryAndCancelled() throws Exception {
        AppRun run = new AppRun();
        // An action step of the test's own on Marcus's goal, which the feed lists first (newest first).
        User partner = Services.INSTANCE.getApiService().userSignIn(new SignInData("partner@harborlight.example", "harbor123", "", "")).blockingFirst();
        // The step is filed under goal_id 1, which giving history later shows as "Goal: Find
        // stable housing". Its description is the text the Goal Stakes tab must list.
        Services.INSTANCE.getAPIv3Service("", partner.getApiToken()).submitNewGoalAction(new JSONObject().put("goal_id", 1)
                .put("goal_action", new JSONObject().put("description", "Tour a studio apartment")), partner.getSessionToken()).blockingFirst();
        User giver = AppRun.signUp("Morgan");
        // The feed intent is built with a null second argument and started directly with
        // run.start, with no launch screen before it.
        Activity feed = run.start(AppNavigator.getInstance().getNewsFeedIntent(RuntimeEnvironment.getApplication(), null));
        AppRun.tap(feed, "Add a stake");
        run.settle();
        // The stake sheet is a dialog, so the test looks up "Add Stake" in the dialog's decor
        // view.
        AppRun.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Add Stake");
        Activity checkout = run.settle();
        assertTrue(AppRun.visibleTexts(checkout).contains("Charge $5.55")); // a stake: no match, no tip
        // Card entry and payment go through CheckoutTest.payByCard, the same helper the other
        // checkout tests call.
        CheckoutTest.payByCard(run, checkout);
        String mine = "\"user_id\":" + giver.getUserId() + ",";
        // stakes() is called once for the failure message and once for the check, so a failure
        // prints the pending_payments table as it stood.
        assertTrue(stakes(), stakes().contains(mine));
        // The feed reloads the giver's unsettled pending payments and shows the stake on its goal's card.
        assertTrue(AppRun.visibleTexts(feed).toString(), AppRun.scrollTo(feed, "$5 stake added"));

        AppNavigator.getInstance().goToGivingHistory(feed);
        Activity history = run.settle();
        assertEquals(GivingHistoryActivity.class, history.getClass());
        assertTrue(AppRun.visibleTexts(history).containsAll(Arrays.asList("Donation History", "Monthly Giving", "Goal Stakes")));
        ((TabLayout) history.findViewById(R.id.giving_history_tabs)).getTabAt(2).view.performClick(); // Goal Stakes
        run.settle();
        assertTrue(AppRun.visibleTexts(history).containsAll(Arrays.asList("Goal: Find stable housing", "Action step: Tour a studio apartment")));
        history.findViewById(R.id.goalStakesInfoIcon).performClick();
        run.settle();
        assertTrue(AppRun.visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains("Your stake is paid to Marcus only when the goal is reached."));
        // run.recreate returns the new activity instance. history must be reassigned so that the
        // findViewById calls below reach the live screen, and the dialog is looked up again after
        // the recreate.
        history = run.recreate(history); // turned sideways, the explanation stays open
        assertTrue(AppRun.visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains("Your stake is paid to Marcus only when the goal is reached."));
        ShadowDialog.getLatestDialog().dismiss();
        // After the cancel, two checks must agree: the Cancel label is gone from the screen, and
        // the giver's row is gone from pending_payments.
        history.findViewById(R.id.goalStakesCancelLabel).performClick();
        run.settle();
        assertFalse(AppRun.visibleTexts(history).contains("Cancel"));
        assertFalse(stakes(), stakes().contains(mine));
    }

    private static String stakes() {
        // Each call reads the table fresh from the store returned by BackendServer.start(), in the
        // same way every test here reaches the server's data.
        return String.valueOf(BackendServer.start().store().all("pending_payments"));
    }

    @Test
    public void multiplyYourImpactOpensTheSharePageAsItsCodeStands() {
        AppRun run = new AppRun();
        AppRun.signIn("giver@example.com", "giver123");
        // run.launch(null) opens the app with no deep link. The activity it returns only serves as
        // the context from which the navigator starts the share page.
        AppNavigator.getInstance().goToMultiplyYourImpactActivity(run.launch(null));
        Activity share = run.settle();
        assertEquals(ShareActivity.class, share.getClass());
        // The assertion pins an empty list of visible texts. If render() ever binds text, this
        // check fails and has to be updated.
        assertTrue(AppRun.visibleTexts(share).isEmpty()); // its render() binds nothing yet
    }

    @Test
    public void aHolderSeenNearbyIsListedInEngagementHistory() throws ReflectiveOperationException {
        BackendServer.start();
        User walker = AppRun.signUp("Avery");
        // Called before the home launches, because the home binds the beacon scan when it opens.
        PartnerHomeTest.deviceReady();
        AppRun run = new AppRun();
        Activity home = run.launch(null); // the home binds the beacon scan
        // The sighting passes the same handle twice, with a signal strength of -60 and a high
        // battery level. The Nearby tab must then list Marcus Reed for it.
        BeaconManager.deliverSighting("7K2D-QW4RT", "7K2D-QW4RT", -60, Beacon.BatteryLevel.HIGH);
        run.settle();
        String events = String.valueOf(BackendServer.start().store().all("proximity_events"));
        // The stored event is matched only on the walker's user id. The beacon's fields are not
        // checked.
        assertTrue(events, events.contains("\"user_id\":" + walker.getUserId()));

        AppNavigator.getInstance().goToEngagementHistory(home);
        Activity engagement = run.settle();
        assertEquals(EngagementHistoryActivity.class, engagement.getClass());
        ((TabLayout) engagement.findViewById(R.id.engagement_history_tabs)).getTabAt(1).view.performClick(); // Nearby Notifications
        run.settle();
        assertTrue(AppRun.visibleTexts(engagement).toString(), AppRun.visibleTexts(engagement).contains("Marcus Reed"));
    }
}
