/*
 * Holds one history row's views and fills them from a HistoryListItem. The constructor looks up
 * the four views once, puts the click listener on the whole row and applies fonts. setItem then
 * writes the title, date, amount and photo through private setters, and it runs again each time a
 * recycled row is bound to another item. Every setter overwrites its view completely, so no value
 * from a row's earlier item remains.
 */
package org.valvolor.Activities.History.Adapters;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.mikhaellopez.circularimageview.CircularImageView;

import org.valvolor.Activities.History.Interfaces.HistoryListItem;
import org.valvolor.api.R;
import org.valvolor.utils.Fonts;
import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class HistoryListItemViewHolder extends RecyclerView.ViewHolder {
  private TextView mDescriptionTextView;
  private TextView mHistoryListItemDateTextView;
  private TextView mHistoryListItemAmountTextView;
  private CircularImageView mHolderPhotoImageView;
  public View mItemView;

  public HistoryListItemViewHolder(View itemView, Context context, View.OnClickListener listener) {
    super(itemView);
    mItemView = itemView;

    mDescriptionTextView = (TextView) itemView.findViewById(R.id.history_list_item_description_text_view);
    mHistoryListItemDateTextView = (TextView) itemView.findViewById(R.id.history_list_item_date_textview);
    mHolderPhotoImageView = (CircularImageView) itemView.findViewById(R.id.holder_photo_image_view);
    mHistoryListItemAmountTextView = (TextView) itemView.findViewById(R.id.history_list_item_amount_text_view);

    // The listener sits on the root view, so the fragment's click handler can find the item from
    // that view's layout position.
    mItemView.setOnClickListener(listener);

    Fonts.apply(context, mDescriptionTextView, "Nudista-Medium.ttf");
    Fonts.apply(context, new View[]{mHistoryListItemDateTextView, mHistoryListItemAmountTextView}, "Nudista-Light.ttf");
  }

  public void setItem(HistoryListItem historyListItem) {
    setTitle(historyListItem.getTitleString());
    // Joda's DateTime(Object) constructor interprets the value in the default time zone, so the
    // printed day depends on the device's zone.
    setDate(new DateTime(historyListItem.getItemDate()));
    setAmount(historyListItem.getAmount());
    setHolderPhoto(historyListItem.getPhotoURL());
  }

  private void setTitle(String title) {
    mDescriptionTextView.setText(title);
  }

  private void setDate(DateTime date) {
    // "MMM d" gives the short month name and the day with no year; in an English locale a date on
    // March 5 prints as "Mar 5".
    DateTimeFormatter dtf = DateTimeFormat.forPattern("MMM d");
    mHistoryListItemDateTextView.setText(dtf.print(date));
  }

  private void setAmount(String amount) {
    // Visibility is set on every bind: a null amount collapses the view with GONE, and a recycled
    // row that hid it earlier becomes visible again for an item that has an amount.
    int visibility = (amount != null) ? View.VISIBLE : View.GONE;
    mHistoryListItemAmountTextView.setVisibility(visibility);
    mHistoryListItemAmountTextView.setText(amount);
  }

  private void setHolderPhoto(String url) {
    // A null URL becomes a null Uri, which Glide treats as a failed load. Because placeholder and
    // error are the same round logo, a missing photo and a failed photo look identical.
    Uri uri = (url != null) ? Uri.parse(url) : null;
    Resources res = mItemView.getContext().getResources();
    Drawable placeholder = ResourcesCompat.getDrawable(res, R.mipmap.ic_logo_placeholder_round, null);
    // Glide.with(mItemView) ties the request to the view's lifecycle, and into() on a reused
    // ImageView cancels the pending load of the row's previous item.
    Glide.with(mItemView).load(uri).placeholder(placeholder).error(placeholder).into(mHolderPhotoImageView);
  }
}
