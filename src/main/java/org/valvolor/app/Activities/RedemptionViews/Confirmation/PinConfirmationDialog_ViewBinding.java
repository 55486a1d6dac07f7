/*
 * Binds the title, message and PIN field of a PinConfirmationDialog from a given root view and
 * clears them on unbind. There is no window-based constructor, so the caller must supply the root,
 * as the dialog does with its inflated layout. Each lookup is required, and after unbind a second
 * call throws.
 */
package org.valvolor.app.Activities.RedemptionViews.Confirmation;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.valvolor.app.R;

public class PinConfirmationDialog_ViewBinding implements Unbinder {
  private PinConfirmationDialog target;

  public PinConfirmationDialog_ViewBinding(PinConfirmationDialog target, View source) {
    this.target = target;

    target.verificationTitleTxt = Utils.findRequiredViewAsType(source, R.id.verificationTitleTxt, "field 'verificationTitleTxt'", TextView.class);
    target.verificationMessageTxt = Utils.findRequiredViewAsType(source, R.id.verificationMessageTxt, "field 'verificationMessageTxt'", TextView.class);
    target.pinEditText = Utils.findRequiredViewAsType(source, R.id.pinEditText, "field 'pinEditText'", EditText.class);
  }

  @Override
  public void unbind() {
    PinConfirmationDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulled first so a repeated unbind throws at the check above.
    this.target = null;

    target.verificationTitleTxt = null;
    target.verificationMessageTxt = null;
    target.pinEditText = null;
  }
}
