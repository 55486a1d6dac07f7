/*
 * Follows a partner through a holder's team chat. The profile opens by deep link and leads to the
 * team screen, where the partner writes a post and attaches a photo. The camera intent is answered
 * with a bitmap, and the post is then sent, liked and commented on. Each step is checked both on
 * screen and in the stub store's team_messages table.
 */
package org.valvolor.citygoer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.valvolor.api.Models.User;
import org.valvolor.app.Activities.TeamChatActivity.TeamChatActivity;
import org.valvolor.app.Activities.TeamChatActivity.TeamChatCommentsActivity.TeamChatCommentsActivity;
import org.valvolor.app.R;
import org.valvolor.stubserver.BackendServer;
import org.valvolor.testing.AppRun;
import org.valvolor.testing.AppTestRunner;

/** A holder's team chat, opened from the holder's profile: a post with a photo, liked, then a comment on it. */
@RunWith(AppTestRunner.class)
public class TeamChatTest {

    @Test
    public void aPartnerPostsAPhotoToTheTeamLikesItThenComments() {
        AppRun run = new AppRun();
        User partner = AppRun.signIn("partner@harborlight.example", "harbor123");
        // The camera and storage permissions are granted on the application's shadow before any
        // screen opens, so the photo step runs with them already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity profile = run.launch("samaritan://profile/7K2D-QW4RT");
        profile.findViewById(R.id.teamsSection).performClick();
        Activity team = run.settle();
        assertEquals(TeamChatActivity.class, team.getClass());
        assertTrue(AppRun.visibleTexts(team).containsAll(Arrays.asList("Marcus R.", "Add photo", "Post")));

        ((EditText) team.findViewById(R.id.newPostEditText)).setText("Marcus starts at the kitchen on Monday");
        team.findViewById(R.id.addPhotoIcon).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // Camera
        run.settle();
        // The camera intent is the last entry in run.outside. Removing it both checks it and takes
        // it out of the list for later steps.
        Intent camera = run.outside.remove(run.outside.size() - 1);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera app answers with its thumbnail in the "data" extra.
        Intent photo = new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
        // receiveResult delivers the camera's answer to the team screen's own request. The answer
        // is a 40x30 ARGB bitmap carried as the "data" thumbnail.
        shadowOf(team).receiveResult(camera, Activity.RESULT_OK, photo);
        run.settle();
        AppRun.tap(team, "Post");
        run.settle();
        assertTrue(AppRun.visibleTexts(team).contains("Marcus starts at the kitchen on Monday"));
        // The image container being visible shows that the photo was attached to the post shown.
        assertEquals(View.VISIBLE, team.findViewById(R.id.postImageContainer).getVisibility());
        String posts = String.valueOf(BackendServer.start().store().all("team_messages"));
        // The stored row must pair this partner's id with the message text and must carry an
        // image_attachment key.
        assertTrue(posts, posts.contains("\"user_id\":" + partner.getUserId() + ",\"message\":\"Marcus starts at the kitchen on Monday\"")
                && posts.contains("image_attachment"));

        team.findViewById(R.id.likeGroup).performClick(); // the new post is the first
        run.settle();
        assertEquals("1", ((TextView) team.findViewById(R.id.likeCountLabel)).getText().toString());
        posts = String.valueOf(BackendServer.start().store().all("team_messages"));
        // liked_by holds only this partner's id, directly after the post's text.
        assertTrue(posts, posts.contains("\"message\":\"Marcus starts at the kitchen on Monday\",\"liked_by\":[" + partner.getUserId() + "]"));

        team.findViewById(R.id.postCommentGroup).performClick();
        // The comments screen opens from the same first post whose like was just counted.
        Activity comments = run.settle();
        assertEquals(TeamChatCommentsActivity.class, comments.getClass());
        ((EditText) comments.findViewById(R.id.commentEditText)).setText("Proud of him");
        comments.findViewById(R.id.commentMessageSend).performClick();
        run.settle();
        assertTrue(AppRun.visibleTexts(comments).containsAll(Arrays.asList("Marcus starts at the kitchen on Monday", "1 comment", "Proud of him")));
        posts = String.valueOf(BackendServer.start().store().all("team_messages"));
        // The comment is stored in team_messages as well, and a root_message_id key must be
        // present among the stored rows.
        assertTrue(posts, posts.contains("\"message\":\"Proud of him\"") && posts.contains("root_message_id"));
    }
}
