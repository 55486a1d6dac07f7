/*
 * Exercises the API layer exactly as the app builds it through Services, against a BackendServer
 * started before each test and seeded with a partner account, cities and holders. Unauthenticated
 * calls (sign-in, sign-up, cities) go through getApiService, while signed-in calls use a per-user
 * v3 service built from the user's API token and also pass the session token on each call. Every
 * call blocks on the first emission of its Rx stream, so results and errors come back
 * synchronously to the assertions. The tests cover account creation, error mapping, the city list,
 * holder lookups and create-then-read round trips.
 */
package org.valvolor.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import okhttp3.MultipartBody;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowLog;
import org.valvolor.api.Models.BeaconHolder;
import org.valvolor.api.Models.BeaconHolderWrapper;
import org.valvolor.api.Models.City;
import org.valvolor.api.Models.Need;
import org.valvolor.api.Models.SignInData;
import org.valvolor.api.Models.User;
import org.valvolor.app.Utils.Services;
import org.valvolor.stubserver.BackendServer;
import org.valvolor.testing.AppTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/** The API layer as the app builds it (Services), against the backend stand-in. */
@RunWith(AppTestRunner.class)
public class APIServiceTest {

    private static final String PARTNER = "partner@harborlight.example";
    private static final String PARTNER_PASSWORD = "harbor123";

    @Before
    public void startServer() {
        // Runs before every test so each one talks to a running server whose seeded partner and
        // holders the tests depend on.
        BackendServer.start();
    }

    private static User signIn(String email, String password) {
        // blockingFirst waits for the first item; a failure is rethrown as a RuntimeException,
        // which errorOf unwraps.
        return Services.INSTANCE.getApiService().userSignIn(new SignInData(email, password, "", "")).blockingFirst();
    }

    private static APIService api(User user) {
        // Each call builds a v3 service carrying this user's API token; the session token is still
        // passed per request by the callers.
        return Services.INSTANCE.getAPIv3Service("", user.getApiToken());
    }

    @Test
    public void signUpThenSignInWithTheNewAccount() {
        // Collects every message the HTTP client logs so the test can check that no secret leaks
        // into logs.
        StringBuilder log = new StringBuilder(); // what the HTTP client logs, on the host's logger
        Handler capture = new Handler() {
            @Override public void publish(LogRecord record) { log.append(record.getMessage()).append('\n'); }
            @Override public void flush() { }
            @Override public void close() { }
        };
        // The handler is attached before sign-up and removed only after sign-in, so log lines from
        // both requests are captured.
        Logger.getLogger("okhttp3.OkHttpClient").addHandler(capture);
        // nanoTime makes the address unique per run; the server rejects a taken email with 400, as
        // the error-mapping test shows.
        String email = "new" + System.nanoTime() + "@example.com";
        User created = Services.INSTANCE.getApiService()
                .userSignUp(new SignInData(email, "secret123", "Ada", "Lovelace")).blockingFirst();
        assertFalse(created.getSessionToken().isEmpty());

        User signedIn = signIn(email, "secret123");
        // Loggers are JVM-wide, so the handler is detached to keep later tests from appending to
        // this log.
        Logger.getLogger("okhttp3.OkHttpClient").removeHandler(capture);
        assertEquals(created.getId(), signedIn.getId());
        assertEquals("Ada", signedIn.getFirstName());
        // Signing in returns the same session token that sign-up issued, not a new one.
        assertEquals(created.getSessionToken(), signedIn.getSessionToken());
        // Adds android.util.Log output that Robolectric recorded, so both logging paths are
        // searched.
        ShadowLog.getLogs().forEach(entry -> log.append(entry.msg).append('\n'));
        // The whole log is the failure message; neither the password nor the session token may
        // appear in it.
        assertFalse(log.toString(), log.toString().contains("secret123") || log.toString().contains(created.getSessionToken()));
    }

    /** Rx hands the mapper's checked error on wrapped; the app's observers see the error itself. */
    private static NetworkRequestError errorOf(Runnable call) {
        // Expects the call to throw: a RuntimeException whose cause is a NetworkRequestError
        // yields that cause, and any other RuntimeException propagates unchanged.
        try {
            call.run();
        } catch (RuntimeException e) {
            if (e.getCause() instanceof NetworkRequestError) {
                return (NetworkRequestError) e.getCause();
            }
            throw e;
        }
        // Reached only when the call returned normally, which counts as a test failure.
        throw new AssertionError("the call must fail");
    }

    @Test
    public void mappersTurnErrorStatusesIntoTheAppsMessages() {
        // A wrong password comes back as status 401, mapped to a message containing "not signed
        // in".
        NetworkRequestError wrongPassword = errorOf(() -> signIn(PARTNER, "wrong-password"));
        assertEquals(401, wrongPassword.getStatus());
        assertTrue(wrongPassword.getDisplayMessage().contains("not signed in"));

        // Signing up with the seeded partner's email gives 400; the message is lowercased so only
        // the word "email" has to match, whatever its case.
        NetworkRequestError takenEmail = errorOf(() -> Services.INSTANCE.getApiService()
                .userSignUp(new SignInData(PARTNER, "secret123", "A", "B")).blockingFirst());
        assertEquals(400, takenEmail.getStatus());
        assertTrue(takenEmail.getDisplayMessage(), takenEmail.getDisplayMessage().toLowerCase().contains("email"));
    }

    @Test
    public void cityListComesFromTheServer() {
        List<String> names = new ArrayList<>();
        for (City city : Services.INSTANCE.getApiService().getCities().blockingFirst()) {
            names.add(city.getSubdomainName());
        }
        // The collected names are the failure message, so a miss shows which cities the server
        // sent.
        assertTrue(names.toString(), names.contains("tacoma"));
    }

    @Test
    public void beaconHoldersOfTheCityAndOneHolder() {
        User user = signIn(PARTNER, PARTNER_PASSWORD);
        List<String> beaconIds = new ArrayList<>();
        // Lists the holders for the signed-in partner's city; the second assertion shows that
        // holders from another city are filtered out.
        for (BeaconHolderWrapper holder : api(user).getBeaconHolders(user.getSessionToken()).blockingFirst().getHolders()) {
            beaconIds.add(holder.getBeaconHolder().getBeaconId());
        }
        assertTrue(beaconIds.toString(), beaconIds.contains("7K2D-QW4RT"));
        assertFalse("another city's holder", beaconIds.contains("2PLF-C6KDW"));

        // Fetches one holder by beacon id, passing the accepted profile stages as a one-element
        // list.
        BeaconHolder one = api(user).getBeaconHolder("7K2D-QW4RT", user.getSessionToken(),
                new ArrayList<>(Collections.singletonList("LIVE"))).blockingFirst();
        assertEquals("7K2D-QW4RT", one.getBeaconId());
    }

    @Test
    public void aPostedNeedIsReadBack() throws Exception {
        User user = signIn(PARTNER, PARTNER_PASSWORD);
        // The request body nests its fields under "need"; holder 1 is the same holder read back
        // below.
        JSONObject need = new JSONObject().put("need", new JSONObject()
                .put("homeless_id", 1).put("description", "Bus pass").put("amount", 25));
        Need created = api(user).submitNewNeed(need, user.getSessionToken()).blockingFirst();

        boolean found = false;
        // Reads back holder 1's pending needs; the |= keeps found true once any need matches both
        // the new id and the description.
        for (Need n : api(user).getNeedsForHolder(1, user.getSessionToken(), "pending").blockingFirst()) {
            found |= n.getId() == created.getId() && "Bus pass".equals(n.getDescription());
        }
        assertTrue(found);
    }

    @Test
    public void aCreatedHolderIsReadBack() {
        User user = signIn(PARTNER, PARTNER_PASSWORD);
        // Multipart form fields use the homeless[...] bracket names as the server's form keys.
        MultipartBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("homeless[name]", "Rosa Diaz")
                .addFormDataPart("homeless[description]", "Likes gardening").build();
        BeaconHolder created = api(user).createBeaconHolderWithPicture(user.getSessionToken(), body, true).blockingFirst();

        // Reads back with the created holder's own profile stage, so the lookup matches whatever
        // stage the server assigned.
        BeaconHolder read = api(user).getBeaconHolder(created.getBeaconId(), user.getSessionToken(),
                new ArrayList<>(Collections.singletonList(created.getProfileStage()))).blockingFirst();
        assertEquals("Rosa Diaz", read.getName());
    }
}
