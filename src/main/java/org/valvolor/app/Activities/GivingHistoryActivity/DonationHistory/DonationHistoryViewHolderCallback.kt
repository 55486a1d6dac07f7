package org.valvolor.app.Activities.GivingHistoryActivity.DonationHistory

/**
 * Told by a content row which adapter position was clicked.
 */
interface DonationHistoryViewHolderCallback {
    fun onContentClick(itemIndex: Int)
}
