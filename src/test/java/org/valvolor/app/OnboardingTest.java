/*
 * Walks the onboarding screens as a user would, one AppRun per test: tap and type act on the front
 * activity and then settle, and introThenCity launches the app, taps an intro button and picks a
 * city row from the server's list. Results are checked three ways: the class of the activity in
 * front, the session stored in UserSessionData, and user records read back from BackendServer's
 * store. The flows covered are email sign-in, a wrong password, merchant sign-up with a password
 * mismatch, the hidden environment switcher and Google sign-in. ExitTrap lets the test survive the
 * process exit that saving an environment triggers.
 */
package org.valvolor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.valvolor.api.APIService;
import org.valvolor.app.Activities.CommonUI.ErrorDialog;
import org.valvolor.app.Activities.CommunityActivity.CommunityActivity;
import org.valvolor.app.Activities.OnboardingView.OnboardingActivity;
import org.valvolor.app.Activities.PermissionsActivity.PermissionsActivity;
import org.valvolor.app.Utils.UserSessionData;
import org.valvolor.stubserver.BackendServer;
import org.valvolor.testing.AppRun;
import org.valvolor.testing.AppTestRunner;

import java.util.HashSet;
import java.util.List;


/** Onboarding as a new partner goes through it: intro, city, then sign-in or sign-up. */
@RunWith(AppTestRunner.class)
public class OnboardingTest {

    /**
     * JUnit makes a new test instance per test, so each test gets its own AppRun.
     */
    private final AppRun run = new AppRun();

    private Activity tap(int id) {
        Activity front = run.front();
        front.findViewById(id).performClick();
        // Returns the activity in front after the click's work has run, which may be a new screen.
        return run.settle();
    }

    private void type(int id, String text) {
        ((EditText) run.front().findViewById(id)).setText(text);
        // Settles after typing so any work the edit starts has finished before the next step.
        run.settle();
    }

    /** The intro's button, then the city row of that name from the server's list. */
    private void introThenCity(int button, String city) {
        run.launch(null);
        tap(button);
        pickCity(city);
    }

    private void pickCity(String city) {
        // Only rows currently laid out are children, so the wanted city must be among the rows on
        // screen.
        RecyclerView cities = run.front().findViewById(R.id.cityRecyclerView);
        for (int i = 0; i < cities.getChildCount(); i++) {
            View row = cities.getChildAt(i);
            if (((TextView) row.findViewById(R.id.cityNameTxt)).getText().toString().equals(city)) {
                // The click goes to the row's container, not its text view.
                row.findViewById(R.id.cityContainer).performClick();
                run.settle();
                return;
            }
        }
        // The failure names the city and lists every visible text on the screen.
        throw new AssertionError("no city " + city + " in " + AppRun.visibleTexts(run.front()));
    }

    private static JsonObject user(String email) {
        // The store's records come from outside the sandbox: read them through their JSON text.
        for (Object u : (List<?>) BackendServer.start().store().all("users")) {
            JsonObject user = JsonParser.parseString(u.toString()).getAsJsonObject();
            // Returns the first record whose email matches exactly.
            if (email.equals(user.get("email").getAsString())) return user;
        }
        throw new AssertionError("no user " + email);
    }

    /** The text of the error dialog in front. */
    private String dialogText() {
        // Looks for an ErrorDialog fragment that is still added; returns null when none is
        // showing.
        for (Fragment f : ((FragmentActivity) run.front()).getSupportFragmentManager().getFragments()) {
            if (f instanceof ErrorDialog && f.isAdded()) {
                // Joins all visible texts of the dialog's window, so the title and body are both
                // searched.
                return String.join(" ", AppRun.visibleTexts(((ErrorDialog) f).requireDialog().getWindow().getDecorView()));
            }
        }
        return null;
    }

    @Test
    public void signInWithEmailStoresTheSessionAndTheNextStartGoesHome() {
        introThenCity(R.id.partnerSignInBtn, "Tacoma");
        type(R.id.emailTxt, "partner@harborlight.example");
        tap(R.id.emailNextBtn);
        type(R.id.passwordInput, "harbor123");
        Activity front = tap(R.id.passwordsNextBtn);

        // A successful sign-in moves on to the permissions screen.
        assertEquals(PermissionsActivity.class, front.getClass());
        UserSessionData session = new UserSessionData(front);
        assertEquals("seed-session-partner", session.getSessionToken());
        // The picked city is stored as its lowercase subdomain, not the name shown in the list.
        assertEquals("tacoma", session.getCurrentCitySubdomain());
        // A second, fresh start with that stored session skips onboarding and opens the home
        // screen.
        assertEquals(CommunityActivity.class, new AppRun().launch(null).getClass());
    }

    @Test
    public void aWrongPasswordShowsTheWrongCredentialsMessage() {
        introThenCity(R.id.partnerSignInBtn, "Seattle");
        type(R.id.emailTxt, "partner@harborlight.example");
        tap(R.id.emailNextBtn);
        type(R.id.passwordInput, "harbor124");
        Activity front = tap(R.id.passwordsNextBtn);

        // A rejected password keeps the user on onboarding and stores no session: the token stays
        // empty.
        assertEquals(OnboardingActivity.class, front.getClass());
        assertTrue(dialogText(), dialogText().contains("Sorry, that email or password is incorrect. Please try again."));
        assertEquals("", new UserSessionData(front).getSessionToken());
    }

    @Test
    public void merchantSignUpChecksTheFormThenStoresTheNewPartner() {
        introThenCity(R.id.partnerRegistrationBtn, "Spokane");
        type(R.id.firstNameTxt, "Rosa");
        type(R.id.lastNameTxt, "Diaz");
        tap(R.id.namesNextBtn);
        type(R.id.emailTxt, "rosa@bakery.co.example");
        type(R.id.phoneNumberTxt, "2065550199");
        tap(R.id.emailNextBtn);
        type(R.id.orgNameTxt, "Rosa's Bakery");
        // The radio button needs no settle of its own; the following tap settles.
        run.front().findViewById(R.id.merchantTypeRadioBtn).performClick();
        tap(R.id.orgNextBtn);
        type(R.id.passwordInput, "bread1234");
        type(R.id.passwordConfirmationInput, "bread12345");
        tap(R.id.passwordsNextBtn);
        // Mismatched passwords show this dialog and keep the same step, so retyping the
        // confirmation and tapping again continues the flow.
        assertTrue(dialogText(), dialogText().contains("Both password and password confirmation should be equal"));
        type(R.id.passwordConfirmationInput, "bread1234");
        Activity front = tap(R.id.passwordsNextBtn);

        assertEquals(PermissionsActivity.class, front.getClass());
        JsonObject user = user("rosa@bakery.co.example");
        // The server record carries the merchant flag from the radio button, the organisation name
        // as partner_name, and the phone number.
        assertTrue(user.get("is_merchant").getAsBoolean());
        assertEquals("Rosa's Bakery", user.get("partner_name").getAsString());
        assertEquals("2065550199", user.get("phone_number").getAsString());
        // The token stored on the device equals the one the server recorded for the new user.
        assertEquals(user.get("session_token").getAsString(), new UserSessionData(front).getSessionToken());
    }

    @Test
    public void tenLogoTapsOpenTheEnvironmentDialogWhoseChoiceTheNextStartReads() {
        Activity onboarding = run.launch(null);
        for (int i = 0; i < 10; i++) {
            // Ten clicks in a row, with no settle between them, open the environment dialog.
            onboarding.findViewById(R.id.brandLogo).performClick();
        }
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.staging_view).performClick();
        // Saving calls System.exit; ExitTrap turns that into an exception, and the previous
        // manager is restored in finally so later tests run unchanged.
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new ExitTrap());
        try {
            dialog.findViewById(R.id.save_btn).performClick();
            // Reached only if save returned without trying to exit.
            throw new AssertionError("save did not end the process");
        } catch (ExitTrap.Exit expected) {
            // the app ends its process after saving, as it does on a device
        } finally {
            System.setSecurityManager(before);
        }
        new AppRun().launch(null);
        // A fresh start reads the saved choice; the staging choice reads back as environment 1.
        assertEquals(1, APIService.Companion.getCachedEnv());
    }

    @Test
    public void googleSignInSendsPlayServicesResultToTheServer() {
        Activity onboarding = run.launch(null);
        // The partner flavour hides the Google button; its bound listener is what a tap runs.
        onboarding.findViewById(R.id.googleSignInBtn).performClick();
        run.settle();
        // Removes the last outgoing intent, the sign-in request, so it can be answered below.
        Intent signIn = run.outside.remove(run.outside.size() - 1);
        assertEquals("com.google.android.gms.auth.GOOGLE_SIGN_IN", signIn.getAction());

        // What Play services' sign-in screen hands back: the account under "googleSignInAccount".
        GoogleSignInAccount account = GoogleSignInAccount.zaa("g-77", "google-id-token", "gia@mail.example",
                "Gia Park", "Gia", "Park", null, 0L, "g-77", new HashSet<>());
        // Answers that request as the sign-in screen would, with RESULT_OK and the account
        // attached.
        shadowOf(onboarding).receiveResult(signIn, Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount", account));
        run.settle();
        // After Google sign-in the city picker appears, and a city must be chosen before the flow
        // continues.
        pickCity("Seattle");
        Activity front = run.front();

        assertEquals(PermissionsActivity.class, front.getClass());
        JsonObject user = user("gia@mail.example");
        // The server records how the user authenticated, along with the name taken from the
        // account.
        assertEquals("GOOGLE_AUTH_TOKEN", user.get("auth_type").getAsString());
        assertEquals("Gia", user.get("first_name").getAsString());
        assertEquals(user.get("session_token").getAsString(), new UserSessionData(front).getSessionToken());
    }

    /** Stops System.exit so the test sees the process end the app asks for. */
    private static final class ExitTrap extends SecurityManager {
        /**
         * A SecurityException subclass, so checkExit can throw it unchecked and the test can catch
         * exactly this case.
         */
        static final class Exit extends SecurityException {
        }

        /**
         * Throwing here stops System.exit and hands control back to the test.
         */
        @Override
        public void checkExit(int status) {
            throw new Exit();
        }

        /**
         * An empty check allows every other permission while the trap is installed, so the app's
         * and test's other operations are not refused.
         */
        @Override
        public void checkPermission(java.security.Permission perm) {
        }
    }
}
