/*
 * Fills ThankYouFragment's four annotated view fields by finding each id in the source view with a
 * type check, and clears them on unbind. A missing or mistyped view makes findRequiredViewAsType
 * throw during binding.
 */
package org.valvolor.app.Activities.MessageView;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import de.hdodenhof.circleimageview.CircleImageView;

import org.valvolor.app.R;

public class ThankYouFragment_ViewBinding implements Unbinder {
  private ThankYouFragment target;

  @UiThread
  public ThankYouFragment_ViewBinding(ThankYouFragment target, View source) {
    this.target = target;

    target.circleImageView = Utils.findRequiredViewAsType(source, R.id.circleImageView, "field 'circleImageView'", CircleImageView.class);
    target.thankyouMessageTitle = Utils.findRequiredViewAsType(source, R.id.thankyouMessageTitle, "field 'thankyouMessageTitle'", TextView.class);
    target.thankyouMessageSubtitle = Utils.findRequiredViewAsType(source, R.id.thankyouMessageSubtitle, "field 'thankyouMessageSubtitle'", TextView.class);
    target.goBackToFeedBtn = Utils.findRequiredViewAsType(source, R.id.goBackToFeedBtn, "field 'goBackToFeedBtn'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ThankYouFragment target = this.target;
    // A second unbind call throws because the first call already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields drops the fragment's references to the views.
    target.circleImageView = null;
    target.thankyouMessageTitle = null;
    target.thankyouMessageSubtitle = null;
    target.goBackToFeedBtn = null;
  }
}
