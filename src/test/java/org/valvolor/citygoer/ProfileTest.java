/*
 * Tests the citygoer's holder profile, opened with AppNavigator's profile intent redirected to
 * ProfileActivity. The first test switches the gift to monthly and pays $10. It then uses the Edit
 * sheet to raise the gift to $40 and finally ends it, checking the subscriptions table after each
 * step. The second test has a partner add an unmet need and the giver follow the holder; the team
 * favor's give then leads to checkout. The helpers below build the intent, read the subscriptions
 * table and send a touch down and up.
 */
package org.valvolor.citygoer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.util.Arrays;

import com.google.gson.JsonParser;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.valvolor.api.Models.SignInData;
import org.valvolor.api.Models.User;
import org.valvolor.app.Activities.AppNavigator;
import org.valvolor.app.Activities.CheckoutActivity.CheckoutActivity;
import org.valvolor.app.Activities.ProfileActivity.Citygoer.ProfileActivity;
import org.valvolor.app.R;
import org.valvolor.app.Utils.Services;
import org.valvolor.stubserver.BackendServer;
import org.valvolor.testing.AppRun;
import org.valvolor.testing.AppTestRunner;

/** The citygoer's holder profile, opened with the intent AppNavigator builds for it in the citygoer flavour. */
@RunWith(AppTestRunner.class)
public class ProfileTest {

    @Test
    public void aNewGiverWalksWithAHolderMonthlyThenChangesAndEndsTheGift() {
        AppRun run = new AppRun();
        User giver = AppRun.signUp("Robin");
        Activity profile = run.start(profileIntent());
        assertEquals(ProfileActivity.class, profile.getClass());
        // The expected story is read from row 1 of the store's holders table and parsed with Gson.
        // The check therefore follows whatever description the server seeds.
        String story = JsonParser.parseString(String.valueOf(BackendServer.start().store().get("holders", 1))).getAsJsonObject().get("description").getAsString();
        assertTrue(AppRun.visibleTexts(profile).toString(), AppRun.visibleTexts(profile).containsAll(Arrays.asList("Marcus Reed", story, "One-time gift")));
        assertTrue(AppRun.scrollTo(profile, "Winter coat"));

        // The title gets real down and up motion events through touch(), not a performClick.
        touch(profile.findViewById(R.id.profileSwipeTitle)); // a tap on the title turns it to the monthly gift
        assertTrue(AppRun.visibleTexts(profile).toString(), AppRun.visibleTexts(profile).contains("Monthly gift"));
        profile.findViewById(R.id.donationRbtn1).performClick(); // $10
        profile.findViewById(R.id.giveBtn).performClick();
        Activity checkout = run.settle();
        assertEquals(CheckoutActivity.class, checkout.getClass());
        // Only the "$10." prefix is pinned, so any cents pass, for example "$10.00".
        assertTrue(AppRun.visibleTexts(checkout).toString(), AppRun.visibleTexts(checkout).stream().anyMatch(t -> t.startsWith("$10.")));
        CheckoutTest.payByCard(run, checkout);
        String mine = "\"user_id\":" + giver.getUserId() + ",";
        // The amount is stored as a double, so a $10 gift appears as 10.0.
        assertTrue(subscriptions(), subscriptions().contains(mine) && subscriptions().contains("\"amount\":10.0"));

        // A new intent is started, not the old activity reused, so the profile reloads with the
        // subscription now stored on the server.
        profile = run.start(profileIntent()); // the profile now shows the monthly gift
        AppRun.tap(profile, "Edit");
        run.settle();
        View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        sheet.findViewById(R.id.montlyGiving2).performClick(); // $40
        // The change button's label carries the amount picked just before. Tapping "Change to
        // $40/month" sends it, and the row then shows 40.0.
        AppRun.tap(sheet, "Change to $40/month");
        run.settle();
        assertTrue(subscriptions(), subscriptions().contains(mine) && subscriptions().contains("\"amount\":40.0"));

        AppRun.tap(profile, "Edit");
        run.settle();
        AppRun.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Part Ways");
        run.settle();
        // "Part Ways" leads to a further dialog, and its cancelButton ends the gift. After that,
        // no subscription row for this giver is left.
        ShadowDialog.getLatestDialog().findViewById(R.id.cancelButton).performClick();
        run.settle();
        assertFalse(subscriptions(), subscriptions().contains(mine));
    }

    @Test
    public void theTeamCardsFavorOffersAnUnmetNeedWhoseGiveOpensItsCheckout() throws Exception {
        AppRun run = new AppRun();
        User partner = Services.INSTANCE.getApiService().userSignIn(new SignInData("partner@harborlight.example", "harbor123", "", "")).blockingFirst();
        // A need with an amount of 500 and nothing given toward it stays unmet, so it is the kind
        // of need the team favor offers.
        Services.INSTANCE.getAPIv3Service("", partner.getApiToken()).submitNewNeed(new JSONObject().put("need", new JSONObject()
                .put("homeless_id", 1).put("description", "Bike repair").put("amount", 500)), partner.getSessionToken()).blockingFirst(); // unmet
        User giver = AppRun.signUp("Sam");
        // The follow is made through the API before the profile opens, so the profile loads for a
        // team member.
        Services.INSTANCE.getApiService().followBeaconHolder("7K2D-QW4RT", giver.getSessionToken()).blockingFirst(); // on Marcus's team
        Activity profile = run.start(profileIntent());
        assertTrue(AppRun.scrollTo(profile, "give")); // the favor a team member is offered: one of Marcus's unmet needs
        profile.findViewById(R.id.profileFavorsDonateText).performClick();
        run.settle();
        ShadowDialog.getLatestDialog().findViewById(R.id.fragmentBottomButton).performClick(); // "Help meet this need"
        assertEquals(CheckoutActivity.class, run.settle().getClass());
    }

    private static Intent profileIntent() {
        // setClass replaces the intent's target component with the citygoer ProfileActivity and
        // keeps the extras the navigator put on it for the handle, false and -1.
        return AppNavigator.getInstance().getProfileIntent(RuntimeEnvironment.getApplication(), "7K2D-QW4RT", false, -1)
                .setClass(RuntimeEnvironment.getApplication(), ProfileActivity.class);
    }

    private static String subscriptions() {
        // Read fresh on each call, so each assertion message shows the table at that moment.
        return String.valueOf(BackendServer.start().store().all("subscriptions"));
    }

    /** A finger's tap on the view. */
    private static void touch(View view) {
        // Both events share the down time t, and the up comes 50 ms later at the same point (10,
        // 10) inside the view. That pair reads as a tap, not a drag.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
    }
}
