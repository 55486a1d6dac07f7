/*
 * Supplies the donations section to NewsfeedV2ScrollableViewHolder: a DonationAdapter built from
 * the section content, which must be a List<NewsfeedPayment> or the cast fails, and a fixed title
 * from resources.
 */
package org.valvolor.app.Activities.NewsfeedV2.Donations

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import org.valvolor.api.Models.NewsfeedPayment
import org.valvolor.app.Activities.NewsfeedV2.NewsfeedV2ScrollableViewHolder
import org.valvolor.app.R

class DonationSectionViewHolder(itemView: View) : NewsfeedV2ScrollableViewHolder(itemView){

    override fun getAdapter(content: Any): RecyclerView.Adapter<out RecyclerView.ViewHolder> {
        return DonationAdapter(content as List<NewsfeedPayment>, context);
    }

    override fun getTitle(content: Any): String {
        return context.getString(R.string.newsfeed_v2_donations_subheader);
    }

}
