/*
 * Backs a list of monthly subscriptions, each a pair of a PaymentSubscription and its
 * BeaconHolder. Rows live in paymentSubscriptions: a header first, then one element per pair, or a
 * single trailing loading element. The base adapter reads rows through getItem, getItemCount and
 * isItemLast, and holders report taps by index, which are forwarded as pairs to the constructor
 * lambdas. Nothing here notifies RecyclerView, so callers must call notifyDataSetChanged
 * afterwards.
 */
package org.valvolor.app.Activities.GivingHistoryActivity.MonthlyGiving

import android.view.View

import org.valvolor.api.Models.BeaconHolder
import org.valvolor.api.Models.PaymentSubscription
import org.valvolor.app.Activities.GivingHistoryActivity.Content
import org.valvolor.app.Activities.GivingHistoryActivity.DotConnectorsAdapter
import org.valvolor.app.Activities.GivingHistoryActivity.DotConnectorsViewHolderContent
import org.valvolor.app.Activities.GivingHistoryActivity.DotConnectorsViewHolderHeader
import org.valvolor.app.Activities.GivingHistoryActivity.ItemType
import org.valvolor.app.R

class MonthlyGivingAdapter(subscriptions: List<Pair<PaymentSubscription, BeaconHolder>>?, private val onEditDonationClick: (Pair<PaymentSubscription, BeaconHolder>) -> Unit, private val onViewProfileClick: (Pair<PaymentSubscription, BeaconHolder>) -> Unit) :
    DotConnectorsAdapter<MonthlyGivingViewHolder, Pair<PaymentSubscription, BeaconHolder>>(
        R.layout.view_holder_giving_history_subscriptions
    ),MonthlyGivingViewHolder.MonthlyGivingViewHolderCallback {

    private var paymentSubscriptions: MutableList<Content<Pair<PaymentSubscription, BeaconHolder>>> = mutableListOf()

    init{
        setPaymentSubscriptions(subscriptions)
    }

    /**
     * A null list gives [header, loading]. A non-null list gives the header plus one element per
     * pair, so an empty list gives only the header. In that branch hideLoadingIcon finds the
     * header last and changes nothing.
     */
    fun setPaymentSubscriptions(subscriptions: List<Pair<PaymentSubscription, BeaconHolder>>?){
        paymentSubscriptions = mutableListOf(Content.createHeaderElement())
        if(subscriptions==null){
            showLoadingIcon()
        }else{
            hideLoadingIcon()
            for (i in subscriptions) {
                paymentSubscriptions.add(Content.createContentElement(i))
            }
        }
    }

    fun showLoadingIcon(){
        // Checking the last element keeps at most one loading element, however often this is
        // called.
        if(paymentSubscriptions.last().type!=ItemType.LOADING_ICON){
            paymentSubscriptions.add(paymentSubscriptions.size, Content.createLoadingElement<Pair<PaymentSubscription, BeaconHolder>>())
        }
    }

    fun hideLoadingIcon(){
        if(paymentSubscriptions.last().type== ItemType.LOADING_ICON){
            paymentSubscriptions.removeAt(paymentSubscriptions.size-1)
        }
    }

    override fun getItem(index: Int): Content<Pair<PaymentSubscription, BeaconHolder>> {
        return paymentSubscriptions[index]
    }

    override fun createHolder(itemView: View): DotConnectorsViewHolderContent<Pair<PaymentSubscription, BeaconHolder>> {
        return MonthlyGivingViewHolder(itemView,this)
    }

    override fun createHolderForHeader(itemView: View): DotConnectorsViewHolderHeader {
        return MonthlyGivingViewHolderHeader(itemView)
    }

    override fun adapterHasContent(): Boolean {
        // Returns false for [header] and [header, loading], and true for [header, pair].
        return paymentSubscriptions.size>=2 && paymentSubscriptions[1].type != ItemType.LOADING_ICON
    }

    override fun isItemLast(position: Int): Boolean {
        // When a loading element is present, that element counts as last, not the final pair.
        return position==(paymentSubscriptions.size-1)
    }

    override fun getItemCount(): Int {
        return paymentSubscriptions.size
    }

    override fun onEditDonationClick(itemIndex: Int) {
        // An element with null content triggers no callback. The call below takes a pair, so it
        // resolves to the constructor lambda, not to this Int method.
        val paymentSubscription = paymentSubscriptions[itemIndex].content
        paymentSubscription?.let { onEditDonationClick(it) }
    }

    override fun onViewProfileClick(itemIndex: Int) {
        // Passes the whole pair; the fragment takes its second half.
        val beaconHolder = paymentSubscriptions[itemIndex].content
        beaconHolder?.let { onViewProfileClick(it) }
    }
}
