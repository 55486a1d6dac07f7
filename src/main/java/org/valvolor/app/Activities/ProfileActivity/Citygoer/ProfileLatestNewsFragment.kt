/*
 * Shows a profile's latest-news tab: skill tags, the date of the most recent team message, and two
 * lists of goal actions and needs. Both lists come from LiveData on the view model of the host
 * ProfileActivity. The fragment must be created through newInstance so onCreate finds the profile
 * and skills in its arguments. onAttach requires the host to implement both item listeners, which
 * are later passed to the list adapters. Each emission rebuilds the matching adapter, shows or
 * hides that section and stores the list in a public field.
 */
package org.valvolor.app.Activities.ProfileActivity.Citygoer

import android.content.Context
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import java.text.SimpleDateFormat
import java.util.Collections

import org.valvolor.api.Models.BeaconHolder
import org.valvolor.api.Models.GoalAction
import org.valvolor.api.Models.Need
import org.valvolor.api.Models.Skill
import org.valvolor.api.Models.TeamMessage
import org.valvolor.app.Activities.AppNavigator
import org.valvolor.app.Activities.CommonUI.CustomTypefaceSpan
import org.valvolor.app.Activities.CommonUI.IconTextView
import org.valvolor.app.Activities.CommonUI.SkillTags.TagGroup
import org.valvolor.app.R
import org.valvolor.utils.Fonts

/**
 * Argument keys written by newInstance and read back in onCreate; both sides must use the same
 * constants.
 */
private const val PROFILE_PARAM = "PROFILE_PARAM"
private const val SESSION_PARAM = "SESSION_PARAM"
private const val PRESENTER_PARAM = "PRESENTER_PARAM"
private const val SKILL_LIST_PARAM = "SKILL_LIST_PARAM"

class ProfileLatestNewsFragment : Fragment() {
    private lateinit var viewModel: ProfileViewModel
    private var profile: BeaconHolder? = null
    private var sessionToken: String? = null
    private var skillList: ArrayList<Skill>?= null

    private var latestNewsAdapter: ProfileLatestNewsAdapter? = null
    private var needsAdapter: ProfileNeedsAdapter? = null
    private var listener: LatestNewsItemListener? = null
    private var itemHolderListener: ProfileNeedsItemHolder.ProfileNeedsItemHolderListener? = null
    /**
     * Hold the last lists delivered by the view model observers, and stay null until the first
     * emission.
     */
    var goalActions: ArrayList<GoalAction>?=null
    var needs: List<Need>?=null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null) {
            profile = requireArguments().getParcelable(PROFILE_PARAM)
            sessionToken = requireArguments().getString(SESSION_PARAM)
            skillList =  requireArguments().getParcelableArrayList(SKILL_LIST_PARAM)
        }
        // The view model comes from the host ProfileActivity, so hosting this fragment in any
        // other activity fails this cast.
        viewModel = (activity as ProfileActivity).getViewModel()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_profile_latest_news, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // displayGoals runs before the list is stored and may reorder that same list, so
        // goalActions holds the reordered order.
        viewModel.activeActions.observe(viewLifecycleOwner, Observer{
            listActions ->
            displayGoals(listActions)
            goalActions = listActions
        })

        viewModel.activeNeeds.observe(viewLifecycleOwner, Observer{
                listNeeds ->
            displayNeeds(listNeeds)
            needs = listNeeds
        })

        setupFont()
        setStatusAnswer()

        // skillList is only set from SKILL_LIST_PARAM, so newInstance must have supplied it. With
        // no skills the whole about/skills block is hidden instead of showing an empty tag group.
        if (skillList!!.isNotEmpty()){
            requireView().findViewById<TagGroup>(R.id.skillsTagsGroupNews).setTags(skillList)
        }else{
            requireView().findViewById<TagGroup>(R.id.skillsTagsGroupNews).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.aboutLabelNews).visibility = View.GONE
            requireView().findViewById<IconTextView>(R.id.skillsTagsGroupIconNews).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.aboutLabelLayoutNews).visibility = View.GONE
        }


        // A null message means nothing has been sent yet. Otherwise the date is shown as
        // month/day/year with a "(Latest)" suffix, using the device's default locale and time
        // zone.
        viewModel.lastMessageSent.observe(viewLifecycleOwner, object : Observer<TeamMessage?> {
            override fun onChanged(lastMessage: TeamMessage?) {
                if (lastMessage != null) {
                    val lastUpdateDate = SimpleDateFormat("MM/dd/yyyy").format(lastMessage.date)

                    requireView().findViewById<TextView>(R.id.recentDateTv).text = "$lastUpdateDate (Latest)"

                } else {
                    requireView().findViewById<TextView>(R.id.recentDateTv).text = "No Updates"
                }
            }
        })

        requireView().findViewById<ConstraintLayout>(R.id.fullUpdateContainer).setOnClickListener(object: View.OnClickListener {
            override fun onClick(view: View?) {
                AppNavigator.getInstance().goToTeamChatActivity(context, profile)
            }
        })

        setupFont()
    }

    /**
     * The host must implement both listener interfaces, or attaching fails with a
     * RuntimeException. Both are captured here before the display methods hand them to adapters.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is LatestNewsItemListener) {
            listener = context
        } else {
            throw RuntimeException("$context must implement LatestNewsListener")
        }

        if (context is ProfileNeedsItemHolder.ProfileNeedsItemHolderListener) {
            itemHolderListener = context
        } else {
            throw RuntimeException("$context must implement ProfileNeedsItemHolderListener")
        }
    }

    /**
     * Once listener is null the info button's safe call does nothing.
     */
    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    /**
     * The characters before index 10 get manrope-regular and those from index 11 to the end get
     * manrope-extrabold. The names fontRegular and fontBold hold the opposite files, so go by the
     * file strings. Uses requireView, so the view must already exist.
     */
    fun setStatusAnswer(){
        val statusAns = SpannableString("Changes: No -> Yes")
        val fontRegular = Fonts.createTypeFace(context, "manrope-extrabold.otf")
        val fontBold = Fonts.createTypeFace(context, "manrope-regular.otf")
        val customTypfaceRegular = CustomTypefaceSpan(fontBold)
        val customTypfaceRBold = CustomTypefaceSpan(fontRegular)
        statusAns.setSpan(customTypfaceRegular, 0, 10, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        statusAns.setSpan(customTypfaceRBold, 11, statusAns.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        requireView().findViewById<TextView>(R.id.statusAnsTv).text  = statusAns
    }

    /**
     * Groups the tab's text views by weight and applies one Manrope file per group through
     * Fonts.apply. Every lookup uses requireView, so this must run after onCreateView, as it does
     * from onViewCreated.
     */
    fun setupFont(){
        val extraBold = arrayOf<TextView>(
                requireView().findViewById<TextView>(R.id.needsAndGoalsNews),
                requireView().findViewById<TextView>(R.id.fullLifeUpdatesTv)
        )

        val medium = arrayOf<TextView>(
                requireView().findViewById<TextView>(R.id.statusUpdateTv),
                requireView().findViewById<TextView>(R.id.statusQueTv),
                requireView().findViewById<TextView>(R.id.goalsTv),
                requireView().findViewById<TextView>(R.id.currentNeedsTv)
        )

        val reg = arrayOf<TextView>(
                requireView().findViewById<TextView>(R.id.statusDescTv),
                requireView().findViewById<TextView>(R.id.recentDateTv)
        )

        val about = arrayOf<TextView>(
                requireView().findViewById<TextView>(R.id.aboutLabelNews)
        )
        Fonts.apply(context, reg, "manrope-regular.otf")
        Fonts.apply(context, medium, "manrope-medium.otf")
        Fonts.apply(context, extraBold, "manrope-extrabold.otf")
        Fonts.apply(context, about, "manrope-medium.otf")
    }

    /**
     * Shows or hides the goals section for the latest emission, building a fresh adapter each time
     * instead of updating the old one.
     */
    private fun displayGoals(activeActions: List<GoalAction>) {
        if(activeActions.isNotEmpty()){
            // get the reference of RecyclerView
            val recyclerView = requireView().findViewById<RecyclerView>(R.id.noRewardedGoalRecyclerView)
            recyclerView.visibility = View.VISIBLE
            requireView().findViewById<ConstraintLayout>(R.id.goalsTitle).visibility = View.VISIBLE
            // set a LinearLayoutManager with default vertical orientation
            recyclerView.layoutManager = LinearLayoutManager(context)

            // Moves matchable actions to the front by swapping each into index 0, which reorders
            // the emitted list in place. With [A, B*, C*], where * marks matchable, B gives [B, A,
            // C] and then C gives [C, A, B], so the last matchable ends up first. indexOf matches
            // by equals and picks the first equal element.
            activeActions.forEach { action ->
                if(action.isMatchable) {
                    Collections.swap(
                        activeActions,
                        0,
                        activeActions.indexOf(action)
                    )
                }
            }

            // context and profile are force-unwrapped, so this needs the fragment attached and
            // PROFILE_PARAM set.
            latestNewsAdapter = ProfileLatestNewsAdapter(
                activeActions,
                this.context!!,
                profile!!,
                listener,
                viewModel
            )

            // Setting the Adapter with the recyclerView
            val recyclerViewG = requireView().findViewById<RecyclerView>(R.id.noRewardedGoalRecyclerView)
            recyclerViewG.adapter = latestNewsAdapter
            recyclerViewG.adapter?.notifyDataSetChanged()
        }else{
            requireView().findViewById<RecyclerView>(R.id.noRewardedGoalRecyclerView).visibility = View.GONE
            requireView().findViewById<ConstraintLayout>(R.id.goalsTitle).visibility = View.GONE

        }
        // The info button is wired on every emission, empty or not, and forwards to the host
        // through listener.
        requireView().findViewById<ImageView>(R.id.infoBtnTv).setOnClickListener(object: View.OnClickListener {
            override fun onClick(view: View?) {
                listener?.onInfoBtnClicked()
            }
        })
    }

    /**
     * Follows the same show-or-hide pattern for needs, without reordering. The needs adapter gets
     * itemHolderListener instead of the goal listener.
     */
    private fun displayNeeds(activeNeeds: List<Need>){
        if (activeNeeds.isNotEmpty()){
            // get the reference of RecyclerView
            val recyclerView = requireView().findViewById<RecyclerView>(R.id.needsRecyclerView)
            recyclerView.visibility = View.VISIBLE
            requireView().findViewById<RelativeLayout>(R.id.needsTitle).visibility = View.VISIBLE
            // set a LinearLayoutManager with default vertical orientation
            recyclerView.layoutManager = LinearLayoutManager(context)
            needsAdapter = ProfileNeedsAdapter(
                activeNeeds,
                context,
                profile!!,
                itemHolderListener
            )

            // Setting the Adapter with the recyclerView
            val recyclerViewN = requireView().findViewById<RecyclerView>(R.id.needsRecyclerView)
            recyclerViewN.adapter = needsAdapter
            recyclerViewN.adapter?.notifyDataSetChanged()
        }else{
            requireView().findViewById<RecyclerView>(R.id.needsRecyclerView).visibility = View.GONE
            requireView().findViewById<RelativeLayout>(R.id.needsTitle).visibility = View.GONE
        }
    }

    /**
     * Implemented by the host activity, as checked in onAttach. The adapter passes it to every
     * goal row holder, and the info button calls onInfoBtnClicked.
     */
    interface LatestNewsItemListener {
        fun onInfoBtnClicked()
        fun onGoalStakeBtnClicked(profileOwner: BeaconHolder, goalAction: GoalAction)
    }

    companion object {
        /**
         * Creates the fragment with its arguments. The arguments bundle is kept when the fragment
         * is recreated, so onCreate can read the values again.
         */
        @JvmStatic
        fun newInstance(profile: BeaconHolder, sessionToken:String, skills:ArrayList<Skill>) =
                ProfileLatestNewsFragment().apply {
                    arguments = Bundle().apply {
                        putParcelable(PROFILE_PARAM, profile)
                        putString(SESSION_PARAM, sessionToken)
                        putParcelableArrayList(SKILL_LIST_PARAM, skills)
                    }
                }
    }
}
