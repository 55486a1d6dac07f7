/*
 * Binds the row's six view fields by id under the item view passed in, and unbind clears them
 * again.
 */
package org.valvolor.app.Activities.ProfileHistory;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.valvolor.app.R;

public class ProfileHistoryItemViewHolder_ViewBinding implements Unbinder {
  private ProfileHistoryItemViewHolder target;

  public ProfileHistoryItemViewHolder_ViewBinding(ProfileHistoryItemViewHolder target,
      View source) {
    this.target = target;

    // Utils.findRequiredViewAsType throws if an id is missing from the row layout or the view
    // there has a different class, so the layout must contain all six views.
    target.historyTimeTitleTxt = Utils.findRequiredViewAsType(source, R.id.historyTimeTitleTxt, "field 'historyTimeTitleTxt'", TextView.class);
    target.historyTimeSubtitleTxt = Utils.findRequiredViewAsType(source, R.id.historyTimeSubtitleTxt, "field 'historyTimeSubtitleTxt'", TextView.class);
    target.historyItemCard = Utils.findRequiredViewAsType(source, R.id.historyItemCard, "field 'historyItemCard'", CardView.class);
    target.historyItemPicture = Utils.findRequiredViewAsType(source, R.id.historyItemPicture, "field 'historyItemPicture'", ImageView.class);
    target.historyItemPictureCaption = Utils.findRequiredViewAsType(source, R.id.historyItemPictureCaption, "field 'historyItemPictureCaption'", TextView.class);
    target.actionButton = Utils.findRequiredViewAsType(source, R.id.actionButton, "field 'actionButton'", Button.class);
  }

  @Override
  public void unbind() {
    ProfileHistoryItemViewHolder target = this.target;
    // The first unbind nulls target, so a second call throws rather than silently clearing fields
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.historyTimeTitleTxt = null;
    target.historyTimeSubtitleTxt = null;
    target.historyItemCard = null;
    target.historyItemPicture = null;
    target.historyItemPictureCaption = null;
    target.actionButton = null;
  }
}
