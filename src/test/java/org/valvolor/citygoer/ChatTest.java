package org.valvolor.citygoer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonObject;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.valvolor.api.Models.User;
import org.valvolor.app.Activities.AppNavigator;
import org.valvolor.app.Activities.ChatThreads.ChatThreadActivity.ChatThreadActivity;
import org.valvolor.app.Activities.ChatThreads.ChatThreadSelection.ChatThreadSelectionActivity;
import org.valvolor.app.R;
import org.valvolor.stubserver.BackendServer;
import org.valvolor.testing.AppRun;
import org.valvolor.testing.AppTestRunner;

/** Chat threads: the message deep link opens a holder's thread; the sent message is stored and listed. */
@RunWith(AppTestRunner.class)
public class ChatTest {

    @Test
    public void aMessageSentFromTheMessageLinkIsStoredAndListed() {
        AppRun run = new AppRun();
        User giver = AppRun.signIn("giver@example.com", "giver123");
        Activity thread = run.launch("samaritan://message/7K2D-QW4RT");
        assertEquals(ChatThreadActivity.class, thread.getClass());
        assertTrue(AppRun.visibleTexts(thread).contains("Marcus Reed"));

        ((EditText) thread.findViewById(R.id.chatThreadMessageEditText)).setText("Rooting for you");
        thread.findViewById(R.id.chatThreadMessageSendParent).performClick();
        run.settle();
        assertTrue(AppRun.visibleTexts(thread).contains("Rooting for you"));
        String sent = String.valueOf(BackendServer.start().store().all("encouragements"));
        assertTrue(sent, sent.contains("\"user_id\":" + giver.getUserId()) && sent.contains("\"message\":\"Rooting for you\"")
                && sent.contains("\"should_credit_user\":true"));

        AppNavigator.getInstance().goToChatThreadSelectionActivity(thread);
        Activity threads = run.settle();
        assertEquals(ChatThreadSelectionActivity.class, threads.getClass());
        assertTrue(AppRun.visibleTexts(threads).containsAll(Arrays.asList("Marcus Reed", "Rooting for you")));
    }

    @Test
    public void aMessageTheServerRefusedShowsFailedAndIsDeletedOrResent() {
        AppRun run = new AppRun();
        User giver = AppRun.signUp("Robin");
        Activity thread = run.launch("samaritan://message/7K2D-QW4RT");
        JsonObject row = BackendServer.start().store().get("users", giver.getUserId());
        JsonObject tokens = row.deepCopy();
        row.remove("session_token"); // the server no longer knows this giver's session
        row.remove("api_token");
        ((EditText) thread.findViewById(R.id.chatThreadMessageEditText)).setText("Never mind");
        thread.findViewById(R.id.chatThreadMessageSendParent).performClick();
        run.settle();
        thread.findViewById(R.id.userMessageStateIndicator).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1); // "Delete"
        run.settle();
        assertFalse(AppRun.visibleTexts(thread).contains("Never mind"));

        ((EditText) thread.findViewById(R.id.chatThreadMessageEditText)).setText("Hold on, Marcus");
        thread.findViewById(R.id.chatThreadMessageSendParent).performClick();
        run.settle();
        View failed = thread.findViewById(R.id.userMessageStateIndicator);
        assertEquals(View.VISIBLE, failed.getVisibility());
        assertTrue(AppRun.visibleTexts(thread).containsAll(Arrays.asList("Hold on, Marcus", "exclamation-circle")));

        row.add("session_token", tokens.get("session_token"));
        row.add("api_token", tokens.get("api_token"));
        failed.performClick();
        AlertDialog options = (AlertDialog) ShadowDialog.getLatestDialog();
        options.getListView().performItemClick(null, 0, 0); // "Resend"
        run.settle();
        assertEquals(View.GONE, failed.getVisibility());
        String sent = String.valueOf(BackendServer.start().store().all("encouragements"));
        assertTrue(sent, sent.contains("\"user_id\":" + giver.getUserId() + ",\"sender_id\":" + giver.getUserId() + ",\"message\":\"Hold on, Marcus\""));
    }
}
