package org.valvolor.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.valvolor.api.Models.BeaconHolder;
import org.valvolor.app.Activities.AppNavigator;
import org.valvolor.app.Activities.LifeUpdatesActivity.LifeUpdatesActivity;
import org.valvolor.app.Activities.ProfileActivity.Partner.RedemptionProfileActivity;
import org.valvolor.app.Activities.ProfileHistory.ProfileHistoryActivity;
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

    private final AppRun run = new AppRun();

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
        assertTrue(texts.toString(), texts.containsAll(List.of("Marcus Reed", "Goal: Find stable housing", "Winter coat", "Cooking")));

        profile.findViewById(R.id.editIconTv).performClick();
        ((EditText) profile.findViewById(R.id.lifeStoryEditTxt)).setText("Marcus now runs the shelter kitchen.");
        profile.findViewById(R.id.doneEditBtn).performClick();
        run.settle();
        // The stand-in's rows are Gson objects of the host's class loader: read through reflection.
        Object store = BackendServer.start().store();
        Object row = store.getClass().getMethod("get", String.class, int.class).invoke(store, "holders", 1);
        assertTrue(row.toString(), row.toString().contains("\"description\":\"Marcus now runs the shelter kitchen.\""));

        profile.finish();
        AppNavigator.getInstance().goToProfile(run.settle(), "7K2D-QW4RT", false);
        assertTrue(AppRun.visibleTexts(run.settle()).contains("Marcus now runs the shelter kitchen."));
    }

    @Test
    public void visitHistoryOpensTheVisitsDetailAndUpdatesShowTheGoals() {
        Activity profile = openMarcusProfile();
        profile.findViewById(R.id.touchpointsHistoryBtn).performClick();
        Activity history = run.settle();
        assertEquals(ProfileHistoryActivity.class, history.getClass());
        assertTrue(AppRun.visibleTexts(history).toString(), AppRun.visibleTexts(history).contains("Harbor Light Shelter helped Marcus Reed renew their beacon"));

        RecyclerView visits = history.findViewById(R.id.profileHistoryTimeline);
        visits.getChildAt(0).findViewById(R.id.actionButton).performClick();
        Activity detail = run.settle();
        assertEquals(TouchpointDetailActivity.class, detail.getClass());
        assertTrue(AppRun.visibleTexts(detail).toString(), AppRun.visibleTexts(detail).contains("Started volunteering at the shelter kitchen."));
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
        for (JsonObject row : LifeCareVisitTest.stored(table, holder)) {
            if (description.equals(row.get("description").getAsString())) return row.get("status").getAsString();
        }
        throw new AssertionError("no " + description);
    }

    @Test
    public void goalActionsAndNeedsAreAddedCompletedAndCancelled() throws Exception {
        BeaconHolder holder = LifeCareVisitTest.newHolder(AppRun.signIn("partner@harborlight.example", "harbor123"), "Rita Moss", false);
        AppNavigator.getInstance().goToProfile(run.launch(null), holder.getBeaconId(), false);
        Activity profile = run.settle();
        AppRun.tap(profile, "Add New Goal");
        run.settle();
        AppRun.tap(profile, "Housing");
        EditText action = profile.findViewById(R.id.goalActionEditText);
        action.setText("Visit two apartments");
        action.onEditorAction(EditorInfo.IME_ACTION_DONE);
        run.settle();
        AppRun.tap(profile, "Add New Need");
        run.settle();
        AppRun.tap(profile, "Bus Fare");
        ((EditText) profile.findViewById(R.id.needAmountInput)).setText("15");
        AppRun.tap(profile, "Done");
        run.settle();
        LifeCareVisitTest.row(profile, R.id.activeGoalsRecyclerView, "Write a resume").findViewById(R.id.achievedBtn).performClick();
        run.settle();
        LifeCareVisitTest.row(profile, R.id.activeNeedsRecyclerView, "Work boots").findViewById(R.id.cancelButton).performClick();
        run.settle();
        assertEquals("completed", status("goal_actions", holder, "Write a resume"));
        assertEquals("cancelled", status("needs", holder, "Work boots"));

        profile.finish();
        AppNavigator.getInstance().goToProfile(run.settle(), holder.getBeaconId(), false);
        profile = run.settle();
        List<String> texts = AppRun.visibleTexts(profile);
        assertTrue(texts.toString(), texts.containsAll(List.of("Goal: Housing", "Action step: Visit two apartments", "Bus Fare", "$15"))
                && !texts.contains("Action step: Write a resume") && !texts.contains("Work boots"));
        LifeCareVisitTest.row(profile, R.id.activeGoalsRecyclerView, "Visit two apartments").findViewById(R.id.cancelBtn).performClick();
        run.settle();
        LifeCareVisitTest.row(profile, R.id.activeNeedsRecyclerView, "Bus Fare").findViewById(R.id.achievedButton).performClick();
        run.settle();
        assertEquals("cancelled", status("goal_actions", holder, "Visit two apartments"));
        assertEquals("completed", status("needs", holder, "Bus Fare"));
    }
}
