/*
 * Shows one nearby beacon as a radio button labelled with the beacon ID, checked according to the
 * entry's selected flag. A click marks the entry selected and passes its ID and adapter position
 * to the listener, which is left to clear the other entries.
 */
package org.valvolor.app.Activities.IntakeActivity.NearbyBeaconItem

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.view_holder_nearby_beacon.view.*

class NearbyBeaconViewHolder(itemView: View, override var containerView: View, private var listener: BeaconSelectedListener) :
    RecyclerView.ViewHolder(itemView), LayoutContainer {
    private var beacon: NearbyBeacon? = null

    fun bindData(beacon: NearbyBeacon) {
        this.beacon = beacon
        containerView.nearbyBeaconRadioBtn.text = beacon.beaconID
        containerView.nearbyBeaconRadioBtn.isChecked = beacon.selected

        containerView.nearbyBeaconRadioBtn.setOnClickListener {
            beacon.selected = true
            // adapterPosition is read at click time, so it follows later moves of the row rather
            // than the position it was bound at.
            listener.onBeaconSelected(beacon.beaconID, adapterPosition)
        }
    }

    interface BeaconSelectedListener{
        fun onBeaconSelected(beaconID: String, position: Int)
    }
}
