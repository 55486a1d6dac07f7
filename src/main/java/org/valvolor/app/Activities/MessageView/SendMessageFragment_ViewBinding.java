/*
 * Fills SendMessageFragment's annotated view fields by looking up each id in the source view and
 * casting it to the field's type, and clears them again on unbind. Utils.findRequiredViewAsType
 * throws when a view is missing or has the wrong type, so the layout must contain all seven ids.
 * ButterKnife.bind in onViewCreated creates this binder.
 */
package org.valvolor.app.Activities.MessageView;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.valvolor.app.R;

public class SendMessageFragment_ViewBinding implements Unbinder {
  private SendMessageFragment target;

  @UiThread
  public SendMessageFragment_ViewBinding(SendMessageFragment target, View source) {
    this.target = target;

    target.messgeFormTitle = Utils.findRequiredViewAsType(source, R.id.messgeFormTitle, "field 'messgeFormTitle'", TextView.class);
    target.messageEditText = Utils.findRequiredViewAsType(source, org.valvolor.merchant.R.id.messageEditText, "field 'messageEditText'", EditText.class);
    target.showFirstNameLabel = Utils.findRequiredViewAsType(source, R.id.showFirstNameLabel, "field 'showFirstNameLabel'", TextView.class);
    target.showFirstNameSwitch = Utils.findRequiredViewAsType(source, R.id.showFirstNameSwitch, "field 'showFirstNameSwitch'", SwitchCompat.class);
    target.sendMessageButton = Utils.findRequiredViewAsType(source, R.id.sendMessageButton, "field 'sendMessageButton'", Button.class);
    target.messageContainer = Utils.findRequiredViewAsType(source, R.id.messageContainer, "field 'messageContainer'", ConstraintLayout.class);
    target.textViewHeaderTitle = Utils.findRequiredViewAsType(source, R.id.textViewHeaderTitle, "field 'textViewHeaderTitle'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SendMessageFragment target = this.target;
    // unbind works only once: the first call clears target, so a second call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Dropping the reference first means this binder no longer holds the fragment, even if it is
    // kept after unbinding.
    this.target = null;

    // Nulling the view fields lets the fragment outlive its view without keeping the views alive.
    target.messgeFormTitle = null;
    target.messageEditText = null;
    target.showFirstNameLabel = null;
    target.showFirstNameSwitch = null;
    target.sendMessageButton = null;
    target.messageContainer = null;
    target.textViewHeaderTitle = null;
  }
}
