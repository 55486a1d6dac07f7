/*
 * Shows one Encouragement as a list row with its sender, text and creation time, and reports it to
 * a listener when the row container is tapped. The constructor binds the views and installs the
 * click handler once. setEncourageMessage runs on each bind and swaps the message that the handler
 * will report.
 */
package org.valvolor.app.Activities.MessageView.PartnerMessage;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import org.valvolor.api.Models.Encouragement;
import org.valvolor.app.R;
import org.valvolor.utils.Fonts;
import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;

public class EncourageMessageViewHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.messagefrom)
    TextView messagefrom;

    @BindView(R.id.messagecontent)
    TextView messagecontent;

    @BindView(R.id.messagedatetime)
    TextView messagedatetime;

    @BindView(R.id.messagecontainer)
    ConstraintLayout messagecontainer;

    /**
     * Replaced on each bind. The click handler reads it at tap time, so a recycled holder reports
     * the message it is showing now.
     */
    Encouragement encouragement;

    EncourageMessageAdapter.MessageSelectedListener listener;

    public static void fontChange(Context ctx, View[] views, String font) {
        Fonts.apply(ctx, views, font);
    }

    public EncourageMessageViewHolder(View itemView, EncourageMessageAdapter.MessageSelectedListener listener) {
        super(itemView);
        ButterKnife.bind(this, itemView);

        this.listener = listener;
        messagecontainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onMessageSelected(encouragement);
            }
        });
    }


    public void setEncourageMessage(Encouragement encouragement) {
        this.encouragement = encouragement;

        // Shown when the message has no user.
        String from = "A Samaritan";
        if (this.encouragement.getUser()!=null) {
            from = this.encouragement.getUser().getName();
        }
        messagefrom.setText(from);

        messagecontent.setText(this.encouragement.getMessage());

        // The ISO parser reads the stored createdAt text, and the print pattern puts the month
        // first with a 12-hour clock and an AM/PM marker. Text the parser rejects makes
        // parseDateTime throw IllegalArgumentException.
        DateTimeFormatter format = ISODateTimeFormat.dateTimeParser();
        DateTimeFormatter formatter = DateTimeFormat.forPattern("MM/dd/yyyy - hh:mm a");
        DateTime createdAt = format.parseDateTime(this.encouragement.getCreatedAt());
        String dateformated = formatter.print(createdAt);
        messagedatetime.setText(dateformated);

        // Fonts are applied again on every bind, not only once when the holder is made.
        fontChange(itemView.getContext(), new View[]{messagefrom,
                        messagecontent,
                        messagedatetime
                }
                , "DINPro-Regular.ttf");
    }
}
