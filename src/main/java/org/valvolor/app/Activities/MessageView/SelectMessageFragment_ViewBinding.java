/*
 * Finds each of SelectMessageFragment's eleven bound views by id inside the given root, casts it
 * to the field's type and assigns it. unbind sets all eleven back to null. Unlike the activity
 * binding, the only constructor takes an explicit root, which is the inflated view that
 * onViewCreated passes to ButterKnife.bind. A missing id or a wrong view type fails at bind time
 * with a message naming the field.
 */
package org.valvolor.app.Activities.MessageView;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.valvolor.app.R;

public class SelectMessageFragment_ViewBinding implements Unbinder {
  /**
   * Held only until unbind, which nulls it so that a second call can be detected.
   */
  private SelectMessageFragment target;

  public SelectMessageFragment_ViewBinding(SelectMessageFragment target, View source) {
    this.target = target;

    // Titles and labels are bound as TextView and the four suggestions as Button, matching the
    // types the fragment declares for these fields.
    target.encouragingTitle = Utils.findRequiredViewAsType(source, R.id.encouragingTitle, "field 'encouragingTitle'", TextView.class);
    target.encouragingSubTitle = Utils.findRequiredViewAsType(source, R.id.encouragingSubTitle, "field 'encouragingSubTitle'", TextView.class);
    target.encouragingFTXTitle = Utils.findRequiredViewAsType(source, R.id.encouragingFTXTitle, "field 'encouragingFTXTitle'", TextView.class);
    target.encouragingFTXSubTitle = Utils.findRequiredViewAsType(source, R.id.encouragingFTXSubTitle, "field 'encouragingFTXSubTitle'", TextView.class);
    target.messagesLabel = Utils.findRequiredViewAsType(source, R.id.messagesLabel, "field 'messagesLabel'", TextView.class);
    target.suggestedMessage1 = Utils.findRequiredViewAsType(source, R.id.suggestedMessage1, "field 'suggestedMessage1'", Button.class);
    target.suggestedMessage2 = Utils.findRequiredViewAsType(source, R.id.suggestedMessage2, "field 'suggestedMessage2'", Button.class);
    target.suggestedMessage3 = Utils.findRequiredViewAsType(source, R.id.suggestedMessage3, "field 'suggestedMessage3'", Button.class);
    target.suggestedMessage4 = Utils.findRequiredViewAsType(source, R.id.suggestedMessage4, "field 'suggestedMessage4'", Button.class);
    // Both header layouts are bound so that onViewCreated can show one and hide the other,
    // depending on whether a payment was passed.
    target.linearLayoutFTUXHeaderInformation = Utils.findRequiredViewAsType(source, R.id.linearLayoutFTUXHeaderInformation, "field 'linearLayoutFTUXHeaderInformation'", LinearLayout.class);
    target.linearLayoutNormalHeaderInformation = Utils.findRequiredViewAsType(source, R.id.linearLayoutNormalHeaderInformation, "field 'linearLayoutNormalHeaderInformation'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    SelectMessageFragment target = this.target;
    // A second unbind throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing every field drops the references to the old view hierarchy once the fragment's view
    // is destroyed.
    target.encouragingTitle = null;
    target.encouragingSubTitle = null;
    target.encouragingFTXTitle = null;
    target.encouragingFTXSubTitle = null;
    target.messagesLabel = null;
    target.suggestedMessage1 = null;
    target.suggestedMessage2 = null;
    target.suggestedMessage3 = null;
    target.suggestedMessage4 = null;
    target.linearLayoutFTUXHeaderInformation = null;
    target.linearLayoutNormalHeaderInformation = null;
  }
}
