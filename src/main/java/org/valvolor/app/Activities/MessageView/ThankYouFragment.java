/*
 * Shows a thank-you screen after a message is sent, with a titled greeting, a photo, an optional
 * subtitle and a finish button. The hosting Context must implement ThankYouFragmentListener, which
 * onAttach checks. That listener supplies the button text and the optional subtitle, and handles
 * finishing. buildInstance packs the holder, receiver name and FTUX flag into the arguments.
 * onViewCreated reads them to choose between holder or name content and between FTUX or plain
 * styling.
 */
package org.valvolor.app.Activities.MessageView;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;

import org.valvolor.api.Models.BeaconHolder;
import org.valvolor.app.R;
import org.valvolor.app.Utils.AppFlavorController;
import org.valvolor.utils.Fonts;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link ThankYouFragment#buildInstance} factory method to
 * create an instance of this view.
 */
public class ThankYouFragment extends Fragment {

    @BindView(R.id.circleImageView)
    CircleImageView circleImageView;
    @BindView(R.id.thankyouMessageTitle)
    TextView thankyouMessageTitle;
    @BindView(R.id.thankyouMessageSubtitle)
    TextView thankyouMessageSubtitle;
    @BindView(R.id.goBackToFeedBtn)
    Button goBackToFeedBtn;

    Context context;

    ThankYouFragmentListener mListener;

    public ThankYouFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Fails fast at attach time, before onViewCreated calls mListener for button text and
        // clicks.
        if (context instanceof ThankYouFragmentListener) {
            mListener = (ThankYouFragmentListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement ThankYouFragmentListener");
        }
    }

    /**
     * Creates an instance of the thank you fragment.
     * @param holder holder to thank, may be null
     * @param receiverName name shown when no holder is given
     * @param IsFtuxMessage whether the "no thanks" option and themed background are shown
     * @return the new fragment
     */
    public static ThankYouFragment buildInstance(BeaconHolder holder, String receiverName, Boolean IsFtuxMessage) {
        // putBoolean unboxes IsFtuxMessage, so passing a null Boolean throws a
        // NullPointerException here.
        ThankYouFragment thankYouFragment = new ThankYouFragment();
        Bundle bundle = new Bundle();
        bundle.putString("MESSAGE_RECEIVER_NAME", receiverName);
        bundle.putParcelable("BEACON_HOLDER_EXTRA", holder);
        bundle.putBoolean("IS_FTUX_MESSAGE", IsFtuxMessage);
        thankYouFragment.setArguments(bundle);
        return thankYouFragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_thank_you, container, false);

        context = view.getContext();
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);

        BeaconHolder holder = getArguments().getParcelable("BEACON_HOLDER_EXTRA");
        // Defaults to false when the key is absent.
        boolean IS_FTUX_MESSAGE = getArguments().getBoolean("IS_FTUX_MESSAGE", Boolean.FALSE);

        if (holder != null) {
            //This is the holder object being passed
            thankyouMessageTitle.setText(context.getResources().getString(R.string.fragment_thank_you_title, holder.getFirstName()));

            // The subtitle appears only in the CITYGOER flavor, with text from the listener. Other
            // flavors remove it from the layout with GONE.
            if (AppFlavorController.getInstance().getFlavorType() == AppFlavorController.AppFlavor.CITYGOER) {
                thankyouMessageSubtitle.setText(mListener.getThankyouMessage());
            } else {
                thankyouMessageSubtitle.setVisibility(View.GONE);
            }
            // Glide loads the holder's photo asynchronously into the circular image.
            Glide.with(context).load(holder.getPhoto()).into(circleImageView);

        } else {
            //Without a holder, the receiver name passed in is used
            String pictureUrl = getArguments().getString("HOLDER_PICTURE_URL");
            String receiverName = getArguments().getString("MESSAGE_RECEIVER_NAME");
            // Uses the same title resource as the holder branch, with the receiver name passed to
            // buildInstance in place of a first name.
            thankyouMessageTitle.setText(context.getResources().getString(R.string.fragment_thank_you_title, receiverName));
            thankyouMessageSubtitle.setVisibility(View.GONE);
            Glide.with(context).load(pictureUrl).into(circleImageView);
        }

        // Button text and action both come from the host, so one fragment serves different
        // finishing flows.
        goBackToFeedBtn.setText(mListener.finishedButtonText());
        goBackToFeedBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onFinishedButtonClicked();
            }
        });

        View thankYouContainer = view.findViewById(R.id.thankYouContainer);
        CardView cardView = view.findViewById(R.id.cardView);
        // FTUX mode tints the container purple and shows a "no thanks" text. Tapping that text
        // finishes exactly as the main button does.
        if (IS_FTUX_MESSAGE) {
            thankYouContainer.setBackgroundColor(ContextCompat.getColor(context, R.color.purple16));

            TextView textViewNoThanks = view.findViewById(R.id.textViewNoThanks);
            textViewNoThanks.setVisibility(View.VISIBLE);
            Fonts.setFontManropeSemiBold(requireContext(), textViewNoThanks);
            textViewNoThanks.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onFinishedButtonClicked();
                }
            });
        } else {
            // Outside FTUX, the card gets the same white as the container and zero radius and
            // elevation, so it blends into the page.
            thankYouContainer.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
            cardView.setCardBackgroundColor(ContextCompat.getColor(context, R.color.white));
            cardView.setRadius(0);
            cardView.setElevation(0);
        }

        // Fonts are applied after the text is set, including on the subtitle even when it is
        // hidden.
        Fonts.setFontManropeExtraBold(requireContext(), thankyouMessageTitle);
        Fonts.setFontManropeMedium(requireContext(), thankyouMessageSubtitle);

        Fonts.setFontManropeSemiBold(requireContext(), goBackToFeedBtn);

        Fonts.apply(getContext(), new View[]{
        }, "DINPro-Light.ttf");
    }

    /**
     * Implemented by the hosting Context and cast from it in onAttach.
     */
    public interface  ThankYouFragmentListener{
        public String finishedButtonText();

        public String getThankyouMessage();

        public void onFinishedButtonClicked();
    }
}
