package org.valvolor.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;


import com.google.firebase.messaging.FcmBroadcastProcessor;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.valvolor.api.APIService;
import org.valvolor.api.Models.User;
import org.valvolor.app.Activities.CommunityActivity.CommunityActivity;
import org.valvolor.app.AndroidServices.FirebaseNotificationService;
import org.valvolor.app.Utils.UserSessionData;
import org.valvolor.app.Utils.Services;
import org.valvolor.stubserver.BackendServer;
import org.valvolor.testing.AppRun;
import org.valvolor.testing.AppTestRunner;

import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * Each push message type posts its notification with the intent its code builds. Messages
 * arrive as Play services hands them on: a broadcast to firebase-messaging's receiver, which starts
 * FirebaseNotificationService.
 */
@RunWith(AppTestRunner.class)
public class PushTest {

    private AppRun run;
    private User user;

    @Before
    public void signedIn() {
        Device.newProcess();
        BackendServer.start();
        user = AppRun.signIn("partner@harborlight.example", "harbor123");
        run = new AppRun();
    }

    @After
    public void end() {
        Device.endProcess();
    }

    private Notification push(String title, String payload) {
        return deliver(new Intent().putExtra("title", title).putExtra("message", "Tap to see").putExtra("payload", payload));
    }

    /** A message's extras as Play services broadcasts them (high priority, so the service is started). */
    private Notification deliver(Intent message) {
        int before = Device.shade().size();
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(message.setAction("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
                .addFlags(Intent.FLAG_RECEIVER_FOREGROUND).putExtra("from", "1234567890")
                .putExtra("google.message_id", "0:" + System.nanoTime()));
        for (int i = 0; i < 20 && Device.shade().size() == before; i++) run.settle();
        List<Notification> shade = Device.shade();
        assertEquals(Device.titles().toString(), before + 1, shade.size());
        return newest(shade);
    }

    private static Notification newest(List<Notification> shade) {
        Notification newest = shade.get(0);
        for (Notification n : shade) if (n.when > newest.when) newest = n;
        return newest;
    }

    private String replyId() throws Exception {
        APIService api = Services.INSTANCE.getAPIv3Service("", user.getApiToken());
        MediaType json = MediaType.parse("application/json; charset=utf-8");
        int message = api.sendMessageToBeaconHolder("7K2D-QW4RT", RequestBody.create(json, "{\"message\":\"Keep going\",\"credit_user\":\"true\"}"),
                user.getSessionToken()).blockingFirst().getEncouragement().getId();
        JSONObject reply = new JSONObject().put("encouragement_id", message).put("encouragement_reply", new JSONObject().put("message", "Thank you"));
        return String.valueOf(api.replyMessage(RequestBody.create(json, reply.toString()), user.getSessionToken()).blockingFirst().getEncouragementReply().getId());
    }

    @Test
    public void eachMessageTypePostsItsNotificationAndATapOpensItsScreen() throws Exception {
        String holder = "{\"beacon_id\":\"7K2D-QW4RT\",\"id\":1,\"name\":\"Marcus Reed\",\"description\":\"d\",\"photo\":\"\",\"notification_photo\":\"\"}";
        Notification redemption = push("Redeemed", "{\"deep_link\":\"x/redemption/1\",\"organization_name\":\"Corner Market\",\"beacon_holder\":" + holder + "}");
        assertEquals("Marcus Reed makes progress", redemption.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("SplashActivity redemption/7K2D-QW4RT/from/Corner Market", Device.target(redemption));

        Notification touchpoint = push("Visit", "{\"deep_link\":\"x/touchpoint/1\",\"beacon_id\":\"7K2D-QW4RT\",\"beacon_holder_id\":1}");
        assertEquals("Marcus Reed makes progress", touchpoint.extras.getString(Notification.EXTRA_TITLE));
        // Marcus's newest visit: the seeded one, or one another test reported since.
        int newest = BackendServer.start().store().all("touchpoints").stream()
                .filter(t -> t.get("homeless_id").getAsInt() == 1).mapToInt(t -> t.get("id").getAsInt()).max().getAsInt();
        assertEquals("SplashActivity touchpoint/" + newest, Device.target(touchpoint));

        assertTrue(Device.target(push("Message", "{\"deep_link\":\"x/message/4\"}")).endsWith("NewsfeedV2Activity"));
        assertTrue(Device.target(push("Team", "{\"deep_link\":\"x/team/4\"}")).endsWith("NewsfeedV2Activity"));
        assertTrue(Device.target(push("Feed", "{\"deep_link\":\"x/home/2\"}")).endsWith("NewsfeedV2Activity"));
        assertTrue(Device.target(push("Thread", "{\"deep_link\":\"x/thread/1\"}")).endsWith("ChatThreadSelectionActivity"));
        assertTrue(Device.target(push("Profile", "{\"deep_link\":\"x/profile/1\"}")).endsWith("RedemptionProfileActivity"));
        assertTrue(Device.target(push("Reply", "{\"deep_link\":\"x/encouragement_reply/1\",\"encouragement_reply\":{\"id\":" + replyId() + "}}")).endsWith("ChatThreadActivity"));
        assertEquals("SplashActivity profile/7K2D-QW4RT", Device.target(push("Marcus is near", "{\"deep_link\":\"x/beacon_holder/1\",\"beacon_id\":\"7K2D-QW4RT\"}")));

        Notification update = push("Update", "{}");
        assertEquals("CommunityActivity", Device.target(update));
        update.contentIntent.send();
        assertEquals(CommunityActivity.class, run.settle().getClass());

        Notification note = deliver(new Intent().putExtra("gcm.n.e", "1").putExtra("gcm.notification.title", "Hello").putExtra("gcm.notification.body", "A note"));
        // a notification-only message: the app's handler shows it as a message (its tap opens the home screen)
        assertEquals("Hello: A note", note.extras.getString(Notification.EXTRA_TITLE) + ": " + note.extras.getCharSequence(Notification.EXTRA_TEXT));
        assertEquals("CommunityActivity", Device.target(note));
    }

    @Test
    public void aNewTokenReachesTheServiceAndIsStored() {
        Application app = RuntimeEnvironment.getApplication();
        Intent service = new Intent(app, FirebaseNotificationService.class);
        // firebase-messaging binds its service by action within the app's package
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName()),
                service.getComponent(), run.service(service).onBind(service));
        // what firebase-messaging does when Play services gives it a new token
        new FcmBroadcastProcessor(app).process(new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "fcm-token-1"));
        for (int i = 0; i < 20 && new UserSessionData(app).getFirebaseToken().isEmpty(); i++) run.settle();
        assertEquals("fcm-token-1", new UserSessionData(app).getFirebaseToken());
    }
}
