package org.valvolor.start;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.valvolor.testing.AppTestRunner;
import org.valvolor.testing.AppRun;

/**
 * The start command (README): `mvn -q test -Dtest=StartApp [-Dstart.uri=samaritan://...]`.
 * Starts the backend stand-in and the app as the launcher (or a tapped deep link) does, then
 * prints the activity in front and its visible texts.
 */
@RunWith(AppTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        AppRun run = new AppRun();
        String uri = System.getProperty("start.uri", "");
        Activity front = run.launch(uri);
        System.out.println("Front activity: " + front.getClass().getName());
        for (String text : AppRun.visibleTexts(front)) {
            System.out.println("  " + text);
        }
    }
}
