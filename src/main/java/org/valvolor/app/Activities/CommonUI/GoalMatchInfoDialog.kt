package org.valvolor.app.Activities.CommonUI

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import org.valvolor.api.Models.BeaconHolder
import org.valvolor.app.R

/**
 * Bottom sheet explaining goal matching; the given profile's firstName is filled into the
 * description text.
 */
class GoalMatchInfoDialog() : BottomSheetDialogFragment() {

    // Kept in the arguments, so the sheet the system re-creates after rotation has it too.
    constructor(profile: BeaconHolder) : this() {
        arguments = Bundle().apply { putParcelable(PROFILE_PARAM, profile) }
    }

    val profile: BeaconHolder
        get() = requireArguments().getParcelable(PROFILE_PARAM)!!

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_goal_match_info_dialog, container, false)
    }

    /**
     * context!! requires the fragment to be attached; firstName is passed as the format argument
     * of goal_stake_info_desc.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // set dismiss button on click for dismissing dialog
        val dismissBtn = requireView().findViewById<Button>(R.id.goalMatchInfoDismissBtn);
        dismissBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dismiss();
            }
        })

        // set description from string resource
        requireView().findViewById<TextViewWithTypeface>(R.id.goalMatchInfoDescription).setText(
            context!!.getString(R.string.goal_stake_info_desc, profile.firstName)
        )
    }

    companion object {
        const val PROFILE_PARAM = "PROFILE_PARAM"
    }
}
