/*
 * Fills MessageActivity's bound view fields by id and clears them again on unbind. The
 * one-argument constructor searches the window's decor view, and the two-argument one searches any
 * root it is given. Each lookup fails with an error naming the field when the id is missing or the
 * view has another type.
 */
package org.valvolor.app.Activities.MessageView;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.valvolor.app.Activities.CommonUI.FullScreenLoader;
import org.valvolor.merchant.R;

public class MessageActivity_ViewBinding implements Unbinder {
  private MessageActivity target;

  public MessageActivity_ViewBinding(MessageActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public MessageActivity_ViewBinding(MessageActivity target, View source) {
    this.target = target;

    target.loader = Utils.findRequiredViewAsType(source, R.id.loader, "field 'loader'", FullScreenLoader.class);
    target.fab = Utils.findRequiredViewAsType(source, org.valvolor.app.R.id.fab, "field 'fab'", ImageView.class);
    target.encouragingMessageContainer = Utils.findRequiredViewAsType(source, org.valvolor.app.R.id.encouragingMessageContainer, "field 'encouragingMessageContainer'", CoordinatorLayout.class);
    target.textViewSkip = Utils.findRequiredViewAsType(source, org.valvolor.app.R.id.textViewSkip, "field 'textViewSkip'", TextView.class);
  }

  @Override
  public void unbind() {
    // A second unbind throws, because the first call clears target.
    MessageActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.loader = null;
    target.fab = null;
    target.encouragingMessageContainer = null;
    target.textViewSkip = null;
  }
}
