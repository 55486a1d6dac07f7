/*
 * Lets the user pick one nearby beacon during an intake step. While started, the fragment binds to
 * GSBeaconService and subscribes to its beacon events. Beacons spotted in the TEMPLATE profile
 * stage, and every beacon already nearby at subscribe time, go to the view model, and departed
 * ones are removed. The view model's beaconsForRadioGroup list drives the RecyclerView, and row
 * clicks return through onBeaconSelected, which keeps one entry selected and selects that beacon's
 * profile. Continue advances only when some entry is selected and otherwise posts an error.
 */
package org.valvolor.app.Activities.IntakeActivity.StepFragments

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import kotlinx.android.synthetic.main.fragment_beacon_selection.*
import org.valvolor.api.Models.BeaconHolder
import org.valvolor.api.Models.ProximityEvent
import org.valvolor.api.SamaritanErrorBuilder
import org.valvolor.app.Activities.IntakeActivity.IntakeActivity
import org.valvolor.app.Activities.IntakeActivity.NearbyBeaconItem.NearbyBeaconAdapter
import org.valvolor.app.Activities.IntakeActivity.NearbyBeaconItem.NearbyBeaconViewHolder
import org.valvolor.app.AndroidServices.GSBeaconService
import org.valvolor.app.R
import org.valvolor.app.Utils.BeaconManager

class BeaconSelectionFragment : IntakeFragment(), ServiceConnection,
    NearbyBeaconViewHolder.BeaconSelectedListener, BeaconManager.OnNearbyBeaconsChangeListener {

    companion object {
        private val TAG = "BEACON_FRAGMENT"

        fun newInstance() = BeaconSelectionFragment()

    }


    /**
     * Null until the service connects; it is kept so the fragment can unsubscribe before
     * unbinding.
     */
    private var gsBeaconServiceBinder: GSBeaconService.GSBeaconServiceBinder? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ) = inflater.inflate(R.layout.fragment_beacon_selection, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupNearbyBeaconsRadioGroup()
        // Each new list value gets a fresh adapter over that same list object, so the row flags
        // and the view model's entries stay shared.
        viewModel.beaconsForRadioGroup.observe(viewLifecycleOwner, Observer {nearbyBeacons ->
            nearbyBeaconsList.adapter = NearbyBeaconAdapter(nearbyBeacons, this)
            nearbyBeaconsList.adapter!!.notifyDataSetChanged()
        })
        continueButtonBeaconSelection.setOnClickListener {
            // The list must already hold a value when the button is tapped; selection is read from
            // the entries' flags kept by onBeaconSelected.
            if(viewModel.beaconsForRadioGroup.value!!.any { it.selected }){
                viewModel.nextStep()
            }else{
                // The error is posted through the view model rather than shown here, with
                // reporting turned off.
                viewModel.error.value =
                    SamaritanErrorBuilder()
                        .setMessage("Select a beacon.")
                        .setDisplayMessage("Select a beacon.")
                        .setShouldReport(false)
                        .build()
            }
        }
    }

    private fun setupNearbyBeaconsRadioGroup(){
        val llm = LinearLayoutManager(context)
        nearbyBeaconsList.layoutManager = llm
        val dividerItemDecoration = DividerItemDecoration(context, llm.orientation)
        nearbyBeaconsList.addItemDecoration(dividerItemDecoration)
    }

    /**
     * Gives radio-group behaviour across separate rows: every entry is cleared, then only the one
     * at the clicked position is set. Example: with entries A, B, C and B selected, tapping C
     * clears all three, sets C, redraws, and selects C's beacon ID. getOrNull ignores a position
     * outside the list.
     */
    override fun onBeaconSelected(beacon: String, position: Int) {
        viewModel.beaconsForRadioGroup.value?.forEach { nearbyBeacon ->
            nearbyBeacon.selected = false
        }
        viewModel.beaconsForRadioGroup.value?.getOrNull(position)?.selected = true
        // A full refresh is needed because the previously checked row must be unchecked as well.
        nearbyBeaconsList.adapter!!.notifyDataSetChanged()
        viewModel.beaconsForRadioGroup.value?.getOrNull(position)?.let { viewModel.selectProfile(it.beaconID) }
    }

    /**
     * BIND_AUTO_CREATE creates the service if needed; subscribing waits for onServiceConnected.
     */
    private fun bindToBeaconService() {
        Log.d(IntakeActivity.TAG, "Binding Community Activity")
        Intent(context, GSBeaconService::class.java).also { intent ->
            context?.bindService(intent, this, Context.BIND_AUTO_CREATE)
        }
    }

    /**
     * Unsubscribing first means no beacon events reach this fragment after onStop.
     */
    private fun unbindFromBeaconService() {
        gsBeaconServiceBinder?.unsubscribeToNearbyBeaconEvents(this)
        context?.unbindService(this)
    }

    override fun onServiceConnected(name: ComponentName, service: IBinder) {
        gsBeaconServiceBinder = service as GSBeaconService.GSBeaconServiceBinder
        gsBeaconServiceBinder!!.subscribeToNearbyBeaconEvents(this)
    }

    override fun onServiceDisconnected(name: ComponentName) {
        gsBeaconServiceBinder!!.unsubscribeToNearbyBeaconEvents(this)
    }

    override fun onNearbyBeaconListChanged(nearbyList: List<BeaconHolder>) {
        Log.d("BEACON_SCANNING", "Nearby List just changed => $nearbyList")
    }

    override fun onBeaconSpotted(event: ProximityEvent) {
        val beaconHolder = event.beaconHolder
        Log.d(IntakeActivity.TAG, "BEACON SPOTTED: " + beaconHolder.beconId)
        // Only an exact TEMPLATE stage is offered for selection; any other stage is logged and
        // dropped.
        if (beaconHolder.profileStage == "TEMPLATE") {
            Log.d(TAG, "TEMPLATE Beacon Spotted => " + beaconHolder.beaconId)
            viewModel.addNearByBeacon(beaconHolder)
        } else {
            Log.d(
                TAG,
                "Ignoring beaconHolder => " + beaconHolder.beaconId + " Profile Stage => " + beaconHolder.profileStage
            )
        }
    }

    /**
     * Departures are removed whatever their profile stage.
     */
    override fun onBeaconLeft(holder: BeaconHolder) {
        Log.d("BEACON_SCANNING", "Beacon Departed on CommunityPresenter => " + holder.beaconId)
        viewModel.removeNearByBeacon(holder)
    }

    /**
     * These already-nearby beacons are added without the TEMPLATE check used in onBeaconSpotted.
     */
    override fun onSubscribe(nearbyBeaconHolders: List<BeaconHolder>) {
        Log.d("BEACON_SCANNING", "Adding nearbyBeaconHolders from CommunityPresenter")
        for (holder in nearbyBeaconHolders) {
            viewModel.addNearByBeacon(holder)
        }
    }

    override fun onUnsubscribe() {

    }

    /**
     * Binding here and unbinding in onStop ties the beacon subscription to the started lifetime of
     * the fragment.
     */
    override fun onStart() {
        super.onStart()
        Log.d(TAG, "on Start")
        bindToBeaconService()
    }

    override fun onStop() {
        super.onStop()
        Log.d(TAG, "on Stop")
        unbindFromBeaconService()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        viewModel.beaconID.removeObservers(this)
        viewModel.nearbyProfiles.removeObservers(this)
        viewModel.beaconsForRadioGroup.removeObservers(this)

    }

}
