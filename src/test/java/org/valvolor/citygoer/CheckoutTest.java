package org.valvolor.citygoer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.valvolor.api.Models.User;
import org.valvolor.app.Activities.AppNavigator;
import org.valvolor.app.Activities.ChatThreads.ChatThreadActivity.ChatThreadActivity;
import org.valvolor.app.Activities.CheckoutActivity.CheckoutActivity;
import org.valvolor.app.Activities.ReceiptActivity.ReceiptActivity;
import org.valvolor.app.Activities.ReceiptActivity.ReceiptSplashActivity;
import org.valvolor.app.R;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.valvolor.stubserver.BackendServer;
import org.valvolor.stubserver.BillingGateway;
import org.valvolor.testing.AppRun;
import org.valvolor.testing.AppTestRunner;

/** The checkout, opened by the give deep link; cards go through Braintree's SDK to the billing stand-in. */
@RunWith(AppTestRunner.class)
public class CheckoutTest {

    @Test
    public void aGiftPaidInFullByAPromoCodeIsStoredAndThanked() {
        AppRun run = new AppRun();
        User giver = AppRun.signIn("giver@example.com", "giver123");
        Activity checkout = run.launch("samaritan://give/7K2D-QW4RT");
        assertEquals(CheckoutActivity.class, checkout.getClass());
        assertTrue(AppRun.visibleTexts(checkout).containsAll(Arrays.asList("$5.00", "Charge $5.55")));
        // The processing fee row's help opens the stipend explanation.
        ArrayList<View> fee = new ArrayList<>();
        checkout.getWindow().getDecorView().findViewsWithText(fee, "Processing fee", View.FIND_VIEWS_WITH_TEXT);
        ((View) fee.get(0).getParent()).findViewById(R.id.infoBtn).performClick();
        run.settle();
        assertTrue(AppRun.visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("$5 goes to Marcus as a stipend."));
        ShadowDialog.getLatestDialog().dismiss();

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

    /** The thanks' own button opens the chat thread at once, and its timer then opens no second one. */
    @Test
    public void continuingFromTheThanksOpensTheChatThreadOnce() throws InterruptedException {
        AppRun run = new AppRun();
        AppRun.signUp("Jordan");
        Activity checkout = run.launch("samaritan://give/7K2D-QW4RT");
        applyPromoCode(run, checkout, "WELCOME10");
        checkout.findViewById(R.id.chargeBtn).performClick();
        long deadline = System.currentTimeMillis() + 60_000;
        while (shadowOf(checkout).peekNextStartedActivity() == null && System.currentTimeMillis() < deadline) { // the charge's answer
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        Activity thanks = Robolectric.buildActivity(ReceiptSplashActivity.class, shadowOf(checkout).getNextStartedActivity()).setup().get();
        thanks.findViewById(R.id.receiptSplashContinueBtn).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(ChatThreadActivity.class.getName(), shadowOf(thanks).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(thanks).getNextStartedActivity());
    }

    @Test
    public void aScannedCardIsDeclinedUntilTheBillingServicePaysThenTheGiftIsStored() {
        AppRun run = new AppRun();
        User giver = AppRun.signUp("Casey");
        Activity checkout = run.launch("samaritan://give/7K2D-QW4RT");
        String mine = "\"user_id\":" + giver.getUserId() + ",";

        scanCard(run, checkout); // card.io's result; the billing service declines the card's verification
        assertTrue(AppRun.visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains("Error while creating payment method token"));
        assertFalse(String.valueOf(BackendServer.start().store().all("payment_methods")).contains(mine));

        BillingGateway.setPaying(true);
        try {
            scanCard(run, checkout);
            assertTrue(AppRun.visibleTexts(checkout).containsAll(Arrays.asList("Visa", "ending in ••11")));
            checkout.findViewById(R.id.chargeBtn).performClick();
            assertEquals(ChatThreadActivity.class, run.settle().getClass()); // thanked, then the chat thread
        } finally {
            BillingGateway.setPaying(false);
        }
        assertTrue(String.valueOf(BackendServer.start().store().all("payment_methods")).contains(mine));
        String payments = String.valueOf(BackendServer.start().store().all("payments"));
        assertTrue(payments, payments.contains(mine + "\"homeless_id\":1") && payments.contains("\"charged\":5.55,\"matched\":5.0"));

        // The gift's receipt, from the giving history, and the spending promise behind it.
        AppNavigator.getInstance().goToGivingHistory(checkout);
        Activity history = run.settle();
        AppRun.tap(history, "Marcus Reed");
        Activity receipt = run.settle();
        assertEquals(ReceiptActivity.class, receipt.getClass());
        assertTrue(AppRun.visibleTexts(receipt).containsAll(Arrays.asList("Marcus Reed", "Your Charge", "$5.55", "Matched by Seattle Giving Circle")));
        receipt.findViewById(R.id.spendingPromiseContainer).performClick();
        run.settle();
        assertTrue(AppRun.visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Our spending promise"));
    }

    /** A scanned card, charged while the billing stand-in pays. */
    static void payByCard(AppRun run, Activity checkout) {
        BillingGateway.setPaying(true);
        try {
            scanCard(run, checkout);
            checkout.findViewById(R.id.chargeBtn).performClick();
            run.settle();
        } finally {
            BillingGateway.setPaying(false);
        }
    }

    /** Taps "Add a Credit Card...", and answers card.io's activity as card.io answers a scanned card. */
    static void scanCard(AppRun run, Activity checkout) {
        AppRun.tap(checkout, "Add a Credit Card...");
        run.settle();
        Intent cardIo = run.outside.remove(run.outside.size() - 1);
        assertEquals(CardIOActivity.class.getName(), cardIo.getComponent().getClassName());
        Intent result = new Intent().putExtra(CardIOActivity.EXTRA_SCAN_RESULT, new CreditCard("4111111111111111", 12, 2031, "123", null, null));
        shadowOf(checkout).receiveResult(cardIo, CardIOActivity.RESULT_CARD_INFO, result);
        run.settle();
    }

    private static void applyPromoCode(AppRun run, Activity checkout, String code) {
        AppRun.tap(checkout, "Apply promo code");
        ((EditText) checkout.findViewById(R.id.newPromoCodeInput)).setText(code);
        AppRun.tap(checkout, "Apply");
        run.settle();
    }
}
