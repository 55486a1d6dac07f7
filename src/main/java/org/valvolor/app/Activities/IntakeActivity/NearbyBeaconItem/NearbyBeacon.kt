package org.valvolor.app.Activities.IntakeActivity.NearbyBeaconItem

import org.valvolor.api.Models.BeaconHolder

/**
 * Row model for the beacon radio list; selected is changed in place by the view holder and by the
 * fragment.
 */
class NearbyBeacon(var beaconID: String = "", var selected: Boolean = false){
    companion object {
        // Builds one unselected entry per beacon ID key of the map
        fun fromHashMap(beacons: Map<String, BeaconHolder>): ArrayList<NearbyBeacon> {
            val listOfBeaconIDs = arrayListOf<NearbyBeacon>()
            for (beaconID in beacons.keys) {
                listOfBeaconIDs.add(NearbyBeacon(beaconID, false))
            }
            return listOfBeaconIDs
        }
    }
}
