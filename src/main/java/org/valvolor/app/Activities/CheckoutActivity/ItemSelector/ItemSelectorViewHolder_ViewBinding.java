/*
 * Finds each view the holder uses in its row layout and assigns it to the matching protected
 * field, then clears them again on unbind. ButterKnife.bind in the holder's constructor creates
 * it, so a missing or wrongly typed view fails there rather than on first use.
 */
package org.valvolor.app.Activities.CheckoutActivity.ItemSelector;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.valvolor.app.R;

public class ItemSelectorViewHolder_ViewBinding implements Unbinder {
  /**
   * Null once unbind has run.
   */
  private ItemSelectorViewHolder target;

  @UiThread
  public ItemSelectorViewHolder_ViewBinding(ItemSelectorViewHolder target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is absent from the layout or the view is not of the
    // given class; the field description string is used in that error.
    target.itemContainer = Utils.findRequiredViewAsType(source, R.id.item_selector_item_container, "field 'itemContainer'", LinearLayout.class);
    // Plain View fields need no cast, so only the view's presence is checked.
    target.loadingContainer = Utils.findRequiredView(source, R.id.item_selector_item_loading_container, "field 'loadingContainer'");
    target.contentContainer = Utils.findRequiredView(source, R.id.item_selector_item_content_container, "field 'contentContainer'");
    target.customIcon = Utils.findRequiredViewAsType(source, R.id.item_selector_item_custom_icon, "field 'customIcon'", ImageView.class);
    target.checkIcon = Utils.findRequiredViewAsType(source, R.id.item_selector_item_check_icon, "field 'checkIcon'", ImageView.class);
    target.titleText = Utils.findRequiredViewAsType(source, R.id.item_selector_item_title, "field 'titleText'", TextView.class);
    target.descriptionText = Utils.findRequiredViewAsType(source, R.id.item_selector_item_description, "field 'descriptionText'", TextView.class);
    target.inputContainer = Utils.findRequiredView(source, R.id.item_selector_item_input_container, "field 'inputContainer'");
    target.inputText = Utils.findRequiredViewAsType(source, R.id.item_selector_item_input, "field 'inputText'", EditText.class);
    target.inputCancel = Utils.findRequiredViewAsType(source, R.id.item_selector_item_input_cancel, "field 'inputCancel'", Button.class);
    target.inputSubmit = Utils.findRequiredViewAsType(source, R.id.item_selector_item_input_submit, "field 'inputSubmit'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // The target is read and nulled first so that a second unbind throws instead of clearing
    // again.
    ItemSelectorViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling each field drops the holder's references to the row's views.
    target.itemContainer = null;
    target.loadingContainer = null;
    target.contentContainer = null;
    target.customIcon = null;
    target.checkIcon = null;
    target.titleText = null;
    target.descriptionText = null;
    target.inputContainer = null;
    target.inputText = null;
    target.inputCancel = null;
    target.inputSubmit = null;
  }
}
