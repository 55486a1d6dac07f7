package org.valvolor.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Notification;


import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.valvolor.api.APIService;
import org.valvolor.api.Models.User;
import org.valvolor.app.Activities.CommunityActivity.CommunityActivity;
import org.valvolor.app.Utils.CitygoerRemoteNotificationHandler;
import org.valvolor.app.Utils.Services;
import org.valvolor.stubserver.BackendServer;
import org.valvolor.testing.AppRun;
import org.valvolor.testing.AppTestRunner;

import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * J38: each push message type posts its notification with the intent its code builds.
 * FirebaseNotificationService can't be created here: firebase-messaging 20.1.5's
 * service needs firebase-iid 20.1.5 classes, and the build pins firebase-iid 21.1.0, so the
 * messages start at the handler the service calls.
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

    /**
     * A data message's map, handed to the handler FirebaseNotificationService.onMessageReceived
     * hands it to (the service itself can't be created here: see the class comment).
     */
    private Notification push(String title, String payload) {
        int before = Device.shade().size();
        new CitygoerRemoteNotificationHandler(RuntimeEnvironment.getApplication(),
                Map.of("title", title, "message", "Tap to see", "payload", payload)).handleNotification();
        run.settle();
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
        assertEquals("SplashActivity touchpoint/1", Device.target(touchpoint));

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
    }
}
