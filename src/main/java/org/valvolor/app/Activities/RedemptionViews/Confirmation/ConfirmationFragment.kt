/*
 * Shows the redemption summary before it is submitted and lets the user confirm or go back.
 * Buttons are wired in onViewCreated: confirm submits through the view model, while both cancel
 * and the edit icon call previousStep. Each non-null summary the view model emits is rendered with
 * the partner name from the session data, the amount split into dollars and two-digit cents, the
 * description and the payment type. As a PIN callback, it submits only when the PIN matches part
 * of the holder's beacon id and otherwise shows an error dialog.
 */
package org.valvolor.app.Activities.RedemptionViews.Confirmation

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import org.valvolor.app.Activities.CommonUI.IconTextView
import org.valvolor.app.Activities.CommonUI.TextViewWithTypeface
import org.valvolor.app.Activities.RedemptionViews.RedemptionFragment
import org.valvolor.app.R
import org.valvolor.app.Utils.UserSessionData
import org.valvolor.utils.Fonts
import java.util.Locale

class ConfirmationFragment : RedemptionFragment(), PinConfirmationDialog.OnPinSubmitted {
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_redemption_confirmation, container, false)
    }

    companion object {
        fun buildInstance(): ConfirmationFragment {
            return ConfirmationFragment()
        }

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupFont(view.context)

        requireView().findViewById<Button>(R.id.confirmCheckoutBtn).setOnClickListener { confirmCheckout() }
        requireView().findViewById<Button>(R.id.cancelCheckoutBtn).setOnClickListener { cancelCheckout() }
        requireView().findViewById<IconTextView>(R.id.editTransactionButton).setOnClickListener { cancelCheckout() }

        // The observer is tied to viewLifecycleOwner, so it stops with the view, and a null
        // summary leaves the current screen unchanged.
        viewModel.redemptionSummary.observe(viewLifecycleOwner, { redemptionSummary ->
            if (redemptionSummary != null) renderSummary(redemptionSummary)
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        viewModel.redemptionSummary.removeObservers(this)
    }

    private fun setupFont(context: Context) {
        val confirmButton: Button = requireView().findViewById(R.id.confirmCheckoutBtn)
        val cancelButton: Button = requireView().findViewById(R.id.cancelCheckoutBtn)

        val views = arrayOf<View>(confirmButton, cancelButton)

        Fonts.apply(context, views, "manrope-semibold.otf")
    }

    private fun renderSummary(redemptionSummary: RedemptionSummary) {
        val userSessionManager = UserSessionData(context)
        requireView().findViewById<TextViewWithTypeface>(R.id.redemptionPartnerAccountTxt).text = userSessionManager.userData.partnerName
        // Round to whole cents first so floating point error does not drop a cent
        val totalCents = Math.round(redemptionSummary.redemptionAmount * 100)
        // Example: 4.05 becomes 405 cents, so this gives 4 dollars and the next line gives 5
        // cents, which the when below pads to "05".
        val wholeDollarAmount = (totalCents / 100).toInt()
        val decimalAmount = (totalCents % 100).toInt()

        requireView().findViewById<TextViewWithTypeface>(R.id.chargeAmountInteger).text = wholeDollarAmount.toString()
        // Cents always show as two digits, so 0 becomes "00" and 7 becomes "07".
        requireView().findViewById<TextViewWithTypeface>(R.id.chargeAmountDecimals).text = when {
            decimalAmount == 0 -> "00"
            decimalAmount in 1..9 -> "0$decimalAmount"
            else -> decimalAmount.toString()
        }

        requireView().findViewById<TextView>(R.id.descriptionTxt).text = redemptionSummary.redemptionDescription
        requireView().findViewById<TextViewWithTypeface>(R.id.paymentOptionTxt).text = redemptionSummary.getPartnerPaymentType()
    }


    private fun confirmCheckout() {
        viewModel.submitRedemption()
    }

    private fun cancelCheckout() {
        viewModel.previousStep()
    }
    override fun pinSubmitted(pin: String) {
        // The match is a case-insensitive substring test in the default locale, so beacon id
        // "ab12cd" accepts pin "12C". An empty pin is refused first because it would be contained
        // in any id.
        if (pin.isNotEmpty() && viewModel.holder.beaconId.uppercase(Locale.getDefault()).contains(pin.uppercase(Locale.getDefault()))) {
            viewModel.submitRedemption()
        }
        else {
            // The neutral button has no listener, so it only closes the dialog and nothing is
            // submitted.
            val builder = AlertDialog.Builder(requireContext())
                .setTitle("Pin Invalid")
                .setMessage("Sorry, we can not process the redeem request without the pin confirmation")
                .setNeutralButton("Leave", null)
            builder.create().show()
        }
    }
}
