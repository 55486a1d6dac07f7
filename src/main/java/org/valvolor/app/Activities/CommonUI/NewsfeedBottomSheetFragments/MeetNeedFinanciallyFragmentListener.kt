/*
 * Callbacks a host implements so MeetNeedFinanciallyFragment can submit a chosen amount or ask to
 * be closed.
 */
package org.valvolor.app.Activities.CommonUI.NewsfeedBottomSheetFragments

import org.valvolor.api.Models.BeaconHolder
import org.valvolor.api.Models.Need

interface MeetNeedFinanciallyFragmentListener {
    fun closeMeetNeedFinanciallyFragment()
    fun submitPaymentRequest(amount: Float, beaconHolder: BeaconHolder, need: Need)
}
