/*
 * Looks up the five views of SearchActivity by id and stores them in its fields, then nulls them
 * on unbind. A second unbind on the same instance throws IllegalStateException.
 */
package org.valvolor.app.Activities.SearchActivity;

import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.valvolor.app.Activities.SearchActivity.Components.SearchBar;
import org.valvolor.app.R;

public class SearchActivity_ViewBinding implements Unbinder {
  private SearchActivity target;

  /**
   * The one-argument form searches the window's decor view, so it can find the views only after
   * setContentView has run.
   */
  public SearchActivity_ViewBinding(SearchActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public SearchActivity_ViewBinding(SearchActivity target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing from the layout or the view has another type, so
    // after a successful bind none of these fields is null.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.search_toolbar, "field 'toolbar'", Toolbar.class);
    target.searchBar = Utils.findRequiredViewAsType(source, R.id.searchBar, "field 'searchBar'", SearchBar.class);
    target.resultsSection = Utils.findRequiredViewAsType(source, R.id.resultsSectionContainer, "field 'resultsSection'", NestedScrollView.class);
    target.searchResults = Utils.findRequiredViewAsType(source, R.id.searchResults, "field 'searchResults'", RecyclerView.class);
    target.searchLoading = Utils.findRequiredViewAsType(source, R.id.searchLoading, "field 'searchLoading'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    // Nulling this.target before clearing the fields makes any repeat call fail at the check above
    // instead of clearing them again.
    SearchActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.searchBar = null;
    target.resultsSection = null;
    target.searchResults = null;
    target.searchLoading = null;
  }
}
