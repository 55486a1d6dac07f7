/*
 * Supplies the goal matching list: pending payment and beacon holder pairs, preceded by a header
 * and sometimes followed by a loading row. A null payment list means the data is still loading, so
 * a loading row is shown in place of content. View holders report taps by index, and the adapter
 * forwards the pair at that index to the matching constructor lambda. The view holder's check for
 * whether a payment is active is also handed to a lambda.
 */
package org.valvolor.app.Activities.GivingHistoryActivity.GoalMatching

import android.view.View

import org.valvolor.api.Models.BeaconHolder
import org.valvolor.api.Models.GoalAction
import org.valvolor.api.Models.PendingPayment
import org.valvolor.app.Activities.GivingHistoryActivity.Content
import org.valvolor.app.Activities.GivingHistoryActivity.DotConnectorsAdapter
import org.valvolor.app.Activities.GivingHistoryActivity.DotConnectorsViewHolderHeader
import org.valvolor.app.Activities.GivingHistoryActivity.ItemType
import org.valvolor.app.R

class GoalMatchingAdapter(
    payments: List<Pair<PendingPayment, BeaconHolder>>?,
    val isPendingPaymentActive: (pendingPayment: PendingPayment) -> Boolean,
    val onInfoIconClick: (Pair<PendingPayment, BeaconHolder>) -> Unit,
    val onCancelLabelClick: (Pair<PendingPayment, BeaconHolder>) -> Unit,
    val onPendingPaymentReactivateClick: (Pair<GoalAction, BeaconHolder>) -> Unit
): DotConnectorsAdapter<GoalMatchingViewHolder, Pair<PendingPayment, BeaconHolder>>(R.layout.view_holder_giving_history_goal_matching), GoalMatchingViewHolder.GoalMatchingViewHolderCallback {
    /**
     * setPendingPayments always starts this list with the header element, so last() in the loading
     * helpers has an element to read.
     */
    private var pendingPayments = mutableListOf<Content<Pair<PendingPayment, BeaconHolder>>>()

    init {
        setPendingPayments(payments)
    }

    /**
     * Rebuilds the list from scratch. For example, two payments give header, content, content
     * (size 3), while null gives header, loading (size 2).
     */
    fun setPendingPayments(payments: List<Pair<PendingPayment, BeaconHolder>>?) {
        pendingPayments = mutableListOf(Content.createHeaderElement())
        if (payments == null) {
            showLoadingIcon()
        } else {
            hideLoadingIcon()
            payments.forEach {
                pendingPayments.add(Content.createContentElement(it))
            }
        }
    }

    fun showLoadingIcon(){
        if(pendingPayments.last().type != ItemType.LOADING_ICON){
            // Adding at index size appends; the type check keeps at most one loading row at the
            // end.
            pendingPayments.add(pendingPayments.size, Content.createLoadingElement())
        }
    }

    fun hideLoadingIcon(){
        if(pendingPayments.last().type == ItemType.LOADING_ICON){
            // Removes only a trailing loading row; content rows are never touched.
            pendingPayments.removeAt(pendingPayments.size - 1)
        }
    }

    override fun getItem(index: Int) : Content<Pair<PendingPayment, BeaconHolder>> {
        return pendingPayments[index]
    }

    override fun createHolder(itemView: View): GoalMatchingViewHolder {
        return GoalMatchingViewHolder(itemView, this)
    }

    override fun createHolderForHeader(itemView: View): DotConnectorsViewHolderHeader {
        return GoalMatchingViewHolderHeader(itemView)
    }

    /**
     * True only when a real row follows the header, so a list with just the header, or the header
     * plus the loading row, reports no content.
     */
    override fun adapterHasContent() = pendingPayments.size >= 2 && pendingPayments[1].type != ItemType.LOADING_ICON

    /**
     * The last index, for example 2 in a three-element list, which may be the loading row.
     */
    override fun isItemLast(position: Int) = position == pendingPayments.size - 1

    override fun getItemCount() = pendingPayments.size

    override fun onInfoIconClick(itemIndex: Int) {
        // The lambda runs only when that element carries content, so taps on elements without
        // content do nothing.
        pendingPayments[itemIndex].content?.let(onInfoIconClick)
    }

    override fun onCancelLabelClick(itemIndex: Int) {
        pendingPayments[itemIndex].content?.let(onCancelLabelClick)
    }

    override fun onPendingPaymentReactivateClick(itemIndex: Int) {
        // Passes the payment's goalAction rather than the payment itself, paired with the same
        // holder.
        pendingPayments[itemIndex].content?.let{(payment, holder) ->
                onPendingPaymentReactivateClick(Pair(payment.goalAction, holder))
        }
    }

    override fun checkIsPendingPaymentActive(payment: PendingPayment) = isPendingPaymentActive(payment)

}
