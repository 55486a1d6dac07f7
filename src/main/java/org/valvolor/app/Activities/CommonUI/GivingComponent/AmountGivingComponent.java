/*
 * A compound view that shows five preset donation amounts and a custom-amount button, and keeps
 * track of one selected amount. Preset taps and amounts returned by CustomAmountDialog both go
 * through the private setDefaultAmount. That method stores the amount, highlights the matching
 * preset or, when no preset matches, highlights the custom button and shows the amount on it, then
 * notifies the OnDonationChangeListener. Presets must be set before a default amount, because the
 * lookup reads fixedAmounts. setActivity must be called before the custom button is tapped,
 * because the dialog is shown through that activity's fragment manager.
 */
package org.valvolor.app.Activities.CommonUI.GivingComponent;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.text.DecimalFormat;
import java.util.Arrays;

import org.valvolor.app.R;

public class AmountGivingComponent extends ConstraintLayout implements CustomAmountDialog.OnCustomAmountEnteredListener {

    @BindView(R.id.donationBtn_0)
    TextView donationBtn_0;
    @BindView(R.id.donationBtn_1)
    TextView donationBtn_1;
    @BindView(R.id.donationBtn_2)
    TextView donationBtn_2;
    @BindView(R.id.donationBtn_3)
    TextView donationBtn_3;
    @BindView(R.id.donationBtn_4)
    TextView donationBtn_4;

    @BindView(R.id.customAmountBtn)
    TextView customAmountBtn;

    /**
     * Holds the same five buttons in index order; a button's position here is the index into
     * fixedAmounts that a click selects.
     */
    TextView[] donationButtons;

    Float[] fixedAmounts;

    FragmentActivity activity;

    /**
     * The currently selected amount, preset or custom; the custom button shows it whenever it
     * matches no preset.
     */
    float defaultAmount;

    OnDonationChangeListener donationChangeListener;

    public AmountGivingComponent(Context context) {
        super(context);
        init(context);
    }

    public AmountGivingComponent(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AmountGivingComponent(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        inflate(context, R.layout.giving_amount_component, this);
        ButterKnife.bind(this);

        donationButtons = new TextView[] { donationBtn_0, donationBtn_1, donationBtn_2, donationBtn_3,
                donationBtn_4 };

        // This local array shadows the field; setFixedAmounts stores it into the field, and that
        // must happen before setDefaultAmount reads the field.
        Float[] fixedAmounts = new Float[] { 3.0f, 5.0f, 10.0f, 40.0f, 100.0f };
        setFixedAmounts(fixedAmounts);
        setDefaultAmount(5.0f);
        // The click handlers are field initializers, which run right after super() and so before
        // init, so both are non-null here.
        customAmountBtn.setOnClickListener(customAmountBtnClickHandler);

        for (TextView fixedAmount : donationButtons) {
            fixedAmount.setOnClickListener(fixedDonationClickHandler);
        }
    }

    @Override
    public Resources getResources() {
        return getContext().getResources();
    }

    /**
     * Reads indices 0 to 4, so the array needs at least five elements, and any extra elements get
     * no button; the array is stored by reference, not copied.
     */
    public void setFixedAmounts(Float[] fixedAmounts) {
        this.fixedAmounts = fixedAmounts;
        donationBtn_0.setText(getDisplayAmount(fixedAmounts[0]));
        donationBtn_1.setText(getDisplayAmount(fixedAmounts[1]));
        donationBtn_2.setText(getDisplayAmount(fixedAmounts[2]));
        donationBtn_3.setText(getDisplayAmount(fixedAmounts[3]));
        donationBtn_4.setText(getDisplayAmount(fixedAmounts[4]));
    }

    public void setDonationChangeListener(OnDonationChangeListener donationChangeListener) {
        this.donationChangeListener = donationChangeListener;
    }

    public void setActivity(FragmentActivity activity) {
        this.activity = activity;
    }

    /**
     * The public setter selects the amount without notifying the listener; only preset taps and
     * dialog results notify.
     */
    public void setDefaultAmount(float defaultAmount) {
        setDefaultAmount(defaultAmount, false);
    }

    private void setDefaultAmount(float defaultAmount, boolean notifyChange) {
        this.defaultAmount = defaultAmount;
        // The float is boxed and matched with Float.equals, so only an exact value hits: 5.0f
        // gives index 1, while 7.5f gives -1.
        int indexOfElement = Arrays.asList(this.fixedAmounts).indexOf(defaultAmount);
        updateButtonStates(indexOfElement);
        if (notifyChange && donationChangeListener != null) {
            donationChangeListener.onDonationChanged(defaultAmount);
        }
    }

    View.OnClickListener fixedDonationClickHandler = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int clickedPosition = getIndexFromViewClicked(view);
            // A preset tap takes the shared path with notification on, so tapping the third button
            // sends 10.0 to the listener.
            setDefaultAmount(fixedAmounts[clickedPosition], true);
        }
    };

    View.OnClickListener customAmountBtnClickHandler = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            CustomAmountDialog dialog = new CustomAmountDialog();
            dialog.setListener(AmountGivingComponent.this);
            dialog.show(activity.getSupportFragmentManager(), "Custom Amount");
        }
    };

    private int getIndexFromViewClicked(View view) {
        return Arrays.asList(donationButtons).indexOf(view);
    }

    /**
     * Exactly one button ends up selected: the matching preset, or the custom button when the
     * index is -1.
     */
    private void updateButtonStates(int variableAmountIndex) {
        boolean isIndexSelectedInvalid = false;
        for (int i = 0; i < donationButtons.length; i++) {
            updateButtonState(donationButtons[i], i == variableAmountIndex);
        }
        // No fixed amount matches, so the custom button shows the amount
        if (variableAmountIndex < 0) {
            isIndexSelectedInvalid = true;
        }

        updateCustomAmountButtonState(isIndexSelectedInvalid);
    }

    public void updateButtonState(TextView view, boolean enabled) {
        view.setSelected(enabled);
        // purple0 marks the selected button and dark_blue the rest; the color is read through this
        // view's context resources.
        int colorRes = enabled ? R.color.purple0 : R.color.dark_blue;
        int color = getResources().getColor(colorRes);
        view.setTextColor(color);
    }

    public void updateCustomAmountButtonState(boolean enabled) {
        updateButtonState(customAmountBtn, enabled);

        if (enabled) {
            customAmountBtn.setText(getDisplayAmount(defaultAmount));
        } else {
            customAmountBtn.setText("Custom");
        }
    }

    /**
     * Formats with grouping and two decimals, then drops a trailing .00: 5 becomes "$5.00" and
     * then "$5", while 1234.5 stays "$1,234.50".
     */
    private String getDisplayAmount(float amount) {
        DecimalFormat df = new DecimalFormat("#,###.00");
        String displayPrice = "$" + df.format(amount);
        if (displayPrice.endsWith(".00")) {
            displayPrice = displayPrice.substring(0, displayPrice.length() - 3);
        }
        return displayPrice;
    }

    @Override
    public void customAmountEntered(float donationAmount) {
        setDefaultAmount(donationAmount, true);
    }

    public interface OnDonationChangeListener {
        void onDonationChanged(float newAmount);
    }

}
