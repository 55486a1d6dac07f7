package org.valvolor.citygoer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.valvolor.app.Activities.AppNavigator;
import org.valvolor.app.Activities.GivingHistoryActivity.GivingHistoryActivity;
import org.valvolor.app.Activities.MultiplyYourImpact.ShareActivity;
import org.valvolor.testing.AppRun;
import org.valvolor.testing.AppTestRunner;

/** The citygoer's menu screens: giving history and the share page (engagement history: NewsfeedTest). */
@RunWith(AppTestRunner.class)
public class HistoryTest {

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

    @Test
    public void multiplyYourImpactOpensTheSharePageAsItsCodeStands() {
        AppRun run = new AppRun();
        AppRun.signIn("giver@example.com", "giver123");
        AppNavigator.getInstance().goToMultiplyYourImpactActivity(run.launch(null));
        Activity share = run.settle();
        assertEquals(ShareActivity.class, share.getClass());
        assertTrue(AppRun.visibleTexts(share).isEmpty()); // its render() binds nothing yet
    }
}
