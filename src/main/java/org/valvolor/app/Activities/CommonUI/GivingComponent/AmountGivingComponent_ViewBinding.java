/*
 * Binds the six buttons of AmountGivingComponent to their views by id, and clears those fields
 * again on unbind.
 */
package org.valvolor.app.Activities.CommonUI.GivingComponent;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.valvolor.app.R;

public class AmountGivingComponent_ViewBinding implements Unbinder {
  private AmountGivingComponent target;

  public AmountGivingComponent_ViewBinding(AmountGivingComponent target) {
    // When only a target is given, the component itself is the view searched for the ids, as when
    // ButterKnife.bind receives just the view.
    this(target, target);
  }

  public AmountGivingComponent_ViewBinding(AmountGivingComponent target, View source) {
    this.target = target;

    // These are required lookups: a missing id, or a view that is not a TextView, fails at bind
    // time instead of leaving a null field.
    target.donationBtn_0 = Utils.findRequiredViewAsType(source, R.id.donationBtn_0, "field 'donationBtn_0'", TextView.class);
    target.donationBtn_1 = Utils.findRequiredViewAsType(source, R.id.donationBtn_1, "field 'donationBtn_1'", TextView.class);
    target.donationBtn_2 = Utils.findRequiredViewAsType(source, R.id.donationBtn_2, "field 'donationBtn_2'", TextView.class);
    target.donationBtn_3 = Utils.findRequiredViewAsType(source, R.id.donationBtn_3, "field 'donationBtn_3'", TextView.class);
    target.donationBtn_4 = Utils.findRequiredViewAsType(source, R.id.donationBtn_4, "field 'donationBtn_4'", TextView.class);
    target.customAmountBtn = Utils.findRequiredViewAsType(source, R.id.customAmountBtn, "field 'customAmountBtn'", TextView.class);
  }

  @Override
  public void unbind() {
    AmountGivingComponent target = this.target;
    // A second unbind throws, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.donationBtn_0 = null;
    target.donationBtn_1 = null;
    target.donationBtn_2 = null;
    target.donationBtn_3 = null;
    target.donationBtn_4 = null;
    target.customAmountBtn = null;
  }
}
