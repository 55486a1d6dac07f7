/*
 * Drives a new citygoer's first use against the stub backend: a user signs up, the API supplies
 * the featured holder, and onboarding's profile screen leads through its pages to the $1 promo
 * checkout, the message screen and finally permissions. After each tap, run.settle() returns the
 * activity now in front, so every next screen is read from its return value. Checks on the server
 * read BackendServer's store tables as text and match JSON substrings keyed by the giver's user id
 * and the holder's id.
 */
package org.valvolor.citygoer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.valvolor.api.Models.BeaconHolder;
import org.valvolor.api.Models.User;
import org.valvolor.app.Activities.AppNavigator;
import org.valvolor.app.Activities.CheckoutActivity.CheckoutActivity;
import org.valvolor.app.Activities.MessageView.MessageActivity;
import org.valvolor.app.Activities.OnBoardingProfile.OnBoardingProfileActivity;
import org.valvolor.app.Activities.PermissionsActivity.PermissionsActivity;
import org.valvolor.app.R;
import org.valvolor.app.Utils.Services;
import org.valvolor.stubserver.BackendServer;
import org.valvolor.testing.AppRun;
import org.valvolor.testing.AppTestRunner;

/** A new citygoer's first use: the featured holder's profile, a first gift on us, then a message to the holder. */
@RunWith(AppTestRunner.class)
public class FirstUseTest {

    @Test
    public void aNewGiverInvestsOnUsThenMessagesTheHolder() {
        AppRun run = new AppRun();
        User giver = AppRun.signUp("Jamie");
        // The holder is fetched with the new giver's session token, and blockingFirst waits for
        // the first emission. Its name and id feed every later assertion, so the test passes
        // whichever holder is featured that day.
        BeaconHolder featured = Services.INSTANCE.getApiService().getFeaturedBeaconHolder(giver.getSessionToken()).blockingFirst();
        AppNavigator.getInstance().goToFTUX(RuntimeEnvironment.getApplication(), featured); // as onboarding opens it for a new citygoer
        Activity ftux = run.settle();
        // Later screens name the holder by the first word only. For example, "Marcus Reed" splits
        // to ["Marcus", "Reed"], which gives "Marcus" for "Invest $1 into Marcus" and "Message
        // sent to Marcus".
        String first = featured.getName().split(" ")[0]; // the holder of the day: which one depends on the day
        assertEquals(OnBoardingProfileActivity.class, ftux.getClass());
        assertTrue(AppRun.visibleTexts(ftux).contains("Meet " + featured.getName()));
        for (int step = 0; step < 3; step++) { // who the holder is, how to help, the story
            ftux.findViewById(R.id.namesNextBtn).performClick();
            run.settle();
        }
        assertTrue(AppRun.visibleTexts(ftux).contains("Invest $1 into " + first));
        ftux.findViewById(R.id.namesNextBtnBasicAmount).performClick();
        Activity checkout = run.settle();
        assertEquals(CheckoutActivity.class, checkout.getClass());
        assertTrue(AppRun.visibleTexts(checkout).containsAll(Arrays.asList("First Time Donation Promo", "Invest $1, on us.")));
        checkout.findViewById(R.id.chargeBtn).performClick();
        Activity message = run.settle();
        // The trailing comma stops a prefix match: with user id 12, the text "user_id":12, cannot
        // match a row for user 123.
        String mine = "\"user_id\":" + giver.getUserId() + ",";
        String payments = String.valueOf(BackendServer.start().store().all("payments"));
        // The payment row must join this giver to the featured holder's id, and it must also carry
        // the promo code "first", which the $1 gift on us sends.
        assertTrue(payments, payments.contains(mine + "\"homeless_id\":" + featured.getId()) && payments.contains("\"promo_code\":\"first\""));

        assertEquals(MessageActivity.class, message.getClass()); // the message after the first gift
        assertTrue(AppRun.visibleTexts(message).containsAll(Arrays.asList("You gave $1 to " + first, "Pick a message")));
        message.findViewById(R.id.textViewReceipt).performClick(); // the gift's receipt
        run.settle();
        // The receipt opens in a dialog, not in the activity. Its texts are therefore read from
        // the latest dialog's window decor view.
        List<String> receipt = AppRun.visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(receipt.toString(), receipt.contains(featured.getName()) && receipt.stream().anyMatch(t -> t.startsWith("Transaction ID: ")));
        ShadowDialog.getLatestDialog().dismiss();
        message.findViewById(R.id.suggestedMessage4).performClick(); // write my own
        run.settle();
        ((EditText) message.findViewById(R.id.messageEditText)).setText("Glad to walk with you");
        message.findViewById(R.id.sendMessageButton).performClick();
        run.settle();
        assertTrue(AppRun.visibleTexts(message).contains("Message sent to " + first));
        String sent = String.valueOf(BackendServer.start().store().all("encouragements"));
        assertTrue(sent, sent.contains(mine) && sent.contains("Glad to walk with you"));
        // This button is reached by its label through AppRun.tap, not by a view id like the clicks
        // above.
        AppRun.tap(message, "Okay to Receive Updates");
        assertEquals(PermissionsActivity.class, run.settle().getClass()); // a first use ends on the permissions
    }
}
