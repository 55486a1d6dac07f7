/*
 * Shows one Encouragement with its sender, text and date, plus a reply button and a report link
 * that both go to a PartnerMessagePresenter. onCreate takes the message and a single-message flag
 * from the arguments, unless setMessage already set a message. The flag picks one of two layouts,
 * the "From" wording and the date order. onViewCreated needs the presenter and takes the host
 * activity's when none was set; it passes each message it shows to the presenter's
 * updateEncouragementState.
 */
package org.valvolor.app.Activities.MessageView.PartnerMessage;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import org.valvolor.api.Models.Encouragement;
import org.valvolor.api.Models.EncouragementSender;
import org.valvolor.app.R;
import org.valvolor.utils.Fonts;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;

public class MessageDisplayFragment extends Fragment {

    @BindView(R.id.partnerMessageFrom)
    TextView partnerMessageFrom;

    @BindView(R.id.partnerMessageDate)
    TextView partnerMessageDate;

    @BindView(R.id.partnetMessageContent)
    TextView partnetMessageContent;

    @BindView(R.id.partnerMessageReport)
    TextView partnerMessageReport;

    @BindView(R.id.replyButton)
    Button replyButton;

    /**
     * Display texts worked out in onViewCreated; all three are reset to empty when there is no
     * message.
     */
    private String name, message, formatedDate;

    PartnerMessagePresenter presenter;

    public void setPresenter(PartnerMessagePresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Set by setMessage or from the arguments; null leaves every text empty.
     */
    Encouragement encouragement;

    /**
     * True picks the standalone layout, and false picks the layout used after the list step.
     */
    boolean isSingleMessage;

    public MessageDisplayFragment() {
        // Required empty public constructor
    }

    Context context;

    /**
     * Wins over the arguments, because onCreate reads the message from them only while this is
     * still null.
     */
    public void setMessage(Encouragement encouragement) {
        this.encouragement = encouragement;
    }

    /**
     * The presenter is set on this instance only and is not kept in the arguments; a re-created
     * step takes the host's when its view is created.
     */
    public static MessageDisplayFragment buildInstance(Encouragement encouragement, boolean isSingleMessage, PartnerMessagePresenter presenter) {

        MessageDisplayFragment fragment = new MessageDisplayFragment();

        Bundle args = new Bundle();
        args.putParcelable("ENCOURAGE_MESSAGE_PARAM", encouragement);
        args.putBoolean("IS_SINGLE_MESSAGE", isSingleMessage);
        fragment.setArguments(args);
        fragment.setPresenter(presenter);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            if (this.encouragement == null) {
                encouragement = getArguments().getParcelable("ENCOURAGE_MESSAGE_PARAM");
            }
            // A missing key defaults to true, so arguments without the flag give the standalone
            // layout.
            isSingleMessage = getArguments().getBoolean("IS_SINGLE_MESSAGE", true);

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(isSingleMessage ? R.layout.fragment_partner_message : R.layout.fragment_partner_message_from_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
        // A step the system re-created has no presenter of its own and takes the host's.
        if (presenter == null) {
            // The cast requires the host to be PartnerMessageActivity; any other host throws
            // ClassCastException.
            presenter = ((PartnerMessageActivity) requireActivity()).presenter;
        }

        String from ="";
        if (encouragement!=null) {
            EncouragementSender sender = encouragement.getUser();
            // A missing sender shows as "A Samaritan".
            name = sender != null ? sender.getName() : "A Samaritan";
            // The standalone view wraps the name in the partner_message_from string, while the
            // list view shows the bare name.
            from = isSingleMessage ? getContext().getResources().getString(R.string.partner_message_from, name) : name;
            message = encouragement.getMessage();
            // The standalone view puts the day before the month and the list view puts the month
            // first; both use a 12-hour clock with AM/PM.
            String datePattern = isSingleMessage ? "dd/MM/yyyy - hh:mm a" : "MM/dd/yyyy - hh:mm a";
            DateTimeFormatter format = ISODateTimeFormat.dateTimeParser();
            DateTimeFormatter formatter = DateTimeFormat.forPattern(datePattern);
            formatedDate = formatter.print(format.parseDateTime(encouragement.getCreatedAt()));
            // Runs every time the view is created with a message, including when the user comes
            // back from a later step.
            presenter.updateEncouragementState(encouragement);
        } else {
            name ="";
            message ="";
            formatedDate="";
            partnerMessageFrom.setText("");
        }

        fontChange(getContext(), new View[]{
                partnerMessageFrom,
                partnetMessageContent,
                partnerMessageDate,
                partnerMessageReport,
                replyButton}, "DINPro-Regular.ttf");


        partnerMessageFrom.setText(from);
        partnetMessageContent.setText(message);
        partnerMessageDate.setText(formatedDate);

        replyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.nextStep();
            }
        });

        partnerMessageReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the field as it is at tap time, which is null when no message was set.
                presenter.reportMessage(encouragement);
            }
        });
    }


    public static void fontChange(Context ctx, View[] views, String font) {
        Fonts.apply(ctx, views, font);
    }
}
