/*
 * Drives the partner's holder profile from start to finish on one AppRun per test. Each test signs
 * in, launches the home, opens a profile by beacon id through AppNavigator.goToProfile and clicks
 * through it, calling run.settle after each step to let queued work finish and to get the activity
 * now in front. Results are checked on screen through AppRun.visibleTexts and on the server
 * through BackendServer's store. Often the profile is reopened so that what it shows is loaded
 * from the server again. Holders made for a test come from LifeCareVisitTest.newHolder, whose
 * intake gives a goal action and a need to act on; other tests use seeded holders by their beacon
 * ids.
 */
package org.valvolor.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.location.LocationManager;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.valvolor.api.Models.User;
import org.valvolor.api.Models.BeaconHolder;
import org.valvolor.app.Activities.AppNavigator;
import org.valvolor.app.Activities.DocumentsActivity.DocumentsActivity;
import org.valvolor.app.Activities.MessageView.MessageActivity;
import org.valvolor.app.Activities.RedemptionHistoryActivity.RedemptionHistoryActivity;
import org.valvolor.app.Activities.RedemptionViews.RedemptionActivity;
import org.valvolor.app.Activities.TeamChatActivity.TeamChatActivity;
import org.valvolor.app.Activities.LifeUpdatesActivity.LifeUpdatesActivity;
import org.valvolor.app.Activities.ProfileActivity.Partner.RedemptionProfileActivity;
import org.valvolor.app.Activities.ProfileHistory.ProfileHistoryActivity;
import org.valvolor.app.Activities.ReplacementBeaconActivity.ReplacementBeaconActivity;
import org.valvolor.Activities.TouchpointDisplay.TouchpointDetailActivity;
import org.valvolor.app.R;
import org.valvolor.stubserver.BackendServer;
import org.valvolor.testing.AppRun;
import org.valvolor.testing.AppTestRunner;

import java.util.List;

/**
 * The partner's holder profile, opened from the partner home as its holder list does
 * (AppNavigator.goToProfile), and the screens its buttons open.
 */
@RunWith(AppTestRunner.class)
public class HolderProfileTest {

    /**
     * One AppRun per test instance. Its settle is what each step waits on after a click, and it
     * returns the activity then in front.
     */
    private final AppRun run = new AppRun();

    /**
     * Signs in, opens the home and goes to the seeded holder with beacon 7K2D-QW4RT, with false as
     * the last argument. The class check fails at once if the profile screen is not what opened.
     */
    private Activity openMarcusProfile() {
        AppRun.signIn("partner@harborlight.example", "harbor123");
        Activity home = run.launch(null);
        AppNavigator.getInstance().goToProfile(home, "7K2D-QW4RT", false);
        Activity profile = run.settle();
        assertEquals(RedemptionProfileActivity.class, profile.getClass());
        return profile;
    }

    @Test
    public void theProfileShowsTheServersHolderAndStoresAnEditedLifeStory() throws Exception {
        Activity profile = openMarcusProfile();
        List<String> texts = AppRun.visibleTexts(profile);
        // texts.toString() is the failure message, so a missing entry shows everything that was
        // visible.
        assertTrue(texts.toString(), texts.containsAll(List.of("Marcus Reed", "Goal: Find stable housing", "Winter coat", "Cooking")));

        // Editing takes three steps: the edit icon opens the life story field, the text is set,
        // and the done button sends it. run.settle lets the request reach the server before its
        // row is read.
        profile.findViewById(R.id.editIconTv).performClick();
        ((EditText) profile.findViewById(R.id.lifeStoryEditTxt)).setText("Marcus now runs the shelter kitchen.");
        profile.findViewById(R.id.doneEditBtn).performClick();
        run.settle();
        // The stand-in's rows are Gson objects of the host's class loader: read through reflection.
        Object store = BackendServer.start().store();
        // get("holders", 1) fetches the row with id 1, which this test treats as the seeded holder
        // behind beacon 7K2D-QW4RT. Its description must hold the edited text exactly.
        Object row = store.getClass().getMethod("get", String.class, int.class).invoke(store, "holders", 1);
        assertTrue(row.toString(), row.toString().contains("\"description\":\"Marcus now runs the shelter kitchen.\""));

        // Finishing the profile and reopening it from the activity that settle brings to the front
        // makes the profile load again. The story shown afterwards therefore comes from the
        // server, not from the edited field.
        profile.finish();
        AppNavigator.getInstance().goToProfile(run.settle(), "7K2D-QW4RT", false);
        assertTrue(AppRun.visibleTexts(run.settle()).contains("Marcus now runs the shelter kitchen."));
    }

    @Test
    public void aLiveHolderWithNoVisitYetShowsTheWholeProfile() {
        AppRun.signIn("partner@harborlight.example", "harbor123");
        AppNavigator.getInstance().goToProfile(run.launch(null), "2PLF-C6KDW", false);
        Activity profile = run.settle();
        assertEquals(RedemptionProfileActivity.class, profile.getClass());
        assertTrue(AppRun.visibleTexts(profile).toString(), AppRun.visibleTexts(profile).containsAll(List.of("Goals and needs", "Carpentry")));
    }

    @Test
    public void theProfilesButtonsOpenTheirScreens() {
        Activity profile = openMarcusProfile();
        // Each pair is a button id and the activity class that button must open. The loop finishes
        // each opened screen and checks that the profile is back in front, so every button is
        // tried from the same profile instance.
        Object[][] buttons = {{R.id.redeemFundsBtn, RedemptionActivity.class}, {R.id.redemption_history_btn, RedemptionHistoryActivity.class},
                {R.id.redemptionsHistoryBtn, ProfileHistoryActivity.class}, {R.id.goToDocsBtn, DocumentsActivity.class},
                {R.id.teamsSection, TeamChatActivity.class}, {R.id.messageIcon, MessageActivity.class}};
        for (Object[] button : buttons) {
            profile.findViewById((Integer) button[0]).performClick();
            Activity opened = run.settle();
            assertEquals(button[1], opened.getClass());
            opened.finish();
            assertEquals(profile, run.settle());
        }
    }

    @Test
    public void visitHistoryOpensTheVisitsDetailAndUpdatesShowTheGoals() {
        Activity profile = openMarcusProfile();
        // touchpointsHistoryBtn opens ProfileHistoryActivity, whose timeline must list the seeded
        // renewal visit.
        profile.findViewById(R.id.touchpointsHistoryBtn).performClick();
        Activity history = run.settle();
        assertEquals(ProfileHistoryActivity.class, history.getClass());
        assertTrue(AppRun.visibleTexts(history).toString(), AppRun.visibleTexts(history).contains("Harbor Light Shelter helped Marcus Reed renew their beacon"));

        // The seeded visit of 2024; visits other tests report are newer and listed first.
        LifeCareVisitTest.row(history, R.id.profileHistoryTimeline, ", 2024 ").findViewById(R.id.actionButton).performClick();
        Activity detail = run.settle();
        assertEquals(TouchpointDetailActivity.class, detail.getClass());
        assertTrue(AppRun.visibleTexts(detail).toString(), AppRun.visibleTexts(detail).contains("Started volunteering at the shelter kitchen."));
        // Both screens are finished before settling, so the profile is back in front for the
        // updates chevron.
        detail.finish();
        history.finish();
        run.settle();

        profile.findViewById(R.id.updatesChevronIcon).performClick();
        Activity updates = run.settle();
        assertEquals(LifeUpdatesActivity.class, updates.getClass());
        assertTrue(AppRun.visibleTexts(updates).contains("Goals"));
    }

    /** The status the server holds for the holder's goal action or need with the description. */
    private static String status(String table, BeaconHolder holder, String description) {
        // Searches the holder's rows in store order and returns the status of the first row whose
        // description matches exactly. If no row matches, the test fails with the description
        // named instead of getting null back.
        for (JsonObject row : LifeCareVisitTest.stored(table, holder)) {
            if (description.equals(row.get("description").getAsString())) return row.get("status").getAsString();
        }
        throw new AssertionError("no " + description);
    }

    @Test
    public void goalActionsAndNeedsAreAddedCompletedAndCancelled() throws Exception {
        // The new holder is not exited, so no inactive pop-up covers the profile. Its intake
        // already holds the goal action Write a resume and the need Work boots, which are used
        // further down.
        BeaconHolder holder = LifeCareVisitTest.newHolder(AppRun.signIn("partner@harborlight.example", "harbor123"), "Rita Moss", false);
        AppNavigator.getInstance().goToProfile(run.launch(null), holder.getBeaconId(), false);
        Activity profile = run.settle();
        // A goal is added by choosing the Housing category and typing an action step, which is
        // sent with IME_ACTION_DONE on the field.
        AppRun.tap(profile, "Add New Goal");
        run.settle();
        AppRun.tap(profile, "Housing");
        EditText action = profile.findViewById(R.id.goalActionEditText);
        action.setText("Visit two apartments");
        action.onEditorAction(EditorInfo.IME_ACTION_DONE);
        run.settle();
        // A need takes a category and an amount: Bus Fare with 15, which is expected back as $15
        // after the reload.
        AppRun.tap(profile, "Add New Need");
        run.settle();
        AppRun.tap(profile, "Bus Fare");
        ((EditText) profile.findViewById(R.id.needAmountInput)).setText("15");
        AppRun.tap(profile, "Done");
        run.settle();
        // The intake's action is marked achieved and its need cancelled; on the server these must
        // become completed and cancelled.
        LifeCareVisitTest.row(profile, R.id.activeGoalsRecyclerView, "Write a resume").findViewById(R.id.achievedBtn).performClick();
        run.settle();
        LifeCareVisitTest.row(profile, R.id.activeNeedsRecyclerView, "Work boots").findViewById(R.id.cancelButton).performClick();
        run.settle();
        assertEquals("completed", status("goal_actions", holder, "Write a resume"));
        assertEquals("cancelled", status("needs", holder, "Work boots"));

        // After the reload the completed and cancelled items must no longer show, while both new
        // items must.
        profile.finish();
        AppNavigator.getInstance().goToProfile(run.settle(), holder.getBeaconId(), false);
        profile = run.settle();
        List<String> texts = AppRun.visibleTexts(profile);
        assertTrue(texts.toString(), texts.containsAll(List.of("Goal: Housing", "Action step: Visit two apartments", "Bus Fare", "$15"))
                && !texts.contains("Action step: Write a resume") && !texts.contains("Work boots"));
        // The opposite buttons are then used on the new items, so achieved and cancel are both
        // tried on both lists.
        LifeCareVisitTest.row(profile, R.id.activeGoalsRecyclerView, "Visit two apartments").findViewById(R.id.cancelBtn).performClick();
        run.settle();
        LifeCareVisitTest.row(profile, R.id.activeNeedsRecyclerView, "Bus Fare").findViewById(R.id.achievedButton).performClick();
        run.settle();
        assertEquals("cancelled", status("goal_actions", holder, "Visit two apartments"));
        assertEquals("completed", status("needs", holder, "Bus Fare"));
    }

    @Test
    public void anExitedHolderShowsTheInactivePopUpAndAReplacedBeaconReloadsTheProfile() throws Exception {
        // The user is kept because newHolder needs its tokens further down.
        User user = AppRun.signIn("partner@harborlight.example", "harbor123");
        // 5JQE-MU7SA is a seeded exited holder, so the profile opens with the inactive pop-up,
        // whose texts must be exactly these two, in this order.
        AppNavigator.getInstance().goToProfile(run.launch(null), "5JQE-MU7SA", false);
        Activity exited = run.settle();
        Dialog inactive = ShadowDialog.getLatestDialog();
        assertEquals(List.of("This beacon is inactive.", "Reactivate"), AppRun.visibleTexts(inactive.getWindow().getDecorView()));
        // After the pop-up is closed, the help icon beside the inactive state must open a second
        // dialog. The check compares identity, so getting the first dialog back would fail.
        inactive.findViewById(R.id.exitBtn).performClick();
        exited.findViewById(R.id.inactiveBeaconHelpIcon).performClick();
        run.settle();
        assertTrue(ShadowDialog.getLatestDialog() != inactive && ShadowDialog.getLatestDialog().isShowing());

        // A holder of the test's own moves onto a spare beacon (an unassigned beacon's blank profile) seen nearby.
        Application app = RuntimeEnvironment.getApplication();
        // Location permission, Bluetooth and the GPS provider are set up before the replacement
        // screen opens, ahead of the sighting delivered to it below.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        BluetoothAdapter.getDefaultAdapter().enable();
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // This holder is made exited, so its profile opens with the inactive pop-up, which the
        // click at the next step closes before Issue Replacement is used. The spare is a live
        // holder whose row is then changed straight in the store, found by its beacon_id and
        // marked TEMPLATE without any request.
        BeaconHolder holder = LifeCareVisitTest.newHolder(user, "Theo Grant", true);
        String spare = LifeCareVisitTest.newHolder(user, "Spare", false).getBeaconId();
        BackendServer.start().store().all("holders").stream().filter(h -> spare.equals(h.get("beacon_id").getAsString()))
                .forEach(h -> h.addProperty("profile_stage", "TEMPLATE"));
        AppNavigator.getInstance().goToProfile(exited, holder.getBeaconId(), false);
        Activity profile = run.settle();
        ShadowDialog.getLatestDialog().findViewById(R.id.exitBtn).performClick();
        profile.findViewById(R.id.issueReplacementBtn).performClick();
        Activity replacement = run.settle();
        assertEquals(ReplacementBeaconActivity.class, replacement.getClass());
        // A sighting of the spare beacon is delivered while the replacement screen is open.
        // Settling lets the screen list it, and the group's first option is then picked and
        // confirmed.
        com.gimbal.android.BeaconManager.deliverSighting(spare, "beacon", -60, com.gimbal.android.Beacon.BatteryLevel.HIGH);
        run.settle();
        ((ViewGroup) replacement.findViewById(R.id.replacementBeaconRadioGroup)).getChildAt(0).performClick();
        replacement.findViewById(R.id.replacementButton).performClick();
        run.settle();
        Dialog replaced = ShadowDialog.getLatestDialog();
        // The confirmation names the holder by first name and gives the new beacon id. The store
        // must show the holder's own row now carrying the spare's beacon_id.
        assertEquals(List.of("Beacon replaced", "Theo's beacon was replaced. The new beacon is " + spare + ".", "OK"),
                AppRun.visibleTexts(replaced.getWindow().getDecorView()));
        assertEquals(spare, LifeCareVisitTest.stored("holders", holder).get(0).get("beacon_id").getAsString());
        replaced.findViewById(R.id.okbutton).performClick();
        run.settle();
        // The profile is loaded again, by the new beacon: its exited holder's pop-up opens again.
        assertTrue(ShadowDialog.getLatestDialog() != replaced
                && AppRun.visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("This beacon is inactive."));
    }

    @Test
    public void lifeUpdatesShowTheHoldersGoalsNeedsAndAnswers() throws Exception {
        // This holder comes from the three-argument newHolder, which adds SDOH answers, so the
        // third tab has entries. The "today" texts hold because the holder was made in this test.
        BeaconHolder holder = LifeCareVisitTest.newHolder(AppRun.signIn("partner@harborlight.example", "harbor123"), "Mia Brooks", false);
        AppNavigator.getInstance().goToProfile(run.launch(null), holder.getBeaconId(), false);
        Activity profile = run.settle();
        profile.findViewById(R.id.updatesChevronIcon).performClick();
        Activity updates = run.settle();
        assertEquals(LifeUpdatesActivity.class, updates.getClass());
        assertTrue(AppRun.visibleTexts(updates).toString(), AppRun.visibleTexts(updates).containsAll(List.of(
                "Goal: Get a job\nAction step: Write a resume", "Created today", "pending")));
        // Each tab is switched by its radio button and needs its own settle before its texts are
        // read.
        updates.findViewById(R.id.needsRadioButton).performClick();
        run.settle();
        assertTrue(AppRun.visibleTexts(updates).toString(), AppRun.visibleTexts(updates).containsAll(List.of("Work boots", "$40", "pending")));
        updates.findViewById(R.id.sdohRadioButton).performClick();
        run.settle();
        assertTrue(AppRun.visibleTexts(updates).toString(), AppRun.visibleTexts(updates).containsAll(List.of(
                "Recorded today", "Housing", "Vulnerable", "Income", "In crisis")));
    }
}
