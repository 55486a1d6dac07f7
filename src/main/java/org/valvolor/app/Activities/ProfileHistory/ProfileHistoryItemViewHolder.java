/*
 * A list row for one history item. setHistoryItem fills the title, a formatted date, the caption
 * and the photo, which is loaded with Glide. It also labels the action button by the item's type
 * and registers the holder as the button's listener. On a click, onClick casts the stored item to
 * the model class matching its type and asks AppNavigator to open a check-in, profile or receipt
 * screen.
 */
package org.valvolor.app.Activities.ProfileHistory;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;

import org.valvolor.Activities.History.Interfaces.HistoryListItem;
import org.valvolor.api.Models.Payment;
import org.valvolor.api.Models.Sighting;
import org.valvolor.api.Models.Touchpoint;
import org.valvolor.app.Activities.AppNavigator;
import org.valvolor.app.R;
import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class ProfileHistoryItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    @BindView(R.id.historyTimeTitleTxt)
    TextView historyTimeTitleTxt;

    @BindView(R.id.historyTimeSubtitleTxt)
    TextView historyTimeSubtitleTxt;

    @BindView(R.id.historyItemCard)
    CardView historyItemCard;

    @BindView(R.id.historyItemPicture)
    ImageView historyItemPicture;

    @BindView(R.id.historyItemPictureCaption)
    TextView historyItemPictureCaption;

    @BindView(R.id.actionButton)
    Button actionButton;

    HistoryListItem historyItem;

    public ProfileHistoryItemViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    /**
     * Called on every bind, so the stored historyItem is replaced on each reuse of the holder, and
     * onClick acts on the most recently bound item.
     */
    public void setHistoryItem(HistoryListItem historyItem) {
        this.historyItem = historyItem;
        historyTimeTitleTxt.setText(historyItem.getTitleString());
        historyTimeSubtitleTxt.setText(getFormatedString(historyItem.getItemDate()));
        historyItemPictureCaption.setText(historyItem.getSubtitleString());
        Glide
                .with(itemView.getContext())
                .load(historyItem.getPhotoURL())
                .into(historyItemPicture);

        actionButton.setText(getActionButtonLabel(historyItem.getItemType()));
        actionButton.setOnClickListener(this);
    }

    /**
     * The Joda pattern gives the full month name, the day without padding, a four-digit year, a
     * two-digit 12-hour clock and an AM/PM marker. It uses the default locale.
     */
    private String getFormatedString(DateTime itemDate) {
        String formatString = "MMMMM d, yyyy hh:mm aaa";

        DateTimeFormatter formatter = DateTimeFormat.forPattern(formatString);
        String message = formatter.print(itemDate);

        return message;
    }

    /**
     * Both payment types share the "View Receipt" label. Any other type leaves the label empty,
     * and a null type makes the enum switch throw NullPointerException.
     */
    private String getActionButtonLabel(HistoryListItem.HistoryListItemType itemType) {
        String label = "";
        switch (itemType) {
            case TOUCHPOINT:
                label = "View Check-In";
                break;
            case SIGHTING:
                label = "View Profile";
                break;
            case DONATION:
            case REDEMPTION:
                label = "View Receipt";
            default:
                break;
        }
        return label;
    }

    @Override
    public void onClick(View v) {
        // Relies on the type tag matching the concrete class: TOUCHPOINT must be a Touchpoint,
        // SIGHTING a Sighting, and DONATION or REDEMPTION a Payment. Otherwise the cast throws
        // ClassCastException.
        HistoryListItem.HistoryListItemType itemType = historyItem.getItemType();
        switch (itemType) {
            case TOUCHPOINT:
                Touchpoint touchpoint = (Touchpoint) historyItem;
                AppNavigator.getInstance().gotToTouchpointDisplay(itemView.getContext(), touchpoint);
                break;
            case SIGHTING:
                Sighting sighting = (Sighting) historyItem;
                AppNavigator.getInstance().goToProfile(itemView.getContext(), sighting.getBeaconHolder());
                break;
            case DONATION:
                Payment donation = (Payment) historyItem;
                // The two payment cases differ only in the string passed to goToReceiptActivity.
                AppNavigator.getInstance().goToReceiptActivity(itemView.getContext(), donation, "DONATION_PAYMENT", false);
                break;
            case REDEMPTION:
                Payment redemption = (Payment) historyItem;
                AppNavigator.getInstance().goToReceiptActivity(itemView.getContext(), redemption, "REDEMPTION_PAYMENT", false);
                break;
            default:
                break;
        }

    }
}
