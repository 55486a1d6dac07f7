/*
 * Signs a partner in, opens the drawer from home's menu icon and checks its entries, then taps
 * Support and Log out. No mail app is registered here, so Support ends in a toast. Logging out
 * must clear the stored session, so that a fresh AppRun launched with no link lands on onboarding.
 */
package org.valvolor.partner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.valvolor.app.Activities.NavOverlayMenu.NavOverlayActivity;
import org.valvolor.app.Activities.OnboardingView.OnboardingActivity;
import org.valvolor.app.R;
import org.valvolor.app.Utils.UserSessionData;
import org.valvolor.testing.AppRun;
import org.valvolor.testing.AppTestRunner;

/** The drawer from the partner's home, and logging out of it. */
@RunWith(AppTestRunner.class)
public class DrawerTest {

    @Test
    public void logoutClearsTheSessionAndTheNextStartGoesToOnboarding() {
        AppRun run = new AppRun();
        AppRun.signIn("partner@harborlight.example", "harbor123");
        Activity home = run.launch(null);
        home.findViewById(R.id.navMenuIconPartner).performClick();
        Activity drawer = run.settle();
        assertEquals(NavOverlayActivity.class, drawer.getClass());
        assertTrue(AppRun.visibleTexts(drawer).containsAll(java.util.Arrays.asList("Beacon Holder Intake", "Settings", "FAQ")));

        AppRun.tap(drawer, "Support");
        assertEquals("No Email App available", ShadowToast.getTextOfLatestToast());

        AppRun.tap(drawer, "Log out");
        Activity after = run.settle();
        assertFalse(new UserSessionData(RuntimeEnvironment.getApplication()).isLoggedIn());
        // A new AppRun with no link stands for the app's next start.
        assertEquals(OnboardingActivity.class, new AppRun().launch(null).getClass());
    }
}
