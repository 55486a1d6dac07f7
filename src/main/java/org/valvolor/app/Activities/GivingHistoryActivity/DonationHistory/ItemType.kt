/*
 * Names the kinds of rows in the donation history list, each with an integer value.
 */
package org.valvolor.app.Activities.GivingHistoryActivity.DonationHistory

enum class ItemType(val value: Int) {
    CONTENT(0),
    SUB_HEADER(1),
    LOADING_ICON(2);

    companion object {
        /**
         * Indexes values() by position, so it matches value only while the values follow
         * declaration order 0, 1, 2; out-of-range input throws.
         */
        fun ofValue(type: Int) = ItemType.values().get(type)
    }
}
