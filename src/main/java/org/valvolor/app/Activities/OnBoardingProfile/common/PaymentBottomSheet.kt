/*
 * A custom LinearLayout that shows a two-page giving sheet: a basic page whose button reports a
 * promo choice, and a custom page with radio buttons for fixed amounts plus one that opens a
 * custom-amount dialog. Construction inflates the layout, reads the starting state and animation
 * duration from XML attributes, and wires the click handlers; a sheet that starts hidden is pushed
 * down by its main container's height. showPaymentBottomSheet supplies the profile and listener,
 * fills in the amounts and labels, slides the sheet up and enables the basic page. The shared
 * state field decides which page a tap switches to, and it changes only when a fade animation
 * ends. Amount choices pass through onCheckedChanged or customAmountEntered into setDonationTo,
 * which stores the value the custom page's next button reports.
 */
package org.valvolor.app.Activities.OnBoardingProfile.common

import android.animation.Animator
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.ContextThemeWrapper
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager

import java.util.Timer
import java.util.TimerTask

import org.valvolor.api.Models.BeaconHolder
import org.valvolor.app.R
import org.valvolor.app.Activities.CommonUI.CustomTypefaceSpan
import org.valvolor.app.Activities.CommonUI.GivingComponent.CustomAmountDialog
import org.valvolor.app.Activities.CommonUI.IconTextView
import org.valvolor.app.Activities.CommonUI.TextViewWithTypeface
import org.valvolor.app.Activities.ProfileActivity.Citygoer.GivingUtils
import org.valvolor.app.Utils.animateAlpha
import org.valvolor.app.Utils.animateTranslateY
import org.valvolor.app.Utils.height
import org.valvolor.merchant.R as MerchantR
import org.valvolor.utils.Fonts

/**
 * Acts as the radio group's listener and as the custom-amount dialog's listener, so both fixed and
 * typed amounts end in the same selection code.
 */
class PaymentBottomSheet @JvmOverloads constructor(context: Context, attributeSet: AttributeSet) : LinearLayout(context, attributeSet),
    RadioGroup.OnCheckedChangeListener, CustomAmountDialog.OnCustomAmountEnteredListener {

    /**
     * Default state when the XML attribute is absent; only the hidden state applies the downward
     * offset at start.
     */
    val STATE_HIDDEN: Int = 0
    /**
     * Inside the TimerTask object `this` means the task, so this getter gives lambdas and
     * anonymous objects a way to reach the sheet itself.
     */
    val thisView: PaymentBottomSheet
        get() {
            return this
        }

    /**
     * Starts false and becomes true after the first check change.
     */
    private var animateTxtView = false
    private val mMainBottomSheetView: LinearLayout by lazy { findViewById(R.id.linearLayoutTabsContainer) as LinearLayout }
    private var mListener: OnPaymentBottomSheet? = null
    /**
     * Holds 0, 1 or 2; the initial 1 is replaced in init by the styled attribute.
     */
    internal var state = 1
    private var isOneTimeDonation = true
    /**
     * Empty placeholder until showPaymentBottomSheet stores the real profile, whose firstName
     * fills every label.
     */
    private var profile: BeaconHolder = BeaconHolder()
    private val textViewCustomInvestmentLabel by lazy { findViewById(R.id.textViewTabContainer2TextPriceValue) as TextViewWithTypeface }
    private val givingAmountLabel by lazy { findViewById(MerchantR.id.givingAmountLabel) as TextViewWithTypeface }
    private val textViewIntroInvestmentWithName by lazy { findViewById(R.id.textViewIntroInvestmentWithName) as TextViewWithTypeface }
    /**
     * Reported by the custom page's next button; stays 0 if no amount was chosen.
     */
    private var selectedDonation = 0F
    private val donationRadioGroup by lazy { findViewById(MerchantR.id.donationRadioGroup) as RadioGroup }
    private val donationRbtn0 by lazy { findViewById(MerchantR.id.donationRbtn0) as RadioButton }
    private val donationRbtn1 by lazy { findViewById(MerchantR.id.donationRbtn1) as RadioButton }
    private val donationRbtn2 by lazy { findViewById(MerchantR.id.donationRbtn2) as RadioButton }
    private val donationRbtn3 by lazy { findViewById(MerchantR.id.donationRbtn3) as RadioButton }
    private val donationRbtn4 by lazy { findViewById(MerchantR.id.donationRbtn4) as RadioButton }


    val STATE_BASIC_CHARGE = 1
    val STATE_CUSTOM_CHARGE = 2

    /**
     * Only the four fixed-amount buttons; the fifth opens the custom dialog and gets no dollar
     * label.
     */
    private var numberAmounts: Array<RadioButton> = arrayOf<RadioButton>()

    /**
     * Used as the duration of every height and alpha transition; the XML default is 800 ms.
     */
    internal var animationTransitionDelay = 0L

    init {
        inflate(context, R.layout.item_pay_tabs_onboarding, this)

        // Order must match the indexes of GivingUtils.amountsToDisplay, since displayFixedAmounts
        // labels button i with amount i.
        numberAmounts = arrayOf(
            findViewById<RadioButton>(MerchantR.id.donationRbtn0),
            findViewById<RadioButton>(MerchantR.id.donationRbtn1),
            findViewById<RadioButton>(MerchantR.id.donationRbtn2),
            findViewById<RadioButton>(MerchantR.id.donationRbtn3)
        )

        hashMapOf(
            MerchantR.id.donationRbtn0 to donationRbtn0,
            MerchantR.id.donationRbtn1 to donationRbtn1,
            MerchantR.id.donationRbtn2 to donationRbtn2,
            MerchantR.id.donationRbtn3 to donationRbtn3,
            MerchantR.id.donationRbtn4 to donationRbtn4
        )


        // The typed array must be recycled after reading, which happens right below.
        var typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.PaymentBottomSheet, 0, 0)
        state = typedArray.getInt(R.styleable.PaymentBottomSheet_psb_state, STATE_HIDDEN) as Int
        animationTransitionDelay = typedArray.getInt(R.styleable.PaymentBottomSheet_psb_animations_tg_delay, 800).toLong()
        typedArray.recycle()

        // Runs after state is read, so the hidden-state check below sees the value from XML.
        onBottomSheetBehavior()

    }

    private fun onBottomSheetBehavior() {

        var textViewIntroInvestment = findViewById(R.id.textViewIntroInvestment) as TextViewWithTypeface
        // The intro label always shows the impact text for an amount of 1.0.
        textViewIntroInvestment.setText(getFullImpactLabelSppan(1.0f, ContextCompat.getColor(context, R.color.purple0), ContextCompat.getColor(context, R.color.dark_blue)))

        findViewById<TextViewWithTypeface>(R.id.textViewNotReady).setOnClickListener {
            mListener?.onNotReadyToGive()
        }


        val givingAmountSection: ConstraintLayout = findViewById(R.id.givingAmountSection)
        val linearLayoutMainContainer = findViewById<LinearLayout>(R.id.linearLayoutMainContainer)

        var linearLayoutTabContainer2ItemsHeight = 0
        val linearLayoutTabContainer2Items = findViewById<LinearLayout>(R.id.linearLayoutTabContainer2Items)
        // The height passed in is kept as page 2's expanded height, then page 2 is collapsed to
        // zero so the sheet starts showing page 1.
        linearLayoutTabContainer2Items.height {
            log("linearLayoutTabContainer2Items height: $it")
            linearLayoutTabContainer2ItemsHeight = it
            linearLayoutTabContainer2Items.layoutParams = LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0)
        }

        var linearLayoutTabContainer1ItemsHeight = 0
        val linearLayoutTabContainer1Items = findViewById<LinearLayout>(R.id.linearLayoutTabContainer1Items)
        linearLayoutTabContainer1Items.height {
            log("linearLayoutTabContainer1Items height: $it")
            linearLayoutTabContainer1ItemsHeight = it
        }

        // On the custom page, tapping tab 1 expands page 1 and collapses page 2 back to their
        // recorded heights; state returns to basic only when the label fade ends.
        findViewById<LinearLayout>(R.id.linearLayoutTabContainer1).setOnClickListener { parentView -> // open bottom sheet first page
            if (state == STATE_CUSTOM_CHARGE) {
                //show ui page 1
                increaseViewSize(linearLayoutTabContainer1Items, 0, linearLayoutTabContainer1ItemsHeight)
                // Fade-in lasts 1.5 times the delay, for example 800 ms gives 1200 ms.
                linearLayoutTabContainer1Items.animateAlpha(1f, (animationTransitionDelay * 1.5).toLong())

                //hide ui page 2
                increaseViewSize(linearLayoutTabContainer2Items, linearLayoutTabContainer2ItemsHeight, 0)
                textViewCustomInvestmentLabel.animateAlpha(0f, animationTransitionDelay, { _, _ ->
                    state = STATE_BASIC_CHARGE
                })

            }
        }

        // clicking the sheet switches from the basic to the custom amount page
        setOnClickListener {
            // A tap anywhere on the sheet acts only on the basic page; other states ignore it.
            if (state == STATE_BASIC_CHARGE) {
                //hide ui page 1
                increaseViewSize(linearLayoutTabContainer1Items, linearLayoutTabContainer1ItemsHeight, 0)
                linearLayoutTabContainer1Items.animateAlpha(0f, animationTransitionDelay)

                //show ui page 2
                increaseViewSize(linearLayoutTabContainer2Items, 0, linearLayoutTabContainer2ItemsHeight)
                textViewCustomInvestmentLabel.animateAlpha(1f, animationTransitionDelay, { _, _ ->
                    state = STATE_CUSTOM_CHARGE
                })
            }
        }


        // The basic page's next button skips amount selection and reports the promo choice.
        findViewById<IconTextView>(R.id.namesNextBtnBasicAmount).setOnClickListener {
            mListener?.onFTUXPromoCodeSelected()
        }

        val namesNextBtnCustomAmount: ImageButton = findViewById(R.id.namesNextBtnCustomAmount)
        // Reports whatever setDonationTo last stored.
        namesNextBtnCustomAmount.setOnClickListener {
            mListener?.onDonationAmountSelected(selectedDonation)
        }

        // keep the sheet moved down by the main container's height while it is hidden
        if (state == STATE_HIDDEN) {

            // Fires once after 300 ms and cancels itself; TimerTask runs off the main thread, so
            // the view work is posted back with runOnUiThread, which needs context to be an
            // Activity.
            val timer = Timer()
            timer.schedule(object : TimerTask() {
                override fun run() {
                    timer.cancel()
                    (context as Activity).runOnUiThread {

                        linearLayoutMainContainer.height {
                            log("state $state")
                            log("runOnUiThread $it")
                            // Moving the sheet down by the container's height hides it;
                            // showPaymentBottomSheet animates translationY back to 0.
                            thisView.translationY = it.toFloat()
                        }


                    }
                }
            }, 300L)
        }
    }



    /**
     * Labels each button with a whole-dollar amount, truncating (2.5 shows as "$2"); fixedAmounts
     * needs at least as many entries as buttons. The listener is attached before checking the
     * first button, so that check fires onCheckedChanged unless the button was already checked.
     */
    private fun displayFixedAmounts(
        fixedAmounts: Array<Float>,
        numberAmounts: Array<RadioButton>
    ) {

        for ((i, value) in numberAmounts.withIndex()) {
            value.text = String.format("\$%d", fixedAmounts[i].toInt())
        }
        donationRadioGroup.setOnCheckedChangeListener(this)


        // Sets the custom label to the first amount directly, without waiting for the check
        // callback.
        textViewCustomInvestmentLabel.setText(getFullImpactLabelSppan(GivingUtils.amountsToDisplay[0], ContextCompat.getColor(context, R.color.purple0), ContextCompat.getColor(context, R.color.white)))
        donationRbtn0.setChecked(true)
    }

    /**
     * Animates the layout height from startHeight to endHeight over the delay, reassigning
     * layoutParams each frame so the parent relays out; swapping the arguments collapses instead
     * of expanding.
     */
    fun increaseViewSize(view: View, startHeight: Int, endHeight: Int) {
        val animator: ValueAnimator = ValueAnimator.ofInt(startHeight, endHeight)
        animator.duration = animationTransitionDelay
        animator.addUpdateListener {
            val value: Int = it.animatedValue as Int
            val layoutParams = view.layoutParams
            layoutParams.height = value
            view.layoutParams = layoutParams
        }

        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animator: Animator) {
            }

            override fun onAnimationEnd(animator: Animator) {
                // When page 1's items finish resizing, the one-dollar label and icon get purple9
                // while state is basic and purple10 otherwise; other views are not recoloured.
                if(state == STATE_BASIC_CHARGE && view.id == R.id.linearLayoutTabContainer1Items) {
                    val oneDollarDonationLabel = findViewById<TextView>(R.id.one_dollar_donation_label)
                    oneDollarDonationLabel.setTextColor(ContextCompat.getColor(context, R.color.purple9))

                    val oneDollarDonationLabelIcon = findViewById<TextView>(R.id.one_dollar_donation_label_icon)
                    oneDollarDonationLabelIcon.setTextColor(ContextCompat.getColor(context, R.color.purple9))
                }else if (view.id == R.id.linearLayoutTabContainer1Items){
                    val oneDollarDonationLabel = findViewById<TextView>(R.id.one_dollar_donation_label)
                    oneDollarDonationLabel.setTextColor(ContextCompat.getColor(context, R.color.purple10))

                    val oneDollarDonationLabelIcon = findViewById<TextView>(R.id.one_dollar_donation_label_icon)
                    oneDollarDonationLabelIcon.setTextColor(ContextCompat.getColor(context, R.color.purple10))
                }
            }

            override fun onAnimationCancel(animator: Animator) {
            }

            override fun onAnimationStart(animator: Animator) {

            }
        })

        animator.start()
    }


    //******************************************
    // called once the profile is loaded and the data is ready for a transaction
    fun showPaymentBottomSheet(
        profile: BeaconHolder,
        listener: OnPaymentBottomSheet,

    ) {

        // Listener and profile are stored first because the label code below reads
        // profile.firstName.
        mListener = listener
        this.profile = profile

        // Must run before displayFixedAmounts, whose check callback builds labels from the
        // rewritten map.
        displayProfileNameOnImpactLabels()
        displayFixedAmounts(GivingUtils.amountsToDisplay, numberAmounts)

        val name = profile.firstName
        textViewIntroInvestmentWithName.text = getGivingLabel(1.0f, name)
        // Slides the sheet back from the hidden offset set at start.
        thisView.animateTranslateY(0.0f, animationTransitionDelay)

        // Setting basic here enables the sheet tap that opens the custom page.
        state = STATE_BASIC_CHARGE
    }

    //******************************************

    interface OnPaymentBottomSheet {
        /**
         * Receives the amount chosen on the custom page.
         */
        fun onDonationAmountSelected(amount: Float)
        /**
         * Called from the "not ready" text.
         */
        fun onNotReadyToGive()
        /**
         * Called from the basic page's next button.
         */
        fun onFTUXPromoCodeSelected()
    }

    //******************************************

    override fun onCheckedChanged(radioGroup: RadioGroup, checkedItemId: Int) {
        // Buttons 0 to 3 map to amountsToDisplay indexes 0 to 3; button 4 only opens the dialog
        // and leaves selectedDonation unchanged until an amount comes back.
        when (checkedItemId) {
            MerchantR.id.donationRbtn0 -> {
                setDonationTo(GivingUtils.amountsToDisplay[0], animateTxtView)
            }

            MerchantR.id.donationRbtn1 -> {
                setDonationTo(GivingUtils.amountsToDisplay[1], animateTxtView)
            }

            MerchantR.id.donationRbtn2 -> {
                setDonationTo(GivingUtils.amountsToDisplay[2], animateTxtView)
            }

            MerchantR.id.donationRbtn3 -> {
                setDonationTo(GivingUtils.amountsToDisplay[3], animateTxtView)
            }

            MerchantR.id.donationRbtn4 -> {
                showCustomAmountView()
            }
        }

        animateTxtView = true
    }

    private fun showCustomAmountView() {
        val customBottomSheetFragment: FragmentManager?
        customBottomSheetFragment = getFragmentManager(context as Context)
        customBottomSheetFragment?.let {

            val bottomSheetDialog = CustomAmountDialog()
            bottomSheetDialog.setListener(this)
            // The dialog reports back through customAmountEntered because this sheet is its
            // listener.
            bottomSheetDialog.show(it, "Custom Amount")

        }
    }

    private fun displayProfileNameOnImpactLabels() {
        // Rewrites the shared GivingUtils.valuesLabels in place, replacing the "%2$s" placeholder
        // with the first name; once replaced, later calls find no placeholder in those entries.
        for (number: Float in GivingUtils.valuesLabels.keys) {
            val beaconLabel = GivingUtils.valuesLabels[number]
            val replacedBeaconLabel = beaconLabel!!.replace("%2\$s", this.profile.firstName)
            GivingUtils.valuesLabels[number] = replacedBeaconLabel
        }
    }

    private fun setDonationTo(donation: Float, animate: Boolean) {

        // Stored before the labels update so the next button sends the same amount that is
        // displayed.
        selectedDonation = donation

        textViewCustomInvestmentLabel.setText(getFullImpactLabelSppan(donation, ContextCompat.getColor(context, R.color.purple0), ContextCompat.getColor(context, R.color.white)))

        val name = profile.firstName
        givingAmountLabel.text = getGivingLabel(donation, name)
    }

    /**
     * Joins the amount spannable from GivingUtils with the impact sentence into one CharSequence.
     */
    private fun getFullImpactLabelSppan(amount: Float, impactAmountColor: Int, impactLabelColor: Int): CharSequence {
        val amountSpannableValue = GivingUtils.getAnimationSpannable(
            context,
            amount,
            impactAmountColor,
            isOneTimeDonation
        )
        val fullImpactLabel = getGivingImpactLabel(amount, impactLabelColor)

        return TextUtils.concat(amountSpannableValue, fullImpactLabel)
    }

    /**
     * Uses the label stored for the exact amount; otherwise starts from the 250 label and takes
     * the first key larger than the amount in the map's iteration order. With keys 1, 5, 10, 250
     * in that order, an amount of 7 gets the label for 10; amounts past every key keep the 250
     * label.
     */
    private fun getGivingImpactLabel(amount: Float, color: Int): SpannableString {
        var labelTemp = GivingUtils.valuesLabels.get(amount)
        labelTemp = labelTemp?.replace("<BEACON_HOLDER_NAME>", profile.firstName)

        if (labelTemp == null) {
            labelTemp = GivingUtils.valuesLabels[250f]
            val values = GivingUtils.valuesLabels.keys
            for (value in values.toFloatArray()) {
                if (value > amount){
                    labelTemp = GivingUtils.valuesLabels[value]!!
                    break
                }
            }
            // This `!!` throws if no label was found, for example when 250 is missing and no key
            // exceeds the amount.
            labelTemp = labelTemp!!.replace("<BEACON_HOLDER_NAME>", profile.firstName)
        }

        // The font is loaded on every call.
        val typeface = Fonts.createTypeFace(context, "manrope-regular.otf")
        val spannableLabel = SpannableString(labelTemp)
        // Font and colour spans cover the whole label.
        spannableLabel.setSpan(
            CustomTypefaceSpan(typeface), 0, labelTemp!!.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        spannableLabel.setSpan(ForegroundColorSpan(color), 0, labelTemp.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        return spannableLabel
    }



    /**
     * Combines GivingUtils.displayAmount's formatting with the name into plain text, not a
     * spannable.
     */
    private fun getGivingLabel(amount: Float, profileName: String): String {
        return "Invest ${GivingUtils.displayAmount(amount)} into $profileName"
    }

    /**
     * Unwraps appcompat ContextThemeWrapper layers recursively until an AppCompatActivity is
     * found; any other context type yields null.
     */
    private fun getFragmentManager(context: Context): androidx.fragment.app.FragmentManager? {
        if (context is AppCompatActivity) return context.supportFragmentManager else if (context is ContextThemeWrapper) return getFragmentManager(
            context.baseContext
        )

        return null
    }

    /**
     * Zero rechecks the first button; because the custom button was checked to open the dialog,
     * this fires onCheckedChanged and restores the first fixed amount.
     */
    override fun customAmountEntered(amountToDonate: Float) {
        if (amountToDonate == 0F){
            donationRbtn0.isChecked = true
        }else {
            // Any non-zero amount is taken as is, with no range check here.
            setDonationTo(amountToDonate, animateTxtView)
        }
    }

    internal fun log(message: String?) {
    }
}
