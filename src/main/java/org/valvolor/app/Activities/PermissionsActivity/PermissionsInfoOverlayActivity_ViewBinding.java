package org.valvolor.app.Activities.PermissionsActivity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.valvolor.app.R;

public class PermissionsInfoOverlayActivity_ViewBinding implements Unbinder {
  private PermissionsInfoOverlayActivity target;

  @UiThread
  public PermissionsInfoOverlayActivity_ViewBinding(PermissionsInfoOverlayActivity target) {
    // Searches from the window's decor view, so the content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PermissionsInfoOverlayActivity_ViewBinding(PermissionsInfoOverlayActivity target,
      View source) {
    this.target = target;

    // Each lookup throws if the ID is absent or the view is not the stated type, such as a missing
    // ImageView for overlayImage.
    target.titleText = Utils.findRequiredViewAsType(source, R.id.permissions_overlay_title, "field 'titleText'", TextView.class);
    target.descriptionText = Utils.findRequiredViewAsType(source, R.id.permissions_overlay_text, "field 'descriptionText'", TextView.class);
    target.dismissButton = Utils.findRequiredViewAsType(source, R.id.permissions_overlay_btn, "field 'dismissButton'", TextView.class);
    target.overlayImage = Utils.findRequiredViewAsType(source, R.id.permissions_overlay_image, "field 'overlayImage'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PermissionsInfoOverlayActivity target = this.target;
    // Calling unbind twice throws, because the first call cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleText = null;
    target.descriptionText = null;
    target.dismissButton = null;
    target.overlayImage = null;
  }
}
