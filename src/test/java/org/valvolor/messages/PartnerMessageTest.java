/*
 * Covers a partner's message screen for one holder. openInbox signs in, launches home, fetches the
 * holder on beacon 7K2D-QW4RT in the LIVE stage through the v3 API, opens the message screen for
 * that holder and taps the last message row. One test checks that the message and sender are
 * shown, that the encouragement is marked read, and that a reply is stored against encouragement
 * 1. The other registers a mail app, reports the message, checks the email intent, then recreates
 * the screen and checks the message is still shown.
 */
package org.valvolor.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.valvolor.api.Models.BeaconHolder;
import org.valvolor.api.Models.User;
import org.valvolor.app.Activities.AppNavigator;
import org.valvolor.app.R;
import org.valvolor.app.Utils.Services;
import org.valvolor.redemption.RedemptionTest;
import org.valvolor.testing.AppRun;
import org.valvolor.testing.AppTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A partner reads a holder's encouragements from the profile's message button, replies and reports. */
@RunWith(AppTestRunner.class)
public class PartnerMessageTest {

    private final AppRun run = new AppRun();

    private Activity openInbox() {
        User user = AppRun.signIn("partner@harborlight.example", "harbor123");
        Activity home = run.launch(null);
        // blockingFirst waits for the API's answer, so the holder is available before navigation.
        BeaconHolder marcus = Services.INSTANCE.getAPIv3Service("", user.getApiToken())
                .getBeaconHolder("7K2D-QW4RT", user.getSessionToken(), new ArrayList<>(Arrays.asList("LIVE"))).blockingFirst();
        AppNavigator.getInstance().goToPartnerMessageActivity(home, marcus, true, null);
        // settle returns the activity now in front, here the message screen.
        Activity inbox = run.settle();
        RecyclerView list = inbox.findViewById(R.id.recycleMessageView);
        // The last attached row of the list is opened.
        list.getChildAt(list.getChildCount() - 1).findViewById(R.id.messagecontainer).performClick();
        run.settle();
        return inbox;
    }

    @Test
    public void openingAMessageMarksItReadAndAReplyIsStored() {
        Activity screen = openInbox();
        List<String> texts = AppRun.visibleTexts(screen);
        assertTrue(texts.toString(), texts.contains("Saw you at the market today. Keep going, Marcus!"));
        assertTrue(texts.toString(), texts.contains("Sam Rivera"));
        // Read from the backend's stored encouragement with id 1: opening it must set its read
        // flag.
        assertTrue(RedemptionTest.stored("encouragements", "id", "1").get("read").getAsBoolean());

        screen.findViewById(R.id.replyButton).performClick();
        run.settle();
        EditText reply = screen.findViewById(R.id.messageEditText);
        reply.setText("Thank you from Marcus and Harbor Light!");
        screen.findViewById(R.id.sendMessageButton).performClick();
        run.settle();
        // The reply row is found by its text and must point to encouragement 1, the one that was
        // opened.
        assertEquals(1, RedemptionTest.stored("encouragement_replies", "message", "Thank you from Marcus and Harbor Light!").get("encouragement_id").getAsInt());
    }

    @Test
    public void reportingAMessageOpensTheEmailWithItsTextAndSender() {
        // The device has an e-mail app.
        ResolveInfo mailApp = new ResolveInfo();
        mailApp.activityInfo = new ActivityInfo();
        mailApp.activityInfo.packageName = "org.example.mail";
        mailApp.activityInfo.name = "org.example.mail.Compose";
        // Without a resolver for a mailto SENDTO intent the report has no app to open; DrawerTest
        // shows the toast the app gives in that case.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:support@helpdesk.example")), mailApp);
        Activity screen = openInbox();

        screen.findViewById(R.id.partnerMessageReport).performClick();
        // Takes the intent the report tried to start, without launching anything.
        Intent email = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        String body = email.getStringExtra(Intent.EXTRA_TEXT);
        // The body must carry both the message text and the sender as "user 3".
        assertTrue(body, body.contains("Saw you at the market today. Keep going, Marcus!") && body.contains("user 3"));
        screen = run.recreate(screen); // turned sideways, the screen comes back
        assertTrue(AppRun.visibleTexts(screen).toString(), AppRun.visibleTexts(screen).contains("Saw you at the market today. Keep going, Marcus!"));
    }
}
