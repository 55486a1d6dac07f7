/*
 * Sets a SearchBar's icon and text field from views found by id in a source view, and clears both
 * fields again on unbind.
 */
package org.valvolor.app.Activities.SearchActivity.Components;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.valvolor.app.R;

public class SearchBar_ViewBinding implements Unbinder {
  private SearchBar target;

  public SearchBar_ViewBinding(SearchBar target) {
    this(target, target);
  }

  public SearchBar_ViewBinding(SearchBar target, View source) {
    this.target = target;

    target.icSearch = Utils.findRequiredViewAsType(source, R.id.icSearch, "field 'icSearch'", ImageView.class);
    target.searchEditText = Utils.findRequiredViewAsType(source, R.id.searchEditText, "field 'searchEditText'", EditText.class);
  }

  @Override
  public void unbind() {
    SearchBar target = this.target;
    // A second unbind throws, because the first one nulls target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.icSearch = null;
    target.searchEditText = null;
  }
}
