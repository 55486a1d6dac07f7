/*
 * Shows a bottom sheet where the user picks a money amount from up to five radio buttons, one per
 * preset plus a trailing custom button, and confirms it with a bottom button. Subclasses supply
 * the presets, default, image link, labels and the pay and close actions. Views are wired in
 * onActivityCreated. Every amount change goes through setSelectedAmount, which keeps
 * selectedAmount, the amount label and the enlarged text of the selected button in step. Preset
 * buttons report through onCheckedChanged, while the custom button opens CustomAmountDialog and
 * its value returns through customAmountEntered.
 */
package org.valvolor.app.Activities.CommonUI.NewsfeedBottomSheetFragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup

import com.bumptech.glide.Glide
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

import de.hdodenhof.circleimageview.CircleImageView

import java.text.DecimalFormat

import org.valvolor.app.Activities.CommonUI.GivingComponent.CustomAmountDialog
import org.valvolor.app.Activities.CommonUI.IconTextView
import org.valvolor.app.Activities.CommonUI.TextViewWithTypeface
import org.valvolor.app.R
import org.valvolor.utils.Fonts

abstract class BottomSheetFragmentWithRadioButtons: BottomSheetDialogFragment(), RadioGroup.OnCheckedChangeListener, CustomAmountDialog.OnCustomAmountEnteredListener {

    /**
     * Starts at 0, which maps to index -1, so a positive default set in onActivityCreated counts
     * as a change and restyles the buttons.
     */
    private var selectedAmount = 0.0f

    private fun setSelectedAmount(newValue: Float) {
        // Index before the change, e.g. with four presets a move from custom 25 to custom 30 stays
        // at index 4, so only the label is rewritten.
        val oldIndex = getButtonIndexOfDonationAmount(selectedAmount)
        selectedAmount = newValue

        // Only reset selected buttons if necessary (don't reset them when new value is another custom amount)
        if (getButtonIndexOfDonationAmount(newValue) != oldIndex)
            updateSelectedButtonStates()

        // Update the amount label
        view?.findViewById<TextViewWithTypeface>(R.id.fragmentAmountLabel)?.text = getDisplayAmount(selectedAmount)
    }

    private val amounts: List<Float>
        get() = getAmountList()
    /**
     * Looked up again on each access; the !! operators throw unless the view exists, so this is
     * usable only between onCreateView and onDestroyView.
     */
    private val radioButtonArray: Array<RadioButton>
        get() {
            return arrayOf(
                    view?.findViewById<RadioButton>(R.id.fragmentRadioButton0)!!,
                    view?.findViewById<RadioButton>(R.id.fragmentRadioButton1)!!,
                    view?.findViewById<RadioButton>(R.id.fragmentRadioButton2)!!,
                    view?.findViewById<RadioButton>(R.id.fragmentRadioButton3)!!,
                    view?.findViewById<RadioButton>(R.id.fragmentRadioButton4)!!
            )
        }
    private val radioButtonIdToIndex = hashMapOf(
            R.id.fragmentRadioButton0 to 0,
            R.id.fragmentRadioButton1 to 1,
            R.id.fragmentRadioButton2 to 2,
            R.id.fragmentRadioButton3 to 3,
            R.id.fragmentRadioButton4 to 4
    )

    override fun getTheme() = R.style.DialogThemeWithAnimation

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_bottom_sheet_with_radio_buttons, container, false)
        // dialog!! assumes the fragment is shown as a dialog rather than embedded.
        dialog!!.window!!.attributes.windowAnimations = R.style.DialogThemeWithAnimation
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        setupFonts()
        setNeedLabels()

        // Set the listeners for the radio group and the buttons
        view?.findViewById<RadioGroup>(R.id.fragmentAmountSelector)!!.setOnCheckedChangeListener(this)
        view?.findViewById<TextViewWithTypeface>(R.id.fragmentCloseButton)!!.setOnClickListener { this.closeLabelClicked() }
        view?.findViewById<LinearLayout>(R.id.fragmentBottomButton)!!.setOnClickListener { this.bottomLabelClicked() }

        // Texts and visibility are set first, then the default updates the label and text sizes,
        // and the call with true checks the matching button, which fires onCheckedChanged and sets
        // the same amount again without effect.
        updateRadioButtonsVisibiltiy()
        setSelectedAmount(getDefaultAmount())
        updateSelectedButtonStates(true)
    }

    private fun setupFonts() {
        Fonts.apply(context, radioButtonArray, "manrope-semibold.otf")
    }

    private fun setNeedLabels() {
        // Set the photo (if there is one)
        getImageLink()?.let {
            Glide.with(requireContext())
                    .load(it)
                    .error(R.drawable.bh_placeholder_profile)
                    .into(view?.findViewById<CircleImageView>(R.id.fragmentProfileImage)!!)
        }

        // Set all the text labels
        view?.findViewById<TextViewWithTypeface>(R.id.fragmentTopLabel)!!.text = getTopLabel()
        view?.findViewById<TextViewWithTypeface>(R.id.fragmentSubLabel)!!.text = getSubLabel()
        view?.findViewById<IconTextView>(R.id.fragmentBottomButtonIcon)!!.text = getButtonIconText()
        view?.findViewById<TextViewWithTypeface>(R.id.fragmentBottomButtonLabel)!!.text = getButtonLabel()
    }

    /**
     * With presets [5, 10, 40, 100], buttons 0–3 show "$5" to "$100" and button 4 becomes Custom;
     * with two presets, button 2 is Custom and buttons 3 and 4 are hidden.
     */
    private fun updateRadioButtonsVisibiltiy() {
        // Show one button per amount plus one custom button
        radioButtonArray.forEachIndexed { index, radioButton ->
            radioButton.visibility = if (index <= amounts.size) View.VISIBLE else View.GONE

            if (index >= amounts.size) {
                // Past the preset amounts, this is the custom button
                radioButton.text = "Custom"
                // A click listener is used rather than onCheckedChanged, so tapping Custom while
                // it is already checked still reopens the dialog.
                radioButton.setOnClickListener{ this.openCustomAmountModal() }
            } else {
                // Otherwise, set the currency amount
                radioButton.text = getDisplayAmount(amounts[index])
            }
        }
    }

    /**
     * Selects each preset equal to selectedAmount by exact float comparison, or else the custom
     * button at index amounts.size. Presets come before that index, so the flag is settled when it
     * is reached; e.g. 25 with four presets enlarges button 4. The checked state is only ever set,
     * never cleared.
     */
    private fun updateSelectedButtonStates(shouldUpdateChecked: Boolean = false) {
        var needSetCustomToSelected = true
        radioButtonArray.forEachIndexed { index, button ->
            val isSelected = if (index < amounts.size) {
                if (amounts[index] == selectedAmount) {
                    needSetCustomToSelected = false
                    true
                } else false
            } else {
                // If you set the selectedAmount to a value that's not the amounts option and none of them were selected
                index == amounts.size && needSetCustomToSelected
            }

            // Update the appearance and checked state for the selected index
            if (isSelected) {
                button.textSize = 16F
                if (shouldUpdateChecked) button.isChecked = true
            } else {
                button.textSize = 15F
            }
        }
    }

    /******************************************************
     * Setup Screen Values (override in child fragments)
     ******************************************************/

    abstract fun getAmountList(): List<Float>
    /**
     * A default not in getAmountList, including zero, ends with the custom button selected and
     * checked.
     */
    abstract fun getDefaultAmount(): Float
    abstract fun getImageLink(): String?
    abstract fun getTopLabel(): String
    abstract fun getSubLabel(): String
    abstract fun getButtonIconText(): String
    abstract fun getButtonLabel(): String
    abstract fun makePaymentRequest(amount: Float)
    /**
     * Called from the close label; the base class does not dismiss the sheet itself.
     */
    abstract fun closeFragment()

    /******************************************************
     * Event Listeners
     ******************************************************/

    private fun closeLabelClicked() {
        closeFragment()
    }

    private fun bottomLabelClicked() {
        makePaymentRequest(selectedAmount)

    }

    /**
     * Only preset positions change the amount; a checked custom button is ignored here because its
     * value arrives through customAmountEntered.
     */
    override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {

        radioButtonIdToIndex[checkedId]?.let {
            if (it < amounts.size) {
                setSelectedAmount(amounts[it])
            }
        }
    }

    /**
     * With presets [5, 10, 40, 100]: 40 gives 2, 25 gives 4, and 0 gives -1.
     */
    private fun getButtonIndexOfDonationAmount(donation: Float): Int {
        if (donation <= 0) return -1

        val index = amounts.indexOf(donation)
        return if (index < 0) amounts.size else index
    }

    /******************************************************
     * Custom Amount Dialog Launching
     ******************************************************/

    private fun openCustomAmountModal() {
        val dialog = CustomAmountDialog()
        dialog.setListener(this)
        dialog.show(requireActivity().supportFragmentManager,"Custom Amount")
    }

    override fun customAmountEntered(amount: Float) {
        // Non-positive entries leave selectedAmount and the label unchanged.
        if (amount > 0) setSelectedAmount(amount)
    }

    companion object {
        private val ROUNDED_DECIMAL = DecimalFormat("#,###.00")

        /**
         * Groups thousands, keeps two decimals and drops a trailing ".00", so in a locale using
         * "," and "." 5 gives "$5", 12.5 gives "$12.50" and 1500 gives "$1,500".
         */
        fun getDisplayAmount(amount: Number): String {
            return "$" + ROUNDED_DECIMAL.format(amount).removeSuffix(".00")
        }
    }
}
