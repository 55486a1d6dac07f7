/*
 * Tests of the life care visit form, its summary and the SDOH survey, all reached from a holder's
 * profile, plus helpers that HolderProfileTest also calls. newHolder builds a holder on the server
 * through the same API calls the app uses. Its intake touchpoint carries one goal action, one need
 * and, if asked, two SDOH answers, and the holder can then be marked exited straight in the store.
 * stored finds a holder's server rows, row finds a list row by its text, and drag slides a view.
 * Together they let tests act on the screen and then check the store's tables.
 */
package org.valvolor.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.google.gson.JsonObject;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.valvolor.api.APIService;
import org.valvolor.api.Models.BeaconHolder;
import org.valvolor.api.Models.User;
import org.valvolor.app.Activities.AppNavigator;
import org.valvolor.app.Activities.LifecareVisitForm.LifeCareVisitActivity;
import org.valvolor.app.Activities.LifecareVisitSummary.BeaconRenewalActivity;
import org.valvolor.app.Activities.ProfileActivity.Partner.RedemptionProfileActivity;
import org.valvolor.app.Activities.SDOHSurveyActivity.SDOHSurveyActivity;
import org.valvolor.app.R;
import org.valvolor.app.Utils.Services;
import org.valvolor.stubserver.BackendServer;
import org.valvolor.testing.AppRun;
import org.valvolor.testing.AppTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** A holder's life care visit and SDOH survey, opened from the holder's profile, and the visit's summary. */
@RunWith(AppTestRunner.class)
public class LifeCareVisitTest {

    private final AppRun run = new AppRun();

    /**
     * A holder of the test's own, made through the intake's calls, whose first visit set a goal
     * action and a need; exited when asked (the server's own exit, which the app never calls).
     */
    static BeaconHolder newHolder(User user, String name, boolean exited) throws Exception {
        // Passes answered as true, so holders made this way come with the two SDOH answers.
        return newHolder(user, name, exited, true);
    }

    /**
     * Creates the holder from a multipart form with name and description, then reports an intake
     * touchpoint for it. blockingFirst makes each call finish before the next, so the touchpoint
     * has a holder id and the store rows exist when the method returns.
     */
    static BeaconHolder newHolder(User user, String name, boolean exited, boolean answered) throws Exception {
        APIService api = Services.INSTANCE.getAPIv3Service("", user.getApiToken());
        BeaconHolder holder = api.createBeaconHolderWithPicture(user.getSessionToken(), new MultipartBody.Builder()
                .setType(MultipartBody.FORM).addFormDataPart("homeless[name]", name)
                .addFormDataPart("homeless[description]", name + " came to the shelter this year.").build(), true).blockingFirst();
        // The intake sets the goal Get a job with the action Write a resume (not rewardable) and
        // the need Work boots of 40, the items that later tests mark achieved or cancelled. With
        // answered false the answer list is sent empty rather than left out.
        JSONObject visit = new JSONObject().put("homeless_id", holder.getId()).put("description", "Intake")
                .put("goals", new JSONArray().put(new JSONObject().put("description", "Get a job")
                        .put("actions", new JSONArray().put(new JSONObject().put("description", "Write a resume").put("rewardable", false)))))
                .put("needs", new JSONArray().put(new JSONObject().put("description", "Work boots").put("amount", 40)))
                .put("touchpoint_answers_attributes", !answered ? new JSONArray() : new JSONArray() // in a shelter; no income
                        .put(new JSONObject().put("touchpoint_question_id", 3).put("answer", 2))
                        .put(new JSONObject().put("touchpoint_question_id", 4).put("answer", 1)));
        api.reportNewTouchpoint(holder.getId(), RequestBody.create(new JSONObject().put("touchpoint", visit).toString(),
                MediaType.parse("application/json"))).blockingFirst();
        if (exited) {
            // Exit is applied by editing the store's row in place, setting profile_stage to EXITED
            // and exited to true. With these the profile opens with the inactive pop-up.
            JsonObject row = BackendServer.start().store().get("holders", holder.getId());
            row.addProperty("profile_stage", "EXITED");
            row.addProperty("exited", true);
        }
        return holder;
    }

    /** The partner's home, then the holder's profile as the holder list opens it. */
    private Activity openProfile(BeaconHolder holder) {
        // Launches the home with no deep link and goes to the profile by beacon id. The returned
        // activity is what settle brings to the front.
        Activity home = run.launch(null);
        AppNavigator.getInstance().goToProfile(home, holder.getBeaconId(), false);
        return run.settle();
    }

    @Test
    public void aVisitReviewsLastMonthReactivatesTheHolderAndIsStoredAsATouchpoint() throws Exception {
        User user = AppRun.signIn("partner@harborlight.example", "harbor123");
        // The holder is made exited, so the profile opens with the inactive pop-up. Once it is
        // closed, the profile's own Reactivate button opens the form.
        BeaconHolder holder = newHolder(user, "Nina Park", true);
        Activity profile = openProfile(holder);
        Dialog inactive = ShadowDialog.getLatestDialog();
        assertTrue(AppRun.visibleTexts(inactive.getWindow().getDecorView()).contains("This beacon is inactive."));
        inactive.findViewById(R.id.exitBtn).performClick();
        profile.findViewById(R.id.reactivateBtn).performClick();
        Activity form = run.settle();
        assertEquals(LifeCareVisitActivity.class, form.getClass());

        // The intro's last-month field opens the form, with the last visit's goal, need and answers.
        form.findViewById(R.id.lastMonthDescription).performClick();
        run.settle();
        assertTrue(AppRun.visibleTexts(form).toString(), AppRun.visibleTexts(form).containsAll(List.of(
                "In order to get a job I want to write a resume", "Work boots ($40)", "Last Check-in (" + today("dd/MM/yyyy") + "): 1/3 - In crisis")));
        // Achieving the action and removing the need are checked later as the server statuses
        // completed and cancelled.
        row(form, R.id.lastMothActionsRecyclerView, "write a resume").findViewById(R.id.achievedRbtn).performClick();
        run.settle();
        row(form, R.id.needsList, "Work boots").findViewById(R.id.removeGoalBtn).performClick();
        run.settle();
        EditText lastMonth = form.findViewById(R.id.lcvFormLastMonthDescription);
        lastMonth.setText("Nina found a room and started a job search.");
        lastMonth.onEditorAction(EditorInfo.IME_ACTION_DONE);
        form.findViewById(R.id.nextStepNavBtn).performClick();
        run.settle();
        // Ten moves of the income question's slider change its label. On submit this stores answer
        // "3" for question 4, which the intake had answered 1.
        View income = row(form, R.id.questionListRV, "How do you get income?");
        drag(income.findViewById(R.id.sliderButton), 10);
        assertTrue(AppRun.visibleTexts(form).contains("Steady job or benefits"));
        EditText change = income.findViewById(R.id.contextChange);
        change.setText("Started at the warehouse.");
        change.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // Two more steps reach the share step, where Submit stays disabled until a share option is
        // chosen.
        form.findViewById(R.id.nextStepNavBtn).performClick();
        run.settle();
        form.findViewById(R.id.nextStepNavBtn).performClick();
        run.settle();
        assertFalse("submit waits for the share choice", form.findViewById(R.id.submitForm).isEnabled());
        form.findViewById(R.id.shareLCVOptionsNo).performClick();
        form.findViewById(R.id.submitForm).performClick();
        run.settle();
        assertTrue(AppRun.visibleTexts(form).toString(), AppRun.visibleTexts(form).containsAll(List.of("Visit with Nina saved", "Review visit", "Return to profile")));

        // Index 1 is this visit: index 0 is the intake that newHolder reported, since the rows
        // come oldest first.
        JsonObject visit = stored("touchpoints", holder).get(1);
        assertTrue(visit.toString(), visit.toString().contains("\"touchpoint_question_id\":4,\"answer\":\"3\"")
                && visit.toString().contains("Nina found a room and started a job search.") && visit.toString().contains("Started at the warehouse."));
        assertEquals("completed", stored("goal_actions", holder).get(0).get("status").getAsString());
        assertEquals("cancelled", stored("needs", holder).get(0).get("status").getAsString());
        // Submitting the visit turns the EXITED holder back to LIVE.
        assertEquals("LIVE", stored("holders", holder).get(0).get("profile_stage").getAsString());

        AppRun.tap(form, "Review visit");
        Activity summary = run.settle();
        assertEquals(BeaconRenewalActivity.class, summary.getClass());
        assertTrue(AppRun.visibleTexts(summary).toString(), AppRun.visibleTexts(summary).containsAll(List.of("\"How do you get income?\"", "Stable")));
        summary.finish();
        run.settle();
        AppRun.tap(form, "Return to profile");
        // Return to profile goes back to the same profile activity opened at the start, now with
        // Redeem shown and no inactive pop-up.
        assertEquals(profile, run.settle());
        assertTrue(AppRun.visibleTexts(profile).toString(), AppRun.visibleTexts(profile).contains("Redeem")
                && !AppRun.visibleTexts(profile).contains("This beacon is inactive."));
    }

    @Test
    public void theIntroShowsTheLastVisitAndSkipRenewsWithoutTheForm() throws Exception {
        // With answered false the holder has no SDOH answer. Here Reactivate is pressed in the
        // pop-up itself, and the profile behind the form is finishing.
        BeaconHolder holder = newHolder(AppRun.signIn("partner@harborlight.example", "harbor123"), "Omar Hale", true, false);
        Activity profile = openProfile(holder);
        ShadowDialog.getLatestDialog().findViewById(R.id.reactivateBtn).performClick();
        Activity form = run.settle();
        assertTrue(profile.isFinishing());
        // The intro's review entry dates the last visit as MM/dd/yyyy, unlike the form's
        // dd/MM/yyyy check-in.
        AppRun.tap(form, "Review Last Visit " + today("MM/dd/yyyy"));
        Activity summary = run.settle();
        assertEquals(BeaconRenewalActivity.class, summary.getClass());
        assertTrue(AppRun.visibleTexts(summary).toString(), AppRun.visibleTexts(summary).containsAll(List.of(
                "Omar Hale", "My goal is to get a job, and my next step is to write a resume.")));
        summary.finish();
        run.settle();

        // The form, for a holder with no SDOH answer yet, then left without saving.
        form.findViewById(R.id.lastMonthDescription).performClick();
        run.settle();
        assertTrue(AppRun.visibleTexts(form).contains("Where are you staying?"));
        form.findViewById(R.id.lcvBackBtn).performClick();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        run.settle();
        AppRun.tap(form, "Skip");
        run.settle();
        assertTrue(AppRun.visibleTexts(form).contains("Visit with Omar saved"));
        // Skip still saves a visit. That makes two touchpoints, the intake and this one, and the
        // holder is LIVE again.
        assertEquals(2, stored("touchpoints", holder).size());
        assertEquals("LIVE", stored("holders", holder).get(0).get("profile_stage").getAsString());
    }

    /**
     * An SDOH survey goal action for a holder of the test's own, as the server sets them (its seed
     * has one for Marcus only, which the survey test completes).
     */
    private static void addSurveyGoal(User user, BeaconHolder holder) throws Exception {
        // The action is attached to the holder's first goal, the one from the intake. The store's
        // row is then given action_type lifecarable, after which the profile offers Complete SDOH,
        // as aSurveyWithNoAnswerIsRefused relies on.
        JSONObject action = new JSONObject().put("goal_id", stored("goals", holder).get(0).get("id").getAsInt())
                .put("goal_action", new JSONObject().put("description", "Answer the SDOH survey"));
        int id = Services.INSTANCE.getAPIv3Service("", user.getApiToken()).submitNewGoalAction(action, user.getSessionToken()).blockingFirst().getId();
        BackendServer.start().store().get("goal_actions", id).addProperty("action_type", "lifecarable");
    }

    @Test
    public void theSeededSurveyGoalIsSubmittedAsATouchpointAndStaysCompleted() throws Exception {
        AppRun.signIn("partner@harborlight.example", "harbor123");
        Activity home = run.launch(null);
        // The seeded holder is opened by tapping its name on the home list rather than through
        // goToProfile.
        AppRun.tap(home, "Marcus Reed");
        Activity profile = run.settle();
        AppRun.tap(profile, "Complete SDOH");
        Activity survey = run.settle();
        assertEquals(SDOHSurveyActivity.class, survey.getClass());
        assertTrue(AppRun.visibleTexts(survey).toString(), AppRun.visibleTexts(survey).containsAll(List.of(
                "Where are you staying?", "In a shelter")));
        List<JsonObject> visits = BackendServer.start().store().all("touchpoints"); // the last check-in is dated by his last visit
        // Keeps the seeded holder's visits (homeless_id 1) and takes the last one in store order.
        // Its created_at is cut by position into day, month and year (characters 8-9, 5-6 and 0-3)
        // and joined day first to match the screen.
        String last = visits.stream().filter(t -> t.get("homeless_id").getAsInt() == 1).reduce((a, b) -> b).get().get("created_at").getAsString();
        String lastCheckIn = "Last Check-in (" + last.substring(8, 10) + "/" + last.substring(5, 7) + "/" + last.substring(0, 4) + ")";
        assertTrue(AppRun.visibleTexts(survey).toString(), AppRun.visibleTexts(survey).stream().anyMatch(t -> t.startsWith(lastCheckIn)));
        // Dragging the slider changes the staying answer. The saved touchpoint must then record
        // question 3 with answer "3" as a string.
        drag(row(survey, R.id.intakeSDOHQuestionsRV, "Where are you staying?").findViewById(R.id.sliderButton), 10);
        assertTrue(AppRun.visibleTexts(survey).contains("In my own place"));
        submitSurvey(survey);
        assertTrue(AppRun.visibleTexts(survey).contains("Survey for Marcus saved"));
        visits = BackendServer.start().store().all("touchpoints");
        // The newest touchpoint is the last one in the store's list.
        String answers = visits.get(visits.size() - 1).get("answers").toString();
        assertTrue(answers, answers.contains("\"touchpoint_question_id\":3,\"answer\":\"3\""));

        AppRun.tap(survey, "Return to profile");
        assertEquals(profile, run.settle());
        assertTrue(AppRun.visibleTexts(profile).toString(), AppRun.visibleTexts(profile).contains("SDOH survey completed"));

        // The profile opened again from the home reads the server's goal actions: the survey's is done.
        profile.finish();
        run.settle();
        AppRun.tap(home, "Marcus Reed");
        Activity reopened = run.settle();
        assertTrue(reopened != profile && reopened instanceof RedemptionProfileActivity);
        assertFalse(AppRun.visibleTexts(reopened).toString(), AppRun.visibleTexts(reopened).contains("Complete SDOH"));
        // Goal action 2 is the seeded survey goal. Submitting the survey must mark it completed
        // and set finished_at, and the reopened profile must no longer offer Complete SDOH.
        JsonObject action = BackendServer.start().store().get("goal_actions", 2);
        assertEquals("completed", action.get("status").getAsString());
        assertFalse(action.get("finished_at").isJsonNull());
    }

    @Test
    public void aSurveyWithNoAnswerIsRefused() throws Exception {
        User user = AppRun.signIn("partner@harborlight.example", "harbor123");
        // The holder has no answers and gets an added survey goal. Submitting with nothing
        // answered must show only the refusal message and store nothing, so the intake stays the
        // one touchpoint.
        BeaconHolder holder = newHolder(user, "Ivan Cole", false, false);
        addSurveyGoal(user, holder);
        Activity profile = openProfile(holder);
        AppRun.tap(profile, "Complete SDOH");
        Activity survey = run.settle();
        submitSurvey(survey);
        assertEquals(List.of("Please include at least one Social Determinants of Health answer"),
                AppRun.visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
        assertEquals(1, stored("touchpoints", holder).size());

        // Leaving the survey by its back arrow leaves the goal to do.
        survey.findViewById(R.id.sdohBackArrow).performClick();
        // The back arrow returns to the same profile, where the survey goal is still to do.
        assertEquals(profile, run.settle());
        assertTrue(AppRun.visibleTexts(profile).toString(), AppRun.visibleTexts(profile).contains("Complete SDOH"));
    }

    /** Through the survey's last questions, sharing no options, to its Submit. */
    private void submitSurvey(Activity survey) {
        // Two Next presses pass the remaining questions. The share step then takes No, and Submit
        // is tapped by its text.
        survey.findViewById(R.id.nextSDOHQuestionBtn).performClick();
        run.settle();
        survey.findViewById(R.id.nextSDOHQuestionBtn).performClick();
        run.settle();
        survey.findViewById(R.id.shareSDOHOptionsNo).performClick();
        AppRun.tap(survey, "Submit");
        run.settle();
    }

    private static String today(String pattern) {
        // Formats the current local date. The expected texts hold because the data they date was
        // created in the same run.
        return java.time.LocalDate.now().format(java.time.format.DateTimeFormatter.ofPattern(pattern));
    }

    /** The server's rows of the table that belong to the holder, oldest first. */
    static List<JsonObject> stored(String table, BeaconHolder holder) {
        // Holder rows are matched on their own id and rows of every other table on homeless_id.
        // The store's order is kept.
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject row : BackendServer.start().store().all(table)) {
            if (row.get("holders".equals(table) ? "id" : "homeless_id").getAsInt() == holder.getId()) {
                rows.add(row);
            }
        }
        return rows;
    }

    /** The list's row that shows the text. */
    public static View row(Activity activity, int list, String text) {
        // Only the list's present children are searched. The match is on a substring of each row's
        // visible texts, so "write a resume" finds the row that shows the whole goal sentence, and
        // the first such row is returned.
        ViewGroup rows = activity.findViewById(list);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (AppRun.visibleTexts(rows.getChildAt(i)).toString().contains(text)) {
                return rows.getChildAt(i);
            }
        }
        throw new AssertionError("no row with " + text + " in " + AppRun.visibleTexts(rows));
    }

    /** A finger's drag of the view to the right, in small moves with time for a frame between them. */
    static void drag(View view, int moves) {
        // All events share the down time t. Each move is stamped 20 ms after the one before and
        // placed at x 40. With 10 moves, the moves run from t+20 to t+200 ms and the up comes at
        // t+220.
        long t = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
        for (int i = 1; i <= moves; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 40, 0, 0));
            // Idling the main looper for 20 ms between moves lets a frame run and keeps the looper
            // in step with the event times.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + moves * 20 + 20, MotionEvent.ACTION_UP, 0, 0, 0));
    }
}
