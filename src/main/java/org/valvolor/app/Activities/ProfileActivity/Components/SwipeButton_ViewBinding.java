/*
 * Binds SwipeButton's four view fields by looking each id up under a source view, and unbind
 * clears them again.
 */
package org.valvolor.app.Activities.ProfileActivity.Components;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.valvolor.app.R;

public class SwipeButton_ViewBinding implements Unbinder {
  private SwipeButton target;

  public SwipeButton_ViewBinding(SwipeButton target) {
    // SwipeButton is itself the root its child views were inflated into, so it serves as both the
    // target and the lookup source.
    this(target, target);
  }

  public SwipeButton_ViewBinding(SwipeButton target, View source) {
    this.target = target;

    target.slidingButton = Utils.findRequiredViewAsType(source, R.id.slidingButton, "field 'slidingButton'", ImageView.class);
    target.centerText = Utils.findRequiredViewAsType(source, R.id.centerText, "field 'centerText'", TextView.class);
    target.swipeTrail = Utils.findRequiredViewAsType(source, R.id.swipeTrail, "field 'swipeTrail'", RelativeLayout.class);
    target.breakIceCheck = Utils.findRequiredViewAsType(source, R.id.breakIceCheck, "field 'breakIceCheck'", ImageView.class);
  }

  @Override
  public void unbind() {
    SwipeButton target = this.target;
    // A second unbind throws, because the first call nulls target before it clears the fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.slidingButton = null;
    target.centerText = null;
    target.swipeTrail = null;
    target.breakIceCheck = null;
  }
}
