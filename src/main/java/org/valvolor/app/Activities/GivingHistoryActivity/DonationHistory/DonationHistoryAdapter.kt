package org.valvolor.app.Activities.GivingHistoryActivity.DonationHistory

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date

import org.valvolor.api.Models.Payment
import org.valvolor.app.R
import org.valvolor.app.Activities.GivingHistoryActivity.DonationHistory.ItemType.CONTENT
import org.valvolor.app.Activities.GivingHistoryActivity.DonationHistory.ItemType.LOADING_ICON
import org.valvolor.app.Activities.GivingHistoryActivity.DonationHistory.ItemType.SUB_HEADER

class DonationHistoryAdapter(private val onContentClick: (payment: Payment) -> Unit) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>(),
    DonationHistoryStickyHeaderDecoration.HeaderContainer, DonationHistoryViewHolderCallback {

    lateinit var context: Context

    // Maps (abbreviated month, year) to the subheader for that month and the subheader's
    //      position in paymentsAndSubheaders.
    private val paymentMap: MutableMap<Pair<String, String>, Pair<SubheaderInfo, Int>> = mutableMapOf()

    // Flat list of subheaders, payments and the loading icon, in display order.
    private val paymentsAndSubheaders: ArrayList<DonationHistoryRenderable> =
        arrayListOf(DonationHistoryRenderable.createLoadingElement())

    /*
     * You call this to add some Payment items to the list in the correct order.
     * If two payments fall under the subheader "Feb 2018", for example,
     *    they both get put together under that subheader in the list.
     * Behind the scenes, we're adding to the paymentsAndSubheaders array. It's a flat array that holds
     *    three different types of elements: payments, subheaders (which have a date), and the
     *    loading icon.
     */
    fun addPayments(additionalPayments: List<Payment>) {
        // As we add each payment, if it's a new month that doesn't have a subheader yet,
        // we add a subheader to the list.

        // The loading icon is removed first so that new items are appended after the existing ones.
        hideLoadingIcon()

        additionalPayments.forEach { payment ->
            val mapKeyForPayment = getPaymentMapKey(payment.date)
            // A subheader is created only the first time a (month, year) key is seen. Later
            // payments for that key, even in later batches, reuse it and are appended at the end
            // of the list.
            if (!paymentMap.keys.contains(mapKeyForPayment)) {
                // Since key isn't in paymentMap, we create a new subheader and stick it in paymentsAndSubheaders.
                val newSubheaderInfo = SubheaderInfo(0.0, mapKeyForPayment.first, mapKeyForPayment.second)
                // The index is read before the add, so it is the slot this subheader takes. It
                // stays valid because the loading icon has just been removed and entries are only
                // ever appended, never inserted or removed in the middle.
                val subheaderPosition = paymentsAndSubheaders.size
                paymentMap[mapKeyForPayment] = Pair(newSubheaderInfo, subheaderPosition)
                paymentsAndSubheaders.add(DonationHistoryRenderable.createSubheaderElement(newSubheaderInfo))
            }

            val subheaderInfo = paymentMap[mapKeyForPayment]!!.first
            // The subheader's total starts at 0.0 and keeps adding up across every batch for that
            // month. Two payments of 10.0 and 5.5 in "Feb 2018" give 15.5.
            subheaderInfo.amount += payment.giveAmount

            paymentsAndSubheaders.add(DonationHistoryRenderable.createContentElement(payment))
        }
        // An empty batch leaves the icon hidden, so the list ends without a spinner.
        if (additionalPayments.isNotEmpty()) {
            showLoadingIcon()
        }
    }

    // We add a loading icon to the list to let the user know we're loading more items.
    //    If the icon is already the last item, we abort.
    fun showLoadingIcon() {
        if (paymentsAndSubheaders.isNotEmpty()) {
            // This keeps a repeated call from adding a second icon.
            if (paymentsAndSubheaders[paymentsAndSubheaders.size - 1].itemType == LOADING_ICON) {
                return
            }
        }
        paymentsAndSubheaders.add(DonationHistoryRenderable.createLoadingElement())
    }

    // Just in case there are no more payments to load, we need to get rid of the loading icon.
    fun hideLoadingIcon() {
        if (paymentsAndSubheaders.isNotEmpty()) {
            if (paymentsAndSubheaders[paymentsAndSubheaders.size - 1].itemType == LOADING_ICON) {
                paymentsAndSubheaders.removeAt(paymentsAndSubheaders.size - 1)
            }
        }
    }

    // Each renderable's item type doubles as its view type.
    override fun getItemViewType(position: Int) = paymentsAndSubheaders[position].itemType.value

    override fun getItemCount() = paymentsAndSubheaders.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (ItemType.ofValue(viewType)) {
            CONTENT -> createContentViewHolder(parent)
            SUB_HEADER -> createSubheaderViewHolder(parent)
            LOADING_ICON -> createLoadingIconViewHolder(parent)
        }
    }

    private fun createContentViewHolder(parent: ViewGroup): DonationHistoryViewHolderContent {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.view_holder_giving_history_donation, parent, false)
        // The context is captured whenever a holder is created. Binding, including the sticky
        // header path, reads it, so binding before any holder exists would fail on the lateinit.
        context = view.context
        return DonationHistoryViewHolderContent(view, this)
    }

    private fun createSubheaderViewHolder(parent: ViewGroup): DonationHistoryViewHolderSubheader {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.view_holder_giving_history_donation_subheader, parent, false)
        context = view.context
        return DonationHistoryViewHolderSubheader(view)
    }

    private fun createLoadingIconViewHolder(parent: ViewGroup): DonationHistoryViewHolderLoadingIcon {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.view_holder_giving_history_loading_icon, parent, false)
        context = view.context
        return DonationHistoryViewHolderLoadingIcon(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        onBindViewHolder(holder, position, false)
    }

    override fun onContentClick(itemIndex: Int) {
        // Only content items carry a payment, and this is called from content holders.
        val payment = paymentsAndSubheaders[itemIndex].payment!!
        onContentClick(payment)
    }

    // HeaderContainer implementation used by DonationHistoryStickyHeaderDecoration.

    override fun getHeaderPositionForItem(itemPosition: Int): Int {
        val correspondingRenderable = paymentsAndSubheaders[itemPosition]
        return when (correspondingRenderable.itemType) {
            SUB_HEADER -> {
                itemPosition
            }
            CONTENT -> {
                val subheaderKey = getPaymentMapKey(correspondingRenderable.payment!!.date)
                // A payment's header is the subheader stored for its month, found through the same
                // key built from its date.
                paymentMap[subheaderKey]!!.second
            }
            LOADING_ICON -> {
                // A loading icon at position 0 means there are no payments or subheaders yet, so
                // there is no header to stick.
                if (itemPosition == 0) {
                    RecyclerView.NO_POSITION
                } else {
                    // The loading icon sits only at the end, so this step lands on a payment or
                    // subheader and resolves from there.
                    getHeaderPositionForItem(itemPosition - 1)
                }
            }
        }
    }

    override fun getHeaderLayout(headerPosition: Int): Int {
        val correspondingRenderable = paymentsAndSubheaders[headerPosition]
        return when (correspondingRenderable.itemType) {
            SUB_HEADER -> R.layout.view_holder_giving_history_donation_subheader
            CONTENT -> R.layout.view_holder_giving_history_donation
            LOADING_ICON -> R.layout.view_holder_giving_history_loading_icon
        }
    }

    override fun bindHeaderData(header: View, headerPosition: Int) {
        val correspondingRenderable = paymentsAndSubheaders[headerPosition]
        val viewHolder = when (correspondingRenderable.itemType) {
            CONTENT -> {
                DonationHistoryViewHolderContent(header, this)
            }
            SUB_HEADER -> {
                DonationHistoryViewHolderSubheader(header)
            }
            LOADING_ICON -> {
                DonationHistoryViewHolderLoadingIcon(header)
            }
        }
        // True lets a subheader drawn as the sticky header show its top divider. List rows get
        // false.
        onBindViewHolder(viewHolder, headerPosition, true)
    }

    override fun isHeader(itemPosition: Int): Boolean {
        val correspondingRenderable = paymentsAndSubheaders[itemPosition]
        return when (correspondingRenderable.itemType) {
            SUB_HEADER -> true
            CONTENT -> false
            LOADING_ICON -> false
        }
    }

    // Binds the item at position to the holder; shouldShowTopDivider is only set when the
    //    sticky header decoration binds its header.
    fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, shouldShowTopDivider: Boolean) {
        val correspondingRenderable = paymentsAndSubheaders[position]
        when (correspondingRenderable.itemType) {
            CONTENT -> {
                (holder as DonationHistoryViewHolderContent).bind(context, correspondingRenderable.payment!!)
            }
            SUB_HEADER -> {
                (holder as DonationHistoryViewHolderSubheader)
                    .bind(context, correspondingRenderable.subheader!!, shouldShowTopDivider)
            }
            LOADING_ICON -> {
                (holder as DonationHistoryViewHolderLoadingIcon).bind(context)
            }
        }
    }

    companion object {
        /**
         * The month name comes from the default locale and time zone, so map keys and subheader
         * text follow the device settings.
         */
        private val MONTH_FORMAT = SimpleDateFormat("MMM")
        private fun getAbbreviatedMonth(date: Date): String {
            return MONTH_FORMAT.format(date)
        }

        private val YEAR_FORMAT = SimpleDateFormat("yyyy")
        private fun getYear(date: Date): String {
            return YEAR_FORMAT.format(date)
        }

        /**
         * A date in February 2018 gives ("Feb", "2018") under an English locale. Month and year
         * together keep the same month of different years apart.
         */
        private fun getPaymentMapKey(date: Date): Pair<String, String> {
            return Pair(getAbbreviatedMonth(date), getYear(date))
        }
    }
}
