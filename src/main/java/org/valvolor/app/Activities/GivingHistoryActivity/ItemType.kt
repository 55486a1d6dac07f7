/*
 * Item kinds with integer codes; ofValue returns values()[type], so codes must match declaration
 * order.
 */
package org.valvolor.app.Activities.GivingHistoryActivity

enum class ItemType(val value: Int) {
    CONTENT(0),
    HEADER_ICON(1),
    LOADING_ICON(2);

    companion object {

        fun ofValue(type: Int): ItemType {
            return ItemType.values()[type]
        }
    }
}
