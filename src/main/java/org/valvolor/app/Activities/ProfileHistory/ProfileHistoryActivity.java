/*
 * A screen that shows a list of history items under a collapsing toolbar. onCreate binds the views
 * and sets up the back arrow, which finishes the activity. It then creates a
 * ProfileHistoryPresenter from the launching Intent and calls present, which calls back into
 * render with a title and the item list. render puts the title on the collapsing toolbar and
 * attaches a vertical RecyclerView with a ProfileHistoryItemAdapter.
 */
package org.valvolor.app.Activities.ProfileHistory;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.appbar.CollapsingToolbarLayout;

import java.util.List;

import org.valvolor.Activities.History.Interfaces.HistoryListItem;
import org.valvolor.app.R;

public class ProfileHistoryActivity extends AppCompatActivity  {
    @BindView(R.id.profileHistoryTimelineCollapsingToolbar)
    CollapsingToolbarLayout collapsingToolbarLayout;

    @BindView(R.id.profileHistoryTimelineToolbar)
    Toolbar profileHistoryTimelineToolbar;

    @BindView(R.id.profileHistoryTimeline)
    RecyclerView profileHistoryTimeline;

    ProfileHistoryItemAdapter timelineAdapter;
    ProfileHistoryPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_history);
        // Binding has to come before setToolbar and the presenter, because both reach the bound
        // toolbar and list views, and present() calls render synchronously.
        ButterKnife.bind(this);
        setToolbar();
        presenter = new ProfileHistoryPresenter(this, getIntent());
        presenter.present();

    }

    private void setToolbar() {
        setSupportActionBar(profileHistoryTimelineToolbar);
        profileHistoryTimelineToolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_arrow_white_left));
        profileHistoryTimelineToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The title starts empty so nothing shows until render supplies the timeline type.
        collapsingToolbarLayout.setTitle(null);

    }

    /**
     * Each call builds a new adapter and layout manager, replacing whatever list was shown before.
     */
    public void render(String timelineType, List<HistoryListItem> timeline) {
        collapsingToolbarLayout.setTitle(timelineType);
        timelineAdapter = new ProfileHistoryItemAdapter(timeline);
        profileHistoryTimeline.setLayoutManager(new LinearLayoutManager(this));
        profileHistoryTimeline.setAdapter(timelineAdapter);
    }

}
