/*
 * Binds the six views of RedemptionMomentumActivity to its fields and clears them on unbind. The
 * one-argument constructor searches the activity's decor view, and the other constructor searches
 * any given root. Each lookup is required, so a missing id or a view of the wrong type fails when
 * binding. After unbind the target is null, and a second unbind throws.
 */
package org.valvolor.app.Activities.RedemptionMomentumActivity;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import de.hdodenhof.circleimageview.CircleImageView;

import nl.dionsegijn.konfetti.KonfettiView;

import org.valvolor.merchant.R;

public class RedemptionMomentumActivity_ViewBinding implements Unbinder {
  /**
   * Non-null only between construction and unbind.
   */
  private RedemptionMomentumActivity target;

  public RedemptionMomentumActivity_ViewBinding(RedemptionMomentumActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public RedemptionMomentumActivity_ViewBinding(RedemptionMomentumActivity target, View source) {
    this.target = target;

    // This id comes from org.valvolor.merchant.R, matching the field's @BindView; the other ids
    // come from org.valvolor.app.R.
    target.profileImageView = Utils.findRequiredViewAsType(source, R.id.profileImageView, "field 'profileImageView'", CircleImageView.class);
    target.closeBtn = Utils.findRequiredViewAsType(source, org.valvolor.app.R.id.closeBtn, "field 'closeBtn'", TextView.class);
    target.momentumTitle = Utils.findRequiredViewAsType(source, org.valvolor.app.R.id.momentumTitle, "field 'momentumTitle'", TextView.class);
    target.momentumDescription = Utils.findRequiredViewAsType(source, org.valvolor.app.R.id.momentumDescription, "field 'momentumDescription'", TextView.class);
    target.goToProfile = Utils.findRequiredViewAsType(source, org.valvolor.app.R.id.goToProfile, "field 'goToProfile'", TextView.class);
    target.viewKonfetti = Utils.findRequiredViewAsType(source, org.valvolor.app.R.id.viewKonfetti, "field 'viewKonfetti'", KonfettiView.class);
  }

  @Override
  public void unbind() {
    RedemptionMomentumActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulled first so a repeated unbind hits the check above and throws.
    this.target = null;

    target.profileImageView = null;
    target.closeBtn = null;
    target.momentumTitle = null;
    target.momentumDescription = null;
    target.goToProfile = null;
    target.viewKonfetti = null;
  }
}
