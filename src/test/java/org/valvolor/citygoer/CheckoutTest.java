package org.valvolor.citygoer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.valvolor.api.Models.User;
import org.valvolor.app.Activities.ChatThreads.ChatThreadActivity.ChatThreadActivity;
import org.valvolor.app.Activities.CheckoutActivity.CheckoutActivity;
import org.valvolor.app.R;
import org.valvolor.stubserver.BackendServer;
import org.valvolor.testing.AppRun;
import org.valvolor.testing.AppTestRunner;

/** The checkout, opened by the give deep link. */
@RunWith(AppTestRunner.class)
public class CheckoutTest {

    @Test
    public void aGiftPaidInFullByAPromoCodeIsStoredAndThanked() {
        AppRun run = new AppRun();
        User giver = AppRun.signIn("giver@example.com", "giver123");
        Activity checkout = run.launch("samaritan://give/7K2D-QW4RT");
        assertEquals(CheckoutActivity.class, checkout.getClass());
        assertTrue(AppRun.visibleTexts(checkout).containsAll(Arrays.asList("$5.00", "Charge $5.55")));

        applyPromoCode(run, checkout, "NOPE"); // the server knows no such code
        assertFalse(AppRun.visibleTexts(checkout).contains("Promo Code:"));
        assertTrue(AppRun.visibleTexts(checkout).contains("Charge $5.55"));

        applyPromoCode(run, checkout, "WELCOME10");
        assertTrue(AppRun.visibleTexts(checkout).containsAll(Arrays.asList("WELCOME10 ($10.00)", "Charge $0.00")));
        checkout.findViewById(R.id.chargeBtn).performClick();
        Activity thanks = run.settle(); // the receipt splash thanks the giver, then opens the chat thread

        assertEquals(ChatThreadActivity.class, thanks.getClass());
        assertTrue(AppRun.visibleTexts(thanks).contains("Marcus Reed"));
        String payments = String.valueOf(BackendServer.start().store().all("payments"));
        assertTrue(payments, payments.contains("\"user_id\":" + giver.getUserId() + ",\"homeless_id\":1"));
        assertTrue(payments, payments.contains("\"donation\":5.0") && payments.contains("\"promo_code\":\"WELCOME10\""));
    }

    private static void applyPromoCode(AppRun run, Activity checkout, String code) {
        AppRun.tap(checkout, "Apply promo code");
        ((EditText) checkout.findViewById(R.id.newPromoCodeInput)).setText(code);
        AppRun.tap(checkout, "Apply");
        run.settle();
    }
}
