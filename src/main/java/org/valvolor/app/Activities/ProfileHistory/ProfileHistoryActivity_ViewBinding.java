/*
 * Binds the activity's collapsing toolbar, toolbar and RecyclerView fields by id, and unbind
 * clears them again. Each lookup requires the view to exist with the stated type.
 */
package org.valvolor.app.Activities.ProfileHistory;

import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.appbar.CollapsingToolbarLayout;

import org.valvolor.app.R;

public class ProfileHistoryActivity_ViewBinding implements Unbinder {
  private ProfileHistoryActivity target;

  public ProfileHistoryActivity_ViewBinding(ProfileHistoryActivity target) {
    // The window's decor view is used as the root, so the lookups cover the whole content set by
    // setContentView.
    this(target, target.getWindow().getDecorView());
  }

  public ProfileHistoryActivity_ViewBinding(ProfileHistoryActivity target, View source) {
    this.target = target;

    target.collapsingToolbarLayout = Utils.findRequiredViewAsType(source, R.id.profileHistoryTimelineCollapsingToolbar, "field 'collapsingToolbarLayout'", CollapsingToolbarLayout.class);
    target.profileHistoryTimelineToolbar = Utils.findRequiredViewAsType(source, R.id.profileHistoryTimelineToolbar, "field 'profileHistoryTimelineToolbar'", Toolbar.class);
    target.profileHistoryTimeline = Utils.findRequiredViewAsType(source, R.id.profileHistoryTimeline, "field 'profileHistoryTimeline'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    ProfileHistoryActivity target = this.target;
    // Clearing target first makes any later unbind call throw instead of nulling the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.collapsingToolbarLayout = null;
    target.profileHistoryTimelineToolbar = null;
    target.profileHistoryTimeline = null;
  }
}
