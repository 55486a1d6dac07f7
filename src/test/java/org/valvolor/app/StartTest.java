package org.valvolor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.valvolor.app.Activities.OnboardingView.OnboardingActivity;
import org.valvolor.testing.AppRun;
import org.valvolor.testing.AppTestRunner;

/** The launcher's start: MainApplication, SplashActivity, then the screen the session asks for. */
@RunWith(AppTestRunner.class)
public class StartTest {

    @Test
    public void anEmptySessionOpensOnboardingsIntroStep() {
        Activity front = new AppRun().launch(null);
        assertEquals(OnboardingActivity.class, front.getClass());
        assertTrue(AppRun.visibleTexts(front).contains("Partner sign in"));
    }
}
