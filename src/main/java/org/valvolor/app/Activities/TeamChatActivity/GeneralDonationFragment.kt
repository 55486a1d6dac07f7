/*
 * Shows a bottom-sheet donation picker for one BeaconHolder, built on
 * BottomSheetFragmentWithRadioButtons. newInstance puts the holder into the fragment's arguments,
 * onCreate reads it back, and onAttach finds the listener that receives the result. The overrides
 * give the base class the amounts, default, labels, image and button text. makePaymentRequest and
 * closeFragment pass the user's choice or a close request to that listener.
 */
package org.valvolor.app.Activities.TeamChatActivity

import android.content.Context
import android.os.Bundle
import org.valvolor.api.Models.BeaconHolder
import org.valvolor.app.Activities.CommonUI.NewsfeedBottomSheetFragments.BottomSheetFragmentWithRadioButtons
import org.valvolor.app.R

class GeneralDonationFragment : BottomSheetFragmentWithRadioButtons() {

    /**
     * Set only in onCreate from the arguments. It stays null when the fragment is created without
     * newInstance, and then the image link is null and the header uses the fallback name.
     */
    private var beaconHolder: BeaconHolder?=null

    companion object{

        const val BEACON_HOLDER_TAG="BEACON_HOLDER_TAG"

        /**
         * The holder goes into the arguments Bundle rather than a field, because Android restores
         * a fragment's arguments when it recreates the fragment.
         */
        fun newInstance(profile: BeaconHolder): GeneralDonationFragment {

            val fragment=GeneralDonationFragment()

            val bundle= Bundle()
            bundle.putParcelable(BEACON_HOLDER_TAG,profile)

            fragment.arguments=bundle

            return fragment
        }
    }


    interface GeneralDonationFragmentListener{
        fun submitGeneralDonation(amount:Float, beaconHolder: BeaconHolder)
        fun closeGeneralDonationFragment()
    }

    private var listener: GeneralDonationFragmentListener?=null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.apply {
            beaconHolder=getParcelable(BEACON_HOLDER_TAG)
        }

    }


    override fun onAttach(context: Context) {
        super.onAttach(context)

        // Checked in order: parent fragment, then activity, then context. A hosting fragment gets
        // the callbacks even if its activity also implements the interface. If none of them
        // implements it, attaching throws.
        listener= when{
            parentFragment is GeneralDonationFragmentListener -> parentFragment as GeneralDonationFragmentListener
            activity is GeneralDonationFragmentListener -> activity as GeneralDonationFragmentListener
            context is GeneralDonationFragmentListener -> context as GeneralDonationFragmentListener
            else -> throw RuntimeException("$context must implement GoalStakeFragmentListener")
        }

    }

    override fun getAmountList(): List<Float> {
        return listOf(5f, 10f, 40f, 100f)
    }

    override fun getImageLink(): String? {
        return beaconHolder?.mobilePhoto
    }

    override fun getTopLabel(): String {
        // The name is used when the holder or its firstName is null.
        val name=beaconHolder?.firstName ?: "Beacon Holder"
        return context!!.getString(R.string.general_donation_fragment_header,name)
    }

    /**
     * Nothing happens if either the listener or the holder is null, so no donation is submitted
     * without a recipient.
     */
    override fun makePaymentRequest(amount: Float) {
        listener?.let { dlg ->
            beaconHolder?.let { bh ->
                dlg.submitGeneralDonation(amount,bh)
            }
        }
    }

    override fun closeFragment() {
        listener?.closeGeneralDonationFragment()
    }

    override fun getButtonIconText(): String {
        return "hands-usd"
    }

    override fun getButtonLabel(): String {
        return "Donate"
    }

    /**
     * Matches the first value in getAmountList.
     */
    override fun getDefaultAmount(): Float {
        return 5f
    }

    override fun getSubLabel(): String {
        return ""
    }
}
