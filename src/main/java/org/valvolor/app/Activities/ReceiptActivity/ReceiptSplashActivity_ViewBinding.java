/*
 * Binds six views of a ReceiptSplashActivity to its fields by id and clears them again on unbind.
 * The one-argument constructor looks the views up under the activity window's decor view, and the
 * two-argument constructor accepts any root view. Each lookup is required, so a missing id or a
 * view of the wrong type fails when binding rather than later. After unbind the target reference
 * is null, so calling unbind a second time throws.
 */
package org.valvolor.app.Activities.ReceiptActivity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.valvolor.app.R;

public class ReceiptSplashActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and nulled by unbind; that null is how unbind detects a repeat call.
   */
  private ReceiptSplashActivity target;

  public ReceiptSplashActivity_ViewBinding(ReceiptSplashActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ReceiptSplashActivity_ViewBinding(ReceiptSplashActivity target, View source) {
    this.target = target;

    target.receiptSplashProfile = Utils.findRequiredViewAsType(source, R.id.receiptSplashProfile, "field 'receiptSplashProfile'", ImageView.class);
    target.receiptSplashTitle = Utils.findRequiredViewAsType(source, R.id.receiptSplashTitle, "field 'receiptSplashTitle'", TextView.class);
    target.receiptSplashContent = Utils.findRequiredViewAsType(source, R.id.receiptSplashContent, "field 'receiptSplashContent'", TextView.class);
    target.receiptSplashContinueBtn = Utils.findRequiredViewAsType(source, R.id.receiptSplashContinueBtn, "field 'receiptSplashContinueBtn'", Button.class);
    target.receiptSplashRecurringContent = Utils.findRequiredViewAsType(source, R.id.receiptSplashRecurringContent, "field 'receiptSplashRecurringContent'", TextView.class);
    target.containerSplashReceipt = Utils.findRequiredViewAsType(source, R.id.containerSplashReceipt, "field 'containerSplashReceipt'", ConstraintLayout.class);
  }

  @Override
  public void unbind() {
    ReceiptSplashActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields so that a later unbind finds null and throws instead of repeating
    // the work.
    this.target = null;

    target.receiptSplashProfile = null;
    target.receiptSplashTitle = null;
    target.receiptSplashContent = null;
    target.receiptSplashContinueBtn = null;
    target.receiptSplashRecurringContent = null;
    target.containerSplashReceipt = null;
  }
}
