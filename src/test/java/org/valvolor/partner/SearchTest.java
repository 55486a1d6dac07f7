/*
 * Opens search through its deep link as a signed-in partner and runs handle queries. A known
 * handle lists its holder, and tapping the result's title opens the profile. An unknown handle
 * shows the empty-result title. search is package-visible and static: it sets the text, fires the
 * field's own IME action id as the keyboard's search key would, and returns the activity in front
 * once the work has settled.
 */
package org.valvolor.partner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.valvolor.app.Activities.ProfileActivity.Partner.RedemptionProfileActivity;
import org.valvolor.app.Activities.SearchActivity.SearchActivity;
import org.valvolor.app.R;
import org.valvolor.testing.AppRun;
import org.valvolor.testing.AppTestRunner;

/** Searching holders by handle, from the search deep link. */
@RunWith(AppTestRunner.class)
public class SearchTest {

    static Activity search(AppRun run, Activity screen, String handle) {
        EditText field = screen.findViewById(R.id.searchEditText);
        field.setText(handle);
        field.onEditorAction(field.getImeActionId()); // the keyboard's Search key
        return run.settle();
    }

    @Test
    public void aHandleFindsItsHolderAndOpensTheProfile() {
        AppRun run = new AppRun();
        AppRun.signIn("partner@harborlight.example", "harbor123");
        Activity screen = run.launch("samaritan://search");
        assertEquals(SearchActivity.class, screen.getClass());
        search(run, screen, "marcus");
        assertTrue(AppRun.visibleTexts(screen).contains("Marcus Reed"));
        RecyclerView results = screen.findViewById(R.id.searchResults);
        // The title inside the first attached result row is clicked, not the row itself.
        results.getChildAt(0).findViewById(R.id.searchResultTitle).performClick();
        assertEquals(RedemptionProfileActivity.class, run.settle().getClass());
    }

    @Test
    public void anUnknownHandleShowsTheEmptyResult() {
        AppRun run = new AppRun();
        AppRun.signIn("partner@harborlight.example", "harbor123");
        Activity screen = run.launch("samaritan://search");
        search(run, screen, "nobodyhere");
        // isShown is true only when the view and every ancestor are visible, so a hidden container
        // fails this check too.
        assertTrue(screen.findViewById(R.id.noResultsTitle).isShown());
    }
}
