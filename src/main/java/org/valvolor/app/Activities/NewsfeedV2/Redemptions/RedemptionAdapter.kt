/*
 * Feeds a list of beacon redemption records into a RecyclerView, inflating one redemption card per
 * item and leaving the binding to RedemptionViewHolder. The adapter is also the cards' listener.
 * It loads two font assets once, when it is built, and every holder reads them from it. Card taps
 * come back here and go to the profile navigator using the stored context.
 */
package org.valvolor.app.Activities.NewsfeedV2.Redemptions

import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import org.valvolor.api.Models.BeaconHolder
import org.valvolor.api.Models.NewsfeedBeaconRedemption
import org.valvolor.app.Activities.AppNavigator
import org.valvolor.app.R

class RedemptionAdapter(
    var items: List<NewsfeedBeaconRedemption>,
    var context: Context
) : RecyclerView.Adapter<RedemptionViewHolder>(), RedemptionViewHolder.RedemptionCardClickListener {

    /**
     * Both typefaces are created once per adapter and shared by all its holders, rather than
     * loaded again on every bind.
     */
    override val boldTypeface: Typeface = Typeface.createFromAsset(context.assets,"fonts/manrope-bold.otf")
    override val regularTypeface: Typeface = Typeface.createFromAsset(context.getAssets(),"fonts/manrope-regular.otf")

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RedemptionViewHolder {
        val itemView : View =
            LayoutInflater.from(parent.context).inflate(R.layout.view_holder_newsfeed_v2_redemption_card,parent,false)
        return RedemptionViewHolder(itemView,this)
    }

    override fun getItemCount(): Int {
        return this.items.size
    }

    override fun onBindViewHolder(holder: RedemptionViewHolder, position: Int) {
        holder.bind(this.items[position])
    }

    /**
     * Holders call this only when the redemption has a homeless relation, so a tap on a card
     * without one never gets here.
     */
    override fun openBeaconHolderProfile(beaconHolder: BeaconHolder) {
        AppNavigator.getInstance().goToProfile(context, beaconHolder)
    }



}
