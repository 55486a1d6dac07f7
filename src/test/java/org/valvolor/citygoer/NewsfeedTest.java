/*
 * Drives the news feed against the stub backend. Each test first seeds data through a partner's v3
 * calls, and only then does a new giver sign up. The first test posts a team message, joins
 * Marcus's team from the feed, and checks the profile and engagement history that follow; it then
 * reopens the feed, picks the team's tab and likes the post. The second test adds a need with a
 * unique description and opens its sheet twice, once into checkout and once into a chat thread
 * whose message is tied to the need, and then searches for a handle. All server state is checked
 * as JSON substrings of the store's tables.
 */
package org.valvolor.citygoer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.json.JSONObject;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.RuntimeEnvironment;
import org.valvolor.api.Models.SignInData;
import org.valvolor.api.Models.User;
import org.valvolor.app.Utils.Services;
import java.util.Arrays;
import org.valvolor.app.Activities.AppNavigator;
import org.valvolor.app.Activities.ChatThreads.ChatThreadActivity.ChatThreadActivity;
import org.valvolor.app.Activities.CheckoutActivity.CheckoutActivity;
import org.valvolor.app.Activities.EngagementHistoryActivity.EngagementHistoryActivity;
import org.valvolor.app.Activities.JoinTeamOverlayActivity.JoinTeamOverlayActivity;
import org.valvolor.app.Activities.NewsfeedV2.NewsfeedV2Activity;
import org.valvolor.app.Activities.ProfileActivity.Partner.RedemptionProfileActivity;
import org.valvolor.app.R;
import org.valvolor.stubserver.BackendServer;
import org.valvolor.testing.AppRun;
import org.valvolor.testing.AppTestRunner;

/** The citygoer's news feed, opened as a notification opens it: the city's feed, joining a team, the team's tab. */
@RunWith(AppTestRunner.class)
public class NewsfeedTest {

    @Test
    public void aNewGiverSeesTheFeedAndJoinsAHoldersTeam() {
        AppRun run = new AppRun();
        User partner = Services.INSTANCE.getApiService().userSignIn(new SignInData("partner@harborlight.example", "harbor123", "", "")).blockingFirst();
        // The message is posted before the giver exists, so it is already stored when the team's
        // tab loads later. Its text is also what the like check looks for in team_messages.
        Services.INSTANCE.getAPIv3Service("", partner.getApiToken()).postTeamMessage(1, "Marcus found a room", null, null).blockingFirst();
        User giver = AppRun.signUp("Alex");
        Activity feed = run.start(AppNavigator.getInstance().getNewsFeedIntent(RuntimeEnvironment.getApplication(), null));
        assertEquals(NewsfeedV2Activity.class, feed.getClass());
        // On failure the check prints every visible text on the feed, which shows which section is
        // missing.
        assertTrue(AppRun.visibleTexts(feed).toString(), AppRun.visibleTexts(feed).containsAll(Arrays.asList("Goals", "Needs", "Impact stories", "Join a team")));
        // scrollTo reports whether it found the text, so its result is asserted before the tap
        // that needs the text on screen.
        assertTrue(AppRun.scrollTo(feed, "Join Marcus's team"));

        AppRun.tap(feed, "Join Marcus's team");
        Activity overlay = run.settle();
        assertEquals(JoinTeamOverlayActivity.class, overlay.getClass());
        overlay.findViewById(R.id.joinTeamJoinButton).performClick();
        run.settle();
        String follows = String.valueOf(BackendServer.start().store().all("follows"));
        // Joining stores a follow that pairs this giver with homeless_id 1. The comma fixes the
        // user id exactly, so user 7 cannot match a row for user 70.
        assertTrue(follows, follows.contains("\"user_id\":" + giver.getUserId() + ",\"homeless_id\":1"));
        Activity profile = run.settle(); // the feed shows its toast for 2 s, then opens the profile
        // This build's flavour is the partner one, so AppNavigator opens the partner profile.
        assertEquals(RedemptionProfileActivity.class, profile.getClass());
        assertTrue(AppRun.visibleTexts(profile).contains("Marcus Reed"));

        // The engagement history (the menu's "Engagement") lists the holder now followed.
        AppNavigator.getInstance().goToEngagementHistory(profile);
        Activity engagement = run.settle();
        assertEquals(EngagementHistoryActivity.class, engagement.getClass());
        assertTrue(AppRun.visibleTexts(engagement).containsAll(Arrays.asList("Following", "Marcus Reed")));

        // The feed again, now with Marcus's team among the tabs.
        feed = run.start(AppNavigator.getInstance().getNewsFeedIntent(RuntimeEnvironment.getApplication(), null));
        RecyclerView tabs = feed.findViewById(R.id.teamSelectorRecyclerView);
        // Position 1 has to be laid out before findViewHolderForAdapterPosition(1) can return a
        // holder, and the settle lets that layout run.
        tabs.scrollToPosition(1); // a finger's swipe along the tabs to Marcus's team
        run.settle();
        tabs.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.teamSelectorButton).performClick();
        run.settle();
        assertTrue(AppRun.visibleTexts(feed).containsAll(Arrays.asList("Team Marcus", "Marcus found a room")));
        feed.findViewById(R.id.likeGroup).performClick();
        run.settle();
        String posts = String.valueOf(BackendServer.start().store().all("team_messages"));
        // The like shows up as a liked_by array that holds exactly this giver's id right after the
        // post's text, for example [57] for user 57.
        assertTrue(posts, posts.contains("\"message\":\"Marcus found a room\",\"liked_by\":[" + giver.getUserId() + "]"));
        // The label reads "1" because this giver's like is the only one on the post.
        assertEquals("1", ((TextView) feed.findViewById(R.id.likeCountLabel)).getText().toString());
    }

    @Test
    public void aNeedsSheetsOpenItsCheckoutAndMessageItsHolderAndSearchFindsAHandle() throws Exception {
        AppRun run = new AppRun();
        User partner = Services.INSTANCE.getApiService().userSignIn(new SignInData("partner@harborlight.example", "harbor123", "", "")).blockingFirst();
        // The nanoTime suffix makes the description unique on each run. scrollTo and tap therefore
        // find this need, not one stored by another test on the same server.
        String boots = "Rain boots " + System.nanoTime(); // no amount: the feed's plain need sheet
        // The new need's id is kept so that the message sent later can be checked for "need_id".
        int needId = Services.INSTANCE.getAPIv3Service("", partner.getApiToken()).submitNewNeed(new JSONObject().put("need",
                new JSONObject().put("homeless_id", 1).put("description", boots)), partner.getSessionToken()).blockingFirst().getId();
        User giver = AppRun.signUp("Jamie");
        Activity feed = run.start(AppNavigator.getInstance().getNewsFeedIntent(RuntimeEnvironment.getApplication(), null));
        assertTrue(AppRun.scrollTo(feed, boots));
        AppRun.tap(feed, boots);
        run.settle();
        // The need sheet is a dialog, so its buttons are found through ShadowDialog's latest
        // dialog, not through the feed.
        ShadowDialog.getLatestDialog().findViewById(R.id.meetNeedFragmentFinancially).performClick();
        run.settle();
        ShadowDialog.getLatestDialog().findViewById(R.id.fragmentBottomButton).performClick(); // "Help meet this need"
        Activity checkout = run.settle();
        assertEquals(CheckoutActivity.class, checkout.getClass());
        // Finishing checkout and settling returns to the feed, where the same need is tapped again
        // for the message path.
        checkout.finish();
        run.settle();

        AppRun.tap(feed, boots);
        run.settle();
        AppRun.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Send Marcus a message");
        Activity thread = run.settle();
        assertEquals(ChatThreadActivity.class, thread.getClass());
        ((EditText) thread.findViewById(R.id.chatThreadMessageEditText)).setText("I have boots for you");
        thread.findViewById(R.id.chatThreadMessageSendParent).performClick();
        run.settle();
        String sent = String.valueOf(BackendServer.start().store().all("encouragements"));
        // The stored encouragement must name the giver as both user_id and sender_id and hold the
        // exact message text. It must also link to the need id returned when the need was created.
        assertTrue(sent, sent.contains("\"user_id\":" + giver.getUserId() + ",\"sender_id\":" + giver.getUserId()
                + ",\"message\":\"I have boots for you\"") && sent.contains("\"need_id\":" + needId));
        thread.finish();
        run.settle();

        EditText search = feed.findViewById(R.id.searchView);
        search.setText("@marc");
        // The query is submitted through onEditorAction with IME_ACTION_SEARCH, just as the
        // keyboard's search key sends it.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        run.settle();
        // Texts are read only from the searched holders list. A "Marcus Reed" elsewhere on the
        // feed cannot satisfy this check.
        assertTrue(AppRun.visibleTexts(feed.findViewById(R.id.searchedBeaconHoldersRecyclerView)).toString(),
                AppRun.visibleTexts(feed.findViewById(R.id.searchedBeaconHoldersRecyclerView)).contains("Marcus Reed"));
    }
}
