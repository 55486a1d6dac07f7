/*
 * Shows the recurring-giving screen for one holder and hands its views, colours and holder name to
 * ProfileGivingFragment through the overridden getters. The fragment should be built with
 * newInstance, which stores the starting amount and the holder in the arguments that onCreate
 * reads back. After the view is created, it fills the followers label and registers itself with
 * the swipe title. Each swipe reports a GiftType, which is saved in giftType before
 * updateBasedOnState is called, so isOneTimeDonation reflects the new choice.
 */
package org.valvolor.app.Activities.ProfileActivity.Citygoer.ProfileGivingFragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import androidx.core.content.ContextCompat

import kotlinx.android.synthetic.main.fragment_recurring_giving.*

import org.valvolor.api.Models.BeaconHolder
import org.valvolor.app.Activities.CommonUI.SpendingPromiseBottomSheetDialog
import org.valvolor.app.Activities.ProfileActivity.Components.SwipeTitle.GiftType
import org.valvolor.app.Activities.ProfileActivity.Components.SwipeTitle.SwipeTitleListener
import org.valvolor.app.R

/**
 * Acting as its own SwipeTitleListener lets swipes on profileSwipeTitle switch the gift type in
 * place.
 */
class ProfileRecurringGivingFragment : ProfileGivingFragment(), SwipeTitleListener {

    /**
     * Stays at -1f only when the fragment has no arguments; if arguments exist but lack the amount
     * key, Bundle.getFloat yields 0f instead.
     */
    override var selectedDonation:Float = -1f

    /**
     * Set only in onCreate from the arguments, so reading it when no arguments were supplied
     * throws UninitializedPropertyAccessException.
     */
    override lateinit var profile: BeaconHolder


    /**
     * Starts as one-time, so isOneTimeDonation is true until the title is swiped to monthly.
     */
    private var giftType: GiftType = GiftType.ONE_TIME_GIFT_SELECTED

    override val isOneTimeDonation: Boolean get() {
        return giftType == GiftType.ONE_TIME_GIFT_SELECTED
    }

    override fun getImpactLabel(): TextView { return givingAmountImpactLabel}
    override fun getImpactLabelAnim(): TextView {return  givingAmountImpactLabelAnim}
    override fun getGiveButton(): ImageButton { return giveBtn}
    override fun getAmountLabel(): TextView{ return givingAmountLabel}
    override fun getRadioGroup(): RadioGroup { return donationRadioGroup }
    /**
     * The watermark belongs to the swipe title's layout, so it is looked up inside that view
     * rather than through a synthetic property.
     */
    override fun getProfileWatermarkImage(): ImageView{ return profileSwipeTitle.findViewById(R.id.giveBHProfileImageWatermark) as ImageView}
    override fun getRadioButtonArray(): Array<RadioButton> {
        return arrayOf(donationRbtn0, donationRbtn1, donationRbtn2, donationRbtn3, donationRbtn4)}

    // The map keys come from the merchant module's R class
    override fun getRadioButtonIdMap(): HashMap<Int, RadioButton> {
        return hashMapOf(org.valvolor.merchant.R.id.donationRbtn0 to donationRbtn0, org.valvolor.merchant.R.id.donationRbtn1 to donationRbtn1, org.valvolor.merchant.R.id.donationRbtn2 to donationRbtn2, org.valvolor.merchant.R.id.donationRbtn3 to donationRbtn3, org.valvolor.merchant.R.id.donationRbtn4 to donationRbtn4)
    }

    /**
     * The three colour getters use context!!, so they must be called only while the fragment is
     * attached.
     */
    override fun getImpactLabelColor(): Int { return ContextCompat.getColor(context!!, R.color.white) }
    override fun getImpactAmountColor(): Int { return ContextCompat.getColor(context!!, R.color.purple0) }
    override fun getImpactAmountAnimationColor(): Int { return ContextCompat.getColor(context!!, R.color.white) }

    companion object {
        /**
         * Use this rather than the constructor so the amount and holder outlive fragment
         * re-creation in the arguments bundle.
         */
        fun newInstance(defaultAmount : Float, holder: BeaconHolder): ProfileRecurringGivingFragment{
            val fragment = ProfileRecurringGivingFragment()
            val bundle = Bundle()
            bundle.putFloat("DEFAULT_AMOUNT_PARAMS", defaultAmount)
            bundle.putParcelable("HOLDER_PARAMS", holder)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            selectedDonation = it.getFloat("DEFAULT_AMOUNT_PARAMS")
            // The !! makes a missing holder fail here with a NullPointerException rather than
            // later in onViewCreated.
            profile = it.getParcelable<BeaconHolder>("HOLDER_PARAMS")!!
        }
    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_recurring_giving, container, false)
    }


     override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        updateFollowersLabel(profile.totalFollowers, profile.firstName)
        profileSwipeTitle.setSwipeTitleListener(this)
        // Passing false sets the swipe title's starting state once the listener is in place.
        profileSwipeTitle.updateState(false)
    }

    private fun updateFollowersLabel(totalFollowers: Int, profileName:String) {
        // INVISIBLE rather than GONE keeps the label's space in the layout. For example,
        // totalFollowers 3 gives "3 Others walking with ", then the first name and a trailing
        // space.
        if(totalFollowers == 0) {
            followersLabelTxt.visibility = View.INVISIBLE;
        } else {
            followersLabelTxt.visibility = View.VISIBLE;
            followersLabelTxt.text = "${totalFollowers} Others walking with ${profileName} ";
        }
    }

    override fun onTitleChanged(giftType: GiftType) {
        when (giftType) {
            GiftType.ONE_TIME_GIFT_SELECTED -> changeToOneTimeGiving()
            GiftType.MONTHLY_GIFT_SELECTED  -> changeToMonthlyDonation()
            else -> {}
        }
    }

    private fun changeToOneTimeGiving() {
        giftType = GiftType.ONE_TIME_GIFT_SELECTED
        // Both change methods set giftType first, because updateBasedOnState may read
        // isOneTimeDonation.
        updateBasedOnState()
    }

    private fun changeToMonthlyDonation(){
        giftType = GiftType.MONTHLY_GIFT_SELECTED
        updateBasedOnState()
    }

    override fun getBeaconHolderName(): String {
        return profile.firstName
    }

    override fun spendingPromiseBtnClicked() {
        val bottomSheetDialog = SpendingPromiseBottomSheetDialog.newInstance()
        // fragmentManager!! requires the fragment to be attached when the button is clicked.
        bottomSheetDialog.show(fragmentManager!!, "SPENDING_PROMISE_DIALOG")
    }

}
