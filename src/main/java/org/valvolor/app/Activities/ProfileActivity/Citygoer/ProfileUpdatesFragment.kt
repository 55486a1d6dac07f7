/*
 * Shows a profile's updates section in one of two modes. When the profile is subscribed, it lists
 * up to three timeline items and offers a button that reveals the full timeline; otherwise it
 * hides the list and shows a swipe button whose label swaps to a randomly picked icebreaker
 * question. newInstance packs the profile, timeline and questions into the arguments Bundle, and
 * onCreate unpacks them. onViewCreated then applies fonts and picks the mode from the profile's
 * subscribed flag. The host context, captured in onAttach, becomes the item click listener handed
 * to the timeline adapter.
 */
package org.valvolor.app.Activities.ProfileActivity.Citygoer

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import java.util.Random
import org.valvolor.api.Models.BeaconHolder
import org.valvolor.api.Models.TimelineItem
import org.valvolor.app.Activities.ProfileActivity.Components.SwipeButton
import org.valvolor.app.R
import org.valvolor.utils.Fonts

/**
 * newInstance writes these keys and onCreate reads them, so both sides stay matched through these
 * constants.
 */
private const val PROFILE_PARAM = "PROFILE_PARAM"
private const val TIMELINE_PARAM = "TIMELINE_PARAM"
private const val BREAK_THE_ICE_QUESTIONS_PARAM = "BREAK_THE_ICE_PHRASES_PARAM"

/**
 * A simple [Fragment] subclass.
 * Activities that contain this fragment must implement the
 * [ProfileUpdatesFragment.OnUpdateInteractionListener] interface
 * to handle interaction events.
 * Use the [ProfileUpdatesFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class ProfileUpdatesFragment : Fragment(), SwipeButton.OnStateChangeListener {
    /**
     * These defaults are replaced in onCreate whenever arguments are set; without arguments the
     * view shows an empty BeaconHolder and an empty timeline.
     */
    private var profile: BeaconHolder = BeaconHolder()
    private var timeline: List<TimelineItem> = emptyList()
    private var listener: OnUpdateInteractionListener? = null
    private var breakTheIceQuestions: Array<String>? = null
    private var timeLineAdapter: ProfileTimelineAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // The `!!` makes the timeline and profile entries required once arguments exist, while
            // the questions array may be missing and stays null.
            timeline = it.getParcelableArrayList<TimelineItem>(TIMELINE_PARAM)!!
            breakTheIceQuestions = it.getStringArray(BREAK_THE_ICE_QUESTIONS_PARAM)
            profile =  it.getParcelable<BeaconHolder>(PROFILE_PARAM)!!
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_profile_updates, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupFont()
        // The subscribed flag alone decides whether the timeline list or the swipe button is
        // shown.
        displayUpdates(profile.getSubscribed())
    }

    fun setupFont() {
        val fontLabels = arrayOf<View>(
                requireView().findViewById(R.id.holderUpdatesLabelTitle),
                requireView().findViewById(R.id.holderUpdatesLabelTitleB)
        )
        Fonts.apply(context, fontLabels, "manrope-extrabold.otf")
    }

    /**
     * Every branch looks views up through requireView, so this must only run while the fragment's
     * view exists, from onViewCreated on.
     */
    fun displayUpdates(shouldDisplay: Boolean) {
        if (shouldDisplay) {
            requireView().findViewById<SwipeButton>(R.id.breakIceSwipeBtn).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.holderUpdatesLabelTitleB).text = getSppanedTitle(profile.getFirstName())
            requireView().findViewById<TextView>(R.id.holderUpdatesLabelTitle).visibility = View.VISIBLE
            requireView().findViewById<RecyclerView>(R.id.holderUpdatesList).visibility = View.VISIBLE
            requireView().findViewById<Button>(R.id.seeMoreBtn).visibility = View.VISIBLE

            // The click swaps the adapter's truncated list for the full timeline and hides the
            // button. Clicks can only arrive after timeLineAdapter is assigned a few lines below,
            // so the `!!` holds then.
            requireView().findViewById<Button>(R.id.seeMoreBtn).setOnClickListener {
                timeLineAdapter!!.timeline = timeline
                timeLineAdapter!!.notifyDataSetChanged()
                requireView().findViewById<Button>(R.id.seeMoreBtn).visibility = View.GONE
            }

            requireView().findViewById<RecyclerView>(R.id.holderUpdatesList).layoutManager = LinearLayoutManager(this.context)
            // The adapter starts with at most three items, and the `!!` requires the host to
            // implement OnUpdateInteractionListener before this branch runs.
            timeLineAdapter = ProfileTimelineAdapter(
                    getTruncatedTimeline(),
                    listener!!
            )
            requireView().findViewById<RecyclerView>(R.id.holderUpdatesList).adapter = timeLineAdapter
            requireView().findViewById<RecyclerView>(R.id.holderUpdatesList).adapter?.notifyDataSetChanged()
        } else {
            requireView().findViewById<SwipeButton>(R.id.breakIceSwipeBtn).visibility = View.VISIBLE
            requireView().findViewById<SwipeButton>(R.id.breakIceSwipeBtn).setText("Break The Ice")
            requireView().findViewById<SwipeButton>(R.id.breakIceSwipeBtn).setOnStateChangeListener(object : SwipeButton.OnStateChangeListener {
                // Swiping to active replaces the label with a random question, and returning to
                // inactive restores the default label.
                override fun stateChanged(active: Boolean) {
                    if(active) {
                        requireView().findViewById<SwipeButton>(R.id.breakIceSwipeBtn).text = getRandomQuestion()
                    } else {
                        requireView().findViewById<SwipeButton>(R.id.breakIceSwipeBtn).text = "Break The Ice"
                    }
                }

            })

            requireView().findViewById<TextView>(R.id.holderUpdatesLabelTitle).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.holderUpdatesLabelTitleB).visibility = View.GONE
            requireView().findViewById<RecyclerView>(R.id.holderUpdatesList).visibility = View.GONE
            requireView().findViewById<Button>(R.id.seeMoreBtn).visibility = View.GONE
        }
    }



    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host that does not implement the interface leaves listener null.
        if (context is OnUpdateInteractionListener) {
            listener = context
        }
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    /**
     * Prefixes the name with " from ", for example "Sam" gives " from Sam"; the result is a plain
     * String with no spans.
     */
    fun getSppanedTitle(profileName: String): String {
        return " from $profileName"
    }

    /**
     * A 5-item timeline gives its first three items, while a timeline of 3 or fewer items is
     * returned as the same list.
     */
    fun getTruncatedTimeline(): List<TimelineItem> {
        return if(timeline.size > 3) {
            listOf(timeline[0], timeline[1], timeline[2])
        } else timeline
    }

    /**
     * Implemented by the host to receive clicks on timeline items; the adapter receives the
     * instance.
     */
    interface OnUpdateInteractionListener {
        fun onUpdateItemClick(timelineItem: TimelineItem)
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param profile The [BeaconHolder] to show.
         * @param timeline The [List] of [TimelineItem] to show.
         * @param breakTheIceQuestions The questions to pick from to break the ice.
         * @return A new instance of fragment ProfileUpdatesFragment.
         */
        @JvmStatic
        fun newInstance(profile: BeaconHolder, timeline: ArrayList<TimelineItem>, breakTheIceQuestions: Array<String>): ProfileUpdatesFragment {
            return ProfileUpdatesFragment().apply {
                arguments = Bundle().apply {
                    putParcelable(PROFILE_PARAM, profile)
                    putParcelableArrayList(TIMELINE_PARAM, timeline)
                    putStringArray(BREAK_THE_ICE_QUESTIONS_PARAM, breakTheIceQuestions)
                }
            }
        }
    }

    /**
     * Whatever the active value, this sets the swipe button's label to a random question.
     */
    override fun stateChanged(active: Boolean) {
        requireView().findViewById<SwipeButton>(R.id.breakIceSwipeBtn).text = getRandomQuestion()
    }

    private fun getRandomQuestion(): String {
        // Random().nextInt(size) yields an index in [0, size), so the array must be non-null and
        // non-empty; nextInt(0) throws IllegalArgumentException.
        return breakTheIceQuestions!![Random().nextInt(breakTheIceQuestions!!.size)]
    }
}
