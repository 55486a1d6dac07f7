package org.valvolor.app.Activities.GivingHistoryActivity.DonationHistory

import org.valvolor.api.Models.Payment

/**
 * One entry of the donation history list: a payment row, a month subheader or the loading icon.
 * Only the field matching itemType is set.
 */
class DonationHistoryRenderable private constructor(
    val itemType: ItemType,
    val payment: Payment? = null,
    val subheader: SubheaderInfo? = null
) {
    companion object {
        fun createLoadingElement() = DonationHistoryRenderable(ItemType.LOADING_ICON)

        fun createSubheaderElement(info: SubheaderInfo) = DonationHistoryRenderable(ItemType.SUB_HEADER, subheader = info)

        fun createContentElement(payment: Payment) = DonationHistoryRenderable(ItemType.CONTENT, payment = payment)
    }
}
