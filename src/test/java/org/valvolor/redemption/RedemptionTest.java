package org.valvolor.redemption;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.valvolor.api.Models.BeaconHolder;
import org.valvolor.api.Models.RedeemRequest;
import org.valvolor.api.Models.User;
import org.valvolor.app.Activities.AppNavigator;
import org.valvolor.app.Activities.CommunityActivity.CommunityActivity;
import org.valvolor.app.Activities.ReceiptActivity.ReceiptActivity;
import org.valvolor.app.Activities.RedemptionHistoryActivity.RedemptionHistoryActivity;
import org.valvolor.app.R;
import org.valvolor.app.Utils.Services;
import org.valvolor.stubserver.BackendServer;
import org.valvolor.testing.AppRun;
import org.valvolor.testing.AppTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A partner redeems funds for a holder from the holder's profile buttons, then reads the holder's history. */
@RunWith(AppTestRunner.class)
public class RedemptionTest {

    /**
     * JUnit builds a new test instance for each test method, so each test gets its own AppRun with
     * its own activity and service bookkeeping.
     */
    private final AppRun run = new AppRun();

    /** The holder as the profile has it from the server. */
    static BeaconHolder holder(User user, String beaconId) {
        // blockingFirst holds the test thread until the call emits, so the holder is in hand
        // before any navigation; a failed call throws here and fails the test.
        return Services.INSTANCE.getAPIv3Service("", user.getApiToken())
                .getBeaconHolder(beaconId, user.getSessionToken(), new ArrayList<>(Arrays.asList("LIVE", "NEEDS_REVIEW"))).blockingFirst();
    }

    /** The server's stored row of the table whose key has the value. */
    public static JsonObject stored(String table, String key, String value) {
        // The store's rows are turned to text and parsed as a JSON array, so each row is read as a
        // JsonObject whatever Java type the store keeps.
        for (JsonElement row : JsonParser.parseString(String.valueOf(BackendServer.start().store().all(table))).getAsJsonArray()) {
            // The first row whose value matches wins, and values are compared as strings. A row
            // that lacks the key gives null from get, and the test then fails with a
            // NullPointerException.
            if (value.equals(row.getAsJsonObject().get(key).getAsString())) {
                return row.getAsJsonObject();
            }
        }
        // If no row matches, the test fails with the table, key and value named in the message.
        throw new AssertionError("no " + table + " row with " + key + " " + value);
    }

    private static String latestDialogText() {
        // Reads the message view of the dialog shown most recently; if no dialog was ever shown,
        // this fails with a NullPointerException.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.errorDialogMessageText)).getText().toString();
    }

    @Test
    public void aTemplateRedemptionIsStoredAndItsReceiptShown() {
        User user = AppRun.signIn("partner@harborlight.example", "harbor123");
        Activity home = run.launch(null);
        BeaconHolder marcus = holder(user, "7K2D-QW4RT");
        // This is the balance before redeeming; the stored balance is later expected to be exactly
        // this minus 12.5.
        double balance = marcus.getBalance();
        AppNavigator.getInstance().goToRedemptionTemplates(home, marcus, true);
        Activity screen = run.settle();
        assertTrue(AppRun.visibleTexts(screen).containsAll(List.of("Groceries", "Bus pass")));

        RecyclerView templates = screen.findViewById(R.id.redemptionTemplateList);
        // Taps the first template row; the next screen must then show the $5.00 minimum.
        templates.getChildAt(0).findViewById(R.id.redemptionTemplateContainer).performClick();
        run.settle();
        assertTrue(AppRun.visibleTexts(screen).contains("Minimum amount: $5.00"));
        RecyclerView items = screen.findViewById(R.id.templateItemsList);
        ((Spinner) items.getChildAt(0).findViewById(R.id.templateOptionItemSpinner)).setSelection(1, false);
        EditText amount = screen.findViewById(R.id.chargeAmountEditText);
        // 3 is below the 5.00 minimum, so submitting must raise the error dialog instead of moving
        // on to the payment step.
        amount.setText("3");
        screen.findViewById(R.id.submitCheckoutBtn).performClick();
        run.settle();
        // The dialog prints the minimum as a double (5.0), unlike the $5.00 label on the screen.
        assertEquals("Minimum redemption amount is 5.0", latestDialogText());

        // 12.50 clears the minimum, so the payment-option screen follows.
        amount.setText("12.50");
        screen.findViewById(R.id.submitCheckoutBtn).performClick();
        run.settle();
        assertEquals("Pay Merchant", ((TextView) screen.findViewById(R.id.paymentOptionTxt)).getText().toString());
        screen.findViewById(R.id.confirmCheckoutBtn).performClick();
        Activity receipt = run.settle();

        // The transaction id carried in the receipt's Payment parcel is the token column of the
        // stored payments row.
        JsonObject redemption = stored("payments", "token", tokenOf(receipt));
        assertEquals(12.5, redemption.get("amount").getAsDouble(), 0.001);
        // The spinner set to position 1 earlier shows up in the stored description under the
        // template's question, here as Dairy.
        assertTrue(redemption.get("description").getAsString().contains("What was bought?:\nDairy"));
        // For example, a balance of 40.00 before redeeming must be 27.50 in the store; the 0.001
        // delta absorbs double rounding.
        assertEquals(balance - 12.5, stored("holders", "beacon_id", "7K2D-QW4RT").get("balance").getAsDouble(), 0.001);
        List<String> texts = AppRun.visibleTexts(receipt);
        // Passing texts.toString() as the message prints every visible text if the check fails.
        assertTrue(texts.toString(), texts.containsAll(List.of("Marcus Reed", "Amount Charged", "$12.50", "Back to Home Feed")));
        assertTrue(texts.contains("Transaction ID: " + tokenOf(receipt)));

        receipt.findViewById(R.id.receiptShareBtn).performClick();
        assertEquals(CommunityActivity.class, run.settle().getClass());
    }

    private static String tokenOf(Activity receipt) {
        return ((org.valvolor.api.Models.Payment) receipt.getIntent().getParcelableExtra(ReceiptActivity.PAYMENT)).getTransactionId();
    }

    @Test
    public void redemptionHistoryListsTheHoldersRedemptionsFromTheServer() {
        User user = AppRun.signIn("merchant@cornermarket.example", "market123");
        Activity home = run.launch(null);
        BeaconHolder marcus = holder(user, "7K2D-QW4RT");
        RedeemRequest request = new RedeemRequest();
        request.setAmount(4.25);
        request.setDescription("Corner Market - Redemption\n\n- Description:\nSoup and bread\n\n- Request Type:\nFulfillment\n\n");
        // The redemption is made directly through the API, not through the UI, so the history
        // screen has a server row to list.
        Services.INSTANCE.getAPIv3Service("", user.getApiToken()).makeRedemption(marcus.getBeaconId(), request, user.getSessionToken()).blockingFirst();

        AppNavigator.getInstance().goToRedemptionHistory(home, marcus, false);
        Activity history = run.settle();
        assertEquals(RedemptionHistoryActivity.class, history.getClass());
        List<String> texts = AppRun.visibleTexts(history);
        assertTrue(texts.toString(), texts.contains("$4.25"));
        // The description is matched as a substring, so text shown around it on the history row
        // does not fail the check.
        assertTrue(texts.toString(), texts.stream().anyMatch(t -> t.contains("Soup and bread")));

        // The second holder must have no stored redemptions for the empty-state text to show; the
        // new history screen starts on top of the current one.
        AppNavigator.getInstance().goToRedemptionHistory(history, holder(user, "3HMA-ZP8LC"), false);
        assertTrue(AppRun.visibleTexts(run.settle()).contains("No redemptions yet"));
    }
}
