/*
 * Holds the checkout parameters read by the activity and passes them to a new CheckoutViewModel
 * whatever class is requested. The argument order differs between the two: isRecurringGiving is
 * second here but fifth in the view model call. Any change to either signature must keep this
 * positional mapping aligned.
 */
package org.valvolor.app.Activities.CheckoutActivity

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import org.valvolor.api.Models.BeaconHolder
import org.valvolor.api.Models.GivingRequest
import org.valvolor.api.Models.User

class CheckoutViewModelFactory(
        private val holder: BeaconHolder,
        private val isRecurringGiving: Boolean,
        private val givingRequest: GivingRequest,
        private val goalActionId: Int,
        private val needId: Int,
        private val usedFTUXPromoCode: Boolean,
        private val isFromFTUX: Boolean,
        private val checkoutRepository: CheckoutRepository,
        private val userSessionData: User): ViewModelProvider.NewInstanceFactory() {

    /**
     * The cast is unchecked, so it holds only when CheckoutViewModel itself is requested.
     */
    override fun <T : ViewModel?> create(modelClass: Class<T>): T {
        @Suppress("UNCHECKED_CAST")
        return CheckoutViewModel(holder, givingRequest, goalActionId, needId, isRecurringGiving, usedFTUXPromoCode, isFromFTUX, checkoutRepository, userSessionData) as T
    }
}
