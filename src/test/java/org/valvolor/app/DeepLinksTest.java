package org.valvolor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.valvolor.Activities.History.HistoryActivity;
import org.valvolor.app.Activities.CitygoerHistoryActivity.CitygoerHistoryActivity;
import org.valvolor.app.Activities.AnouncementActivity.AnouncementActivity;
import org.valvolor.app.Activities.AppNavigator;
import org.valvolor.app.Activities.ChatThreads.ChatThreadActivity.ChatThreadActivity;
import org.valvolor.app.Activities.CheckoutActivity.CheckoutActivity;
import org.valvolor.app.Activities.CommunityActivity.CommunityActivity;
import org.valvolor.app.Activities.IntakeActivity.IntakeActivity;
import org.valvolor.app.Activities.LifecareVisitSummary.BeaconRenewalActivity;
import org.valvolor.app.Activities.ProfileActivity.Partner.RedemptionProfileActivity;
import org.valvolor.app.Activities.RedemptionMomentumActivity.RedemptionMomentumActivity;
import org.valvolor.app.Activities.SearchActivity.SearchActivity;
import org.valvolor.app.Activities.SettingsView.SettingsActivity;
import org.valvolor.app.Activities.SplashScreen.SplashActivity;
import org.valvolor.testing.AppRun;
import org.valvolor.testing.AppTestRunner;

/** Each host DeepLinksController knows, tapped as a link by a signed-in partner. */
@RunWith(AppTestRunner.class)
public class DeepLinksTest {

    private static final String HOLDER = "7K2D-QW4RT";

    private static Activity open(String uri) {
        AppRun run = new AppRun();
        AppRun.signIn("partner@harborlight.example", "harbor123");
        return run.launch(uri);
    }

    private static void opens(String uri, Class<? extends Activity> screen, String seen) {
        Activity front = open(uri);
        // The URI doubles as the failure message, so a wrong screen names the link that produced
        // it.
        assertEquals(uri, screen, front.getClass());
        // Passing null skips the text check for screens that show nothing specific to a holder.
        if (seen != null) {
            assertTrue(uri + " shows " + AppRun.visibleTexts(front), AppRun.visibleTexts(front).toString().contains(seen));
        }
    }

    @Test
    public void eachHostOpensTheScreenItNames() {
        // Holder-specific hosts take the beacon id as the first path segment and should display
        // that holder's name.
        opens("samaritan://message/" + HOLDER, ChatThreadActivity.class, "Marcus");
        opens("samaritan://give/" + HOLDER, CheckoutActivity.class, "Marcus");
        opens("samaritan://touchpoint/1", BeaconRenewalActivity.class, "Marcus");
        opens("samaritan://search", SearchActivity.class, null);
        opens("samaritan://intake", IntakeActivity.class, null);
        opens("samaritan://monthlygivingpromotion/" + HOLDER, AnouncementActivity.class, "Marcus");
        opens("samaritan://profile/" + HOLDER + "?notificationID=3", RedemptionProfileActivity.class, "Marcus Reed");
        // The path carries a percent-encoded space; the screen must show the decoded text.
        opens("samaritan://redemption/" + HOLDER + "/from/Corner%20Market", RedemptionMomentumActivity.class, "Corner Market");
        opens("samaritan://settings/notification", SettingsActivity.class, null);
        // An unknown host falls back to the community home screen instead of failing.
        opens("samaritan://nowhere", CommunityActivity.class, null);

        Activity history = open("samaritan://donationhistory");
        assertEquals(CitygoerHistoryActivity.class, history.getClass());
        // Both history links open the same screen and differ only in the selected-tab extra, 0
        // versus 1; the -1 default makes a missing extra fail.
        assertEquals(0, history.getIntent().getIntExtra(HistoryActivity.SELECTED_TAB_EXTRA, -1));
        assertEquals(1, open("samaritan://peoplemet").getIntent().getIntExtra(HistoryActivity.SELECTED_TAB_EXTRA, -1));

        Activity share = open("samaritan://share/" + HOLDER);
        // A share link, and a message link with no holder id, leave only the splash screen,
        // already finishing, in front.
        assertTrue(share instanceof SplashActivity && share.isFinishing());
        Activity noHolder = open("samaritan://message");
        assertTrue(noHolder instanceof SplashActivity && noHolder.isFinishing());
    }

    @Test
    public void supportOpensTheMailAppAddressedToSupport() {
        // Registers a mail app that resolves the SENDTO intent; Robolectric's package manager
        // resolves nothing unless told to.
        ResolveInfo mail = new ResolveInfo();
        mail.activityInfo = new android.content.pm.ActivityInfo();
        mail.activityInfo.packageName = "org.example.mail";
        mail.activityInfo.name = "org.example.mail.Compose";
        Intent sendTo = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:support@helpdesk.example"));
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(sendTo, mail);

        AppRun run = new AppRun();
        AppRun.signIn("partner@harborlight.example", "harbor123");
        run.launch("samaritan://support");
        // run.outside records intents that leave the app; the first must be the mailto addressed
        // to support.
        assertEquals(Intent.ACTION_SENDTO, run.outside.get(0).getAction());
        assertEquals("mailto:support@helpdesk.example", run.outside.get(0).getDataString());
    }

    /** BaseAppNavigator's profile link, as search results and intake's last step open it. */
    @Test
    public void theProfileLinkTheAppBuildsOpensThatHoldersProfile() {
        AppRun run = new AppRun();
        AppRun.signIn("partner@harborlight.example", "harbor123");
        // A plain launch gives the home activity to use as the context for the navigator call.
        Activity home = run.launch(null);
        AppNavigator.getInstance().goToProfile(home, HOLDER);
        // settle lets the navigation run and returns whichever activity is in front afterwards.
        Activity front = run.settle();
        assertEquals(RedemptionProfileActivity.class, front.getClass());
        assertTrue(AppRun.visibleTexts(front).contains("Marcus Reed"));
    }
}
