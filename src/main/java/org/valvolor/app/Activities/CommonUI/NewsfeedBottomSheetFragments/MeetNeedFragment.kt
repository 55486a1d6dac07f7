/*
 * Shows a bottom sheet dialog with a beacon holder's photo and text about a need, plus close,
 * financial-support and send-message actions. newInstance stores both models in the arguments, and
 * onCreate reads them as nullable, so missing values fall back to placeholder text. onCreateView
 * inflates the layout and sets the window animation. onActivityCreated fills the labels and wires
 * the click handlers once the view exists. Every action is forwarded to the
 * MeetNeedFragmentListener found in onAttach.
 */
package org.valvolor.app.Activities.CommonUI.NewsfeedBottomSheetFragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import com.bumptech.glide.Glide
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

import de.hdodenhof.circleimageview.CircleImageView

import org.valvolor.api.Models.BeaconHolder
import org.valvolor.api.Models.Need
import org.valvolor.app.Activities.CommonUI.TextViewWithTypeface
import org.valvolor.app.R

class MeetNeedFragment: BottomSheetDialogFragment() {
    private var listener: MeetNeedFragmentListener? = null
    private var need: Need? = null
    private var beaconHolder: BeaconHolder? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            need = it.getParcelable<Need>(NEED_TAG)
            beaconHolder = it.getParcelable<BeaconHolder>(BEACON_HOLDER_TAG)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        val view = inflater.inflate(R.layout.fragment_meet_this_need, container, false)
        // Needs the dialog and its window to exist by the time the view is inflated; either !!
        // throws otherwise.
        dialog!!.window!!.attributes.windowAnimations = R.style.DialogThemeWithAnimation
        return view
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The labels are set here rather than in onCreateView because requireView only returns a
        // view after onCreateView has finished.
        setNeedLabels(this.beaconHolder, this.need)

        val fragmentCloseButton: TextViewWithTypeface = requireView().findViewById(R.id.fragmentCloseButton)
        fragmentCloseButton.setOnClickListener {
            listener?.closeMeetNeedFragment()
        }

        val supportPersonFinancially = requireView().findViewById<LinearLayout>(R.id.meetNeedFragmentFinancially)
        supportPersonFinancially.setOnClickListener {
            openMeetNeedFinanciallyFragment()
        }

        val sendMessage = requireView().findViewById<LinearLayout>(R.id.meetNeedFragmentSendMessage)
        sendMessage.setOnClickListener {
            openSendMessagePage()
        }
    }


    override fun onAttach(context: Context) {
        super.onAttach(context)

        // Same lookup order as the financial sheet: parent fragment, then activity, then context,
        // else throw.
        listener = if (parentFragment != null && parentFragment is MeetNeedFragmentListener) {
            parentFragment as MeetNeedFragmentListener
        } else if (activity is MeetNeedFragmentListener) {
            activity as MeetNeedFragmentListener
        } else if (context is MeetNeedFragmentListener) {
            context
        } else {
            throw RuntimeException("$context must implement MeetNeedFragmentListener")
        }

    }

    private fun setNeedLabels(profile: BeaconHolder?, need: Need?) {

        // The photo is only loaded when a profile exists; a failed load shows the placeholder
        // drawable.
        if (profile != null) {
            Glide
                .with(this.context!!)
                    .load(profile.mobilePhoto)
                    .error(R.drawable.bh_placeholder_profile)
                .into(requireView().findViewById<CircleImageView>(R.id.fragmentProfileImage))
        }

        // A missing profile or first name reads as "Beacon Holder", and a missing description
        // reads as "need". For example, with no need, the support text is built from the name and
        // the word "need".
        val name = profile?.firstName ?: "Beacon Holder"

        val fragmentTopLabel: TextViewWithTypeface = requireView().findViewById(R.id.fragmentTopLabel)
        fragmentTopLabel.text = this.context!!.getString(R.string.meet_need_bottom_sheet_dialog_header, name)

        val meetNeedSupportDescription: TextViewWithTypeface = requireView().findViewById(R.id.meetNeedFragmentSupportDescription)
        val description = need?.description ?: "need"
        meetNeedSupportDescription.text =  this.context!!.getString(R.string.meet_need_bottom_sheet_dialog_support_description, name, description)

        val sendMessageLabel: TextViewWithTypeface = requireView().findViewById(R.id.meetNeedFragmentSendMessageLabel)
        sendMessageLabel.text = this.context!!.getString(R.string.meet_need_bottom_sheet_dialog_send_message, name)
    }

    private fun openMeetNeedFinanciallyFragment() {
        // Does nothing unless the listener and both models are present.
        if(listener != null && beaconHolder != null && need != null) {
            listener?.openMeetNeedFinanciallyFragment(beaconHolder!!, need!!)
        }
    }

    private fun openSendMessagePage() {
        if (listener != null && beaconHolder != null) {
            // Asks the host to open messaging first and then to close this sheet.
            listener?.messageBeaconHolder(beaconHolder!!, need!!)
            listener?.closeMeetNeedFragment()
        }
    }

    /**
     * Uses the same style that onCreateView assigns as the window animation.
     */
    override fun getTheme(): Int {
        return R.style.DialogThemeWithAnimation
    }

    companion object {
        /**
         * Private keys with the same string values as the public ones in
         * MeetNeedFinanciallyFragment.
         */
        private const val NEED_TAG = "NEED_TAG"
        private const val BEACON_HOLDER_TAG = "BEACON_HOLDER_TAG"


        /**
         * Use this factory method to create a new instance of this fragment
         *
         * @return A new instance of fragment MeetNeedFragment.
         */
        fun newInstance(profile: BeaconHolder, need: Need): MeetNeedFragment {
            return MeetNeedFragment().apply {
                arguments = Bundle().apply {
                    putParcelable(BEACON_HOLDER_TAG, profile)
                    putParcelable(NEED_TAG, need)
                }
            }
        }
    }

}
