/*
 * Shows a form that is pre-filled with a template message for a named receiver, and hands the
 * edited text to a SendMessageListener. Callers create it through one of the two buildInstance
 * factories. Each factory puts the template and receiver name, and optionally an Encouragement,
 * into the arguments bundle, and stores the listener in a field. onCreateView reads the name and
 * encouragement back from the bundle, and onViewCreated binds the views, fills them and wires the
 * click and switch handlers. When an Encouragement is present the first-name switch is hidden and
 * Send passes the encouragement object; otherwise Send passes the plain text.
 */
package org.valvolor.app.Activities.MessageView;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import org.valvolor.api.Models.Encouragement;
import org.valvolor.app.R;
import org.valvolor.utils.Fonts;

/**
 * Send Message Fragment
 * Lets the user edit a message and send it to the receiver through the listener.
 */
public class SendMessageFragment extends Fragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    @BindView(R.id.messgeFormTitle)
    TextView messgeFormTitle;
    @BindView(org.valvolor.merchant.R.id.messageEditText)
    EditText messageEditText;
    @BindView(R.id.showFirstNameLabel)
    TextView showFirstNameLabel;
    @BindView(R.id.showFirstNameSwitch)
    SwitchCompat showFirstNameSwitch;
    @BindView(R.id.sendMessageButton)
    Button sendMessageButton;
    @BindView(R.id.messageContainer)
    ConstraintLayout messageContainer;
    @BindView(R.id.textViewHeaderTitle)
    TextView textViewHeaderTitle;

    /**
     * Taken from the inflated view in onCreateView and used for resource lookups in onViewCreated
     * and onCheckedChanged, so it is null before the view exists.
     */
    Context context;
    String messageReceiverName;

    SendMessageListener listener;
    /**
     * Null means plain-message mode. onCreateView sets it from the arguments; calling
     * setEncouragement after that replaces the value onClick will use.
     */
    Encouragement encouragement;

    public SendMessageListener getListener() {
        return listener;
    }

    public void setListener(SendMessageListener listener) {
        this.listener = listener;
    }

    public SendMessageFragment() {
        // Required empty public constructor
    }

    /**
     * Plain-message factory: no encouragement is stored, so onCreateView reads null and Send
     * delivers raw text. The listener lives only in a field, not in the bundle.
     */
    public static SendMessageFragment buildInstance(String receiverName, String template, SendMessageListener callbackListener) {
        SendMessageFragment sendMessageFragment = new SendMessageFragment();
        Bundle bundle = new Bundle();
        bundle.putString("SELECTED_TEMPLATE", template);
        bundle.putString("MESSAGE_RECEIVER_NAME", receiverName);

        sendMessageFragment.setArguments(bundle);

        sendMessageFragment.setListener(callbackListener);
        return sendMessageFragment;
    }

    /**
     * The encouragement must be non-null because getUser is called on it. If it has no user, the
     * receiver shown in both titles is "A Samaritan".
     */
    public static SendMessageFragment buildInstance(Encouragement encouragement, String template, SendMessageListener listener) {
        SendMessageFragment sendMessageFragment = new SendMessageFragment();
        Bundle bundle = new Bundle();
        String receiverName = "A Samaritan";
        if (encouragement.getUser() != null) {
            receiverName = encouragement.getUser().getName();
        }
        bundle.putString("SELECTED_TEMPLATE", template);
        bundle.putString("MESSAGE_RECEIVER_NAME", receiverName);
        bundle.putParcelable("ENCOURAGE_MESSAGE_PARAM", encouragement);
        sendMessageFragment.setArguments(bundle);
        sendMessageFragment.setListener(listener);
        return sendMessageFragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        messageReceiverName = getArguments().getString("MESSAGE_RECEIVER_NAME");
        // For instances from the plain-message factory this key was never put, so getParcelable
        // returns null and the fragment runs in plain-message mode.
        encouragement = getArguments().getParcelable("ENCOURAGE_MESSAGE_PARAM");
        View view = inflater.inflate(R.layout.fragment_send_mesage, container, false);

        context = view.getContext();

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Must run before any access to the @BindView fields below, which stay null until this
        // call fills them.
        ButterKnife.bind(this, view);

        showFirstNameSwitch.setOnCheckedChangeListener(this);

        // The receiver name is passed as the format argument of the title string resource.
        messgeFormTitle.setText(context.getResources().getString(R.string.fragment_send_message_title, messageReceiverName));
        textViewHeaderTitle.setText(String.format(getString(R.string.encouraging_message_send_header_title), messageReceiverName));

        String template = getArguments().getString("SELECTED_TEMPLATE");
        messageEditText.setText(template);
        // Re-enabled on each view creation because onClick disables the button after a send.
        sendMessageButton.setEnabled(true);
        sendMessageButton.setOnClickListener(this);

        messageContainer.setOnClickListener(this);

        // In encouragement mode the switch is hidden but keeps its change listener. Its label then
        // keeps its layout text.
        if (encouragement != null) {
            showFirstNameLabel.setVisibility(View.INVISIBLE);
            showFirstNameSwitch.setVisibility(View.INVISIBLE);
        }

        Fonts.setFontManropeMedium(requireContext(), messageEditText);
        Fonts.setFontManropeMedium(requireContext(), textViewHeaderTitle);

        Fonts.setFontManropeSemiBold(requireContext(), showFirstNameLabel);

        Fonts.apply(getContext(), new View[]{
                this.showFirstNameSwitch,
                this.sendMessageButton
        }, "DINPro-Light.ttf");
    }

    /**
     * Updates the label text and colour to match the switch, then reports the new state to the
     * listener. A listener must be set before the first toggle.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        if (isChecked) {
            showFirstNameLabel.setText("Showing First Name");
            showFirstNameLabel.setTextColor(context.getResources().getColor(R.color.white));
        } else {
            showFirstNameLabel.setText("Hiding First Name");
            showFirstNameLabel.setTextColor(context.getResources().getColor(R.color.purple8));
        }

        listener.setShowName(isChecked);
    }

    @Override
    public void onClick(View v) {
        // Only the send button and messageContainer register this handler, so the else branch
        // handles taps on the container, outside the text field.
        if (v.getId() == R.id.sendMessageButton) {
            // Disabling the tapped button blocks a second send from repeated taps until the view
            // is recreated.
            v.setEnabled(false);
            // Moves the listener to step 1 before the message is dispatched.
            listener.setCurrentStep(1);
            // In encouragement mode the edited text is sent as the reply to that encouragement.
            if(encouragement != null) {
                encouragement.setMessage(messageEditText.getText().toString());
                getListener().sendMessage(encouragement);
            } else {
                getListener().sendMessage(messageEditText.getText().toString() );
            }

        } else {
            //Hide the keyboard
            InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    /**
     * Overrides the encouragement that onClick reads. This switches the send path only if it is
     * called with a non-null value.
     */
    public void setEncouragement(Encouragement encouragement) {
        this.encouragement = encouragement;
    }

    /**
     * The host implements this interface. Exactly one sendMessage overload runs per Send tap,
     * chosen by whether an encouragement is set.
     */
    public interface SendMessageListener {
        void sendMessage(String messageText);

        void sendMessage(Encouragement encouragement);

        void setShowName(boolean showName);

        void setCurrentStep(int step);

        int getCurrentStep();
    }
}
