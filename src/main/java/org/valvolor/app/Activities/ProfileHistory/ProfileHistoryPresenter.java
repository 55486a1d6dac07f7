/*
 * Reads a history timeline and its title from the launching Intent and pushes them to
 * ProfileHistoryActivity. The constructor parses the extras: TIMELINE_TYPE as a string and
 * TIMELINE as a Parcelable array, which it turns into a List<HistoryListItem> in the same order.
 * present() then calls the activity's render with both values.
 */
package org.valvolor.app.Activities.ProfileHistory;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.valvolor.Activities.History.Interfaces.HistoryListItem;
import org.valvolor.app.Activities.BasePresenter;
import org.valvolor.app.Utils.UserSessionData;

public class ProfileHistoryPresenter implements BasePresenter {
    private ProfileHistoryActivity profileView;
    private Intent intent;
    private List<HistoryListItem> timeline;
    private Bundle params;
    String timelineType;

    public static final String TIMELINE_TYPE = "TIMELINE_TYPE";
    public static final String TIMELINE = "TIMELINE";

    public ProfileHistoryPresenter(ProfileHistoryActivity profileView, Intent intent) {
        this.profileView = profileView;
        this.intent = intent;
        // The Intent must carry extras holding a TIMELINE array. If the extras or the array are
        // absent, this constructor throws NullPointerException.
        params = this.intent.getExtras();
        Parcelable[] profileHistoryParcelable = params.getParcelableArray(TIMELINE);
        this.timelineType = params.getString(TIMELINE_TYPE);
        List<HistoryListItem> profileHistory = new ArrayList<HistoryListItem>();

        // Each element must implement HistoryListItem, or the cast throws ClassCastException; an
        // empty array yields an empty timeline.
        for (Parcelable item: profileHistoryParcelable) {
            profileHistory.add((HistoryListItem) item);
        }
        this.timeline = profileHistory;
    }

    @Override
    public void present() {
        profileView.render(timelineType, timeline);
    }

    @Override
    public UserSessionData getSessionData() {
        // Returns a new UserSessionData built from the activity on every call.
        return new UserSessionData(profileView);
    }
}
