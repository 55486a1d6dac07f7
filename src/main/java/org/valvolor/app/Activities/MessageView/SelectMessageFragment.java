/*
 * Shows the first step of the message flow: the holder's photo and greeting, four suggested
 * messages and, when a payment is passed, a gift header with a link to its receipt. buildInstance
 * packs the templates, holder and payment into the arguments and attaches the shared
 * CitygoerMessagePresenter. onViewCreated reads the arguments back and fills the bound views.
 * Tapping a suggestion stores a message in the presenter and moves it to the next step.
 */
package org.valvolor.app.Activities.MessageView;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import de.hdodenhof.circleimageview.CircleImageView;

import org.valvolor.api.Models.BeaconHolder;
import org.valvolor.api.Models.GivingRequest;
import org.valvolor.api.Models.Payment;
import org.valvolor.app.Activities.CommonUI.IconTextView;
import org.valvolor.app.Activities.CommonUI.StipendBottomSheetDialog;
import org.valvolor.app.Activities.ReceiptActivity.ReceiptPaymentDialog;
import org.valvolor.app.R;
import org.valvolor.app.Utils.ImageUtils;
import org.valvolor.utils.Fonts;

public class SelectMessageFragment extends Fragment {

  @BindView(R.id.encouragingTitle)
  TextView encouragingTitle;

  @BindView(R.id.encouragingSubTitle)
  TextView encouragingSubTitle;

  @BindView(R.id.encouragingFTXTitle)
  TextView encouragingFTXTitle;

  @BindView(R.id.encouragingFTXSubTitle)
  TextView encouragingFTXSubTitle;

  @BindView(R.id.messagesLabel)
  TextView messagesLabel;

  @BindView(R.id.suggestedMessage1)
  Button suggestedMessage1;

  @BindView(R.id.suggestedMessage2)
  Button suggestedMessage2;

  @BindView(R.id.suggestedMessage3)
  Button suggestedMessage3;

  @BindView(R.id.suggestedMessage4)
  Button suggestedMessage4;

  @BindView(R.id.linearLayoutFTUXHeaderInformation)
  LinearLayout linearLayoutFTUXHeaderInformation;

  @BindView(R.id.linearLayoutNormalHeaderInformation)
  LinearLayout linearLayoutNormalHeaderInformation;

  /**
   * Bundle key shared with MessageActivity.render, which reads the template array under the same
   * name.
   */
  public static final String MESSAGE_TEMPLATES = "MESSAGE_TEMPLATES";
  CitygoerMessagePresenter presenter;
  Context context;
  private Unbinder unbinder;

  /**
   * The framework rebuilds fragments through this empty constructor, so the data has to travel in
   * the arguments.
   */
  public SelectMessageFragment() {
  }

  public static SelectMessageFragment buildInstance(BeaconHolder beaconHolder,
                                                    String[] messages,
                                                    CitygoerMessagePresenter presenter,
                                                    Payment payment) {
    SelectMessageFragment myFragment = new SelectMessageFragment();
    Bundle args = new Bundle();
    args.putStringArray(MESSAGE_TEMPLATES, messages);
    args.putParcelable("BEACON_HOLDER_EXTRA", beaconHolder);
    args.putParcelable("BEACON_HOLDER_EXTRA", beaconHolder);
    args.putParcelable("PAYMENT_EXTRA", payment);
    myFragment.setArguments(args);
    // The presenter goes into a field, not the arguments, so a fragment rebuilt from saved state
    // gets its arguments back but not the presenter.
    myFragment.setPresenter(presenter);
    return myFragment;
  }

  public CitygoerMessagePresenter getPresenter() {
    return presenter;
  }

  public void setPresenter(CitygoerMessagePresenter presenter) {
    this.presenter = presenter;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    View view = inflater.inflate(R.layout.fragment_select_encouraging_message, container, false);
    // Keeps the inflated view's context for the string and color lookups in onViewCreated.
    context = view.getContext();
    return view;

  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Binding must come before the setText calls below; onDestroyView releases unbinder.
    unbinder = ButterKnife.bind(this, view);
    // Indexes 0 to 3 are read with no length check, so at least four templates are required, and
    // beaconHolder must be non-null.
    String[] messageTemplates = getArguments().getStringArray(MESSAGE_TEMPLATES);
    BeaconHolder beaconHolder = getArguments().getParcelable("BEACON_HOLDER_EXTRA");
    Payment payment = getArguments().getParcelable("PAYMENT_EXTRA");

    // The payment branch keeps this subtitle, and the no-payment branch replaces it.
    encouragingSubTitle.setText(context.getResources().getString(R.string.encouraging_message_subtitle_2, beaconHolder.getFirstName()));

    suggestedMessage1.setText(messageTemplates[0]);
    suggestedMessage2.setText(messageTemplates[1]);
    suggestedMessage3.setText(messageTemplates[2]);
    suggestedMessage4.setText(messageTemplates[3]);

    suggestedMessage1.setOnClickListener(getListenerForMessage(messageTemplates[0]));
    suggestedMessage2.setOnClickListener(getListenerForMessage(messageTemplates[1]));
    suggestedMessage3.setOnClickListener(getListenerForMessage(messageTemplates[2]));
    // The fourth button shows the fourth template but gives the presenter an empty string when
    // chosen.
    suggestedMessage4.setOnClickListener(getListenerForMessage(""));

    suggestedMessage1.setVisibility(View.VISIBLE);
    suggestedMessage2.setVisibility(View.VISIBLE);
    suggestedMessage3.setVisibility(View.VISIBLE);
    suggestedMessage4.setVisibility(View.VISIBLE);

    Fonts.setFontManropeSemiBold(requireContext(), suggestedMessage1);
    Fonts.setFontManropeSemiBold(requireContext(), suggestedMessage2);
    Fonts.setFontManropeSemiBold(requireContext(), suggestedMessage3);
    Fonts.setFontManropeSemiBold(requireContext(), suggestedMessage4);

    Fonts.setFontManropeExtraBold(requireContext(), messagesLabel);

    ImageUtils.loadImageFromUrl(beaconHolder.getPhoto(), (ImageView)view.findViewById(R.id.imageViewProfileImage));
    View textViewReceipt =  view.findViewById(R.id.textViewReceipt);
    TextView suggestedMessagesTitle = view.findViewById(R.id.suggestedMessagesTitle);
    CircleImageView circleImageView = view.findViewById(R.id.imageViewProfileImage);
    // This id comes from org.valvolor.merchant.R.
    IconTextView messageIcon = view.findViewById(org.valvolor.merchant.R.id.messageIcon);
    // A payment switches to the gift header and shows the receipt link and the message icon.
    // Without one, the normal header and a purple title are used.
    if (payment != null) {
      linearLayoutNormalHeaderInformation.setVisibility(View.GONE);
      linearLayoutFTUXHeaderInformation.setVisibility(View.VISIBLE);
      messageIcon.setVisibility(View.VISIBLE);
      String amount = Payment.getDisplayCurrency(payment.getGiveAmount());
      // String.format fills the title's placeholders in order: the formatted amount first, then
      // the first name.
      String encouragingFTXTitle = String.format(getString(R.string.encouraging_message_title_2), amount, beaconHolder.getFirstName());
      String encouragingFTXSubTitle = context.getString(R.string.receipt_splash_content, beaconHolder.getFirstName());
      String suggestedMessagesTitleString = context.getString(R.string.encouraging_message_suggested_messaged_2);
      suggestedMessagesTitle.setText(suggestedMessagesTitleString);
      suggestedMessagesTitle.setTextColor(ContextCompat.getColor(context, R.color.dark_blue));

      Fonts.setFontManropeExtraBold(requireContext(), encouragingTitle);
      Fonts.setFontManropeMedium(requireContext(), encouragingSubTitle);

      this.encouragingFTXTitle.setText(encouragingFTXTitle);
      this.encouragingFTXSubTitle.setText(encouragingFTXSubTitle);
      textViewReceipt.setVisibility(View.VISIBLE);
      // Builds the same receipt dialog as MessageActivity.displayPaymentReceipt, using this
      // fragment's context.
      textViewReceipt.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          ReceiptPaymentDialog
            .Builder builer = new ReceiptPaymentDialog.Builder(requireContext());

          android.app.Dialog viewDialog = builer.setPayment(payment)
              .setBeaconHolder(beaconHolder)
              .setHelpAction(() -> {
                  GivingRequest request = payment.toGivingRequest();
                  StipendBottomSheetDialog dialog = StipendBottomSheetDialog.newInstance(
                      payment.getBeaconHolder().getFirstName(),
                      Payment.getDisplayCurrency(request.getGiveAmount()));
                  // The stipend sheet is shown through this fragment's manager, not the
                  // activity's.
                  dialog.show(getFragmentManager(), "STIPPEND_FRAGMENT_TAG");
                  return null;
              }).create();
          viewDialog.show();
        }
      });
    } else {
      textViewReceipt.setVisibility(View.GONE);
      messageIcon.setVisibility(View.GONE);
      linearLayoutNormalHeaderInformation.setVisibility(View.VISIBLE);
      linearLayoutFTUXHeaderInformation.setVisibility(View.GONE);
      String titleText = context.getString(R.string.encouraging_message_title, beaconHolder.getFirstName());
      String subtitle = context.getString(R.string.encouraging_message_subtitle, beaconHolder.getFirstName());
      String suggestedMessagesTitleString = context.getString(R.string.encouraging_message_suggested_messaged);
      Fonts.setFontManropeMedium(requireContext(), suggestedMessagesTitle);
      suggestedMessagesTitle.setText(suggestedMessagesTitleString);
      suggestedMessagesTitle.setTextColor(ContextCompat.getColor(context, R.color.purple10));
      encouragingTitle.setText(titleText);
      encouragingSubTitle.setText(subtitle);
    }
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Clears the bound fields so this fragment no longer holds the destroyed view.
    unbinder.unbind();
  }

  /**
   * Each button gets its own listener that captures its message. The message is written into the
   * presenter before nextStep, so it is set before the step advances.
   */
  public View.OnClickListener getListenerForMessage(String message) {
    View.OnClickListener listener = new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        presenter.setMessageTemplate(message);
        presenter.nextStep();
      }
    };

    return listener;
  }

}
