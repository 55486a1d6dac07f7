package org.valvolor.citygoer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.valvolor.app.Activities.AppNavigator;
import org.valvolor.app.Activities.CheckoutActivity.CheckoutActivity;
import org.valvolor.app.Activities.ProfileActivity.Citygoer.ProfileActivity;
import org.valvolor.app.R;
import org.valvolor.testing.AppRun;
import org.valvolor.testing.AppTestRunner;

/** The citygoer's holder profile, opened with the intent AppNavigator builds for it. */
@RunWith(AppTestRunner.class)
public class ProfileTest {

    @Test
    public void aGiverSeesAHoldersProfile() {
        AppRun run = new AppRun();
        AppRun.signIn("giver@example.com", "giver123");
        Intent intent = AppNavigator.getInstance().getProfileIntent(RuntimeEnvironment.getApplication(), "7K2D-QW4RT", false, -1)
                .setClass(RuntimeEnvironment.getApplication(), ProfileActivity.class);
        Activity profile = run.start(intent);
        assertEquals(ProfileActivity.class, profile.getClass());
        assertTrue(AppRun.visibleTexts(profile).containsAll(Arrays.asList("Marcus Reed",
                "Marcus cooked for twenty years and wants to run a kitchen again.", "Find stable housing", "Winter coat", "Give Marcus $5")));

        AppRun.tap(profile, "$10");
        profile.findViewById(R.id.giveBtn).performClick();
        Activity checkout = run.settle();
        assertEquals(CheckoutActivity.class, checkout.getClass());
        assertTrue(AppRun.visibleTexts(checkout).contains("$10.00"));
    }
}
