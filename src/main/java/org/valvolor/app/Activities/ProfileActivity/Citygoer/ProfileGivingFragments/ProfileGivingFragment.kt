/*
 * Abstract base fragment for choosing a donation amount, where subclasses supply the views, colors
 * and the selected-amount state, and this class wires them together. onViewCreated fills the
 * shared impact-label templates with the profile's first name, labels the radio buttons, loads the
 * profile photo and draws the initial state before it attaches the radio-group listener. A tap on
 * a fixed-amount button, or a positive amount from the custom-amount dialog, updates
 * selectedDonation and then runs updateBasedOnState. That call redraws the button sizes and fonts,
 * the impact label, which slides up in an animation only for one-time giving after a user action,
 * and the amount label. The give button passes the current amount and flow to the host activity's
 * GivingSectionListener.
 */
package org.valvolor.app.Activities.ProfileActivity.Citygoer.ProfileGivingFragments

import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.TranslateAnimation
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import org.valvolor.api.Models.BeaconHolder
import org.valvolor.app.Activities.CommonUI.CustomTypefaceSpan
import org.valvolor.app.Activities.CommonUI.GivingComponent.CustomAmountDialog
import org.valvolor.app.Activities.ProfileActivity.Citygoer.GivingUtils
import org.valvolor.app.R
import org.valvolor.utils.Fonts

const val DARK_MODE_PARAMS = "DARK_MODE_PARAMS"
const val HOLDER_PARAMS = "HOLDER_PARAMS"
const val FIXED_AMOUNT_PARAMS = "FIXED_AMOUNT_PARAMS"

const val DEFAULT_AMOUNT_PARAMS = "DEFAULT_AMOUNT_PARAMS"

/**
 * Positional placeholders: %1$s takes the profile's first name and %2$s the displayed amount, as
 * filled by formatAmountLabel(true).
 */
const val ONETIME_GIVING_LABEL = "Give %1\$s %2\$s"
const val MONTHLY_GIVING_LABEL = "Give %1\$s %2\$s / month"

/**
 * Milliseconds for the impact-label slide animation.
 */
const val ANIMATION_DURATION_TIME : Long = 500
/**
 * Passed to TranslateAnimation, so it is a distance in pixels that the animated label rises from
 * its current translationY.
 */
const val MARGIN_TOP_FOR_ANIMATION = 100F
const val TOP_EXTRA_MOVE_FOR_ANIMATION = 10F

abstract class ProfileGivingFragment : Fragment(), RadioGroup.OnCheckedChangeListener, CustomAmountDialog.OnCustomAmountEnteredListener, Animation.AnimationListener {

    /**
     * Index of the last fixed button handled, or the last index after a custom amount; -1 means
     * none yet, so the first tap always counts as a change.
     */
    private var lastCheckedIndex : Int = -1

    abstract var selectedDonation : Float
    // Amount currently selected for donation.

    abstract val isOneTimeDonation : Boolean
    // Used to differentiate between the monthly and the one time giving flows.

    abstract var profile: BeaconHolder

    private var animateTxtView = false

    abstract fun getRadioButtonIdMap() : HashMap<Int, RadioButton>
    /**
     * Index i is paired with GivingUtils.amountsToDisplay[i]; any button past the end of that
     * array acts as the custom-amount button, and onCheckedChanged reads indices 0 to 3, so at
     * least four buttons are needed.
     */
    abstract fun getRadioButtonArray() : Array<RadioButton>
    abstract fun getGiveButton() : ImageButton
    abstract fun getProfileWatermarkImage() : ImageView
    abstract fun getImpactLabel() : TextView
    abstract fun getAmountLabel() : TextView
    abstract fun getRadioGroup() : RadioGroup
    /**
     * A separate view that shows only the amount while it slides, so the real impact label stays
     * in place.
     */
    abstract fun getImpactLabelAnim() : TextView

    abstract fun getImpactLabelColor() : Int
    abstract fun getImpactAmountColor() : Int
    abstract fun getImpactAmountAnimationColor() : Int

    protected open fun setupFonts() {
        Fonts.apply(context, getRadioButtonArray(), "manrope-semibold.otf")
    }

    private fun setupImpactLabelTemplates() {
        // Fill the "%2$s" placeholder of each amount's impact label template with the profile's first name.
        for (amount in GivingUtils.valuesLabels.keys) {
            // Writes the result back into the shared map, so every later lookup sees the name
            // already filled in; running this again finds no placeholder and changes nothing.
            val currentLabel: String = GivingUtils.valuesLabels[amount]!!.replace("%2\$s", profile.firstName)
            GivingUtils.valuesLabels[amount] = currentLabel
        }
    }

    // ------------- Start section - Setup layout elements -------------
    private fun setupRadioButtons() {
        // Set the name of each radio button according to the GivingUtils.amountsToDisplay array.
        val fixedAmountsToDisplay = GivingUtils.amountsToDisplay
        val radioButtons: Array<RadioButton> = getRadioButtonArray()

        for (i in radioButtons.indices) {
            // Shows the integer part of each fixed amount, so an amount of 12.5 would read "$12";
            // with four amounts and five buttons the fifth reads "Custom".
            val text: CharSequence = if (i < fixedAmountsToDisplay.size) "$" + String.format(
                "%d",
                GivingUtils.amountsToDisplay[i].toInt()
            ) else "Custom"
            radioButtons[i].text = text
        }
    }

    private fun getRadioButtonForSelectedAmount(): RadioButton {
        // Get the radio button that needs to be activated for the selected donation
        val indexForSelectedVal: Int = GivingUtils.amountsToDisplay.indexOf(selectedDonation)
        // indexOf uses exact float equality, so any amount that is not one of the fixed values,
        // such as a custom entry, maps to the last (custom) button.
        return if (indexForSelectedVal < 0 || indexForSelectedVal >= GivingUtils.amountsToDisplay.size) getRadioButtonArray().last() else getRadioButtonArray()[indexForSelectedVal]
    }

    private fun updateAmountLabel() {
        getAmountLabel().text =formatAmountLabel(true)
    }

    private fun updateRadioButtons() {
        // Set font for selected radio button + set font size and radio button status.
        val radioButtons: Array<RadioButton> = getRadioButtonArray()
        for (i in radioButtons.indices) {
            // Resets every button to a base size that grows by 1sp per index (15, 16, 17, ...), so
            // the +2 given below to the selected button never builds up across calls.
            radioButtons[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f + i)
            Fonts.apply(context, radioButtons[i], "manrope-semibold.otf")
        }

        val selectedButton: RadioButton = getRadioButtonForSelectedAmount()
        // getTextSize returns pixels, so dividing by scaledDensity turns it back into sp before
        // adding 2; a selected button at index 2 goes from 17sp to 19sp.
        selectedButton.setTextSize(
            TypedValue.COMPLEX_UNIT_SP,
            selectedButton.getTextSize() / getResources().getDisplayMetrics().scaledDensity + 2
        )
        Fonts.apply(context, selectedButton, "manrope-extrabold.otf")
        // Once the group listener is attached, checking a button fires onCheckedChanged, so this
        // can start another round of click handling when the amount matches a different button.
        if (!selectedButton.isChecked) selectedButton.isChecked = true
    }

    private fun updateImpactLabel(animate: Boolean) {
        getImpactLabel().setText(getFullImpactLabelSpan())
        // Monthly giving and the initial draw update the text without the slide.
        if (animate && isOneTimeDonation) {
            // Set impact label animation if only triggered from radio button or custom amount
            val currentLabel: TextView = getImpactLabelAnim()
            val currentPosY: Float = currentLabel.getTranslationY()
            val translateAnimation: Animation = TranslateAnimation(
                0f,
                0f,
                currentPosY,
                currentPosY - MARGIN_TOP_FOR_ANIMATION
            )
            translateAnimation.duration = ANIMATION_DURATION_TIME
            val animationSet: AnimationSet = AnimationSet(false)
            animationSet.addAnimation(translateAnimation)
            getImpactLabelAnim().text = getAmountSpannable(true)
            getImpactLabelAnim().animation = animationSet
            // The fragment is the listener, so the animated view is shown at start and hidden
            // (GONE) when the slide ends.
            getImpactLabelAnim().animation.setAnimationListener(this)
            getImpactLabelAnim().animation.start()
        }
    }
    // ------------- End section - Setup layout elements -------------


    // ------------- Start section - Setup text for layout elements --------------
    private fun getFullImpactLabelSpan(): CharSequence {
        // Amount first, in bold and larger text, followed by the impact sentence.
        return TextUtils.concat(getAmountSpannable(false), getGivingImpactLabel())
    }

    private fun getGivingLabelTemplate(): String {
        return if (isOneTimeDonation) ONETIME_GIVING_LABEL else MONTHLY_GIVING_LABEL
    }

    private fun formatAmountLabel(includeName: Boolean): String {
        return if (includeName) String.format(
            getGivingLabelTemplate(),
            profile.firstName,
            GivingUtils.displayAmount(selectedDonation)
        )
        else GivingUtils.displayAmount(selectedDonation) + (if (isOneTimeDonation) "" else " / month")
    }

    private fun getGivingImpactLabel(): SpannableString {
        // Exact key match on the float amount; a custom amount usually misses and goes through the
        // fallback below.
        var chosenLabel: String? = GivingUtils.valuesLabels[selectedDonation]
        if (chosenLabel == null) {
            // Use the label of the first amount above the selected donation, falling back to the 250 label
            chosenLabel = GivingUtils.valuesLabels[250f]
            // Takes the first key in the map's iteration order that is larger than the selected
            // amount; if none is larger, the 250 label remains, and that key must then exist or
            // the !! below throws.
            for (amount in GivingUtils.valuesLabels.keys.toFloatArray()) {
                if (amount > selectedDonation) {
                    chosenLabel = GivingUtils.valuesLabels[amount]!!
                    break
                }
            }
        }
        // Replace the BEACON_HOLDER_NAME variable with the profile name.
        chosenLabel = chosenLabel!!.replace("<BEACON_HOLDER_NAME>", profile.firstName)
        val typeface: Typeface = Fonts.createTypeFace(context, "manrope-regular.otf")

        val spannableString = SpannableString(chosenLabel)
        spannableString.setSpan(CustomTypefaceSpan(typeface), 0, chosenLabel.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        spannableString.setSpan(
            ForegroundColorSpan(getImpactLabelColor()),
            0,
            chosenLabel.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        return spannableString
    }

    private fun getAmountSpannable(forAnimation: Boolean): SpannableString {
        val amount: String = formatAmountLabel(false)
        val spanToReturn: SpannableString = SpannableString(amount)
        // Every span covers the whole string, from 0 to its length.
        val spanPosition: Int = amount.length
        val boldTypeface: Typeface = Fonts.createTypeFace(context, "manrope-bold.otf")
        val span0 = StyleSpan(Typeface.BOLD) // Span to make text bold
        val span1 = RelativeSizeSpan(1.3f) // Make text larger
        val span2 = CustomTypefaceSpan(boldTypeface)
        // The animated copy and the static label can have different colors.
        val span3 = ForegroundColorSpan(if (forAnimation) getImpactAmountAnimationColor() else getImpactAmountColor())
        spanToReturn.setSpan(span0, 0, spanPosition, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        spanToReturn.setSpan(span1, 0, spanPosition, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        spanToReturn.setSpan(span2, 0, spanPosition, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        spanToReturn.setSpan(span3, 0, spanPosition, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        return spanToReturn
    }
    // ------------- End section - Setup text for layout elements --------------

    open fun updateBasedOnState(justInitializing: Boolean = false) {
        updateRadioButtons()
        // The slide animation runs only for user-driven updates, never for the first draw.
        updateImpactLabel(!justInitializing)
        updateAmountLabel()
    }

    // ------------- Start section - Layout event listeners --------------
    override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
        // checkedId is the radio button that has been selected
        // Handler for clicks on the 4 amount buttons + custom amount button
        when (checkedId) {
            // Only the first four button ids are fixed amounts; any other checked id, meaning the
            // custom button, opens the dialog.
            getRadioButtonArray()[0].id -> radioButtonClicked(0)
            getRadioButtonArray()[1].id -> radioButtonClicked(1)
            getRadioButtonArray()[2].id -> radioButtonClicked(2)
            getRadioButtonArray()[3].id -> radioButtonClicked(3)
            else -> openCustomAmountModal()
        }
        animateTxtView = true
    }

    private fun radioButtonClicked(radioButtonIndex: Int) {
        // The user clicked the radio button with the given index
        // Update selected donation according to the index and update full label if necessary
        selectedDonation = GivingUtils.amountsToDisplay[radioButtonIndex]
        if (lastCheckedIndex != radioButtonIndex) {
            lastCheckedIndex = radioButtonIndex
            updateBasedOnState()
        }
    }

    private fun openCustomAmountModal() {
        val dialog = CustomAmountDialog()
        dialog.setListener(this)
        // Needs the fragment to be attached to an activity; the !! throws otherwise.
        dialog.show(activity!!.supportFragmentManager, "Custom Amount")
    }

    override fun customAmountEntered(customAmount: Float) {
        // Zero or negative entries are ignored and leave the previous amount in place.
        if (customAmount > 0) {
            // Records the custom button as the last one checked, so a later tap on any fixed
            // button counts as a change in radioButtonClicked.
            lastCheckedIndex = getRadioButtonArray().size - 1
            // If the entered amount equals a fixed amount, updateRadioButtons checks that fixed
            // button instead, which calls radioButtonClicked through the group listener.
            selectedDonation = customAmount

            // Select the last radio button in the group
            updateBasedOnState()
        }
    }
    // ------------- End section - Layout event listeners --------------


    // ----------------------- Animation Methods -----------------------
    override fun onAnimationStart(animation: Animation?) {
        getImpactLabelAnim().visibility = View.VISIBLE
    }

    override fun onAnimationEnd(animation: Animation?) {
        getImpactLabelAnim().visibility = View.GONE
    }

    override fun onAnimationRepeat(animation: Animation?) {
        getImpactLabelAnim().visibility = View.VISIBLE
    }

    ///////////////////////// Start section - Setup Fragment /////////////////////////
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Every subclass shares this one layout.
        return inflater.inflate(R.layout.fragment_recurring_giving, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Must run before anything builds the impact label, so that the name placeholder is
        // already filled.
        setupImpactLabelTemplates()
        setupFonts()
        setupRadioButtons()

        getGiveButton().setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View) {
                // Safe-call: after onDetach clears the listener, a tap does nothing.
                listener?.goToCheckout(selectedDonation, isOneTimeDonation)
            }
        })

        Glide.with(context!!)
            .load(profile.mobilePhoto)
            .error(R.drawable.bh_placeholder_profile)
            .into(getProfileWatermarkImage())

        updateBasedOnState(true) // Initial state, without the impact label animation
        // Attached after the initial update, so checking the starting button there does not
        // trigger click handling or open the custom dialog.
        getRadioGroup().setOnCheckedChangeListener(this)
    }
    ///////////////////////// End section - Setup Fragment /////////////////////////


    protected var listener: GivingSectionListener? = null

    interface GivingSectionListener {
        fun goToCheckout(selectedDonation: Float, isOneTimeDonation: Boolean)
        fun openSubscriptionDetails()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host activity must implement GivingSectionListener; any other context makes this
        // cast throw ClassCastException.
        listener = context as GivingSectionListener
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }
}
