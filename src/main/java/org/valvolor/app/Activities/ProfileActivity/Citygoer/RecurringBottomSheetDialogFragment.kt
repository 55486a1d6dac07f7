/*
 * Shows a bottom sheet that lets a user keep, change or cancel a monthly payment subscription to a
 * profile. The factory puts the profile and subscription into the arguments, and onCreate reads
 * them back. onViewCreated then fills the title and photo, checks the radio button matching the
 * current amount and wires the listeners. A fixed amount from the radio group, or a custom one
 * from CustomAmountDialog, goes through changeMonthlyGivingTo, which stores the amount and
 * switches the action button between cancelling and changing. The button's click hands the
 * subscription to the host's RecurringGivingModalListener and hides the dialog.
 */
package org.valvolor.app.Activities.ProfileActivity.Citygoer

import android.content.Context
import android.graphics.Point
import android.os.Bundle
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.bumptech.glide.Glide
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

import de.hdodenhof.circleimageview.CircleImageView

import java.util.Locale

import org.valvolor.api.Models.BeaconHolder
import org.valvolor.api.Models.Payment
import org.valvolor.api.Models.PaymentSubscription
import org.valvolor.app.Activities.CommonUI.GivingComponent.CustomAmountDialog
import org.valvolor.app.R
import org.valvolor.utils.Fonts

/**
 * Bundle keys shared by newInstance, which writes the arguments, and onCreate, which reads them.
 */
private const val PROFILE_PARAM = "PROFILE_PARAM"
private const val PROFILE_SUBSCRIPTION_PARAM = "PROFILE_SUBSCRIPTION_PARAM"
class RecurringBottomSheetDialogFragment : BottomSheetDialogFragment(),
    RadioGroup.OnCheckedChangeListener, CustomAmountDialog.OnCustomAmountEnteredListener {
    /**
     * Set in onAttach only when the host context implements the interface, and cleared in
     * onDetach; while null, the close button does nothing and the action button only hides the
     * dialog.
     */
    var listener: RecurringGivingModalListener? = null
    var profile: BeaconHolder? = null
    var subscription: PaymentSubscription? = null
    /**
     * Index i holds the amount for radio button montlyGiving i, for i from 0 to 3;
     * onCheckedChanged has no case for montlyGiving4, which opens the custom amount dialog on
     * click instead.
     */
    val fixedValues: Array<Int> = arrayOf(5, 10, 40, 100, 100)
    /**
     * True while the picked amount equals the subscription's amount, so the action button cancels;
     * changeMonthlyGivingTo keeps it in step with the button mode.
     */
    var deleteSubscription: Boolean = true
    /**
     * Replaced by the subscription's amount in onViewCreated before anything reads it.
     */
    var currentAmount: Float = fixedValues[0].toFloat()
    // Filled in onViewCreated, the view does not exist yet when the fragment is constructed
    var amountRbns: Array<RadioButton> = emptyArray()
    /**
     * Maps each radio button's id to its view so changeFontSizeState can find the checked one by
     * the id the radio group reports.
     */
    var radioButtons = hashMapOf<Int, RadioButton>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // A missing subscription argument throws a NullPointerException here; when arguments
            // is null both fields stay null and the !! in onViewCreated throws instead.
            subscription = it.getParcelable(PROFILE_SUBSCRIPTION_PARAM)!!
            profile = it.getParcelable(PROFILE_PARAM)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment

        return inflater.inflate(R.layout.fragment_recurring_bottom_sheet_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        currentAmount = subscription!!.amount
        requireView().findViewById<TextView>(R.id.modalTitle).text = "Walking with ${profile!!.firstName}"
        Glide.with(view).load(profile!!.photo).into(requireView().findViewById<CircleImageView>(R.id.circleModalImageView))

        amountRbns = arrayOf(
            requireView().findViewById(R.id.montlyGiving0),
            requireView().findViewById(R.id.montlyGiving1),
            requireView().findViewById(R.id.montlyGiving2),
            requireView().findViewById(R.id.montlyGiving3),
            requireView().findViewById(R.id.montlyGiving4))
        // Runs before the radio group gets its listener, so checking the matching button does not
        // call onCheckedChanged; that call would reach changeFontSizeState while radioButtons is
        // still empty, and its !! would throw.
        displayCurrentAmount(currentAmount)
        // currentAmount still equals the subscription's amount, so the button starts as the cancel
        // action.
        changeButtonState(true)

        val radioGroup = requireView().findViewById<RadioGroup>(R.id.monthlyGivingRG)
        radioGroup.setOnCheckedChangeListener (this)

        radioButtons = hashMapOf<Int, RadioButton>(
            R.id.montlyGiving0 to requireView().findViewById<RadioButton>(R.id.montlyGiving0),
            R.id.montlyGiving1 to requireView().findViewById<RadioButton>(R.id.montlyGiving1),
            R.id.montlyGiving2 to requireView().findViewById<RadioButton>(R.id.montlyGiving2),
            R.id.montlyGiving3 to requireView().findViewById<RadioButton>(R.id.montlyGiving3),
            R.id.montlyGiving4 to requireView().findViewById<RadioButton>(R.id.montlyGiving4) )
        // The custom option uses a click listener rather than the checked-change path, so tapping
        // it opens the dialog again even when it is already checked.
        requireView().findViewById<RadioButton>(R.id.montlyGiving4).setOnClickListener {
            openCustomAmountModal()
        }

        requireView().findViewById<TextView>(R.id.closeBtnDialog).setOnClickListener {
            Log.d("BOTTOM_DIALOG", "CLICKING THE CLOSE BUTTON")
            listener?.closeDialogs()
        }

        setupFonts()
        resizePadding()
    }

    fun setupFonts(){
        val semibold = arrayOf<View>(
            requireView().findViewById<TextView>(R.id.modalTitle),
            requireView().findViewById<Button>(R.id.modalActionButton))

        val extrabold = arrayOf<View>(
            requireView().findViewById<TextView>(R.id.currentGivingLabel),
            requireView().findViewById<TextView>(R.id.closeBtnDialog),
            requireView().findViewById<TextView>(R.id.monthlyDonationLabel))

        val regular = arrayOf<View>(
            requireView().findViewById<RadioButton>(R.id.montlyGiving0),
            requireView().findViewById<RadioButton>(R.id.montlyGiving1),
            requireView().findViewById<RadioButton>(R.id.montlyGiving2),
            requireView().findViewById<RadioButton>(R.id.montlyGiving3),
            requireView().findViewById<RadioButton>(R.id.montlyGiving4))

        Fonts.apply(context, semibold, "manrope-regular.otf")
        Fonts.apply(context, regular, "manrope-semibold.otf")
        Fonts.apply(context, extrabold, "manrope-extrabold.otf")
    }

    fun resizePadding() {
        val size = Point()
        // getSize reports the display size in pixels, so the 480 threshold and the padding values
        // below are raw pixels, not dp.
        activity!!.windowManager.defaultDisplay.getSize(size)
        val width = size.x
        // For example, a 480-pixel-wide display gets 15 pixels of side padding and a 720-pixel one
        // gets 30; top and bottom stay 30 and 20 either way.
        if (width <= 480) {
            requireView().findViewById<ConstraintLayout>(R.id.subscriptionContainer).setPadding(15, 30, 15, 20)
        } else {
            requireView().findViewById<ConstraintLayout>(R.id.subscriptionContainer).setPadding(30, 30, 30, 20)
        }
    }
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Any other host leaves listener null, so the host must implement this interface to
        // receive close, change or cancel events.
        if (context is RecurringGivingModalListener) {
            listener = context
        }
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param profile the profile the subscription belongs to.
         * @param subscription the current monthly subscription.
         * @return A new instance of fragment RecurringBottomSheetDialogFragment.
         */
        @JvmStatic
        fun newInstance(profile: BeaconHolder, subscription: PaymentSubscription) =
            RecurringBottomSheetDialogFragment().apply {
                arguments = Bundle().apply {
                    putParcelable(PROFILE_PARAM, profile)
                    putParcelable(PROFILE_SUBSCRIPTION_PARAM, subscription)
                }
            }
    }

    private fun displayCurrentAmount(currentAmount: Float) {
        // indexOf compares the amount truncated to an Int and returns the first match, so 40.5
        // checks montlyGiving2, 100 checks montlyGiving3, and 25 checks nothing while the label
        // still shows it.
        val selectedButtonIndex = fixedValues.indexOf(currentAmount.toInt())
        if (selectedButtonIndex >= 0) {
            amountRbns[selectedButtonIndex].isChecked = true
        }

        requireView().findViewById<TextView>(R.id.monthlyDonationLabel).text =
            "${Payment.getDisplayCurrency(currentAmount)} / month"
    }

    /**
     * Fires on every check change, including the custom button; for montlyGiving4 only the fonts
     * change here, and the amount arrives later through customAmountEntered.
     */
    override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
        changeFontSizeState(checkedId, radioButtons)
        when(checkedId) {
            R.id.montlyGiving0 -> changeMonthlyGivingTo( fixedValues[0].toFloat() )
            R.id.montlyGiving1 -> changeMonthlyGivingTo( fixedValues[1].toFloat() )
            R.id.montlyGiving2 -> changeMonthlyGivingTo( fixedValues[2].toFloat() )
            R.id.montlyGiving3 -> changeMonthlyGivingTo( fixedValues[3].toFloat() )
        }
    }

    /**
     * Changes the fontsize of the selected option to a bigger font indicating which option was chosen
     * @param checkedId resource id of the button that was clicked
     */
    fun changeFontSizeState(checkedId: Int, radioButtons: HashMap<Int, RadioButton>) {
        // sort, fonts, set custom last
        radioButtons.values.sortedWith(Comparator<RadioButton> { button1, button2 ->
            val amount1 = if(button1.text.toString().lowercase(Locale.getDefault()) == "custom") 1000 else button1.text.toString().replace("$","").toInt()
            // Each button's text must be "custom" in any letter case, or an integer once every
            // dollar sign is removed; "custom" counts as 1000 so it sorts last, and any other text
            // makes toInt throw.
            val amount2 = if(button2.text.toString().lowercase(Locale.getDefault()) == "custom") 1000 else button2.text.toString().replace("$","").toInt()

            // Orders by amount ascending; forEachIndexed then gives position i a size of 15 + i
            // sp, so the smallest amount gets 15 sp and custom 19 sp, undoing any earlier
            // highlight.
            compareValues(amount1,amount2)
        }).forEachIndexed { iterator, radioButton ->
            radioButton.setTextSize(
                TypedValue.COMPLEX_UNIT_SP,
                15f + iterator
            )
            Fonts.apply(context, radioButton, "manrope-semibold.otf")
        }

        // checkedId must be a key of the map. textSize is in pixels, so dividing by scaledDensity
        // turns it back into sp before adding 2; a button sized 17 sp above becomes 19 sp.
        radioButtons[checkedId]!!.let { button ->
            button.setTextSize(
                TypedValue.COMPLEX_UNIT_SP,
                (button.textSize / resources.displayMetrics.scaledDensity) + 2
            )
            Fonts.apply(context, button, "manrope-extrabold.otf")
        }


    }

    /**
     * Opens the custom amount dialog in order to ask for the value that will be set in the textview
     */
    fun openCustomAmountModal() {
        val customGivingModal = CustomAmountDialog()
        // This fragment registers itself as the listener, so the entered value comes back through
        // customAmountEntered.
        customGivingModal.setListener(this)
        customGivingModal.show(activity!!.supportFragmentManager, "Custom Amount")

    }

    /**
     * Called by the custom amount dialog with the amount the user entered
     */
    override fun customAmountEntered(amount: Float) {
        // A custom amount takes the same path as a fixed one, so entering the subscription's
        // current amount switches the button back to cancel mode.
        changeMonthlyGivingTo(amount)
    }

    /**
     * Sets the monthly amount the user picked and updates the action button and the label
     * in order for the user to confirm the change
     * @param amount the new monthly amount
     */
    fun changeMonthlyGivingTo(amount: Float) {
        // Exact Float equality: with a subscription of 10, picking 10 gives cancel mode, and
        // picking 40 gives change mode with currentAmount 40.
        val isSameAmount = subscription!!.amount == amount

        deleteSubscription = isSameAmount
        currentAmount = amount
        changeButtonState(isSameAmount)
        requireView().findViewById<TextView>(R.id.monthlyDonationLabel).text = "${Payment.getDisplayCurrency(amount)} / month"
    }

    /**
     * Updates the action button: if the picked amount equals the current subscription the button
     * cancels the subscription, otherwise it changes the subscription to the picked amount
     * @param deleteSubscription tells if the button has to cancel the subscription instead of changing it
     */
    fun changeButtonState(deleteSubscription: Boolean) {
        // The array order matters: text, background drawable, text color resource, click listener
        // and font file are read back by index and cast below, so reordering one branch breaks the
        // casts.
        val selectedOptions = if (deleteSubscription) arrayOf("Part Ways", R.drawable.round_secondary_action_button, R.color.dark_blue, View.OnClickListener{
            listener?.onSubscriptionCancelation(subscription!!)
            dialog!!.hide()
        }, "manrope-regular.otf")
        else arrayOf("Change to ${Payment.getDisplayCurrency(currentAmount)}/month", R.drawable.round_primary_action_button, R.color.white, View.OnClickListener{
            // Writes the new amount into the subscription object this fragment holds before
            // passing it on, so later calls to changeMonthlyGivingTo compare against the new
            // amount.
            subscription!!.amount = currentAmount
            listener?.onMonthtyDonationChange(subscription!!)
            dialog!!.hide()
        }, "manrope-extrabold.otf")

        requireView().findViewById<Button>(R.id.modalActionButton).let { button ->
            button.text = selectedOptions[0] as String
            button.background = context!!.getDrawable(selectedOptions[1] as Int)
            button.setTextColor(context!!.resources.getColor(selectedOptions[2] as Int))
            button.setOnClickListener(selectedOptions[3] as View.OnClickListener)
        }
        Fonts.apply(context, requireView().findViewById<Button>(R.id.modalActionButton), selectedOptions[4] as String)
    }



    // Implemented by the host activity to react to the dialog's actions
    interface RecurringGivingModalListener {
        /**
         * Called when the close button is tapped.
         */
        fun closeDialogs()
        fun onMonthtyDonationChange(subscription: PaymentSubscription)
        fun onSubscriptionCancelation(subscription: PaymentSubscription)
    }

    /**
     * Returns the style the dialog is built with instead of the default bottom sheet theme.
     */
    override fun getTheme(): Int {
        return R.style.DialogTheme
    }
}
