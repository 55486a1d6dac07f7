package org.valvolor.citygoer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.valvolor.api.Models.User;
import org.valvolor.app.Activities.AnouncementActivity.AnouncementActivity;
import org.valvolor.app.Activities.CheckoutActivity.CheckoutActivity;
import org.valvolor.app.Activities.ProfileActivity.Partner.RedemptionProfileActivity;
import org.valvolor.app.Activities.RedemptionMomentumActivity.RedemptionMomentumActivity;
import org.valvolor.stubserver.BackendServer;
import org.valvolor.testing.AppRun;
import org.valvolor.testing.AppTestRunner;

/** Citygoer screens that notifications open through deep links. */
@RunWith(AppTestRunner.class)
public class LinksTest {

    @Test
    public void monthlyGivingPromotionLeadsToAMonthlyGiftOnTheServer() {
        AppRun run = new AppRun();
        User giver = AppRun.signUp("Avery");
        // The last segment of the link is the holder's handle. The announcement must then name
        // Marcus, the holder that handle resolves to on the stub server.
        Activity announcement = run.launch("samaritan://monthlygivingpromotion/7K2D-QW4RT");
        assertEquals(AnouncementActivity.class, announcement.getClass());
        assertTrue(AppRun.visibleTexts(announcement).containsAll(Arrays.asList("Walk with Marcus", "Give Marcus $5 each month.")));

        AppRun.tap(announcement, "Give $5");
        Activity checkout = run.settle();
        assertEquals(CheckoutActivity.class, checkout.getClass());
        // A $5 monthly gift is charged as $5.55 each month. Only the start of that sentence is
        // matched, so the wording after it is free.
        assertTrue(AppRun.visibleTexts(checkout).stream().anyMatch(t -> t.startsWith("$5.55 each month will be charged")));
        CheckoutTest.payByCard(run, checkout);
        String subscriptions = String.valueOf(BackendServer.start().store().all("subscriptions"));
        // The trailing comma keeps a user id of 4 from matching a row for user 42.
        assertTrue(subscriptions, subscriptions.contains("\"user_id\":" + giver.getUserId() + ","));
    }

    @Test
    public void redemptionLinkCelebratesAndOpensTheProfile() {
        AppRun run = new AppRun();
        AppRun.signIn("giver@example.com", "giver123");
        // After the handle and one further segment, the link carries the merchant name
        // URL-encoded. Corner%20Market decodes to the "Corner Market" in the expected text.
        Activity celebration = run.launch("samaritan://redemption/7K2D-QW4RT/x/Corner%20Market");
        assertEquals(RedemptionMomentumActivity.class, celebration.getClass());
        assertTrue(AppRun.visibleTexts(celebration).contains("Marcus Reed redeemed funds at Corner Market."));

        AppRun.tap(celebration, "Go to profile");
        // This build's flavour is the partner one, so AppNavigator opens the partner profile.
        assertEquals(RedemptionProfileActivity.class, run.settle().getClass());
    }
}
