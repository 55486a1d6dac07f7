/*
 * Supplies the amounts, labels, photo and button text that feed the
 * BottomSheetFragmentWithRadioButtons base for a sheet offering money toward a need, and passes
 * the chosen amount on to a listener. newInstance packs a BeaconHolder and a Need into the
 * arguments bundle, and onCreate unpacks them. The fragment therefore has to be built through
 * newInstance before any override reads content or beaconHolder. onAttach picks the listener, and
 * makePaymentRequest and closeFragment just forward to it.
 */
package org.valvolor.app.Activities.CommonUI.NewsfeedBottomSheetFragments

import android.content.Context
import android.os.Bundle

import org.valvolor.api.Models.BeaconHolder
import org.valvolor.api.Models.Need
import org.valvolor.app.R

class MeetNeedFinanciallyFragment: BottomSheetFragmentWithRadioButtons() {
    private var listener: MeetNeedFinanciallyFragmentListener? = null
    private lateinit var content: Need
    private lateinit var beaconHolder: BeaconHolder

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // The !! throws if either key is absent, so a fragment created without newInstance's
            // bundle fails here.
            this.content = it.getParcelable<Need>(NEED_TAG)!!
            this.beaconHolder = it.getParcelable<BeaconHolder>(BEACON_HOLDER_TAG)!!
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // The listener is looked up in the parent fragment first, then the hosting activity, then
        // the context. If none of them implements the interface, attaching throws.
        listener = if (parentFragment != null && parentFragment is MeetNeedFinanciallyFragmentListener) {
            parentFragment as MeetNeedFinanciallyFragmentListener
        } else if (activity is MeetNeedFinanciallyFragmentListener) {
            activity as MeetNeedFinanciallyFragmentListener
        } else if (context is MeetNeedFinanciallyFragmentListener) {
            context
        } else {
            throw RuntimeException("$context must implement MeetNeedFinanciallyFragmentListener")
        }

    }

    override fun getDefaultAmount(): Float {
        // A null, zero or negative amount falls back to 5.0; otherwise the need's own amount is
        // preselected.
        return if (content.amount == null || content.amount!! <= 0) {
            DEFAULT_AMOUNT
        } else {
            content.amount!!
        }
    }

    override fun getAmountList(): List<Float> {
        // With no usable amount the fixed list 5, 10, 40, 100 is returned.
        if (content.amount == null || content.amount!! <= 0) {
            return DEFAULT_AMOUNT_LIST;
        }
        else {
            // Example: amount 30 gives 5, 10, 15, 30. Amount 15 gives 5, 10, 15, because 7.5 is
            // not above 10. Amount 8 gives only 5 and 10. Amount 10 also gives 5 and 10, because
            // the strict > checks keep 10 from being added twice.
            val amountOptionsList: MutableList<Float> = ArrayList<Float>()
            amountOptionsList.add(5.0F);
            amountOptionsList.add(10.0F);
            if (content.amount!! / 2 > 10F) {
                amountOptionsList.add(content.amount!!/2)
            }
            if (content.amount!! > 10F) {
                amountOptionsList.add(content.amount!!)
            }

            return amountOptionsList
        }
    }

    override fun getImageLink(): String? {
        return beaconHolder.mobilePhoto
    }

    override fun getTopLabel(): String {
        // context!! requires the fragment to be attached when the label is built.
        return context!!.getString(R.string.meet_need_bottom_sheet_dialog_header, beaconHolder.firstName)
    }

    override fun getSubLabel(): String {
        return context!!.getString(R.string.meet_need_bottom_sheet_dialog_descrption, beaconHolder.firstName, content.description)
    }

    override fun makePaymentRequest(amount: Float) {
        // Sends the amount together with the same BeaconHolder and Need received in the arguments.
        listener?.submitPaymentRequest(amount, beaconHolder, content)
    }

    override fun closeFragment() {
        listener?.closeMeetNeedFinanciallyFragment()
    }

    override fun getButtonLabel(): String {
        return "Help meet this need"
    }

    override fun getButtonIconText(): String {
        return "hand-heart"
    }

    /**
     * NEED_TAG and BEACON_HOLDER_TAG are public bundle keys, while the default amount and default
     * list stay private.
     */
    companion object {
        const val NEED_TAG = "NEED_TAG"
        const val BEACON_HOLDER_TAG = "BEACON_HOLDER_TAG"

        private const val DEFAULT_AMOUNT = 5.0F
        private val DEFAULT_AMOUNT_LIST: List<Float> = listOf(5.0F, 10.0F, 40.0F, 100.0F)

        /**
         * Use this factory method to create a new instance of this fragment
         *
         * @return A new instance of fragment MeetNeedFinanciallyFragment.
         */
        fun newInstance(profile: BeaconHolder, need: Need): MeetNeedFinanciallyFragment {
            return MeetNeedFinanciallyFragment().apply {
                arguments = Bundle().apply {
                    putParcelable(BEACON_HOLDER_TAG, profile)
                    putParcelable(NEED_TAG, need)
                }
            }
        }
    }

}
