/*
 * Connects PermissionsActivity's three @BindView fields to views in its layout and clears them
 * again. ButterKnife.bind(this) in the activity creates an instance, and unbind reverses it once.
 */
package org.valvolor.app.Activities.PermissionsActivity;

import android.view.View;
import android.widget.Button;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.valvolor.app.R;

public class PermissionsActivity_ViewBinding implements Unbinder {
  private PermissionsActivity target;

  @UiThread
  public PermissionsActivity_ViewBinding(PermissionsActivity target) {
    // Searches from the window's decor view, so setContentView must already have run.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PermissionsActivity_ViewBinding(PermissionsActivity target, View source) {
    this.target = target;

    // The required lookups throw if a view ID is missing from the layout or the view has the wrong
    // type.
    target.permissionsTitle = Utils.findRequiredView(source, R.id.permissions_title, "field 'permissionsTitle'");
    target.continueButton = Utils.findRequiredViewAsType(source, R.id.permissions_continue_button, "field 'continueButton'", Button.class);
    target.skipButton = Utils.findRequiredViewAsType(source, R.id.permissions_skip_button, "field 'skipButton'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PermissionsActivity target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.permissionsTitle = null;
    target.continueButton = null;
    target.skipButton = null;
  }
}
