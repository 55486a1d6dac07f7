/*
 * Callbacks that MeetNeedFragment's host implements to close the sheet, open the financial-support
 * sheet, or message the beacon holder about a need.
 */
package org.valvolor.app.Activities.CommonUI.NewsfeedBottomSheetFragments

import org.valvolor.api.Models.BeaconHolder
import org.valvolor.api.Models.Need

interface MeetNeedFragmentListener {
    fun closeMeetNeedFragment()
    fun openMeetNeedFinanciallyFragment(beaconHolder: BeaconHolder, need: Need)
    fun messageBeaconHolder(beaconHolder: BeaconHolder, need: Need)
}
