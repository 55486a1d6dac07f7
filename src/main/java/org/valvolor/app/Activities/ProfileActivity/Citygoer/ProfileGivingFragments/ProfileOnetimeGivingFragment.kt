/*
 * Shows a one-time giving screen for a beacon holder's profile, built on the ProfileGivingFragment
 * base. Each overridden getter looks up one view in this fragment's inflated layout, so none of
 * them can run before onCreateView has returned. newInstance packs the default amount, holder and
 * subscription into the arguments, and onCreate unpacks them before any view exists. onViewCreated
 * then fills in the walking-with title and a summary of the recurring subscription.
 */
package org.valvolor.app.Activities.ProfileActivity.Citygoer.ProfileGivingFragments

import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.UnderlineSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import androidx.core.content.ContextCompat

import org.valvolor.api.Models.BeaconHolder
import org.valvolor.api.Models.Payment
import org.valvolor.api.Models.PaymentSubscription
import org.valvolor.app.Activities.CommonUI.TextViewWithTypeface
import org.valvolor.app.R
import org.valvolor.utils.Fonts

private const val ARG_PARAM2 = "param2"
/**
 * Bundle key for the subscription parcel; newInstance writes under it and onCreate reads it back.
 */
private const val SUBSCRIPTION_PARAM = "SUBSCRIPTION_PARAM"

class ProfileOnetimeGivingFragment : ProfileGivingFragment() {
    lateinit var subscription: PaymentSubscription
    /**
     * Stays at -1 until onCreate copies in the default amount, which only happens when arguments
     * are present.
     */
    override var selectedDonation: Float = -1f
    override lateinit var profile: BeaconHolder

    override fun getImpactLabel(): TextView {
        return view!!.findViewById(R.id.oneTimeGivingAmountImpactLabel)
    }

    override fun getImpactLabelAnim(): TextView {
        return view!!.findViewById(R.id.oneTimeGivingAmountImpactLabelAnim)
    }

    override fun getRadioGroup(): RadioGroup {
        return view!!.findViewById(R.id.oneTimeDonationRadioGroup)
    }

    override fun getProfileWatermarkImage(): ImageView {
        return view!!.findViewById(R.id.onetimeGiveBHProfileImageWatermark)
    }

    override fun getAmountLabel(): TextView {
        return view!!.findViewById(R.id.oneTimeGivingAmountLabel)

    }

    override fun getGiveButton(): ImageButton {
        return view!!.findViewById(R.id.oneTimeGiveBtn)
    }

    /**
     * Holds the five one-time buttons in layout order, from Rbtn0 to Rbtn4.
     */
    override fun getRadioButtonArray(): Array<RadioButton> {
        return arrayOf(
            view!!.findViewById(R.id.oneTimeDonationRbtn0),
            view!!.findViewById(R.id.oneTimeDonationRbtn1),
            view!!.findViewById(R.id.oneTimeDonationRbtn2),
            view!!.findViewById(R.id.oneTimeDonationRbtn3),
            view!!.findViewById(R.id.oneTimeDonationRbtn4),
        )
    }

    /**
     * Keys each button by the matching donationRbtn id from org.valvolor.merchant.R, so code that
     * holds those ids can reach the button in this layout.
     */
    override fun getRadioButtonIdMap(): HashMap<Int, RadioButton> {
        return hashMapOf(
            org.valvolor.merchant.R.id.donationRbtn0 to view!!.findViewById<RadioButton>(R.id.oneTimeDonationRbtn0),
            org.valvolor.merchant.R.id.donationRbtn1 to view!!.findViewById<RadioButton>(R.id.oneTimeDonationRbtn1),
            org.valvolor.merchant.R.id.donationRbtn2 to view!!.findViewById<RadioButton>(R.id.oneTimeDonationRbtn2),
            org.valvolor.merchant.R.id.donationRbtn3 to view!!.findViewById<RadioButton>(R.id.oneTimeDonationRbtn3),
            org.valvolor.merchant.R.id.donationRbtn4 to view!!.findViewById<RadioButton>(R.id.oneTimeDonationRbtn4),
        )
    }

    override fun getImpactLabelColor(): Int {
        return ContextCompat.getColor(context!!, R.color.dark_blue)
    }

    override fun getImpactAmountColor(): Int {
        return ContextCompat.getColor(context!!, R.color.purple0)
    }

    override fun getImpactAmountAnimationColor(): Int {
        return ContextCompat.getColor(context!!, R.color.dark_blue)
    }

    companion object {
        @JvmStatic
        fun newInstance(defaultAmount: Float, holder: BeaconHolder, subscription: PaymentSubscription) =
            ProfileOnetimeGivingFragment().apply {
                arguments = Bundle().apply {
                    putFloat("DEFAULT_AMOUNT_PARAMS", defaultAmount)
                    putParcelable("HOLDER_PARAMS", holder)
                    putParcelable(SUBSCRIPTION_PARAM, subscription)
                }
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // If the key is absent, Bundle.getFloat returns 0f, so the amount becomes 0 rather
            // than staying at -1.
            selectedDonation = it.getFloat("DEFAULT_AMOUNT_PARAMS")
            // The `!!` throws when the holder or the subscription is missing, so the fragment has
            // to be built through newInstance.
            profile = it.getParcelable("HOLDER_PARAMS")!!
            subscription = it.getParcelable(SUBSCRIPTION_PARAM)!!
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_profile_onetime_giving, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        this.view!!.findViewById<TextViewWithTypeface>(R.id.profileWalkingWithTitle).text = getWalkingWithTitle()
        // Throws if the subscription has no amount; otherwise the amount is formatted by
        // Payment.getDisplayCurrency and inserted into the monthly label.
        this.view!!.findViewById<TextViewWithTypeface>(R.id.recurringGivingLabel).text = context!!.resources.getString(R.string.montly_giving_label, Payment.getDisplayCurrency(subscription.amount!!))
        this.view!!.findViewById<TextViewWithTypeface>(R.id.recurringGivingDescription).text = subscription.subscriptionDescription
        // Uses a safe call, so a tap does nothing when no listener is attached.
        this.view!!.findViewById<Button>(R.id.editSubscriptionBtn).setOnClickListener { listener?.openSubscriptionDetails() }
    }

    private fun getWalkingWithTitle(): SpannableString {
        val firstName = profile.firstName
        val value = context!!.resources.getString(R.string.you_re_walking_with, firstName)
        val span = SpannableString(value)
        // The underline runs from "walking" up to the space before the first name, and both
        // searches ignore case. For "You're walking with Ana" the start is 7 and " ana" sits at
        // 19, so "walking with" is underlined. The resource text has to contain both pieces,
        // because indexOf returns -1 when a piece is not found.
        span.setSpan(
            UnderlineSpan(),
            value.toLowerCase().indexOf("walking"),
            value.toLowerCase().indexOf(" "+firstName.toLowerCase()),
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        return span
    }

    override fun setupFonts() {
        super.setupFonts()
        // Keeps the base fonts and adds Manrope Regular to the edit-subscription button.
        Fonts.apply(context, view!!.findViewById<Button>(R.id.editSubscriptionBtn), "manrope-regular.otf")
    }

    /**
     * Fixed at true for this one-time variant.
     */
    override val isOneTimeDonation: Boolean get() {
        return true
    }

}
