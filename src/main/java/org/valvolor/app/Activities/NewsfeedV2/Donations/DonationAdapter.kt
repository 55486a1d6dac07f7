/*
 * Groups newsfeed payments by the beacon holder they went to and shows one donation card per
 * holder in a RecyclerView. Construction loads two Manrope typefaces from assets and builds the
 * groups. Each DonationViewHolder reads those typefaces through the DonationCardListener interface
 * that this adapter implements, and calls back into it when a card is tapped to open that holder's
 * profile.
 */
package org.valvolor.app.Activities.NewsfeedV2.Donations

import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import org.valvolor.api.Models.BeaconHolder
import org.valvolor.api.Models.NewsfeedPayment
import org.valvolor.app.Activities.AppNavigator
import org.valvolor.app.R

class DonationAdapter(ungroupedItems: List<NewsfeedPayment>, val context: Context) : RecyclerView.Adapter<DonationViewHolder>(), DonationViewHolder.DonationCardListener {

    /**
     * Each pair is one holder and its payments in input order; the order of the pairs follows
     * HashMap iteration, not input order.
     */
    private var groupedItems: List<Pair<BeaconHolder, List<NewsfeedPayment>>> = listOf()
    override val boldTypeface: Typeface
    override val regularTypeface: Typeface
    init {
        boldTypeface = Typeface.createFromAsset(context.assets, "fonts/manrope-bold.otf")
        regularTypeface = Typeface.createFromAsset(context.assets, "fonts/manrope-regular.otf")
        parseNewPayments(ungroupedItems)
    }

    /**
     * Payments with no homeless relation are dropped. For payments A→1, B→2, C→1 the result is
     * (holder 1, [A, C]) and (holder 2, [B]), and the last holder object seen for an id is the one
     * kept.
     */
    fun parseNewPayments(ungroupedItems: List<NewsfeedPayment>) {
        val donationMap = HashMap<Int, BeaconHolder>()
        val paymentMap = HashMap<Int, MutableList<NewsfeedPayment>>()

        ungroupedItems.forEach {
            val beaconHolder = it.relations.homeless
            if (beaconHolder != null) {
                donationMap[beaconHolder.id] = beaconHolder
                if (!paymentMap.containsKey(beaconHolder.id)) {
                    paymentMap[beaconHolder.id] = arrayListOf()
                }
                paymentMap[beaconHolder.id]!!.add(it)
            }
        }
        groupedItems = paymentMap.map {
            val beaconId = it.key
            val payments = it.value
            // Both maps gain a key at the same time, so every key of paymentMap is in donationMap
            // and the !! holds.
            Pair(donationMap[beaconId]!!, payments)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DonationViewHolder {
        return DonationViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.view_holder_newsfeed_v2_donation_card, parent, false), this)
    }

    override fun getItemCount(): Int {
        return groupedItems.count()
    }

    override fun onBindViewHolder(holder: DonationViewHolder, position: Int) {
        holder.bind(groupedItems[position])
    }

    override fun openBeaconHolderProfile(beaconHolder: BeaconHolder) {
        AppNavigator.getInstance().goToProfile(context, beaconHolder)
    }
}
