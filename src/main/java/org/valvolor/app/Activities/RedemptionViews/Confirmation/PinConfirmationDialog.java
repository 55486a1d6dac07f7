/*
 * Asks for a PIN in an alert dialog and passes the typed text to a listener when the positive
 * Redeem button is pressed; the negative button only dismisses. onCreateDialog inflates the
 * layout, binds the title, message and PIN field to it, and applies a font to them. setListener
 * must be called before the positive button can be pressed, because onClick calls the listener
 * directly.
 */
package org.valvolor.app.Activities.RedemptionViews.Confirmation;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import org.valvolor.app.R;
import org.valvolor.utils.Fonts;

public class PinConfirmationDialog extends DialogFragment implements DialogInterface.OnClickListener {

    OnPinSubmitted listener;

    @BindView(R.id.verificationTitleTxt)
    TextView verificationTitleTxt;
    @BindView(R.id.verificationMessageTxt)
    TextView verificationMessageTxt;
    @BindView(R.id.pinEditText)
    EditText pinEditText;


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Inflated with no parent because the AlertDialog places the view itself through setView.
        View view = getActivity().getLayoutInflater().inflate(R.layout.pin_verification_dialog, null);
        ButterKnife.bind(this, view);

        builder.setView(view)
                .setPositiveButton("Redeem", this)
                .setNegativeButton("Dissmiss", null);

        AlertDialog dialog = builder.create();
        Fonts.apply(getActivity(), new View[]{
                verificationTitleTxt,
                verificationMessageTxt,
                pinEditText}, "DINPro-Regular.ttf");

        return dialog;
    }

    public void setListener(OnPinSubmitted listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Passes the raw text without checks, so an empty field reaches the listener as an empty
        // string.
        listener.pinSubmitted(pinEditText.getText().toString());
    }

    public interface OnPinSubmitted {
        void pinSubmitted(String pin);
    }
}
