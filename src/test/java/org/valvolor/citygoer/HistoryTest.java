package org.valvolor.citygoer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.valvolor.api.Models.User;
import org.valvolor.app.Activities.AppNavigator;
import org.valvolor.app.Activities.EngagementHistoryActivity.EngagementHistoryActivity;
import org.valvolor.app.Activities.GivingHistoryActivity.GivingHistoryActivity;
import org.valvolor.app.Utils.Services;
import org.valvolor.testing.AppRun;
import org.valvolor.testing.AppTestRunner;

/** The citygoer's history screens, opened as the menu opens them. */
@RunWith(AppTestRunner.class)
public class HistoryTest {

    @Test
    public void engagementHistoryListsTheHoldersTheGiverFollows() {
        AppRun run = new AppRun();
        User giver = AppRun.signIn("giver@example.com", "giver123");
        Services.INSTANCE.getAPIv3Service("", giver.getApiToken()).followBeaconHolder("7K2D-QW4RT", giver.getSessionToken()).blockingFirst();
        Activity home = run.launch(null);
        AppNavigator.getInstance().goToEngagementHistory(home);
        Activity history = run.settle();
        assertEquals(EngagementHistoryActivity.class, history.getClass());
        assertTrue(AppRun.visibleTexts(history).containsAll(Arrays.asList("Following", "Nearby Notifications", "Marcus Reed",
                "Latest activity: Checked in with Harbor Light Shelter")));
    }

    @Test
    public void givingHistoryOpensOnItsTabs() {
        AppRun run = new AppRun();
        AppRun.signIn("giver@example.com", "giver123");
        Activity home = run.launch(null);
        AppNavigator.getInstance().goToGivingHistory(home);
        Activity history = run.settle();
        assertEquals(GivingHistoryActivity.class, history.getClass());
        assertTrue(AppRun.visibleTexts(history).containsAll(Arrays.asList("Donation History", "Monthly Giving", "Goal Stakes")));
    }
}
