/*
 * Checks which screen the launcher start opens: a fresh AppRun with no session must land on
 * onboarding's intro step. With a signed-in session it lands on the partner home, with the
 * notification channels created and the Gimbal integration set up.
 */
package org.valvolor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.valvolor.app.Activities.CommunityActivity.CommunityActivity;
import org.valvolor.app.Activities.OnboardingView.OnboardingActivity;
import org.valvolor.app.Utils.Integrations.Gimbal.GimbalIntegration;
import org.valvolor.testing.AppRun;
import org.valvolor.testing.AppTestRunner;

/** The launcher's start: MainApplication, SplashActivity, then the screen the session asks for. */
@RunWith(AppTestRunner.class)
public class StartTest {

    @Test
    public void anEmptySessionOpensOnboardingsIntroStep() {
        Activity front = new AppRun().launch(null);
        assertEquals(OnboardingActivity.class, front.getClass());
        // The intro step is recognised by its "Partner sign in" text.
        assertTrue(AppRun.visibleTexts(front).contains("Partner sign in"));
    }

    @Test
    public void aStoredSessionOpensThePartnerHomeWithChannelsAndGimbalReady() {
        AppRun run = new AppRun();
        AppRun.signIn("partner@harborlight.example", "harbor123");
        Activity front = run.launch(null);

        assertEquals(CommunityActivity.class, front.getClass());
        NotificationManager nm = (NotificationManager) front.getSystemService(Context.NOTIFICATION_SERVICE);
        // Starting up creates the notification channels; the sightings channel must exist and
        // there must be seven in total.
        assertNotNull(nm.getNotificationChannel(front.getString(R.string.sightings_channel_id)));
        assertEquals(7, nm.getNotificationChannels().size());
        // The start also creates the Gimbal integration's single instance.
        assertNotNull(GimbalIntegration.getInstance());
    }
}
