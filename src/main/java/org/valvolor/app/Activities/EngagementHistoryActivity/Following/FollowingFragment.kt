/*
 * Shows the holders the user follows in a vertical list and passes row actions on to the hosting
 * activity. onCreateView builds the adapter with null, so the list opens with only a header and a
 * loading element. onActivityCreated then gets the view model from the activity and starts
 * observing holdersFollowing. The hosting activity must implement FollowingFragmentListener. The
 * listener and view model are set only in onActivityCreated, so the callbacks below depend on that
 * call having run first.
 */
package org.valvolor.app.Activities.EngagementHistoryActivity.Following

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import org.valvolor.api.Models.BeaconHolder
import org.valvolor.api.Models.FollowedHolder
import org.valvolor.app.Activities.EngagementHistoryActivity.EngagementHistoryViewModel
import org.valvolor.app.R

class FollowingFragment : Fragment(), FollowingViewHolder.FollowingViewHolderListener {
    lateinit var recyclerView: RecyclerView
    lateinit var adapter: FollowingAdapter
    lateinit var listener: FollowingFragmentListener
    lateinit var viewModel: EngagementHistoryViewModel

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_engagement_history_following_layout, container, false)
        recyclerView = view.findViewById(R.id.engagement_following_recycler_view)

        adapter = FollowingAdapter(null, this)
        recyclerView.adapter = adapter

        val layoutManager = LinearLayoutManager(view.context)
        layoutManager.orientation = RecyclerView.VERTICAL
        recyclerView.layoutManager = layoutManager

        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The cast throws if the hosting activity does not implement FollowingFragmentListener.
        listener = activity as FollowingFragmentListener
        viewModel = listener.getViewModel()

        viewModel.holdersFollowing.observe(viewLifecycleOwner, object : Observer<List<FollowedHolder>> {
            override fun onChanged(followedHolders: List<FollowedHolder>) {
                val isLoadingCompleted = viewModel.isLoadingCompleted("FOLLOWING_UPDATES")
                // An empty list that arrives before the FOLLOWING_UPDATES load finishes is
                // ignored, so the loading element stays. Once loading is completed, even an empty
                // list replaces it.
                if (followedHolders.isNotEmpty() || isLoadingCompleted) {
                    adapter.setFollowedHolders(followedHolders)
                    // setFollowedHolders does not notify, so the whole list is redrawn here.
                    adapter.notifyDataSetChanged()
                }
            }
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Detaches the observers registered against the view lifecycle owner that is being torn
        // down.
        viewModel.holdersFollowing.removeObservers(viewLifecycleOwner)
    }

    override fun getCurrentUserId(): Int =
        viewModel.userSessionData.userId

    override fun getDefaultGiveAmount(): String =
        listener.getDefaultGiveAmount()

    override fun onOpenProfileClick(beaconHolder: BeaconHolder) {
        listener.openProfileFragment(beaconHolder)
    }

    override fun onSendMessageClick(beaconHolder: BeaconHolder) {
        listener.openSendMessageFragment(beaconHolder)
    }

    override fun onDonateLabelClick(beaconHolder: BeaconHolder) {
        listener.openGivingFragment(beaconHolder)
    }

    interface FollowingFragmentListener {
        fun openProfileFragment(beaconHolder: BeaconHolder)
        fun openSendMessageFragment(beaconHolder: BeaconHolder)
        fun openGivingFragment(beaconHolder: BeaconHolder)
        fun getDefaultGiveAmount(): String
        fun getViewModel(): EngagementHistoryViewModel
    }
}
