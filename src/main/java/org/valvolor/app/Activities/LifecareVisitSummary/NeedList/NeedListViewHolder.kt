/*
 * Binds one Need to a row: it always sets the description, and shows the amount as display
 * currency only when the amount is positive.
 */
package org.valvolor.app.Activities.LifecareVisitSummary.NeedList

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import kotlinx.android.extensions.LayoutContainer
import org.valvolor.api.Models.Need
import org.valvolor.api.Models.Payment
import org.valvolor.app.Activities.CommonUI.TextViewWithTypeface
import org.valvolor.app.R

class NeedListViewHolder(override val containerView: View): RecyclerView.ViewHolder(containerView),
    LayoutContainer
{
    fun bindData(need: Need)
    {
        val description = containerView.findViewById<TextViewWithTypeface>(R.id.beaconRenewalNeedDescription)
        description.text = need.getDescription()

        // Zero or negative amounts hide the amount view. Both branches set visibility, since a
        // reused holder may have been showing an earlier item's amount.
        if(need.getAmount() > 0){
            val amount = containerView.findViewById<TextViewWithTypeface>(R.id.beaconRenewalNeedAmount)
            amount.visibility = View.VISIBLE
            amount.text = Payment.getDisplayCurrency(need.getAmount())
        }
        else{
            val amount = containerView.findViewById<TextViewWithTypeface>(R.id.beaconRenewalNeedAmount)
            amount.visibility = View.GONE
        }

    }
}
