/*
 * Shows the nearby-sightings list inside the engagement history screen and forwards row clicks to
 * the hosting activity. onCreateView builds the RecyclerView with an adapter started from null, so
 * a loading row shows at once. onActivityCreated then reaches the activity, which must implement
 * NearbyNotificationsFragmentListener, takes the shared view model from it and observes its
 * sightings. Each accepted update replaces the adapter's rows and redraws the list.
 */
package org.valvolor.app.Activities.EngagementHistoryActivity.NearbyNotifications

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import org.valvolor.api.Models.BeaconHolder
import org.valvolor.app.Activities.EngagementHistoryActivity.EngagementHistoryViewModel
import org.valvolor.app.Activities.EngagementHistoryActivity.NearbyNotifications.NearbyNotificationsViewHolder.NearbyNotificationsViewHolderListener
import org.valvolor.app.R

class NearbyNotificationsFragment : Fragment(), NearbyNotificationsViewHolderListener {

    lateinit var recyclerView: RecyclerView
    lateinit var adapter: NearbyNotificationsAdapter
    lateinit var listener: NearbyNotificationsFragmentListener
    lateinit var viewModel: EngagementHistoryViewModel

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_engagement_history_nearby_notifications_layout, container, false)
        recyclerView = view.findViewById(R.id.nearby_notifications_recycler_view)
        // Passing null puts the adapter in its loading state until the first accepted sightings
        // update.
        adapter = NearbyNotificationsAdapter(null, this as NearbyNotificationsViewHolderListener)
        recyclerView.adapter = adapter
        recyclerView.layoutManager = LinearLayoutManager(view.context).apply {
            orientation = LinearLayoutManager.VERTICAL
        }
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Throws ClassCastException if the host activity does not implement the listener; listener
        // and viewModel are lateinit, so the click callbacks and onDestroyView rely on this having
        // run.
        listener = activity as NearbyNotificationsFragmentListener
        viewModel = listener.getViewModel()
        viewModel.sightings.observe(viewLifecycleOwner, { sightings ->
            val refreshFinished = viewModel.isLoadingCompleted("SIGHTING_HISTORY")
            // An empty list is skipped while the sighting-history load is still running, so the
            // spinner stays instead of an empty list; once that load is done, an empty list is
            // applied and only the header shows.
            if (sightings.isNotEmpty() || refreshFinished) {
                adapter.setSightingHistory(sightings)
                // The adapter rebuilds every row, so a full refresh is used rather than item-level
                // notifications.
                adapter.notifyDataSetChanged()
            }
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Removes the observers registered under this view's lifecycle owner in onActivityCreated.
        viewModel.sightings.removeObservers(viewLifecycleOwner)
    }

    /**
     * These three callbacks pass row actions from the view holders straight to the host activity.
     */
    override fun onOpenProfileClick(beaconHolder: BeaconHolder) {
        listener.openProfileFragment(beaconHolder)
    }

    override fun onDonateLabelClick(beaconHolder: BeaconHolder) {
        listener.openGivingFragment(beaconHolder)
    }

    override fun getDefaultGiveAmount(): String {
        return listener.getDefaultGiveAmount()
    }


    /**
     * The host activity supplies the view model and the default amount, and opens the profile and
     * giving screens.
     */
    interface NearbyNotificationsFragmentListener {
        fun getViewModel(): EngagementHistoryViewModel
        fun openProfileFragment(beaconHolder: BeaconHolder)
        fun openGivingFragment(beaconHolder: BeaconHolder)
        fun getDefaultGiveAmount(): String
    }



}
