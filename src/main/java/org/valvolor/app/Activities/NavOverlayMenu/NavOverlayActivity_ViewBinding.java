/*
 * Connects the NavOverlayActivity's layout views to its fields, and later clears them. The
 * one-argument constructor passes the window decor view as the search root. The two-argument
 * constructor looks up each of the seven views by id with a required, type-checked lookup and
 * stores it in the activity. unbind forgets the activity and nulls those fields, and a second call
 * throws.
 */
package org.valvolor.app.Activities.NavOverlayMenu;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.valvolor.app.Activities.CommonUI.IconTextView;
import org.valvolor.app.R;

public class NavOverlayActivity_ViewBinding implements Unbinder {
  private NavOverlayActivity target;

  public NavOverlayActivity_ViewBinding(NavOverlayActivity target) {
    // Searching from the decor view covers every view the activity's content layout added to its
    // window.
    this(target, target.getWindow().getDecorView());
  }

  public NavOverlayActivity_ViewBinding(NavOverlayActivity target, View source) {
    this.target = target;

    // A missing id or a view of the wrong class makes the lookup throw, with the quoted field name
    // in its message.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.nav_menu_toolbar, "field 'toolbar'", Toolbar.class);
    target.exitIcon = Utils.findRequiredViewAsType(source, R.id.nav_overlay_exit_icon, "field 'exitIcon'", IconTextView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.btns_nav_list, "field 'recyclerView'", RecyclerView.class);
    target.logoutGroup = Utils.findRequiredViewAsType(source, R.id.nav_logout_group, "field 'logoutGroup'", ConstraintLayout.class);
    target.logoutLabel = Utils.findRequiredViewAsType(source, R.id.nav_logout_label, "field 'logoutLabel'", TextView.class);
    target.logoutIcon = Utils.findRequiredViewAsType(source, R.id.nav_logout_icon, "field 'logoutIcon'", IconTextView.class);
    // This id is resolved against the merchant R class, matching the annotation on the activity
    // field.
    target.supportButton = Utils.findRequiredViewAsType(source, org.valvolor.merchant.R.id.supportButton, "field 'supportButton'", TextView.class);
  }

  @Override
  public void unbind() {
    NavOverlayActivity target = this.target;
    // The target is nulled on the first call, so repeated unbinding is rejected.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The views are released so the activity no longer holds them after unbinding.
    target.toolbar = null;
    target.exitIcon = null;
    target.recyclerView = null;
    target.logoutGroup = null;
    target.logoutLabel = null;
    target.logoutIcon = null;
    target.supportButton = null;
  }
}
