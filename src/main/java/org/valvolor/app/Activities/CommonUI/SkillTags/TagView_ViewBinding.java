/*
 * Connects TagView's skillTxt field to the view with id skillTxt inside a source view, and clears
 * it on unbind.
 */
package org.valvolor.app.Activities.CommonUI.SkillTags;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.valvolor.merchant.R;

public class TagView_ViewBinding implements Unbinder {
  private TagView target;

  public TagView_ViewBinding(TagView target) {
    this(target, target);
  }

  public TagView_ViewBinding(TagView target, View source) {
    this.target = target;

    // The lookup throws if the view is missing or is not a TextView.
    target.skillTxt = Utils.findRequiredViewAsType(source, R.id.skillTxt, "field 'skillTxt'", TextView.class);
  }

  @Override
  public void unbind() {
    TagView target = this.target;
    // A second unbind throws, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.skillTxt = null;
  }
}
