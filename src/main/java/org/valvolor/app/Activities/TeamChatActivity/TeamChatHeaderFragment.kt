/*
 * Renders the top of a team chat: a follower count with an optional arrow to the team page, and an
 * organization row with a logo, a name and an info button. newInstance packs the team and the
 * arrow flag into the arguments. onCreate reads them back, and onAttach takes the host as the
 * listener. onViewCreated then fills both sections, and every tap is passed to the host listener.
 */
package org.valvolor.app.Activities.TeamChatActivity

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import kotlinx.android.synthetic.main.fragment_team_chats_header.*
import org.valvolor.api.Models.HolderTeam
import org.valvolor.api.Models.Organization
import org.valvolor.app.R

class TeamChatHeaderFragment : Fragment() {

    private lateinit var team: HolderTeam
    private lateinit var listener: TeamChatHeaderFragmentListener
    private var shouldShowArrowButton = false

    companion object {
        const val HOLDER_TEAM_TAG = "HOLDER_TEAM_TAG"
        const val SHOULD_SHOW_ARROW_BUTTON_TAG = "SHOULD_SHOW_ARROW_BUTTON"
        fun newInstance(holderTeam: HolderTeam, shouldShowArrowButton: Boolean): TeamChatHeaderFragment {
            val fragment = TeamChatHeaderFragment()
            val args = Bundle()
            args.putParcelable(HOLDER_TEAM_TAG, holderTeam)
            args.putBoolean(SHOULD_SHOW_ARROW_BUTTON_TAG, shouldShowArrowButton)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_team_chats_header, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both reads use !!, so a fragment built without newInstance's arguments throws here.
        team = arguments?.getParcelable(HOLDER_TEAM_TAG)!!
        shouldShowArrowButton = arguments?.getBoolean(SHOULD_SHOW_ARROW_BUTTON_TAG)!!
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host context must implement TeamChatHeaderFragmentListener, or attaching throws
        // ClassCastException.
        listener = context as TeamChatHeaderFragmentListener
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Both display methods use the synthetic view properties, so they can only run once the
        // view exists; team and listener are already set by onCreate and onAttach.
        displayTeam()
        displayOrganization()

    }

    fun displayOrganization() {
        // The condition is true when organization is null (null != false) or when isHidden is
        // true, so the row shows only for a present organization whose isHidden is false.
        if (team.organization?.isHidden != false)
        { // org is null oder is hidden
            organizationGroup.visibility = View.GONE
            return
        }
        organizationGroup.visibility = View.VISIBLE

        Glide.with(context!!).load(team.organization?.logo).into(orgLogoImg)
        organizationTitleTv.text = getOrganizationAndLeaderSpannable()
        organizationInfarrow.setFontWeight(2)
        organizationInfBtn.setOnClickListener {
            // Both uses of !! rely on the early return above, since the row is clickable only for
            // a non-null organization.
            listener.openOrgDialog(team.organization!!, team.organization!!.isHidden)
        }
    }

    fun displayTeam() {
        teamFollowersIcon.setFontWeight(1)
        // memberCount is passed twice: once to pick the plural form and once as the format
        // argument, so 1 selects the singular string filled with "1".
        teamFollowersFollowCount.text =
            context!!.resources.getQuantityString(R.plurals.profile_org_and_team_fragment_follower_count_label, team.memberCount,team.memberCount)

        if (shouldShowArrowButton) {
            teamFollowersArrow.visibility = View.VISIBLE
            teamFollowersArrow.setOnClickListener {
                listener.openTeamPage(team)
            }
        }
        else {
            teamFollowersArrow.visibility = View.GONE
        }
    }

    private fun getOrganizationAndLeaderSpannable(): String {
        // Falls back to the literal "Organization" when the organization or its name is null.
        var organizationAndLeaderString = team.organization?.name ?: "Organization"
        return organizationAndLeaderString
    }

    interface TeamChatHeaderFragmentListener {
        fun openOrgDialog(organization: Organization, isHidden: Boolean = false)
        fun openTeamPage(team: HolderTeam)
    }
}
